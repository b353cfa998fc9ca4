/*
 * Hooks two methods of class_1309 on the server to turn damage taken by a class_1657 victim into
 * one OWOIntegration.execute call with the hit body regions. onArmor runs at the return of
 * method_6132 and stores its result in the per-instance field damageAfterArmor. onDamage runs at
 * the tail of method_64397, reads that field and works out a hit point. It then picks regions from
 * the projectile's last-tick segment, from the attacking player's intent point, or from the hit
 * point. The field is only current if method_6132 returned for this entity before method_64397
 * finished, since onDamage passes whatever the latest onArmor call stored.
 */
package com.evrelor.mixin;

import com.evrelor.OWOIntegration;
import com.evrelor.body.BodyRegion;
import com.evrelor.body.BodyRegionDetector;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5134;
import net.minecraft.class_7924;
import net.minecraft.class_8110;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * LivingEntityDamageMixin
 *
 * - 拦截 method_64397(...)（apply damage），检测玩家受击的身体部位并交给 OWOIntegration 处理。
 */
@Mixin(class_1309.class)
public abstract class LivingEntityDamageMixin {

    // The damage after armour that the hit itself worked out, read at TAIL.
    @Unique
    private float damageAfterArmor;

    /** Keeps the result of the hit's own armour step, which also wears the armour. */
    @Inject(method = "method_6132", at = @At("RETURN"))
    private void onArmor(class_1282 source, float amount, CallbackInfoReturnable<Float> cir) {
        // Overwritten on every method_6132 return for this entity, so it holds the most recent
        // result, not one tied to a particular damage source.
        damageAfterArmor = cir.getReturnValueF();
    }

