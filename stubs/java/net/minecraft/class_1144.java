// Stand-in for Minecraft's SoundManager (intermediary class_1144): counts and prints the sounds played.
package net.minecraft;

public class class_1144 {
    public int plays;

    public void method_4873(class_1113 sound) {
        plays++;
        System.out.println("[sound] " + sound.method_4775());
    }
}
