// Stand-in for Minecraft's integrated MinecraftServer: one world, the player list, registries, a task queue and the tick.
package net.minecraft.server;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5455;

public class MinecraftServer implements Executor {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_3324 players = new class_3324();
    private final class_5455 registries = class_5455.create();
    public final class_3218 world = new class_3218(this, registries);
    private int ticks;

    public int method_3780() { return ticks; }
    public class_3324 method_3760() { return players; }
    public class_5455 method_30611() { return registries; }

    @Override public void execute(Runnable task) { tasks.add(task); }

    // One server tick: the queued tasks, then END_SERVER_TICK.
    public void tick() {
        ticks++;
        for (Runnable t; (t = tasks.poll()) != null; ) t.run();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
}
