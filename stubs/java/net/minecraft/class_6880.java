// Stand-in for Minecraft's RegistryEntry holder (intermediary class_6880): wraps one value.
package net.minecraft;

public record class_6880<T>(T value) {}
