// Stand-in for Minecraft's Entity (intermediary class_1297): only the members the mod calls, on plain settable state.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    protected class_1937 world;
    public double x, y, z;
    public float yaw, pitch; // degrees; yaw 0 looks to +Z, 90 to -X; pitch > 0 looks down
    public final float width, height, eyeHeight;
    public class_243 velocity = class_243.field_1353;
    public UUID uuid = UUID.randomUUID();
    public String name;
    public boolean removed, onGround = true, sprinting, swimming, inLava;
    public boolean field_5976; // horizontal collision
    public double field_6017; // fall distance
    public int air = 300;
    public class_1297 vehicle;

    public class_1297(class_1937 world, String name, float width, float height, float eyeHeight) {
        this.world = world; this.name = name; this.width = width; this.height = height; this.eyeHeight = eyeHeight;
    }

    public class_1297 setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; return this; }

    // Turns the entity so that it looks at a point.
    public class_1297 lookAt(class_243 p) {
        class_243 d = p.method_1020(method_33571());
        yaw = (float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350));
        pitch = (float) Math.toDegrees(-Math.atan2(d.field_1351, d.method_37267()));
        return this;
    }

    public UUID method_5667() { return uuid; }
    public class_2561 method_5477() { return class_2561.method_43470(name); }
    public boolean method_5805() { return !removed; }
    public class_238 method_5829() { return new class_238(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2); }
    public class_243 method_18798() { return velocity; }
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public class_243 method_73189() { return new class_243(x, y, z); }
    public class_1937 method_73183() { return world; }
    public boolean method_24828() { return onGround; }
    public boolean method_5624() { return sprinting; }
    public boolean method_5681() { return swimming; }
    public boolean method_5771() { return inLava; }
    public int method_5669() { return air; }
    public int method_5748() { return 300; }
    public class_2338 method_24515() { return class_2338.ofFloored(method_73189()); }
    public class_1297 method_5854() { return vehicle; }
    public class_243 method_33571() { return new class_243(x, y + eyeHeight, z); }
    /**
     * The tick delta is ignored and the current eye position comes back, while Minecraft
     * interpolates between the last and the current tick.
     */
    public class_243 method_5836(float tickDelta) { return method_33571(); }
    public float method_36454() { return yaw; }
    public double method_5858(class_1297 o) { return method_73189().method_1025(o.method_73189()); }

    public class_243 method_5720() {
        double yr = Math.toRadians(yaw), pr = Math.toRadians(pitch);
        return new class_243(-Math.sin(yr) * Math.cos(pr), -Math.sin(pr), Math.cos(yr) * Math.cos(pr));
    }
    /**
     * The tick delta is ignored here too, while Minecraft interpolates the rotation between ticks.
     */
    public class_243 method_5828(float tickDelta) { return method_5720(); }

    @Override public String toString() { return getClass().getSimpleName() + "['" + name + "' at " + method_73189() + "]"; }
}
