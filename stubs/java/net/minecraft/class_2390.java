// Stand-in for Minecraft's DustParticleEffect (intermediary class_2390).
package net.minecraft;

public record class_2390(int rgb, float scale) implements class_2394 {
    @Override public String toString() { return String.format("dust #%06x x%.2f", rgb, scale); }
}
