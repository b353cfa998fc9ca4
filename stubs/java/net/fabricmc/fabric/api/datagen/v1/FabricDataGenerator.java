// Stand-in for Fabric API's FabricDataGenerator: records the packs a datagen entrypoint creates (named by their output folder).
package net.fabricmc.fabric.api.datagen.v1;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class FabricDataGenerator {
    public record Pack(String name) {}

    private final Path output;
    private final List<Pack> packs = new ArrayList<>();

    public FabricDataGenerator(Path output) { this.output = output; }

    public Pack createPack() { Pack p = new Pack(output.toString()); packs.add(p); return p; }
    public List<Pack> packs() { return packs; }
}
