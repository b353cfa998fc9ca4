/*
 * A named sensation with a random UUID id, a float intensity and the source of its script. New
 * sensations get a default script built from the name. Equality and hashing use only the id, so
 * renaming or editing the code leaves identity unchanged.
 */
package com.evrelor.client.screen.Configuration.Sensations.Tools;

import java.util.Objects;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class Sensation {
    /**
     * Each construction draws a new UUID, so two sensations with the same name are never equal.
     */
    private final String id = UUID.randomUUID().toString();
    private String name;
    private float intensity;

    private String code;

    public Sensation(String name, float initialIntensity) {
        this.name = name;
        this.intensity = initialIntensity;

        // The name is spliced in between single quotes, so the default script fires when the type
        // equals the name or "test". With amount 4 and rawAmount 8 the computed amount is
        // (0.5×4/10)×85=17.
        this.code = """
                Muscles every = [abdominal_r, abdominal_l, pectoral_r, pectoral_l, arm_r, arm_l, dorsal_r, dorsal_l, lumbar_r, lumbar_l];

                OnDamage() {
                    if (type == '""" + this.name + """
                ' || type == "test") {
                        let calculated_amount = ((amount / rawAmount) * amount / 10) * 85;
                        PlaySensation(every,100,calculated_amount, 1000, 200, 200, 0, 100);
                    }
                }""";
    }

    public Sensation(String name) {
        // The default of 0.5 becomes 100.0 once the manager multiplies it by 200.
        this(name, 0.5f);
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public float getIntensity() { return intensity; }

    public void setIntensity(float intensity) { this.intensity = intensity; }

    public String getCode() { return code; }

    public void setCode(String code) { this.code = code; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Sensation s)) return false;
        return Objects.equals(id, s.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
