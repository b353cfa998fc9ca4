/*
 * A server-to-client packet carrying a damage type string, the adjusted and the raw amount as
 * boxed floats, and the list of hit BodyRegions. CODEC writes the four components in declaration
 * order and reads them back in the same order. Regions travel as enum names. registerPayload must
 * run before the packet is sent or received.
 */
package com.evrelor.network;

import com.evrelor.body.BodyRegion;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record DamageS2CPayload(
        String damageType,
        Float amount,
        Float rawAmount,
        List<BodyRegion> regions
) implements class_8710 {

    public static final class_2960 DAMAGE_PACKET_ID =
            class_2960.method_60655("owointegration", "damage_packet");

    public static final class_8710.class_9154<DamageS2CPayload> ID =
            new class_8710.class_9154<>(DAMAGE_PACKET_ID);

    /**
     * Unlike AnatomyRectsC2SPayload, an unknown name makes BodyRegion.valueOf throw and fails the
     * decode, and a null region fails the encode at Enum::name.
     */
    private static final class_9139<class_9129, BodyRegion> REGION_CODEC =
            class_9135.field_48554.method_56432(
                    BodyRegion::valueOf,
                    Enum::name
            ).method_56430();

    /**
     * The getters are paired with codecs in the constructor's argument order, which is also the
     * wire order.
     */
    public static final class_9139<class_9129, DamageS2CPayload> CODEC =
            class_9139.method_56905(
                    class_9135.field_48554, DamageS2CPayload::damageType,
                    class_9135.field_48552, DamageS2CPayload::amount,
                    class_9135.field_48552, DamageS2CPayload::rawAmount,
                    REGION_CODEC.method_56433(class_9135.method_56363()),
                    DamageS2CPayload::regions,
                    DamageS2CPayload::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public static void registerPayload() {
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
    }
}
