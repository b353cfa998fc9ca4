// Stand-in for Minecraft's ServerWorld (intermediary class_3218): the server's world; particles go to the game log.
package net.minecraft;

import net.minecraft.server.MinecraftServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_3218 extends class_1937 {
    private static final Logger LOG = LoggerFactory.getLogger("ServerWorld");
    private final MinecraftServer server;

    public class_3218(MinecraftServer server, class_5455 registries) { super(registries, false); this.server = server; }

    public MinecraftServer method_8503() { return server; }

    /**
     * This only logs and returns count, while the game returns how many players the particles were
     * sent to.
     */
    public <T extends class_2394> int method_65096(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        LOG.info(String.format("particle %s at %.3f %.3f %.3f count %d spread %.2f %.2f %.2f speed %.2f", particle, x, y, z, count, dx, dy, dz, speed));
        return count;
    }
}
