/*
 * Turns the local player's movement, health, surroundings and dimension changes into named
 * sensation events on each client tick. Every event goes to SensationManager.onPlayerTakeDamage.
 * Most checks are throttled by the world tick counter modulo a period. Static fields carry the
 * previous on-ground flag and dimension id between ticks, so jump and dimension events fire on
 * transitions. Lava heat is the only event aimed at specific body regions.
 */
package com.evrelor.client.custom_sensations;

import com.evrelor.body.BodyRegion;
import com.evrelor.client.screen.Configuration.Sensations.Editor.DevEnviorment.Logic.SensationManager;

import java.util.Collections;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1690;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3486;
import net.minecraft.class_746;

@Environment(EnvType.CLIENT)
public class ClientSensationBridge {

    private static boolean wasOnGround = true;
    private static class_243 lastPos = class_243.field_1353;
    private static String lastDimension = "";
    private static boolean isTransitioning = false;

    public static void register() {
        // Each call adds another listener, and all listeners share the static fields, so
        // registering twice doubles every event.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            class_746 player = client.field_1724;
            // This early return also skips the state updates below, so wasOnGround and
            // lastDimension keep their old values meanwhile.
            if (player == null || !player.method_5805()) return;

            long ticks = client.field_1687.method_75260();
            boolean isOnGround = player.method_24828();
            boolean isJumping = client.field_1690.field_1903.method_1434();

            // 1. Кинезис (Прыжок)
            if (wasOnGround && !isOnGround && player.method_18798().field_1351 > 0.1 && isJumping) {
                triggerSensation("jump", (float) player.method_18798().field_1351, (float) player.method_18798().field_1351, null);
            }
            wasOnGround = isOnGround;

            // 2. Кинезис (Бег)
            if (ticks % 6 == 0 && player.method_5624() && player.method_24828() && !player.field_5976) {
                float speed = (float) player.method_18798().method_37267();
                if (speed > 0.1) {
                    triggerSensation("run", speed, 1.0f, null);
                }
            }

            // 3. Кинезис (Падение)
            if (!player.method_24828() && player.field_6017 > 4.0 && ticks % 6 == 0) {
                triggerSensation("falling", (float) player.field_6017, 1.0f, null);
            }

            // 4. Кинезис (Ветер при полёте на элитре)
            if (player.method_6128() && ticks % 6 == 0) {
                float speed = (float) player.method_18798().method_1033();
                triggerSensation("wind", speed, 1.0f, null);
            }

            // 5. Кинезис (Плавание)
            if (player.method_5681() && ticks % 20 == 0) {
                float swimSpeed = (float) player.method_18798().method_1033();
                if (swimSpeed > 0.02) {
                    triggerSensation("swimming", swimSpeed, 1.0f, null);
                }
            }

            // 6. Биофидбек (Сердцебиение при низком здоровье)
            float health = player.method_6032();
            // The period shortens as health drops. At 4.0 the event fires every 40 ticks with
            // amount 25; at 1.0, every 10 ticks with 32.5. The floor of 5 keeps round(health*10)
            // from giving a zero period, e.g. health 0.04.
            if (health > 0 && health <= 4.0f) {
                int rate = Math.max(5, Math.round(health * 10));
                if (ticks % rate == 0) {
                    triggerSensation("heartbeat", 35.0f - (health / 4.0f * 10.0f), 1.0f, null);
                }
            }

            // 7. Кинезис (Напряжение при использовании предмета: натяжение лука, щит и т.д.)
            if (player.method_6115() && ticks % 10 == 0) {
                triggerSensation("item_use_tension", 1.0f, 1.0f, null);
            }

            // 8. Биофидбек (Тепло рядом с лавой)
            if (ticks % 2 == 0 && !player.method_5771()) {
                checkLavaProximity(player);
            }

            // 9. Биофидбек (Слабость при низком голоде)
            if (ticks % 60 == 0) {
                player.method_7344().method_7589();
                int foodLevel = player.method_7344().method_7586();
                if (foodLevel <= 6 && foodLevel >= 1) {
                    triggerSensation("hunger_low", 0.5f, 1.0f, null);
                }
            }

            // 10. Прессура (Удушье под водой)
            if (player.method_5669() < player.method_5748() && ticks % 2 == 0) {
                // Fraction of air used up: 150 of 300 left gives 0.5. The guard above limits this
                // to air below its maximum.
                float airMissing = 1.0f - (player.method_5669() / (float) player.method_5748());
                triggerSensation("underwater", airMissing, 1.0f, null);
            }

            // 11. Прессура (Дождь)
            if (ticks % 5 == 0) {
                if (player.method_73183().method_8419() && player.method_73183().method_8311(player.method_24515())) {
                    triggerSensation("rain", 1.0f, 1.0f, null);
                }
            }

            // 12. Прессура (Шахтёрство)
            if (client.field_1761 != null && client.field_1761.method_2923() && ticks % 5 == 0) {
                triggerSensation("mining", 0.7f, 1.0f, null);
            }

            // 13. Кинезис (Гребля на лодке)
            class_1297 vehicle = player.method_5854();
            if (vehicle instanceof class_1690 boat) {
                boolean paddling = boat.method_64491(0) || boat.method_64491(1);
                if (paddling && ticks % 20 == 0) {
                    triggerSensation("boat_rowing", 0.8f, 1.0f, null);
                }
            }

            // 14. Переход в другой мир / портал
            String currentDimension = player.method_73183().method_27983().method_29177().toString();
            // Looks only at the block at the player's own block position; the event repeats every
            // 20 ticks while inside.
            boolean isInsidePortalBlock =
                    player.method_73183().method_8320(player.method_24515()).method_27852(class_2246.field_10316) ||
                            player.method_73183().method_8320(player.method_24515()).method_27852(class_2246.field_10027);
            if (isInsidePortalBlock && ticks % 20 == 0) {
                triggerSensation("entering_portal", 1.0f, 1.0f, null);
            }
            // lastDimension starts empty, so the first tick does not count as a change. After
            // that, each change of dimension id fires entered_portal once.
            if (!lastDimension.isEmpty() && !lastDimension.equals(currentDimension)) {
                triggerSensation("entered_portal", 1.0f, 1.0f, null);
            }
            lastDimension = currentDimension;
        });
    }

    private static void triggerSensation(String type, float amount, float raw, List<BodyRegion> regions) {
        // A null list means no specific location, so the event carries the single UNKNOWN region.
        List<BodyRegion> targetRegions = regions == null ? Collections.singletonList(BodyRegion.UNKNOWN) : regions;
        SensationManager.onPlayerTakeDamage(type, amount, raw, targetRegions);
    }

    private static void checkLavaProximity(class_746 player) {
        class_2338 pPos = player.method_24515();
        double maxDist = 3.0;
        class_2338 closestLava = null;
        double closestDistSq = Double.MAX_VALUE;

        // Scans a 7 by 4 by 7 box (196 positions), from one block below to two above the player's
        // block. It keeps the lava with the smallest squared distance from the player to the block
        // centre.
        for (class_2338 pos : class_2338.method_10097(pPos.method_10069(-3, -1, -3), pPos.method_10069(3, 2, 3))) {
            if (player.method_73183().method_8316(pos).method_15767(class_3486.field_15518)) {
                double dSq = player.method_73189().method_1025(pos.method_46558());
                if (dSq < closestDistSq) {
                    closestDistSq = dSq;
                    closestLava = pos.method_10062();
                }
            }
        }

        if (closestLava != null) {
            double distance = Math.sqrt(closestDistSq);
            // The box corners lie beyond 3 blocks, so this radius decides what counts. Heat falls
            // linearly: 1.5 blocks gives 0.5 and 3 blocks gives 0.
            if (distance <= maxDist) {
                float heatAmount = (float) Math.max(0, 1.0 - (distance / maxDist));

                // relLava keeps its height part while the look vector is made horizontal. Lava far
                // above or below therefore gives small dot and det and falls through to the front
                // regions.
                class_243 relLava = closestLava.method_46558().method_1020(player.method_73189()).method_1029();
                class_243 lookVec = player.method_5828(1.0f);
                lookVec = new class_243(lookVec.field_1352, 0, lookVec.field_1350).method_1029();

                double dot = lookVec.method_1026(relLava);
                // det is the 2D cross product of look and lava directions. With the look along +x
                // and the lava along +z it is 1, which picks the right-side regions.
                double det = lookVec.field_1352 * relLava.field_1350 - lookVec.field_1350 * relLava.field_1352;

                List<BodyRegion> heatRegions;
                // The back test comes first, so lava behind and to one side (dot -0.5, det 0.8)
                // heats the back, not the arm.
                if (dot < -0.4) {
                    heatRegions = List.of(BodyRegion.DORSAL_L, BodyRegion.DORSAL_R, BodyRegion.LUMBAR_L, BodyRegion.LUMBAR_R);
                } else if (det > 0.4) {
                    heatRegions = List.of(BodyRegion.ARM_R, BodyRegion.PECTORAL_R, BodyRegion.DORSAL_R);
                } else if (det < -0.4) {
                    heatRegions = List.of(BodyRegion.ARM_L, BodyRegion.PECTORAL_L, BodyRegion.DORSAL_L);
                } else {
                    heatRegions = List.of(BodyRegion.PECTORAL_L, BodyRegion.PECTORAL_R, BodyRegion.ABDOMINAL_L, BodyRegion.ABDOMINAL_R);
                }

                triggerSensation("heat", heatAmount, 1.0f, heatRegions);
            }
        }
    }
}
