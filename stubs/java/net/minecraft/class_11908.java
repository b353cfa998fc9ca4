// Stand-in for Minecraft's KeyInput (intermediary class_11908): GLFW key code and modifiers (1 shift, 2 ctrl).
package net.minecraft;

public record class_11908(int comp_4795, int comp_4797) {
    public boolean method_74231() {
        return comp_4795 == 256;
    }

    public boolean method_74239() {
        return (comp_4797 & 1) != 0;
    }

    public boolean method_75377() {
        return (comp_4797 & 2) != 0;
    }

    public boolean method_74243() {
        return method_75377() && comp_4795 == 86;
    }

    public boolean method_74242() {
        return method_75377() && comp_4795 == 67;
    }

    public boolean method_74244() {
        return method_75377() && comp_4795 == 88;
    }
}
