// Stand-in for Minecraft's CharInput (intermediary class_11905): a typed character.
package net.minecraft;

public record class_11905(int comp_4793) {
    public boolean method_74227() {
        return comp_4793 >= ' ' && comp_4793 != 127 && comp_4793 != 0xA7;
    }

    public String method_74226() {
        return Character.toString(comp_4793);
    }
}
