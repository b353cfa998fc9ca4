// Stand-in for Minecraft's Text (intermediary class_2561): only the members the mod calls.
package net.minecraft;

public interface class_2561 {
    String getString();

    class_5481 method_30937();

    static class_5250 method_43470(String s) {
        return new class_5250(s);
    }

    static class_5250 method_43473() {
        return new class_5250("");
    }

    static class_2561 method_30163(String s) {
        return s == null ? method_43473() : method_43470(s);
    }
}
