/*
 * Checks the mod's startup through TestGame: the log line it prints, the default config file it
 * writes, and how edited or broken settings are clamped, normalised and written back to the file.
 */
package com.pellatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.util.Set;

import org.junit.jupiter.api.Test;

/** Start and settings. */
class PellaTiaTest {

    @Test
    void startWritesTheDefaultsAndLogsTheSettings() throws Exception {
        // With no file, the defaults are written: both multipliers at 0.5, eleven excluded
        // families and a _comment array.
        String log = TestGame.start(null);
        assertTrue(log.contains("[PellaTia] Active - vein size x0.5, vein count/rarity x0.5. "
                + "Excluded families: [andesite, diorite, granite"), log);
        JsonObject file = TestGame.configFile();
        assertTrue(file.getAsJsonArray("_comment").get(0).getAsString().startsWith("PellaTia"));
        assertTrue(file.get("enabled").getAsBoolean());
        assertEquals(0.5, file.get("sizeMultiplier").getAsDouble());
        assertEquals(0.5, file.get("generationChance").getAsDouble());
        assertEquals(11, file.getAsJsonArray("excludedOres").size());

        assertTrue(TestGame.start("{\"enabled\": false}").contains("[PellaTia] Disabled in config"));
    }

    @Test
    void editedSettingsAreClampedLowercasedAndRewritten() throws Exception {
        // Out-of-range values are clamped to the bounds the asserts show, 7 to 1.0 and -1 to 0.01.
        // Excluded names are trimmed and lowercased, the empty name is dropped, and the file is
        // rewritten with these values.
        TestGame.start("{\"sizeMultiplier\": 7, \"generationChance\": -1, \"affectModdedOres\": false,"
                + " \"excludedOres\": [\"  Gold \", \"\", \"REDSTONE\"]}");
        PellaTiaConfig cfg = PellaTiaConfig.get();
        assertEquals(1.0, cfg.sizeMultiplier);
        assertEquals(0.01, cfg.generationChance);
        assertFalse(cfg.affectModdedOres);
        assertEquals(Set.of("gold", "redstone"), cfg.excludedOres);
        JsonObject file = TestGame.configFile();
        assertEquals(1.0, file.get("sizeMultiplier").getAsDouble());
        assertEquals(0.01, file.get("generationChance").getAsDouble());
        assertEquals("[\"gold\",\"redstone\"]", file.get("excludedOres").toString());
        assertTrue(file.has("_comment"));

        // NaN is read without failing, but it is replaced by the default 0.5 rather than clamped.
        TestGame.start("{\"sizeMultiplier\": NaN}");
        assertEquals(0.5, PellaTiaConfig.get().sizeMultiplier);
    }

    @Test
    void unreadableFileGivesTheDefaultsAndIsRewritten() throws Exception {
        // A value of the wrong type fails the whole read, so even the valid enabled false is lost
        // and the defaults are written back.
        String log = TestGame.start("{\"enabled\": false, \"sizeMultiplier\": \"lots\"}");
        assertTrue(log.contains("[PellaTia] Failed to read config, using defaults."), log);
        assertTrue(PellaTiaConfig.get().enabled);
        assertEquals(0.5, PellaTiaConfig.get().sizeMultiplier);
        assertEquals(0.5, TestGame.configFile().get("sizeMultiplier").getAsDouble());
        assertTrue(TestGame.configFile().get("enabled").getAsBoolean());
    }
}
