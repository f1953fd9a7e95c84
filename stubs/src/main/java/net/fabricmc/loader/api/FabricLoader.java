// Stand-in for Fabric Loader's net.fabricmc.loader.api.FabricLoader (Fabric Loader is not served here).
package net.fabricmc.loader.api;

import java.nio.file.Path;

public interface FabricLoader {

    static FabricLoader getInstance() {
        return () -> Path.of("config").toAbsolutePath();
    }

    /** config/ under the game folder, which is the working directory. */
    Path getConfigDir();
}
