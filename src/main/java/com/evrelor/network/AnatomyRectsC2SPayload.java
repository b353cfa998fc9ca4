/*
 * A client-to-server packet carrying a list of rectangles, each with four numbers, a BodyRegion
 * and a front flag. RECT_CODEC encodes one rectangle field by field, with the region sent as its
 * enum name. LIST_CODEC wraps it as a list and trims decoded lists to the first 10 entries.
 * registerPayload binds ID to CODEC in the play C2S registry, which must happen before the packet
 * can be sent or received.
 */
package com.evrelor.network;

import com.evrelor.body.BodyRegion;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * 客户端上报的身体部位矩形区域（解码时最多保留 10 个）。
 */
public record AnatomyRectsC2SPayload(List<AnatomyRect> rects) implements class_8710 {
    public static final class_2960 ANATOMY_RECTS_ID =
            class_2960.method_60655("owointegration", "anatomy_rects_c2s");
    public static final class_8710.class_9154<AnatomyRectsC2SPayload> ID = new class_8710.class_9154<>(ANATOMY_RECTS_ID);

    public record AnatomyRect(double x, double y, double width, double height, BodyRegion region, boolean isFront) {}

    /**
     * A region name matching no constant decodes to null instead of failing the packet. A null
     * region is written as an empty string, which matches no constant name, so it decodes back to
     * null.
     */
    private static final class_9139<class_9129, AnatomyRect> RECT_CODEC =
            class_9139.method_58025(
                    class_9135.field_48553, AnatomyRect::x,
                    class_9135.field_48553, AnatomyRect::y,
                    class_9135.field_48553, AnatomyRect::width,
                    class_9135.field_48553, AnatomyRect::height,
                    class_9135.field_48554.method_56432(
                            s -> { try { return BodyRegion.valueOf(s); } catch (Exception e) { return null; } },
                            r -> r == null ? "" : r.name()
                    ).method_56430(), AnatomyRect::region,
                    class_9135.field_48547, AnatomyRect::isFront,
                    AnatomyRect::new
            );
    /**
     * The first mapping applies to the decoded list after all entries have been read, and the
     * encode side passes lists through unchanged. Twelve rectangles decode to the first ten, a
     * null list becomes empty, and the result is always an immutable copy.
     */
    private static final class_9139<class_9129, List<AnatomyRect>> LIST_CODEC =
            RECT_CODEC.method_56433(class_9135.method_56363()).method_56432(
                    list -> {
                        if (list == null) return List.of();
                        if (list.size() <= 10) return List.copyOf(list);
                        return List.copyOf(new ArrayList<>(list).subList(0, 10));
                    },
                    Function.identity()
            ).method_56430();

    public static final class_9139<class_9129, AnatomyRectsC2SPayload> CODEC =
            class_9139.method_56434(LIST_CODEC, AnatomyRectsC2SPayload::rects, AnatomyRectsC2SPayload::new);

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
