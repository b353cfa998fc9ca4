// Stand-in for Minecraft's MinecraftClient (intermediary class_310): the client singleton. Holds the player,
// world, options and interaction manager (set by the game stand-in), the font, clipboard, sounds and open screen;
// queues tasks for the game thread and renders the open screen into a 427x240 frame (the default GUI size).
package net.minecraft;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public class class_310 implements Executor {
    private static class_310 instance;
    public class_746 field_1724;
    public class_638 field_1687;
    public class_315 field_1690;
    public class_636 field_1761;
    public class_327 field_1772 = new class_327();
    public class_309 field_1774 = new class_309();
    public volatile class_437 field_1755;
    public final int width = 427, height = 240;
    public double mouseX, mouseY;
    public BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    public List<String> texts = List.of();
    private final class_1144 sounds = new class_1144();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public static synchronized class_310 method_1551() {
        if (instance == null) instance = new class_310();
        return instance;
    }

    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, width, height);
    }

    public class_1144 method_1483() {
        return sounds;
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
    }

    public void render() {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        class_332 c = new class_332(img);
        c.method_25294(0, 0, width, height, 0xFF202020);
        class_437 s = field_1755;
        if (s != null) s.method_25394(c, (int) mouseX, (int) mouseY, 1.0f);
        c.dispose();
        frame = img;
        texts = c.texts;
    }
}
