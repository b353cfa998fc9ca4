// Stand-in for Minecraft's Box (intermediary class_238): only the members the mod and the game stand-in call.
package net.minecraft;

import java.util.Optional;

public class class_238 {
    // field_1322 is the minimum Y (the mod reads it by that name).
    public final double minX, field_1322, minZ, maxX, maxY, maxZ;

    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2); field_1322 = Math.min(y1, y2); minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2); maxY = Math.max(y1, y2); maxZ = Math.max(z1, z2);
    }

    public double method_17939() { return maxX - minX; }
    public double method_17940() { return maxY - field_1322; }
    public double method_17941() { return maxZ - minZ; }
    public class_243 method_1005() { return new class_243((minX + maxX) / 2, (field_1322 + maxY) / 2, (minZ + maxZ) / 2); }
    public class_238 method_1014(double m) { return new class_238(minX - m, field_1322 - m, minZ - m, maxX + m, maxY + m, maxZ + m); }

    public boolean method_994(class_238 o) {
        return minX < o.maxX && maxX > o.minX && field_1322 < o.maxY && maxY > o.field_1322 && minZ < o.maxZ && maxZ > o.minZ;
    }

    // First point of the segment from->to inside the box (slab test); from itself when it starts inside.
    public Optional<class_243> method_992(class_243 from, class_243 to) {
        double[] o = {from.field_1352, from.field_1351, from.field_1350};
        double[] d = {to.field_1352 - o[0], to.field_1351 - o[1], to.field_1350 - o[2]};
        double[] lo = {minX, field_1322, minZ}, hi = {maxX, maxY, maxZ};
        double tIn = 0, tOut = 1;
        for (int i = 0; i < 3; i++) {
            if (d[i] == 0) {
                if (o[i] < lo[i] || o[i] > hi[i]) return Optional.empty();
                continue;
            }
            double a = (lo[i] - o[i]) / d[i], b = (hi[i] - o[i]) / d[i];
            tIn = Math.max(tIn, Math.min(a, b));
            tOut = Math.min(tOut, Math.max(a, b));
            if (tIn > tOut) return Optional.empty();
        }
        return Optional.of(new class_243(o[0] + d[0] * tIn, o[1] + d[1] * tIn, o[2] + d[2] * tIn));
    }

    @Override public String toString() { return "box[" + minX + ", " + field_1322 + ", " + minZ + " -> " + maxX + ", " + maxY + ", " + maxZ + "]"; }
}
