// Stand-in for Fabric Loader's Knot class loader, used as the JVM's system class loader
// (-Djava.system.class.loader=net.fabricmc.loader.impl.KnotClassLoader). It defines the game, Fabric
// and the mod itself, child-first and woven by Mixin; everything else comes from its parent.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public class KnotClassLoader extends URLClassLoader {
    private final Map<String, ProtectionDomain> domains = new HashMap<>();
    private IMixinTransformer transformer;

    public KnotClassLoader(ClassLoader parent) {
        super(new URL[0], parent);
    }

    static boolean claimed(String name) {
        return name.startsWith("net.minecraft.") || name.startsWith("com.evrelor.")
                || name.startsWith("net.fabricmc.") && !name.startsWith("net.fabricmc.loader.impl.");
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!claimed(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) c = define(name);
            if (resolve) resolveClass(c);
            return c;
        }
    }

    private Class<?> define(String name) throws ClassNotFoundException {
        String path = name.replace('.', '/') + ".class";
        URL url = getParent().getResource(path);
        if (url == null) throw new ClassNotFoundException(name);
        try (InputStream in = url.openStream()) {
            byte[] b = transformer().transformClassBytes(name, name, in.readAllBytes());
            return defineClass(name, b, 0, b.length, domain(url.toString(), path));
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    // One domain per classpath entry, so getProtectionDomain().getCodeSource() names the folder or jar.
    private ProtectionDomain domain(String url, String path) throws IOException {
        String where = url.substring(0, url.length() - path.length());
        if (where.startsWith("jar:")) where = where.substring(4, where.length() - 2);
        ProtectionDomain d = domains.get(where);
        if (d == null) domains.put(where, d = new ProtectionDomain(new CodeSource(URI.create(where).toURL(), (Certificate[]) null), null));
        return d;
    }

    // Mixin starts with the first claimed class (the JVM is not ready for it while this loader is made).
    private IMixinTransformer transformer() {
        if (transformer != null) return transformer;
        MixinBootstrap.init();
        for (JsonObject mod : mods()) {
            if (!mod.has("mixins")) continue;
            for (JsonElement e : mod.getAsJsonArray("mixins")) { // "name" or {"config": name, "environment": side}
                JsonElement side = e.isJsonObject() ? e.getAsJsonObject().get("environment") : null;
                if (side == null || !side.getAsString().equals("server"))
                    Mixins.addConfiguration((e.isJsonObject() ? e.getAsJsonObject().get("config") : e).getAsString());
            }
        }
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return transformer = ((KnotMixinService) MixinService.getService()).createTransformer();
    }

    // Every fabric.mod.json on the classpath, parsed.
    public static List<JsonObject> mods() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            // Each fabric.mod.json on the classpath counts as a mod here, with no check of ids or
            // dependencies, whereas Fabric Loader resolves mods by id and refuses to start on a
            // duplicate id.
            for (URL url : Collections.list(KnotClassLoader.class.getClassLoader().getResources("fabric.mod.json")))
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(r).getAsJsonObject());
                }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return mods;
    }
}
