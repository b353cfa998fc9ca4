// Stand-in for Minecraft's NarrationPart (intermediary class_6381).
package net.minecraft;

public enum class_6381 {
    field_33788
}
