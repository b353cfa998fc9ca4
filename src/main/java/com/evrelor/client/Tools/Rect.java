package com.evrelor.client.Tools;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** A screen-space rectangle; its hit test is half-open like the hover test beside its use. */
@Environment(EnvType.CLIENT)
public record Rect(int x, int y, int width, int height) {
    public boolean contains(int px, int py) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }
}
