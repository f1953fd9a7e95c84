package com.pellatia;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point. Loads the config on startup and logs the active settings.
 */
public class PellaTia implements ModInitializer {

    public static final String MOD_ID = "pellatia";
    public static final Logger LOGGER = LoggerFactory.getLogger("PellaTia");

    @Override
    public void onInitialize() {
        // Load the config early so the file is written with defaults on
        // first launch and any parse problem is reported up front.
        PellaTiaConfig cfg = PellaTiaConfig.get();
        // Read once at startup; toggling enabled in the file takes effect only after a restart.
        if (cfg.enabled) {
            LOGGER.info("[PellaTia] Active - vein size x{}, vein count/rarity x{}. "
                            + "Excluded families: {}",
                    cfg.sizeMultiplier, cfg.generationChance, cfg.excludedOres);
        } else {
            LOGGER.info("[PellaTia] Disabled in config - ore generation left at vanilla values.");
        }
    }
}
