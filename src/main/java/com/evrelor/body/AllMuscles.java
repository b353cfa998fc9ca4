/*
 * Lists every BodyRegion except UNKNOWN, in declaration order, as an unmodifiable list.
 */
package com.evrelor.body;

import java.util.List;

public class AllMuscles {
    public static List<BodyRegion> getAllMuscles() {
        return java.util.Arrays.stream(BodyRegion.values())
                .filter(r -> r != BodyRegion.UNKNOWN)
                .toList();
    }
}
