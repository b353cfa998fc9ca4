// Stand-in for the game itself (Minecraft's client main class): an integrated server and a client in one process,
// ticked 20 times a second, with input lines standing in for the player's mouse and keyboard and for world events.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.LockSupport;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.*;
import net.minecraft.client.gui.GuiCommands;
import net.minecraft.server.MinecraftServer;

/**
 * Unlike the game, one thread runs the server tick, the client tick, one frame and then the queued
 * input lines, which a separate reader thread fills.
 */
public final class Main {
    public static MinecraftServer server;
    public static class_3222 player; // the server's player
    public static class_3244 connection; // the player's connection while joined, else null
    private static class_1309 toucher;
    private static class_1690 boat;
    private static final Queue<String> lines = new ConcurrentLinkedQueue<>();
    private static volatile boolean inputEnded;
    private static boolean realTime, quit;
    private static long resumeAt;

    private static final class Usage extends RuntimeException {
        Usage(String m) { super(m); }
    }

    /**
     * Fabric's CLIENT_STARTED event is not fired here, though stop fires CLIENT_STOPPING; in the
     * game both fire.
     */
    public static void start() {
        server = new MinecraftServer();
        player = new class_3222(server.world, UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)), "Player");
        player.setPos(0, 64, 0);
        class_310 c = class_310.method_1551();
        c.field_1690 = new class_315();
        c.field_1761 = new class_636();
        join();
    }

    private static void join() {
        class_310 c = class_310.method_1551();
        server.world.add(player);
        server.method_3760().method_14571().add(player);
        connection = new class_3244(server, player);
        class_638 w = new class_638(server.method_30611());
        class_746 p = w.add(new class_746(w, player.uuid, player.name));
        p.setPos(player.x, player.y, player.z);
        p.yaw = player.yaw;
        p.health = player.health;
        c.field_1687 = w;
        c.field_1724 = p;
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_634(), ClientPlayNetworking::send, c);
        System.out.println("Player joined the game");
    }

    private static void leave() {
        class_310 c = class_310.method_1551();
        // Only the server-side disconnect event fires here; in the game, leaving also fires
        // Fabric's client-side DISCONNECT event.
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, server);
        server.method_3760().method_14571().remove(player);
        server.world.remove(player);
        connection = null;
        c.field_1724 = null;
        c.field_1687 = null;
        System.out.println("Player left the game");
    }

    // One game tick: server, then client, then the frame.
    public static void tick() {
        // In the game the integrated server runs on its own thread; here it ticks on this thread
        // just before the client, so the client sees each server change within the same tick.
        server.tick();
        class_310 c = class_310.method_1551();
        c.runTasks();
        if (c.field_1687 != null) c.field_1687.time++;
        // Only END_CLIENT_TICK is fired; Fabric's START_CLIENT_TICK, which the game fires at the
        // start of every client tick, never fires here.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(c);
        // One frame per tick, where the game renders frames as often as it can between ticks.
        c.render();
    }

    public static void stop() {
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(class_310.method_1551());
    }

    public static void loop(InputStream in) {
        realTime = true;
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                for (String l; (l = r.readLine()) != null; ) lines.add(l);
            } catch (IOException e) {
                System.out.println("Input failed: " + e);
            }
            inputEnded = true;
        }, "Input");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        int status = 0;
        try {
            while (!quit) {
                tick();
                while (!quit && System.currentTimeMillis() >= resumeAt) {
                    String l = lines.poll();
                    if (l != null) command(l);
                    else { quit = inputEnded && lines.isEmpty(); break; }
                }
                next += 50_000_000L;
                long sleep = next - System.nanoTime();
                // When a tick runs late, the schedule restarts from now and the missed ticks are
                // dropped, whereas the game's client runs up to ten catch-up ticks in one frame.
                if (sleep > 0) LockSupport.parkNanos(sleep); else next = System.nanoTime();
            }
        } catch (RuntimeException e) {
            System.out.println("Game crashed: " + e);
            e.printStackTrace(System.out);
            status = 1;
        }
        stop();
        System.exit(status);
    }

    public static void command(String line) {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#") || GuiCommands.run(line)) return;
        String[] a = line.split("\\s+");
        try {
            switch (a[0]) {
                case "hit" -> hit(arg(a, 1), (float) num(arg(a, 2)), a.length > 3 ? a[3] : "front");
                case "touch" -> touch(bool(arg(a, 1)), a.length > 2 ? a[2] : "front");
                case "set" -> set(arg(a, 1), arg(line.split("\\s+", 3), 2));
                case "leave" -> { if (connection == null) throw new Usage("not in game"); leave(); }
                case "join" -> { if (connection != null) throw new Usage("already in game"); join(); }
                case "wait" -> {
                    double s = num(arg(a, 1));
                    if (realTime) resumeAt = System.currentTimeMillis() + (long) (s * 1000);
                    else for (long i = Math.round(s * 20); i > 0; i--) tick();
                }
                case "quit" -> { quit = true; if (!realTime) stop(); }
                default -> System.out.println("Unknown command: " + line);
            }
        } catch (Usage e) {
            System.out.println("Can't run '" + line + "': " + e.getMessage());
        }
    }

    private static String arg(String[] a, int i) {
        if (i >= a.length) throw new Usage("missing argument " + i);
        return a[i];
    }

    private static double num(String s) {
        try { return Double.parseDouble(s); } catch (NumberFormatException e) { throw new Usage("not a number: " + s); }
    }

    private static boolean bool(String s) {
        return switch (s.toLowerCase()) {
            case "on", "true", "yes", "1" -> true;
            case "off", "false", "no", "0" -> false;
            default -> throw new Usage("not on/off: " + s);
        };
    }

    // Unit horizontal vector from an entity toward one of its sides (yaw 0 looks to +Z, so its left is +X).
    private static class_243 side(class_1297 e, String s) {
        double yr = Math.toRadians(e.yaw);
        class_243 front = new class_243(-Math.sin(yr), 0, Math.cos(yr)), left = new class_243(Math.cos(yr), 0, Math.sin(yr));
        return switch (s) {
            case "front" -> front;
            case "back" -> front.method_1021(-1);
            case "left" -> left;
            case "right" -> left.method_1021(-1);
            default -> throw new Usage("not a side: " + s);
        };
    }

    // A zombie-sized mob standing dist blocks away on a side of the player, looking at the player's centre.
    private static class_1309 mob(String name, double dist, class_243 dir) {
        class_1309 m = new class_1309(server.world, name, 0.6f, 1.95f, 1.74f);
        class_243 p = player.method_73189().method_1019(dir.method_1021(dist));
        m.setPos(p.field_1352, p.field_1351, p.field_1350).lookAt(player.method_5829().method_1005());
        return server.world.add(m);
    }

    private static void hit(String kind, float amount, String sideName) {
        if (connection == null) throw new Usage("not in game");
        class_243 dir = side(player, sideName), centre = player.method_5829().method_1005();
        class_1297 direct = null, attacker = null, extra = null;
        class_243 pos = null;
        class_5321<class_8110> type;
        switch (kind) {
            case "mob" -> { direct = attacker = mob("Zombie", 1, dir); type = class_8111.MOB_ATTACK; }
            case "player" -> {
                class_3222 p = new class_3222(server.world, UUID.randomUUID(), "Attacker");
                class_243 at = player.method_73189().method_1019(dir);
                p.setPos(at.field_1352, at.field_1351, at.field_1350).lookAt(centre);
                direct = attacker = server.world.add(p);
                type = class_8111.PLAYER_ATTACK;
            }
            case "arrow" -> {
                attacker = mob("Skeleton", 8, dir);
                class_243 eye = attacker.method_33571(), d = centre.method_1020(eye).method_1029();
                class_243 at = player.method_5829().method_992(eye, centre).orElse(centre).method_1020(d.method_1021(0.3));
                class_1676 arrow = new class_1676(server.world);
                arrow.setPos(at.field_1352, at.field_1351, at.field_1350);
                arrow.velocity = d.method_1021(1.5);
                extra = direct = server.world.add(arrow);
                pos = arrow.method_73189();
                type = class_8111.ARROW;
            }
            case "fall" -> type = class_8111.FALL;
            default -> throw new Usage("not a hit kind (mob, player, arrow, fall): " + kind);
        }
        class_8110 t = server.method_30611().method_30530(class_7924.field_42534).get(type);
        player.method_64397(server.world, new class_1282(t, direct, attacker, pos), amount);
        if (attacker != null) server.world.remove(attacker);
        if (extra != null) server.world.remove(extra);
        System.out.printf("Player hit by %s for %.1f from %s, health %.1f%n", kind, amount, sideName, player.health);
        if (player.health <= 0) { // the player dies and respawns at once, as after the Respawn button
            player.health = 20;
            System.out.println("Player died and respawned");
        }
        class_746 cp = class_310.method_1551().field_1724;
        if (cp != null) cp.health = player.health;
    }

    private static void touch(boolean on, String sideName) {
        if (toucher != null) server.world.remove(toucher);
        toucher = on ? mob("Zombie", 0.65, side(player, sideName)) : null;
        System.out.println(on ? "A mob touches the player on the " + sideName : "No mob touches the player");
    }

    private static void set(String key, String v) {
        class_310 c = class_310.method_1551();
        class_746 p = c.field_1724;
        class_638 w = c.field_1687;
        if (p == null || w == null) throw new Usage("not in game");
        switch (key) {
            case "onGround" -> p.onGround = bool(v);
            case "jumpKey" -> c.field_1690.field_1903.pressed = bool(v);
            case "velocity" -> {
                String[] xyz = v.split("[,\\s]+");
                if (xyz.length != 3) throw new Usage("velocity is x,y,z");
                p.velocity = new class_243(num(xyz[0]), num(xyz[1]), num(xyz[2]));
            }
            case "sprinting" -> p.sprinting = bool(v);
            case "collided" -> p.field_5976 = bool(v);
            case "fallDistance" -> p.field_6017 = num(v);
            case "gliding" -> p.gliding = bool(v);
            case "swimming" -> p.swimming = bool(v);
            // Health here and rain below are written to the client and server copies at once,
            // where the game would send them from server to client in packets.
            case "health" -> p.health = player.health = (float) num(v);
            case "usingItem" -> p.usingItem = bool(v);
            case "food" -> p.hunger.food = (int) num(v);
            case "air" -> p.air = (int) num(v);
            case "raining" -> w.raining = server.world.raining = bool(v);
            case "breaking" -> c.field_1761.breaking = bool(v);
            case "boat" -> {
                if (boat != null) boat.method_73183().remove(boat);
                boolean still = v.equals("still"); // a boat whose paddles rest
                boat = still || bool(v) ? w.add(new class_1690(w)) : null;
                if (boat != null) { boat.setPos(p.x, p.y, p.z); boat.paddles[0] = boat.paddles[1] = !still; }
                p.vehicle = boat;
            }
            case "block" -> {
                class_2248 b = class_2246.byName(v);
                if (b == null) throw new Usage("unknown block " + v);
                w.blocks.put(p.method_24515(), b.state());
            }
            case "dimension" -> w.dimension = class_1937.dimension(v.replaceFirst("^minecraft:", ""));
            case "lava" -> {
                if (v.matches("front|back|left|right")) w.fluids.put(class_2338.ofFloored(p.method_73189().method_1019(side(p, v))), class_3610.LAVA);
                else if (p.inLava = bool(v)) w.fluids.put(p.method_24515(), class_3610.LAVA);
                else w.fluids.clear();
            }
            default -> throw new Usage("unknown key " + key);
        }
        System.out.println("Set " + key + " to " + v);
    }
}
