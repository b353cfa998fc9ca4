/*
 * A client-to-server packet with the client's ray tuning: 16 doubles, then three floats, then
 * three more doubles. The codec is hand written, with write on the encode side and read on the
 * decode side. There are no field tags in the buffer, so the two methods must agree on position
 * and type for every value. By its reads that is 16 × 8 + 3 × 4 + 3 × 8 = 164 bytes. After
 * decoding, PlayerRayConfig.fromPayload copies the components into the config record of the same
 * shape. registerPayload must run before the packet is used.
 */
package com.evrelor.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RayConfigC2SPayload(
        double playerYOffset, double attackerYOffset,
        double xRandomnessDegrees, double yRandomnessDegrees,
        double xRandomness, double yRandomness, double zRandomness,
        double sphereRadius, double minOriginChestFraction,
        double hitposMinFraction, double hitboxWidthScale,
        double rayLengthMultiplier, double rayVisualMaxDistance,
        double rayEndDetectionCap, double projectileMagnetism,
        double torsoCenterFraction,
        float muscleVisualDustScaleMultiplier,
        float rayVisualDustScaleMultiplier,
        float circleVisualDustScaleMultiplier,
        double muscleVisualDustDistanceStep,
        double rayVisualDustDistanceStep,
        double circleVisualDustDistanceStep
) implements class_8710 {

    public static final class_2960 ID_RAW = class_2960.method_60655("owointegration", "ray_config");
    public static final class_8710.class_9154<RayConfigC2SPayload> ID = new class_8710.class_9154<>(ID_RAW);

    public static final class_9139<class_9129, RayConfigC2SPayload> CODEC =
            class_9139.method_56438(RayConfigC2SPayload::write, RayConfigC2SPayload::read);

    /**
     * Java evaluates constructor arguments left to right, so each read lands in the component at
     * the same position. Reordering the components changes which value each read fills.
     */
    private static RayConfigC2SPayload read(class_9129 buf) {
        return new RayConfigC2SPayload(
                buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(),
                buf.readDouble(),
                buf.readFloat(), buf.readFloat(), buf.readFloat(),
                buf.readDouble(), buf.readDouble(), buf.readDouble()
        );
    }

    /**
     * The order here must match the reads in read exactly. Inserting or moving one value shifts
     * every later value on the receiving side.
     */
    private void write(class_9129 buf) {
        buf.method_52940(playerYOffset);
        buf.method_52940(attackerYOffset);
        buf.method_52940(xRandomnessDegrees);
        buf.method_52940(yRandomnessDegrees);
        buf.method_52940(xRandomness);
        buf.method_52940(yRandomness);
        buf.method_52940(zRandomness);
        buf.method_52940(sphereRadius);
        buf.method_52940(minOriginChestFraction);
        buf.method_52940(hitposMinFraction);
        buf.method_52940(hitboxWidthScale);
        buf.method_52940(rayLengthMultiplier);

        buf.method_52940(rayVisualMaxDistance);
        buf.method_52940(rayEndDetectionCap);
        buf.method_52940(projectileMagnetism);

        buf.method_52940(torsoCenterFraction);

        // Only these three values use the float write, matching the three readFloat calls between
        // the two double groups.
        buf.method_52941(muscleVisualDustScaleMultiplier);
        buf.method_52941(rayVisualDustScaleMultiplier);
        buf.method_52941(circleVisualDustScaleMultiplier);

        // The last three doubles come after the floats, in the same order as the record
        // components.
        buf.method_52940(muscleVisualDustDistanceStep);
        buf.method_52940(rayVisualDustDistanceStep);
        buf.method_52940(circleVisualDustDistanceStep);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Registers the codec for the play phase in the client-to-server direction only.
     */
    public static void registerPayload() {
        PayloadTypeRegistry.playC2S().register(ID, CODEC);
    }
}
