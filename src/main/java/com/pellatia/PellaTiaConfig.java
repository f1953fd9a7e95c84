package com.pellatia;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

/**
 * User-tunable settings for PellaTia.
 *
 * <p>Stored as {@code pellatia.json} in the Fabric config directory.</p>
 *
 * <p>The file is human-editable; an inline {@code _comment} block is written
 * out for guidance. Multipliers are clamped to {@code [0.01, 1.0]} — this mod
 * only ever reduces ore generation, it never increases it.</p>
 */
public final class PellaTiaConfig {

    /**
     * volatile makes the double-checked locking in get() publish a fully built instance.
     */
    private static volatile PellaTiaConfig INSTANCE;

    /** Master on/off switch. {@code false} -> ores generate at vanilla values. */
    public boolean enabled = true;

    /**
     * Multiplier applied to the SIZE of each ore vein/cluster
     * (a {@code configured_feature}'s {@code size}). 0.5 = half the blocks
     * per vein. Range 0.01 (1%) .. 1.0 (100% = vanilla), clamped on load.
     */
    public double sizeMultiplier = 0.5;

    /**
     * Multiplier applied to HOW MANY veins spawn per chunk (the placement
     * {@code count}) or to ore rarity (the 1-in-N {@code rarity_filter}
     * chance, divided by this value). Range 0.01 (1%) .. 1.0 (100% = vanilla),
     * clamped on load.
     */
    public double generationChance = 0.5;

    /** If {@code true}, non-minecraft ore features are also reduced. */
    public boolean affectModdedOres = true;

    /**
     * Ore families that are LEFT AT VANILLA. Match is on the placed/configured
     * feature name, e.g. {@code andesite}, {@code granite}, {@code diorite},
     * {@code tuff}, {@code dirt}, {@code gravel}.
     */
    public Set<String> excludedOres = defaultExcluded();

    /**
     * Families excluded by default: stone and terrain features that are named
     * like ores but are not actually ores.
     */
    private static Set<String> defaultExcluded() {
        return new LinkedHashSet<>(Arrays.asList(
                "andesite", "diorite", "granite", "tuff",
                "gravel", "dirt", "clay", "infested",
                "magma", "soul_sand", "blackstone"));
    }

    public static PellaTiaConfig get() {
        // Read the field once into a local so the fast path does only one volatile read.
        PellaTiaConfig local = INSTANCE;
        if (local == null) {
            synchronized (PellaTiaConfig.class) {
                local = INSTANCE;
                if (local == null) {
                    // Loaded at most once per process, so file edits need a restart.
                    local = loadOrCreate();
                    INSTANCE = local;
                }
            }
        }
        return local;
    }

    // ------------------------------------------------------------------
    // Persistence
    // ------------------------------------------------------------------

    private static Path configPath() {
        return FabricLoader.getInstance().getConfigDir().resolve("pellatia.json");
    }

    private static PellaTiaConfig loadOrCreate() {
        PellaTiaConfig cfg = new PellaTiaConfig();
        Path path = configPath();

        try {
            if (Files.exists(path)) {
                String json = Files.readString(path, StandardCharsets.UTF_8);
                JsonElement parsed = JsonParser.parseString(json);
                // A top-level value that is not an object is ignored and defaults stay in place.
                if (parsed != null && parsed.isJsonObject()) {
                    cfg.readFrom(parsed.getAsJsonObject());
                }
            }
        } catch (Exception e) {
            PellaTia.LOGGER.error("[PellaTia] Failed to read config, using defaults.", e);
            // readFrom may have set some fields before throwing; a fresh instance drops those
            // partial values.
            cfg = new PellaTiaConfig();
        }

        // Clamping runs on defaults too, so every path leaves both multipliers in [0.01, 1.0].
        cfg.clamp();

        // Always rewrite the file with the current (clamped) values.
        try {
            // The file is rewritten even after a read error, replacing unreadable content with
            // defaults. Unknown keys and hand formatting are dropped.
            cfg.writeTo(path);
        } catch (IOException e) {
            PellaTia.LOGGER.warn("[PellaTia] Could not write config file.", e);
        }
        return cfg;
    }

    private void readFrom(JsonObject json) {
        if (json.has("enabled") && json.get("enabled").isJsonPrimitive()) {
            enabled = json.get("enabled").getAsBoolean();
        }
        if (json.has("sizeMultiplier") && json.get("sizeMultiplier").isJsonPrimitive()) {
            // A non-numeric string here throws, and the whole file falls back to defaults.
            sizeMultiplier = json.get("sizeMultiplier").getAsDouble();
        }
        if (json.has("generationChance") && json.get("generationChance").isJsonPrimitive()) {
            generationChance = json.get("generationChance").getAsDouble();
        }
        if (json.has("affectModdedOres") && json.get("affectModdedOres").isJsonPrimitive()) {
            affectModdedOres = json.get("affectModdedOres").getAsBoolean();
        }
        if (json.has("excludedOres") && json.get("excludedOres").isJsonArray()) {
            Set<String> set = new LinkedHashSet<>();
            for (JsonElement e : json.getAsJsonArray("excludedOres")) {
                if (e.isJsonPrimitive()) {
                    // Locale.ROOT keeps lowercasing independent of the system locale. Feature-path
                    // matching is case-sensitive.
                    String v = e.getAsString().trim().toLowerCase(Locale.ROOT);
                    if (!v.isEmpty()) set.add(v);
                }
            }
            // A present but empty array replaces the defaults, so nothing is excluded.
            excludedOres = set;
        }
    }

    private void clamp() {
        sizeMultiplier = clamp01(sizeMultiplier);
        generationChance = clamp01(generationChance);
    }

    private static double clamp01(double v) {
        // NaN falls back to the 0.5 default. Infinities fall into the bounds below.
        if (Double.isNaN(v)) return 0.5;
        // The 0.01 floor keeps inflate from dividing by zero and caps inflation at 100×.
        if (v < 0.01) return 0.01;
        if (v > 1.0) return 1.0;
        return v;
    }

    private void writeTo(Path path) throws IOException {
        JsonObject root = new JsonObject();

        JsonArray comments = new JsonArray();
        comments.add("PellaTia configuration.");
        comments.add("Changes apply on the next server/world (re)start. Already-generated chunks are NOT affected.");
        comments.add("sizeMultiplier: multiplies the SIZE of each ore vein/cluster (0.01 - 1.0; 1.0 = vanilla).");
        comments.add("generationChance: multiplies how MANY veins spawn per chunk AND ore rarity (0.01 - 1.0; 1.0 = vanilla).");
        comments.add("Defaults (0.5 / 0.5): roughly half as many veins, each roughly half the size.");
        comments.add("affectModdedOres: also reduce ores from other mods (any worldgen feature named like an ore).");
        comments.add("excludedOres: ore families left at vanilla. Matched on the feature name, e.g. 'andesite', 'gravel', 'gold'.");
        comments.add("enabled: master on/off switch.");
        // Regenerated on every write and never read back by readFrom.
        root.add("_comment", comments);

        root.addProperty("enabled", enabled);
        root.addProperty("sizeMultiplier", sizeMultiplier);
        root.addProperty("generationChance", generationChance);
        root.addProperty("affectModdedOres", affectModdedOres);

        JsonArray ex = new JsonArray();
        for (String s : excludedOres) ex.add(s);
        root.add("excludedOres", ex);

        Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
        if (path.getParent() != null) Files.createDirectories(path.getParent());
        Files.writeString(path, gson.toJson(root), StandardCharsets.UTF_8);
    }
}
