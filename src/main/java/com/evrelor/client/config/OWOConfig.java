package com.evrelor.client.config;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Field values here are the defaults used when the file is missing, empty or unreadable.
 * OWOConfigManager clamps each one to its stated range.
 */
@Environment(EnvType.CLIENT)
public final class OWOConfig {

    /** Toggle verbose debug logging */
    public boolean debug = false;

    /** Master intensity multiplier (0.0 – 2.0) */
    public double masterIntensity = 1.0;

    /** Muscle X randomness (0.0 – 1.0) */
    public double muscleXRandomness = 0.22;

    /** Muscle Y randomness (0.0 – 1.0) */
    public double muscleYRandomness = 0.25;

    /** Player Y offset in blocks (-2.0 – 2.0) */
    public double playerYOffset = -0.5;

    /** Ray extension (0.0 – 10.0) */
    public double rayExtension = 0.5;

    /** Debug ray step size in blocks (0.01 – 1.0) */
    public double debugRayStep = 0.1;
}
