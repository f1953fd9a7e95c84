// Stand-in host: does Fabric Loader's part (start the mod's main entrypoints from fabric.mod.json)
// and the part of Minecraft's RegistryLoader (class_7655) that the mod hooks. It cannot apply
// mixins, so it hands each parsed feature to OreReducer.apply itself, where the mixin hooks
// parseAndAdd (class_7655.method_56915) in the game.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pellatia.OreReducer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2960;
import net.minecraft.class_5321;

/** Usage: Launcher [datapack folder ...], run in the game folder. */
public final class Launcher {

    private static final String[] REGISTRIES = {"worldgen/configured_feature", "worldgen/placed_feature"};

    public static void main(String[] args) throws Exception {
        Enumeration<URL> mods = Launcher.class.getClassLoader().getResources("fabric.mod.json");
        while (mods.hasMoreElements()) {
            try (Reader r = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonElement entrypoints = JsonParser.parseReader(r).getAsJsonObject().get("entrypoints");
                if (entrypoints == null || !entrypoints.getAsJsonObject().has("main")) continue;
                // Entries are taken only as class-name strings and built through a no-argument
                // constructor. Fabric Loader also accepts entry objects that name a language
                // adapter, and such an entry would fail here.
                for (JsonElement main : entrypoints.getAsJsonObject().getAsJsonArray("main")) {
                    ((ModInitializer) Class.forName(main.getAsString()).getDeclaredConstructor().newInstance())
                            .onInitialize();
                }
            }
        }
        for (String pack : args) {
            for (Path namespace : list(Path.of(pack, "data"))) {
                for (String registry : REGISTRIES) {
                    Path dir = namespace.resolve(registry);
                    if (!Files.isDirectory(dir)) continue;
                    for (Path file : walk(dir)) {
                        String path = dir.relativize(file).toString().replace('\\', '/');
                        class_5321<?> key = new class_5321<>(new class_2960("minecraft", registry),
                                new class_2960(namespace.getFileName().toString(), path.substring(0, path.length() - 5)));
                        JsonElement element;
                        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                            element = JsonParser.parseReader(r);
                        }
                        // The game goes on to decode the reduced element into the registry; this
                        // stub only prints the entry id and the reduced JSON to standard output.
                        System.out.println(key.method_29177() + " " + OreReducer.apply(key, element));
                    }
                }
            }
        }
    }

    private static List<Path> list(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            return s.sorted().toList();
        }
    }

    private static List<Path> walk(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(p -> p.toString().endsWith(".json") && Files.isRegularFile(p)).sorted().toList();
        }
    }
}
