/*
 * Holds one body region's texture and screen rectangle and turns its current frequency and
 * intensity into an ARGB overlay color. Both updateState and stop recompute the color right away,
 * so getArgb always matches the last state set. An intensity of zero or less gives a fully
 * transparent color.
 */
package com.evrelor.client.screen.Configuration.Sensations.Tools;

import com.evrelor.body.BodyRegion;

import java.awt.Color;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

@Environment(EnvType.CLIENT)
public class Muscle {

    private final class_2960 muscleTexture;
    private final BodyRegion region;

    private int frequency;
    private int intensity;
    private int argb;

    private int x;
    private int y;
    private int width;
    private int height;

    public Muscle(BodyRegion region, class_2960 texture, int x, int y, int width, int height) {
        this.region = region;
        this.muscleTexture = texture;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.frequency = 0;
        this.intensity = 0;
        updateColor();
    }

    public void updateState(int frequency, int intensity) {
        this.frequency = frequency;
        this.intensity = intensity;
        updateColor();
    }

    public void stop() {
        // Frequency is kept, so the next updateState only needs to raise the intensity again.
        this.intensity = 0;
        updateColor();
    }

    private void updateColor() {
        if (intensity <= 0) {
            // Alpha is zero, so nothing is drawn.
            argb = 0x00FFFFFF;
            return;
        }

        // Frequency is clamped to 0–100, but intensity is only capped, because values at or below
        // zero have already returned.
        final int hv = Math.max(0, Math.min(100, frequency));
        final int av = Math.min(100, intensity);

        final float hueDeg = getHueDeg(hv);
        // Saturation is 1 at a frequency of 50 and drops toward the ends, with a floor of 0.2. At
        // 25 it is 1−0.25×0.9=0.775, and at 0 the raw 0.1 is raised to 0.2.
        final float sat = Math.max(0.2f, 1.0f - (float) Math.pow((hv / 100f - 0.5f) * 2f, 2.0) * 0.9f);
        final int rgb = Color.HSBtoRGB(hueDeg / 360f, sat, 1f);
        // Intensity 0–50 maps alpha from 0 to 191, and 50–100 maps it from 191 to 255. For
        // example, 25 gives 95 and 75 gives 223.
        final int alpha = av >= 50
                ? (int) (191 + ((av - 50) / 50f) * 64)
                : (int) ((av / 50f) * 191);

        argb = (alpha << 24) | (rgb & 0x00FFFFFF);
    }

    /**
     * Interpolates the hue linearly between key points 25 apart, taking the shorter way around the
     * circle. At 60, segment 50–75 gives t=0.4, and the delta 300 becomes −60, so the hue is
     * (0−24+360)%360=336.
     */
    private static float getHueDeg(int hv) {
        float[] keyHues = {120f, 60f, 0f, 300f, 195f};
        float[] keyPos = {0f, 25f, 50f, 75f, 100f};
        float hueDeg;
        if (hv <= keyPos[0]) {
            hueDeg = keyHues[0];
        } else if (hv >= keyPos[keyPos.length - 1]) {
            hueDeg = keyHues[keyHues.length - 1];
        } else {
            int seg = 0;
            for (int i = 0; i < keyPos.length - 1; i++) {
                // A frequency sitting on a key point such as 25 matches the earlier segment with
                // t=1, which gives that key's hue.
                if (hv >= keyPos[i] && hv <= keyPos[i + 1]) {
                    seg = i;
                    break;
                }
            }
            float t = (hv - keyPos[seg]) / (keyPos[seg + 1] - keyPos[seg]);
            float delta = keyHues[seg + 1] - keyHues[seg];
            if (Math.abs(delta) > 180f) delta = delta > 0 ? delta - 360f : delta + 360f;
            hueDeg = (keyHues[seg] + delta * t + 360f) % 360f;
        }
        return hueDeg;
    }

    public BodyRegion getRegion() {
        return region;
    }

    public int getArgb() {
        return argb;
    }

    public class_2960 getMuscleTexture() {
        return muscleTexture;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
