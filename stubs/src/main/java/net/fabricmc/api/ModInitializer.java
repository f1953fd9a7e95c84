// Stand-in for Fabric Loader's net.fabricmc.api.ModInitializer (Fabric Loader is not served here).
package net.fabricmc.api;

/** A mod's main entrypoint, as listed under entrypoints.main in fabric.mod.json. */
public interface ModInitializer {
    void onInitialize();
}
