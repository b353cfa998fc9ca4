// Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634): the client end of the connection.
package net.minecraft;

public class class_634 {}
