/*
 * Round-trips each network payload through its stream codec and checks that decoding gives back an
 * equal value with no bytes left over.
 */
package com.evrelor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evrelor.body.BodyRegion;
import com.evrelor.network.AnatomyRectsC2SPayload;
import com.evrelor.network.AnatomyRectsC2SPayload.AnatomyRect;
import com.evrelor.network.DamageS2CPayload;
import com.evrelor.network.RayConfigC2SPayload;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** The payload codecs write every field and read it back in the same order and width. */
class CodecTest {
    /**
     * The byte count is taken before decoding, so the returned value is the full encoded length.
     * The second assert fails if the reader stops short of what the writer wrote.
     */
    private static <T> int roundTrip(class_9139<class_9129, T> codec, T value) {
        class_9129 buf = new class_9129();
        codec.encode(buf, value);
        int bytes = buf.readableBytes();
        assertEquals(value, codec.decode(buf));
        assertEquals(0, buf.readableBytes());
        return bytes;
    }

    @Test
    void payloadsReadBackEveryField() {
        // LUMBAR_L appears twice, so equality after decoding shows that list order and repeats
        // survive.
        roundTrip(DamageS2CPayload.CODEC, new DamageS2CPayload("minecraft:arrow", 3.5f, 7.25f,
                List.of(BodyRegion.LUMBAR_L, BodyRegion.ARM_R, BodyRegion.LUMBAR_L)));
        // The second rect has a null region, so this checks that null round-trips as well.
        roundTrip(AnatomyRectsC2SPayload.CODEC, new AnatomyRectsC2SPayload(List.of(
                new AnatomyRect(1.5, -2, 3, 4.25, BodyRegion.DORSAL_R, true),
                new AnatomyRect(0.1, 0.2, 0.3, 0.4, null, false))));
        // 164 bytes: 19 doubles at 8 bytes each (152) plus three floats at 4 bytes each (12).
        // Writing any field at another width changes this total.
        assertEquals(164, roundTrip(RayConfigC2SPayload.CODEC, new RayConfigC2SPayload(1.1, 2.1, 3.1, 4.1, 5.1, 6.1, 7.1, 8.1, 9.1,
                10.1, 11.1, 12.1, 13.1, 14.1, 15.1, 16.1, 17.5f, 18.5f, 19.5f, 20.1, 21.1, 22.1)));
    }
}
