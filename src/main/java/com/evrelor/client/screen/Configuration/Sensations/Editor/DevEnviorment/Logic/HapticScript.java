/*
 * Runs an ordered list of instructions against one damage event, with a variable table the
 * instructions can read and write through the script they receive as context. A call to execute
 * starts a fresh time cursor at zero and passes the same array to every instruction, so a value
 * one instruction stores there is seen by the ones after it. The loop checks the running thread's
 * interrupt flag before each instruction and stops early once it is set.
 */
package com.evrelor.client.screen.Configuration.Sensations.Editor.DevEnviorment.Logic;

import com.evrelor.OWOIntegration;
import com.evrelor.body.BodyRegion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class HapticScript {
    private final List<SensationInstruction> instructions = new ArrayList<>();
    /** Names are matched in any case, as group names are: Muscles Arms is also arms. */
    private final Map<String, Object> variableMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    public interface SensationInstruction {
        /**
         * The cursor is a one-element array so that an instruction can move a shared offset in
         * place.
         */
        void run(String damageType, float scaledAmount, float realAmount, List<BodyRegion> activeRegions, HapticScript context, long[] timeCursor);
    }

    public void addInstruction(SensationInstruction si) {
        instructions.add(si);
    }

    public List<SensationInstruction> getInstructions() {
        return instructions;
    }

    public void setVariable(String n, Object v) {
        variableMap.put(n, v);
    }

    public Object getVariable(String n) {
        return variableMap.get(n);
    }

    public Map<String, Object> getVariables() {
        return variableMap;
    }

    public void execute(String damageType, float scaledAmount, float realAmount, List<BodyRegion> activeRegions) {
        // Each run gets its own cursor, so offsets left by an earlier run do not carry over.
        executeInstructions(instructions, damageType, scaledAmount, realAmount, activeRegions, this, new long[]{0L});
    }

    public static void executeInstructions(List<SensationInstruction> list, String damageType, float scaledAmount, float realAmount, List<BodyRegion> activeRegions, HapticScript context, long[] timeCursor) {
        for (SensationInstruction instruction : list) {
            // isInterrupted reads the flag without clearing it, so code further up the same thread
            // still sees it after the loop stops.
            if (Thread.currentThread().isInterrupted()) {
                OWOIntegration.LOGGER.warn("[OWO] Execution interrupted by stopAll()");
                break;
            }
            // Any exception from an instruction leaves the loop and the rest of the list does not
            // run.
            instruction.run(damageType, scaledAmount, realAmount, activeRegions, context, timeCursor);
        }
    }

    public void clear() {
        instructions.clear();
        variableMap.clear();
    }

    public boolean isEmpty() {
        return instructions.isEmpty();
    }
}
