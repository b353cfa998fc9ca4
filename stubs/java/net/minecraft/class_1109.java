// Stand-in for Minecraft's PositionedSoundInstance (intermediary class_1109): a UI sound.
package net.minecraft;

public record class_1109(class_3414 sound) implements class_1113 {
    public static class_1109 method_47978(class_3414 sound, float pitch) {
        return new class_1109(sound);
    }

    @Override
    public class_2960 method_4775() {
        return sound.id();
    }
}
