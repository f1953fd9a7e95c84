/*
 * Drives OreReducer.apply with hand-built registry keys and small JSON features, and checks the
 * result either as compact JSON or as the config.size number. Each test first calls
 * TestGame.start, which deletes or writes config/pellatia.json, clears the cached config and runs
 * the mod's startup, so the settings the reducer reads are fixed for that test. The last test
 * finds the mixin through fabric.mod.json and its mixin config, checks the target descriptor
 * against the handler's parameters, and calls the handler directly.
 */
package com.pellatia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import net.minecraft.class_2960;
import net.minecraft.class_5321;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Vein size, vein count and rarity, their rules, and the hook that hands features to them. */
class OreReducerTest {

    private static final String CONFIGURED = "worldgen/configured_feature";
    private static final String PLACED = "worldgen/placed_feature";
    /**
     * A configured ore with size 9; at the default multiplier of 0.5 the 4.5 result comes out as
     * 5, the reduced value the tests expect.
     */
    private static final String ORE = "{\"type\": \"minecraft:ore\", \"config\": {\"size\": 9}}";

    /**
     * Builds the key as Launcher does: the registry id sits in the minecraft namespace and the
     * entry id is split at the colon, so ids must be written as namespace:path.
     */
    private static class_5321<?> key(String registry, String id) {
        String[] parts = id.split(":");
        return new class_5321<>(new class_2960("minecraft", registry), new class_2960(parts[0], parts[1]));
    }

    private static String reduce(String registry, String id, String json) {
        // Returns Gson's compact toString, which is why the expected strings below carry no
        // spaces.
        return OreReducer.apply(key(registry, id), JsonParser.parseString(json)).toString();
    }

    private static int size(String registry, String id) {
        return JsonParser.parseString(reduce(registry, id, ORE)).getAsJsonObject()
                .getAsJsonObject("config").get("size").getAsInt();
    }

    @Test
    void veinSizeIsScaled() throws Exception {
        // Passing null deletes the config file, so the defaults apply.
        TestGame.start(null);
        assertEquals(5, size(CONFIGURED, "minecraft:ore_iron"));
        assertEquals(9, size(CONFIGURED, "minecraft:forest_rock"));
    }

    @Test
    void rarityIsDividedElseCountIsScaled() throws Exception {
        TestGame.start(null);
        // When a rarity_filter is present, its chance is divided by the 0.5 generation chance, so
        // 7 becomes 14 and the ore is rarer, and the count of 4 is left alone.
        assertEquals("{\"placement\":[{\"type\":\"minecraft:rarity_filter\",\"chance\":14},"
                        + "{\"type\":\"minecraft:count\",\"count\":4}]}",
                reduce(PLACED, "minecraft:ore_diamond_rare", "{\"placement\": [{\"type\": \"minecraft:rarity_filter\","
                        + " \"chance\": 7}, {\"type\": \"minecraft:count\", \"count\": 4}]}"));
        // Without a rarity filter the count is scaled instead, 20 to 10, and the unprefixed type
        // count is matched too.
        assertEquals("{\"placement\":[{\"type\":\"count\",\"count\":10}]}",
                reduce(PLACED, "minecraft:ore_iron_middle", "{\"placement\": [{\"type\": \"count\", \"count\": 20}]}"));
        assertEquals("{\"placement\":[{\"type\":\"count\",\"count\":0}]}",
                reduce(PLACED, "minecraft:ore_coal_off", "{\"placement\": [{\"type\": \"count\", \"count\": 0}]}"));
    }

    @Test
    void rulesLeaveOtherFeaturesUntouched() throws Exception {
        TestGame.start(null);
        // Granite is a default excluded family and structures lie outside the two feature
        // registries, so both keep size 9, while a modded id is reduced by default.
        assertEquals(9, size(CONFIGURED, "minecraft:ore_granite"));
        assertEquals(9, size("worldgen/structure", "minecraft:ore_iron"));
        assertEquals(5, size(CONFIGURED, "mymod:ore_tin"));

        // An excludedOres list replaces the defaults, so granite is no longer excluded and modded
        // ids are skipped. Gold matches in deepslate_gold_ore but not in ore_goldblock, so the
        // match is not a plain substring test.
        TestGame.start("{\"excludedOres\": [\"gold\"], \"affectModdedOres\": false}");
        assertEquals(9, size(CONFIGURED, "minecraft:deepslate_gold_ore"));
        assertEquals(5, size(CONFIGURED, "minecraft:ore_goldblock"));
        assertEquals(5, size(CONFIGURED, "minecraft:ore_granite"));
        assertEquals(9, size(CONFIGURED, "mymod:ore_tin"));

        TestGame.start("{\"enabled\": false}");
        assertEquals(9, size(CONFIGURED, "minecraft:ore_iron"));
    }

    @Test
    void theRegisteredMixinHandsParsedFeaturesToTheReducer() throws Exception {
        TestGame.start(null);
        ClassLoader loader = getClass().getClassLoader();
        JsonObject mod = JsonParser.parseReader(new InputStreamReader(
                loader.getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject mixins = JsonParser.parseReader(new InputStreamReader(loader.getResourceAsStream(
                mod.getAsJsonArray("mixins").get(0).getAsString()), StandardCharsets.UTF_8)).getAsJsonObject();
        Class<?> mixin = Class.forName(mixins.get("package").getAsString() + "."
                + mixins.getAsJsonArray("mixins").get(0).getAsString());
        // Takes the first declared method as the handler, so the mixin class is expected to
        // declare only that one.
        Method handler = mixin.getDeclaredMethods()[0];

        // The captured arguments must be the target's leading ones: (registry, decoder, ops, key).
        StringBuilder captured = new StringBuilder("method_56915(");
        // Parameter types are erased, so the generic key, registry and ops types give plain class
        // names for the descriptor.
        for (Class<?> type : handler.getParameterTypes()) {
            if (type != JsonElement.class) captured.append('L').append(type.getName().replace('.', '/')).append(';');
        }
        assertTrue(handler.getAnnotation(ModifyVariable.class).method()[0].startsWith(captured.toString()));

        handler.setAccessible(true);
        JsonElement element = JsonParser.parseString(ORE);
        // Registry, decoder and ops are passed as null and the return value is dropped. The check
        // below reads the original element, so it relies on apply changing that object in place.
        handler.invoke(null, element, null, null, null, key(CONFIGURED, "minecraft:ore_iron"));
        assertEquals(5, element.getAsJsonObject().getAsJsonObject("config").get("size").getAsInt());
    }
}
