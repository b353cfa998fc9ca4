// Stand-in for Fabric API's ServerPlayNetworking: in-process play networking, server side.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_8710;
import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    public interface PlayPayloadHandler<T extends class_8710> { void receive(T payload, Context context); }
    public record Context(MinecraftServer server, class_3222 player) {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        // Fabric API throws if the id has no registered payload type; this does not check.
        return RECEIVERS.putIfAbsent(id.id(), handler) == null;
    }

    // Sends to the player's client, if that player is the one connected.
    public static void send(class_3222 player, class_8710 payload) {
        class_8710 received = PayloadTypeRegistry.transfer(PayloadTypeRegistry.playS2C(), payload);
        class_3244 c = Main.connection;
        // Other players get nothing, while Fabric API sends to any player's own connection.
        if (c != null && c.field_14140 == player) ClientPlayNetworking.receive(received);
    }

    // A payload arriving from the client of this connection.
    @SuppressWarnings("unchecked")
    public static void receive(class_3244 connection, class_8710 payload) {
        var h = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().id());
        if (h != null) h.receive(payload, new Context(connection.server, connection.field_14140));
    }
}