    /**
     * Returns early for the client side (method_8608 true), for a non-positive amount, for a
     * victim that is not a class_1657, for a null server, or when the damage type has no registry
     * id.
     */
    @Inject(method = "method_64397", at = @At("TAIL"))
    private void onDamage(class_3218 world, class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {

        class_1309 entity = (class_1309) (Object) this;
        if (world.method_8608()) return;
        if (amount <= 0) return;
        if (!(entity instanceof class_1657)) return; // 只处理 player victims
        MinecraftServer server = world.method_8503();
        if (server == null) return;

        // The damage type's registry id becomes the string key passed to OWOIntegration.execute.
        class_2378<class_8110> dmgRegistry = server
                .method_30611()
                .method_30530(class_7924.field_42534);
        class_2960 dmgType = dmgRegistry.method_10221(source.method_48792());
        if (dmgType == null) return;

        // Prefers method_5526 of the source and falls back to method_5529, so trajectoryEntity may
        // be null when the source has neither.
        class_1297 trajectoryEntity = source.method_5526() != null ? source.method_5526() : source.method_5529();
        class_1309 attacker = null;
        class_1297 nonLivingSrc = null;

        class_243 projectilePrevWorld = null;
        class_243 projectileCurrWorld = null;
        class_243 projectileComputedHit = null;

        // For a class_1676 hit, the owner becomes the attacker only if it is a class_1309. The
        // previous position is the current one minus one velocity step. For example, current (10,
        // 64, 5) with velocity (0.5, -0.1, 0) gives previous (9.5, 64.1, 5).
        if (trajectoryEntity instanceof class_1676 proj) {
            class_1297 owner = source.method_5529();
            if (owner instanceof class_1309 le) attacker = le;

            projectileCurrWorld = new class_243(proj.method_23317(), proj.method_23318(), proj.method_23321());
            class_243 projVel = proj.method_18798();
            // A null velocity is treated as zero, which makes the segment a single point.
            if (projVel == null) projVel = class_243.field_1353;
            projectilePrevWorld = projectileCurrWorld.method_1020(projVel);

            // A segment that misses the victim's box, or a test that throws, falls back to the
            // current position.
            try {
                class_238 targetBox = entity.method_5829();
                Optional<class_243> segmentHit = targetBox.method_992(projectilePrevWorld, projectileCurrWorld);
                projectileComputedHit = segmentHit.orElse(projectileCurrWorld);
            } catch (Throwable ignored) {
                projectileComputedHit = projectileCurrWorld;
            }

        } else {
            // A class_1309 becomes the attacker, and any other entity (possibly null) is kept in
            // nonLivingSrc.
            class_1297 possibleAttacker = trajectoryEntity != null ? trajectoryEntity : source.method_5529();
            if (possibleAttacker instanceof class_1309 le) attacker = le;
            else nonLivingSrc = possibleAttacker;
        }

        // 1) exact hit
        class_243 hitPos = source.method_5510();
        // The source's own position, when present, wins over the computed segment hit.
        if (projectileComputedHit != null) hitPos = hitPos == null ? projectileComputedHit : hitPos;

        // 2) fallback ray-box
        if (hitPos == null) {
            // The fallback ray starts at the attacker's eye and runs along its look vector for
            // reach plus 0.5. A reach of 3 gives a 3.5-block ray. A miss uses the box centre.
            if (attacker != null) {
                class_243 start = attacker.method_5836(1.0f);
                class_243 look = attacker.method_5720();
                double reach = 3.0;
                try {
                    reach = attacker.method_45325(class_5134.field_47759);
                    // A NaN, non-positive or throwing attribute lookup all fall back to 3.0.
                    if (Double.isNaN(reach) || reach <= 0) reach = 3.0;
                } catch (Throwable ignored) { reach = 3.0; }
                class_243 end = start.method_1019(look.method_1021(reach + 0.5));
                class_238 targetBox = entity.method_5829();
                Optional<class_243> r = targetBox.method_992(start, end);
                hitPos = r.orElse(targetBox.method_1005());
            } else {
                // With no living attacker the box centre is the only point left.
                hitPos = entity.method_5829().method_1005();
            }
        }

        // 3) detect regions
        List<BodyRegion> regions;
        // The class_1676 branch always sets both segment ends, so the segment form of
        // detectBodyRegions is the one used here.
        if (trajectoryEntity instanceof class_1676) {
            if (projectilePrevWorld != null && projectileCurrWorld != null) {
                regions = BodyRegionDetector.detectBodyRegions(entity, projectilePrevWorld, projectileCurrWorld, attacker);
            } else if (projectileComputedHit != null) {
                regions = BodyRegionDetector.detectBodyRegions(entity, projectileComputedHit, attacker);
            } else {
                regions = Collections.singletonList(BodyRegion.UNKNOWN);
            }
        } else {
            if (attacker == null) {
                regions = Collections.singletonList(BodyRegion.UNKNOWN);
            } else if (attacker instanceof class_1657 player) {
                // Only a player attacker gets the intent point pushed past the surface. Other
                // living attackers use hitPos directly.
                class_243 intentPoint = computeIntentPointFromPlayer(player, entity, hitPos, world, OWOIntegration.RAY_EXTENSION);
                regions = BodyRegionDetector.detectBodyRegions(entity, intentPoint, attacker);
            } else {
                regions = BodyRegionDetector.detectBodyRegions(entity, hitPos, attacker);
            }
        }

        // Guarantees at least one region, so execute never gets null or an empty list.
        if (regions == null || regions.isEmpty()) regions = Collections.singletonList(BodyRegion.UNKNOWN);

        // debug: mark the hit point and the centers of the detected regions
        if (OWOIntegration.DEBUG) {
            // Debug mode marks the hit point, then each known region's centre using the detector's
            // default width scale and torso fraction. When every region is UNKNOWN, it marks the
            // box centre with a third particle instead.
            world.method_65096(class_2398.field_11205, hitPos.field_1352, hitPos.field_1351, hitPos.field_1350, 6,
                    0.06, 0.06, 0.06, 0.01);
            boolean anyKnown = false;
            for (BodyRegion r : regions) {
                if (r == BodyRegion.UNKNOWN) continue;
                anyKnown = true;
                class_243 center = BodyRegionDetector.getRegionCenterWorld(
                        entity,
                        r,
                        BodyRegionDetector.DEFAULT_HITBOX_WIDTH_SCALE,
                        BodyRegionDetector.DEFAULT_TORSO_CENTER_FRACTION
                );
                world.method_65096(class_2398.field_11215, center.field_1352, center.field_1351, center.field_1350,
                        8, 0.05, 0.05, 0.05, 0.01);
            }
            if (!anyKnown) {
                class_243 center = entity.method_5829().method_1005();
                world.method_65096(class_2398.field_11251, center.field_1352, center.field_1351, center.field_1350,
                        8, 0.05, 0.05, 0.05, 0.01);
            }
        }

        // 4) single logical event. Both the adjusted amount and the raw amount are passed on. The
        // adjusted one is the hit's own, so the armour is not worn a second time.
        OWOIntegration.execute(entity, server, dmgType, damageAfterArmor, regions, amount);
    }

    // helper placed in Mixin for access to OWOIntegration settings and the server world for debug spawn

    @Unique
    private class_243 computeIntentPointFromPlayer(class_1657 attacker, class_1309 target, class_243 fallbackHitPos, class_3218 world, double RAY_EXTENSION) {
        // Casts a ray from the player's eye along its look vector for reach plus RAY_EXTENSION,
        // takes the first point where it enters the victim's box (or fallbackHitPos on a miss),
        // then moves on by RAY_EXTENSION. For example, a hit at (0, 1.5, 0) looking along +x with
        // an extension of 0.3 yields (0.3, 1.5, 0).
        class_243 eye = attacker.method_5836(1.0f);
        class_243 look = attacker.method_5720();
        // Defaults to 6.0 rather than the 3.0 used in onDamage. A positive, non-NaN attribute
        // value replaces it.
        double reach = 6.0;
        try {
            double attr = attacker.method_45325(class_5134.field_47759);
            if (!Double.isNaN(attr) && attr > 0) reach = attr;
        } catch (Throwable ignored) {}
        class_243 rayEnd = eye.method_1019(look.method_1021(reach + RAY_EXTENSION));
        class_238 targetBox = target.method_5829();
        Optional<class_243> rayHit = targetBox.method_992(eye, rayEnd);
        class_243 hitPoint = rayHit.orElse(fallbackHitPos);
        class_243 intent = hitPoint.method_1019(look.method_1021(RAY_EXTENSION));

        if (OWOIntegration.DEBUG) {
            double totalLen = intent.method_1020(eye).method_1033();
            // Uses at least 2 steps, and the inclusive loop draws steps + 1 particles from eye to
            // intent. A 4-block ray with a 0.5 step gives 8 steps and 9 particles.
            int steps = Math.max(2, (int) Math.ceil(totalLen / OWOIntegration.DEBUG_RAY_STEP));
            for (int i = 0; i <= steps; i++) {
                double t = (double) i / steps;
                class_243 p = eye.method_1019(intent.method_1020(eye).method_1021(t));
                world.method_65096(class_2398.field_11205, p.field_1352, p.field_1351, p.field_1350, 1, 0.01, 0.01, 0.01, 0.0);
            }
        }

        return intent;
    }

    @Unique
    private static String vecToStr(class_243 v) {
        // Three decimals per axis, e.g. (1.000, 2.500, -3.000). String.format uses the default
        // locale, so the decimal mark can differ between machines.
        return String.format("(%.3f, %.3f, %.3f)", v.field_1352, v.field_1351, v.field_1350);
    }

    @Unique
    private static String fmt(double d) { return String.format("%.3f", d); }
}
