package com.pellatia;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import net.minecraft.class_2960;
import net.minecraft.class_5321;

/**
 * Transform for datapack JSON of configured/placed (ore) features: given the
 * element and its resource key, scales the ore density knobs per
 * {@link PellaTiaConfig}.
 *
 *  - The element is modified in place and the same element is returned.
 *    Features out of scope (wrong registry, not an ore, excluded) are
 *    returned untouched.
 *  - Ore features are recognised by registry path, then by feature-name
 *    keywords.
 */
public final class OreReducer {

    /** The two datapack registries whose JSON ore features we reduce. */
    private static final String REG_CONFIGURED = "worldgen/configured_feature";
    private static final String REG_PLACED = "worldgen/placed_feature";

    private OreReducer() {}

    /**
     * Reduces {@code element} in place if {@code key} is an ore feature that
     * should be scaled, and returns it. Errors while reducing are logged and
     * the element is returned as is.
     */
    public static JsonElement apply(class_5321<?> key, JsonElement element) {
        PellaTiaConfig cfg = PellaTiaConfig.get();
        // Config is loaded once on first use. Missing key/element or non-object JSON (arrays,
        // primitives, JsonNull) pass through unchanged.
        if (!cfg.enabled || key == null || element == null || !element.isJsonObject()) {
            return element;
        }

        class_2960 registry = key.method_41185();
        class_2960 id = key.method_29177();
        // Only keys whose registry path is one of the two constants are touched; the path is
        // compared exactly, without namespace.
        if (registry == null || id == null) return element;

        String registryPath = registry.method_12832();
        boolean configured = REG_CONFIGURED.equals(registryPath);
        boolean placed = REG_PLACED.equals(registryPath);
        if (!configured && !placed) return element;

        String namespace = id.method_12836();
        String path = id.method_12832();
        // The ore test runs on the feature's own id path, e.g. "ore_iron_upper", not on anything
        // inside the JSON.
        if (!isReducibleOre(namespace, path, cfg)) return element;

        JsonObject obj = element.getAsJsonObject();
        // Edits are made in place, so changes written before an exception stay in the returned
        // element.
        try {
            if (configured) {
                reduceConfigured(obj, cfg, path);
            } else {
                reducePlaced(obj, cfg, path);
            }
        } catch (Exception e) {
            // Unexpected JSON shape: log and hand the element back.
            PellaTia.LOGGER.warn("[PellaTia] Failed to reduce '{}', leaving it at vanilla.", id, e);
            return element;
        }
        return element;
    }

    /**
     * Whether this feature should be treated as an ore we are allowed to
     * reduce: its name must look ore-like, the namespace must pass the
     * vanilla/modded toggle, and its ore family must not be excluded.
     */
    private static boolean isReducibleOre(String namespace, String path, PellaTiaConfig cfg) {
        if (!looksLikeOre(path)) return false;
        if (!cfg.affectModdedOres && !"minecraft".equals(namespace)) return false;
        return !isExcluded(path, cfg);
    }

    /** True if the feature name contains an "ore" segment (incl. bare "ore"). */
    private static boolean looksLikeOre(String path) {
        // Underscores delimit the token: "ore_iron", "iron_ore" and "iron_ore_upper" match,
        // "score" and "orebody" do not.
        return path.equals("ore")
                || path.startsWith("ore_")
                || path.endsWith("_ore")
                || path.contains("_ore_");
    }

    /**
     * A feature is excluded if any excluded family matches it. A family
     * matches on an underscore-token basis: {@code gold} matches
     * {@code gold}, {@code gold_ore}, {@code ore_gold} and
     * {@code deepslate_gold}, but NOT {@code goldblock}. An {@code ore_}
     * prefix is stripped first.
     */
    private static boolean isExcluded(String path, PellaTiaConfig cfg) {
        // Stripping "ore_" lets "ore_gold_deepslate" match "gold" through the prefix test. A
        // family in the middle, as in "deepslate_gold_ore", matches the full-name test.
        String normalized = path.startsWith("ore_") ? path.substring("ore_".length()) : path;
        for (String family : cfg.excludedOres) {
            // Matching is case-sensitive; readFrom lowercases families, but this guard also covers
            // sets built elsewhere.
            if (family.isEmpty()) continue;
            if (normalized.equals(family) || normalized.startsWith(family + "_")) return true;
            // Also match against the full name, including a middle or trailing family token.
            if (path.equals(family) || path.startsWith(family + "_") || path.endsWith("_" + family)
                    || path.contains("_" + family + "_")) return true;
        }
        return false;
    }

    // ------------------------------------------------------------------
    // Configured features: shrink vein size.
    // ------------------------------------------------------------------

