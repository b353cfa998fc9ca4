// Stand-in for Minecraft's ParticleEffect (intermediary class_2394): what a world can spawn.
package net.minecraft;

public interface class_2394 {}
