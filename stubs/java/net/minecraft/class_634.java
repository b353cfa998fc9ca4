// Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634): the client end of the connection.
package net.minecraft;

public class class_634 {
    public final class_3244 server;

    public class_634(class_3244 server) { this.server = server; }
}
