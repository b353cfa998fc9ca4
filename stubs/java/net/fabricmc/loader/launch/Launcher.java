// Stand-in for Fabric Loader's launcher: reads fabric.mod.json from the classpath, calls the mod's
// entrypoints and starts the game stand-in (or, with --datagen, runs the data generators).
package net.fabricmc.loader.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.KnotClassLoader;
import net.minecraft.client.main.Main;

public final class Launcher {
    private static boolean launched;

    public static void main(String[] args) {
        if (Arrays.asList(args).contains("--datagen")) {
            FabricDataGenerator generator = new FabricDataGenerator(FabricLoader.getInstance().getGameDir().resolve("generated"));
            for (DataGeneratorEntrypoint e : entrypoints("fabric-datagen", DataGeneratorEntrypoint.class))
                e.onInitializeDataGenerator(generator);
            for (FabricDataGenerator.Pack pack : generator.packs())
                System.out.println("datagen: pack " + pack.name() + " created");
            return;
        }
        launch();
        Main.loop(System.in);
    }

    // Once per JVM, as in the game: main entrypoints, then client ones, then the game starts.
    public static synchronized void launch() {
        if (launched) return;
        launched = true;
        for (ModInitializer e : entrypoints("main", ModInitializer.class)) e.onInitialize();
        for (ClientModInitializer e : entrypoints("client", ClientModInitializer.class)) e.onInitializeClient();
        Main.start();
    }

    static <T> List<T> entrypoints(String key, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (JsonObject mod : KnotClassLoader.mods()) {
            JsonObject all = mod.getAsJsonObject("entrypoints");
            if (all == null || !all.has(key)) continue;
            for (JsonElement e : all.getAsJsonArray(key)) {
                String name = (e.isJsonObject() ? e.getAsJsonObject().get("value") : e).getAsString();
                try {
                    // Only a class name built with its no-argument constructor is accepted, while
                    // Fabric Loader's default adapter also takes Class::field and Class::method
                    // references.
                    list.add(type.cast(Class.forName(name, true, Launcher.class.getClassLoader()).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException x) {
                    throw new IllegalStateException("entrypoint " + key + ": " + name, x);
                }
            }
        }
        return list;
    }
}
