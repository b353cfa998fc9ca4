/*
 * Holds one client's ray and hit-detection tuning together with the particle sizes and spacing for
 * three debug visuals, as an immutable record. Its components mirror RayConfigC2SPayload one to
 * one, so fromPayload can rebuild the record from a decoded packet.
 */
package com.evrelor.config;

import com.evrelor.network.RayConfigC2SPayload;

public record PlayerRayConfig(
        double playerYOffset, double attackerYOffset,
        double xRandomnessDegrees, double yRandomnessDegrees,
        double xRandomness, double yRandomness, double zRandomness,
        double sphereRadius, double minOriginChestFraction,
        double hitposMinFraction, double hitboxWidthScale,
        double rayLengthMultiplier, double rayVisualMaxDistance,
        double rayEndDetectionCap, double projectileMagnetism,
        double torsoCenterFraction,
        float muscleVisualDustScaleMultiplier, float rayVisualDustScaleMultiplier,
        float circleVisualDustScaleMultiplier,
        double muscleVisualDustDistanceStep, double rayVisualDustDistanceStep,
        double circleVisualDustDistanceStep) {

    /**
     * Copies each payload component into the component of the same name, in declaration order. The
     * three dust scale multipliers are float and the other components are double, so the types
     * line up without casts. A component added to one record and not the other breaks this
     * constructor call at compile time.
     */
    public static PlayerRayConfig fromPayload(RayConfigC2SPayload p) {
        return new PlayerRayConfig(
                p.playerYOffset(), p.attackerYOffset(),
                p.xRandomnessDegrees(), p.yRandomnessDegrees(),
                p.xRandomness(), p.yRandomness(), p.zRandomness(),
                p.sphereRadius(), p.minOriginChestFraction(),
                p.hitposMinFraction(), p.hitboxWidthScale(),
                p.rayLengthMultiplier(), p.rayVisualMaxDistance(),
                p.rayEndDetectionCap(), p.projectileMagnetism(),
                p.torsoCenterFraction(),
                p.muscleVisualDustScaleMultiplier(), p.rayVisualDustScaleMultiplier(),
                p.circleVisualDustScaleMultiplier(),
                p.muscleVisualDustDistanceStep(), p.rayVisualDustDistanceStep(),
                p.circleVisualDustDistanceStep()
        );
    }
}