    private static void reduceConfigured(JsonObject root, PellaTiaConfig cfg, String name) {
        if (!root.has("config") || !root.get("config").isJsonObject()) return;
        JsonObject config = root.getAsJsonObject("config");
        // A missing, non-numeric or string-quoted size leaves the feature unchanged.
        if (!config.has("size") || !isNumberPrimitive(config.get("size"))) return;

        int size = config.get("size").getAsInt();
        // Example: size 8 at 0.5 becomes 4; size 1 at 0.5 rounds to 1.
        int reduced = scale(size, cfg.sizeMultiplier);
        // At sizeMultiplier 1.0 nothing is rewritten or logged.
        if (reduced != size) {
            config.addProperty("size", reduced);
            PellaTia.LOGGER.info("[PellaTia] {} vein size {} -> {}",
                    name, size, reduced);
        }
    }

    // ------------------------------------------------------------------
    // Placed features: shrink vein count, inflate any rarity divisor.
    // ------------------------------------------------------------------

    private static void reducePlaced(JsonObject root, PellaTiaConfig cfg, String name) {
        if (!root.has("placement") || !root.get("placement").isJsonArray()) return;
        JsonArray placement = root.getAsJsonArray("placement");

        // Divide every rarity_filter chance by generationChance (1-in-N becomes rarer).
        boolean foundRarityFilter = false;
        for (int i = 0; i < placement.size(); i++) {
            JsonElement e = placement.get(i);
            if (!e.isJsonObject()) continue;
            JsonObject mod = e.getAsJsonObject();
            if (!typeIs(mod, "minecraft:rarity_filter")) continue;
            // A rarity_filter without a numeric chance does not set foundRarityFilter, so such a
            // feature still gets its count scaled.
            if (!mod.has("chance") || !isNumberPrimitive(mod.get("chance"))) continue;
            int chance = mod.get("chance").getAsInt();
            // Example: chance 7 at generationChance 0.5 becomes 1/14; at 0.01 it becomes 1/700.
            int inflated = inflate(chance, cfg.generationChance);
            if (inflated != chance) {
                mod.addProperty("chance", inflated);
                PellaTia.LOGGER.info("[PellaTia] {} rarity 1/{} -> 1/{}",
                        name, chance, inflated);
            }
            // Set even when the chance did not change, so a found filter always suppresses count
            // scaling.
            foundRarityFilter = true;
        }

        // Shrink the vein/attempt count only if no rarity_filter was found,
        // so a feature is not made both rarer and fewer.
        if (foundRarityFilter) {
            return;
        }
        for (int i = 0; i < placement.size(); i++) {
            JsonElement e = placement.get(i);
            if (!e.isJsonObject()) continue;
            JsonObject mod = e.getAsJsonObject();
            if (!typeIs(mod, "minecraft:count")) continue;
            // Non-constant counts, such as an object-valued provider, are skipped by the number
            // check.
            if (!mod.has("count") || !isNumberPrimitive(mod.get("count"))) continue;
            int count = mod.get("count").getAsInt();
            // Example: count 20 at 0.5 gives 10, count 3 gives 2 (1.5 rounds up).
            int reduced = scale(count, cfg.generationChance);
            if (reduced != count) {
                mod.addProperty("count", reduced);
                PellaTia.LOGGER.info("[PellaTia] {} vein count {} -> {}",
                        name, count, reduced);
            }
        }
    }

    // ------------------------------------------------------------------
    // Math helpers
    // ------------------------------------------------------------------

    /** multiply by a 0..1 factor, clamped to a minimum of 1; a 0 (ore turned off) stays 0. */
    private static int scale(int value, double multiplier) {
        // Math.round returns a long. With the multiplier clamped to at most 1.0 the result never
        // exceeds value, so the cast keeps it.
        if (value <= 0) return value;
        return (int) Math.max(1, Math.round(value * multiplier));
    }

    /** divide by a 0..1 factor (rarer), clamped to a minimum of 1. */
    private static int inflate(int value, double multiplierUsedAsDivisor) {
        // Guards the division; a non-positive divisor leaves the value as it was.
        if (multiplierUsedAsDivisor <= 0.0) return value;
        return (int) Math.max(1L, Math.round(value / multiplierUsedAsDivisor));
    }

    private static boolean typeIs(JsonObject obj, String type) {
        if (!obj.has("type") || !obj.get("type").isJsonPrimitive()) return false;
        // Non-string primitives are converted to their string form before comparison.
        return normalize(obj.get("type").getAsString()).equals(type);
    }

    private static String normalize(String id) {
        if (id == null) return "";
        id = id.trim();
        // "rarity_filter" becomes "minecraft:rarity_filter", so unprefixed types match too;
        // surrounding spaces are trimmed first.
        return id.indexOf(':') >= 0 ? id : "minecraft:" + id;
    }

    private static boolean isNumberPrimitive(JsonElement e) {
        // Excludes strings such as "8", which Gson could otherwise parse as numbers.
        return e != null && e.isJsonPrimitive() && ((JsonPrimitive) e).isNumber();
    }
}
