package com.evrelor.body;

/**
 * The server sends UNKNOWN when a touch matches no region, and the client expands it to all the
 * others.
 */
public enum BodyRegion {
    // Front
    PECTORAL_L,      // Left pectoral (chest muscle)
    PECTORAL_R,      // Right pectoral (chest muscle)

    // Back
    DORSAL_R,        // Right upper back
    DORSAL_L,        // Left upper back

    // Arms
    ARM_R,           // Right arm
    ARM_L,           // Left arm

    // Abdomen
    ABDOMINAL_R,     // Right abdomen
    ABDOMINAL_L,     // Left abdomen

    // Lower back
    LUMBAR_R,        // Right lower back
    LUMBAR_L,        // Left lower back

    // Fallback
    UNKNOWN
}
