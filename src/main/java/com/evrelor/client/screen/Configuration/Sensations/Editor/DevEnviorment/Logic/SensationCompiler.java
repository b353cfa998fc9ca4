/*
 * Compiles a small haptic script's OnDamage block into HapticScript instructions, then plays them
 * at run time through a shared scheduler. compile strips comments and whitespace, records Muscles
 * definitions into staticMuscleGroups, finds the OnDamage braces, and hands the body to
 * parseBlock, which turns each top-level statement into a lambda; repeat and if bodies compile
 * into nested instruction lists. Each lambda receives the damage type, amount, rawAmount, hit
 * regions, the script as variable store, and a one-element offset array of milliseconds that wait
 * and PlaySensation advance. PlaySensation schedules its send and the editor visuals at the
 * current offset. Expressions run through tokenize, shuntingYard and evalRPN, and conditions
 * through evaluateBooleanExpression.
 */
package com.evrelor.client.screen.Configuration.Sensations.Editor.DevEnviorment.Logic;

import com.evrelor.OWOIntegration;
import com.evrelor.body.BodyRegion;
import com.evrelor.client.CSharp.CSharpCommunication;
import com.evrelor.client.screen.Configuration.Sensations.Editor.DevEnviorment.Logic.HapticScript.SensationInstruction;
import com.evrelor.client.screen.Configuration.Sensations.Editor.EditSensationScreen;
import com.evrelor.client.screen.Configuration.Sensations.Tools.Muscle;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Marked for the client environment only, since it drives the editor screen's muscle visuals.
 */
@Environment(EnvType.CLIENT)
public class SensationCompiler {
    /**
     * Static, so every compiler instance and every compiled script queue their delayed sends and
     * visual refresh tasks on this one pool.
     */
    private static ScheduledExecutorService SCHEDULER = Executors.newScheduledThreadPool(16);
    private static long globalBusyUntil = 0;
    private static int globalCurrentPriority = 0;

    /**
     * Keys are lower-case group names. "all" always maps to every region except UNKNOWN unless the
     * script defines its own "all".
     */
    private final Map<String, List<BodyRegion>> staticMuscleGroups = new HashMap<>();
    /**
     * Copied into each PlaySensation at parse time, so a later compile with other values leaves
     * earlier scripts unchanged.
     */
    private double compileSensationIntensity = 100.0;
    private int compileMasterIntensity = 0;

    /**
     * shutdownNow drops tasks still waiting in the old pool, so scheduled sensations and visual
     * refreshes that have not started yet never run; later scripts use the fresh pool.
     */
    public static void reset() {
        SCHEDULER.shutdownNow();
        SCHEDULER = Executors.newScheduledThreadPool(4);
        globalBusyUntil = 0;
        globalCurrentPriority = 0;
    }

    /**
     * Compiling clears and refills staticMuscleGroups and the intensity fields. The returned
     * instructions read staticMuscleGroups at run time, so scripts from one instance share it,
     * and one instance must not compile from two threads at once; each PlaySensation keeps the
     * intensities it was compiled with.
     */
    public HapticScript compile(String rawCode, float sensationIntensity, int masterIntensity) {
        HapticScript script = new HapticScript();
        staticMuscleGroups.clear();
        this.compileSensationIntensity = sensationIntensity;
        this.compileMasterIntensity = masterIntensity;

        // "all" goes in before the script's definitions, so a script line such as Muscles all =
        // [...] replaces it.
        staticMuscleGroups.put("all", getAllBodyRegionsExceptUnknown());
        // Line comments must go before whitespace is collapsed: once newlines become spaces,
        // "//.*" would remove all the code after the first comment. Example: "a; // x\nb;" becomes
        // "a; b;".
        String cleanCode = rawCode.replaceAll("//.*", " ").replaceAll("\\s+", " ").trim();
        // The whole cleaned text is scanned, so a Muscles definition anywhere in the script,
        // inside a block or outside OnDamage, becomes a static group at compile time.
        parseMuscleDefinitions(cleanCode);

        // The groups of this compile, kept for the script's runs.
        Map<String, List<BodyRegion>> groups = new HashMap<>(staticMuscleGroups);

        // Only the first "OnDamage" is used; without it, or without a balanced brace pair after
        // it, the returned script has no instructions.
        int onDamageStart = cleanCode.indexOf("OnDamage");
        if (onDamageStart != -1) {
            int braceStart = cleanCode.indexOf("{", onDamageStart);
            if (braceStart != -1) {
                int braceEnd = findMatchingBraceIndex(cleanCode, braceStart);
                if (braceEnd != -1) {
                    String content = cleanCode.substring(braceStart + 1, braceEnd).trim();
                    // This runs first on every execution and resets _best_priority to
                    // Integer.MAX_VALUE before any script statement. Each group goes in as a
                    // copy, so add and remove change only this run's list, not the static group.
                    script.addInstruction((type, amount, rawAmount, hitRegions, context, offset) -> {
                        context.setVariable("_best_priority", (double) Integer.MAX_VALUE);
                        groups.forEach((name, regions) -> context.setVariable(name, new ArrayList<>(regions)));
                    });
                    // The top-level block starts with an empty local map, which nested repeat and
                    // if bodies share.
                    parseBlock(content, script.getInstructions(), new HashMap<>());
                }
            }
        }
        return script;
    }

    /* ====================================================================== */
    /* CORE PARSING                                                           */
    /* ====================================================================== */

    private void parseBlock(String text, List<SensationInstruction> instructions, Map<String, List<BodyRegion>> localMuscles) {
        // Statements split only at semicolons outside braces, so a whole repeat or if statement
        // with its body arrives here as one string.
        for (String line : splitIgnoringBrackets(text)) {
            String t = line.trim();
            if (t.isEmpty()) continue;

            if (t.startsWith("repeat")) {
                // The count is the text between the first "(" and its matching ")", and the body
                // runs from the first "{" to the last "}" of the statement.
                String countExpr = t.substring(t.indexOf("(") + 1, findMatchingParenIndex(t, t.indexOf("("))).trim();
                String body = t.substring(t.indexOf("{") + 1, t.lastIndexOf("}")).trim();
                List<SensationInstruction> bodyInstructions = new ArrayList<>();
                parseBlock(body, bodyInstructions, localMuscles);

                instructions.add((type, amount, rawAmount, hitRegions, context, offset) -> {
                    // The count is evaluated anew on every execution and rounded; zero or a
                    // negative count runs the body no times. The body shares context and offset,
                    // so repeat(3) around a PlaySensation with duration 100 and gap 50 advances
                    // the offset by 450.
                    int count = (int) Math.round(evaluateMath(countExpr, type, amount, rawAmount, hitRegions, context, localMuscles));
                    for (int i = 0; i < count; i++) HapticScript.executeInstructions(bodyInstructions, type, amount, rawAmount, hitRegions, context, offset);
                });
            }
            else if (t.startsWith("if")) {
                parseIfElifElseChain(t, instructions, localMuscles);
            }
            else if (t.startsWith("wait")) {
                String waitExpr = t.substring(t.indexOf("(") + 1, findMatchingParenIndex(t, t.indexOf("("))).trim();
                instructions.add((type, amount, rawAmount, hitRegions, context, offset) -> {
                    // A wait blocks nothing; it only moves the offset at which later
                    // PlaySensations are scheduled. Example: wait(250) schedules the next
                    // sensation 250 ms later.
                    offset[0] += Math.round(evaluateMath(waitExpr, type, amount, rawAmount, hitRegions, context, localMuscles));
                });
            }
            else if (t.startsWith("log")) {
                // Everything between the first "(" and the last ")" is the argument, so nested
                // parentheses stay in it.
                String params = t.substring(t.indexOf("(") + 1, t.lastIndexOf(")")).trim();
                instructions.add((type, amount, rawAmount, hitRegions, context, offset) -> {
                    try {
                        String out;
                        // A quoted argument is a template whose {expr} parts are evaluated.
                        // Otherwise it is tried as a region first: one known region prints its
                        // name, several print the list, and an unresolved name falls back to math.
                        // Example: log(x+1) with x = 2 resolves to UNKNOWN, so it prints 3.0.
                        if (isQuoted(params)) {
                            out = replacePlaceholdersInTemplate(stripQuotes(params), type, amount, rawAmount, hitRegions, context, localMuscles);
                        } else {
                            List<BodyRegion> resolved = resolveTargetRegions(params, hitRegions, amount, rawAmount, context, localMuscles);
                            if (resolved.size() == 1 && resolved.get(0) != BodyRegion.UNKNOWN) out = params + ": " + resolved.get(0).name();
                            else if (resolved.size() <= 1) out = String.valueOf(evaluateMath(params, type, amount, rawAmount, hitRegions, context, localMuscles));
                            else out = params + ": " + resolved;
                        }
                        OWOIntegration.LOGGER.info("[SensationScript] " + out);
                    } catch (Exception ex) { OWOIntegration.LOGGER.error("[SensationScript] Log Error: " + ex.getMessage()); }
                });
            }
            else if (t.startsWith("let ")) {
                String withoutLet = t.substring(4).trim();
                // Split at the first "=" only, so "let a = b == c" keeps "b == c" as the
                // expression; a let without "=" adds no instruction.
                String[] parts = withoutLet.split("=", 2);
                if (parts.length == 2) {
                    String varName = parts[0].trim();
                    String expr = parts[1].trim();
                    instructions.add((type, amount, rawAmount, hitRegions, context, offset) -> {
                        context.setVariable(varName, evaluateMath(expr, type, amount, rawAmount, hitRegions, context, localMuscles));
                    });
                }
            }
            else if (t.matches("\\w+\\s*([+\\-]=|=)\\s*.*")) {
                var m = Pattern.compile("(\\w+)\\s*([+\\-]=|=)\\s*(.*)").matcher(t);
                if (m.matches()) {
                    String varName = m.group(1);
                    String op = m.group(2);
                    String expr = m.group(3).trim();
                    instructions.add((type, amount, rawAmount, hitRegions, context, offset) -> {
                        double rhs = evaluateMath(expr, type, amount, rawAmount, hitRegions, context, localMuscles);
                        Object raw = context.getVariable(varName);
                        // An unset or non-numeric variable counts as 0, so x += 2 on a fresh x
                        // gives 2.0, and += on a list variable replaces the list with a number.
                        double cur = (raw instanceof Number n) ? n.doubleValue() : 0.0;
                        context.setVariable(varName, op.equals("+=") ? cur + rhs : op.equals("-=") ? cur - rhs : rhs);
                    });
                }
            }
            else if (t.startsWith("PlaySensation")) {
                parseSensation(t, instructions, localMuscles);
            }
            else if (t.startsWith("Muscles ")) {
                // At run time the list is rebuilt from its elements each execution, so elements
                // may name variables, groups or indexed entries such as regions[0]. An unknown
                // element adds UNKNOWN, which makes a PlaySensation on that list skip.
                var m = Pattern.compile("Muscles\\s+(\\w+)\\s*=\\s*\\[(.*)\\]").matcher(t);
                if (m.find()) {
                    final String varName = m.group(1);
                    final String elements = m.group(2).trim();
                    instructions.add((type, amount, rawAmount, hitRegions, context, offset) -> {
                        List<BodyRegion> list = new ArrayList<>();
                        if (!elements.isEmpty()) {
                            for (String s : splitTopLevelCommas(elements)) {
                                list.addAll(resolveTargetRegions(s.trim(), hitRegions, amount, rawAmount, context, localMuscles));
                            }
                        }
                        context.setVariable(varName, list);
                    });
                }
            }
            else if (t.matches("\\w+\\.\\w+\\(.*\\)")) {
                var m = Pattern.compile("(\\w+)\\.(\\w+)\\((.*)\\)").matcher(t);
                if (m.find()) {
                    String varName = m.group(1);
                    String method = m.group(2);
                    String arg = m.group(3).trim();
                    instructions.add((type, amount, rawAmount, hitRegions, context, offset) -> {
                        Object obj = context.getVariable(varName);
                        if (obj instanceof List) {
                            @SuppressWarnings("unchecked")
                            List<BodyRegion> list = (List<BodyRegion>) obj;
                            if (method.equals("add")) {
                                List<BodyRegion> res = resolveTargetRegions(arg, hitRegions, amount, rawAmount, context, localMuscles);
                                // Only the first resolved region is appended, so adding a group
                                // name adds just its first member, and an unresolved name adds
                                // nothing.
                                if (!res.isEmpty() && res.get(0) != BodyRegion.UNKNOWN) list.add(res.get(0));
                            } else if (method.equals("remove")) {
                                int idx = (int) Math.round(evaluateMath(arg, type, amount, rawAmount, hitRegions, context, localMuscles));
                                // The index is rounded, and an index outside the list is ignored
                                // rather than thrown.
                                if (idx >= 0 && idx < list.size()) list.remove(idx);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Walks one statement collecting if and elif conditions with their bodies, and an else body
     * under a null condition. Keywords match case-insensitively, and parsing stops at the first
     * unrecognised text or unbalanced bracket, keeping the branches already read.
     */
    private void parseIfElifElseChain(String t, List<SensationInstruction> instructions, Map<String, List<BodyRegion>> localMuscles) {
        List<String> conds = new ArrayList<>();
        List<List<SensationInstruction>> bodies = new ArrayList<>();
        int pos = 0;
        while (pos < t.length()) {
            while (pos < t.length() && Character.isWhitespace(t.charAt(pos))) pos++;
            if (pos >= t.length()) break;
            if (t.regionMatches(true, pos, "if", 0, 2) || t.regionMatches(true, pos, "elif", 0, 4)) {
                // "elif" and "if" differ only in how far pos advances; "if" never matches at the
                // start of "elif".
                boolean elif = t.regionMatches(true, pos, "elif", 0, 4); pos += elif ? 4 : 2;
                while (pos < t.length() && Character.isWhitespace(t.charAt(pos))) pos++;
                int endC = findMatchingParenIndex(t, pos);
                if (endC < 0) break;
                // The condition is stored as text and evaluated on each run, so it sees the
                // variables current at that moment.
                conds.add(t.substring(pos + 1, endC).trim()); pos = endC + 1;
                while (pos < t.length() && Character.isWhitespace(t.charAt(pos))) pos++;
                int endB = findMatchingBraceIndex(t, pos);
                if (endB < 0) break;
                List<SensationInstruction> bInstr = new ArrayList<>();
                parseBlock(t.substring(pos + 1, endB).trim(), bInstr, localMuscles);
                bodies.add(bInstr); pos = endB + 1;
                continue;
            } else if (t.regionMatches(true, pos, "else", 0, 4)) {
                pos += 4;
                while (pos < t.length() && Character.isWhitespace(t.charAt(pos))) pos++;
                int endB = findMatchingBraceIndex(t, pos);
                if (endB < 0) break;
                conds.add(null);
                List<SensationInstruction> bInstr = new ArrayList<>();
                parseBlock(t.substring(pos + 1, endB).trim(), bInstr, localMuscles);
                bodies.add(bInstr); pos = endB + 1;
                continue;
            } break;
        }
        instructions.add((type, amount, rawAmount, hitRegions, context, offset) -> {
            for (int i = 0; i < conds.size(); i++) {
                // The first branch whose condition holds runs, and the chain stops there; a null
                // condition is the else branch and always runs when reached.
                if (conds.get(i) == null || evaluateBooleanExpression(conds.get(i), type, amount, rawAmount, hitRegions, context, localMuscles)) {
                    HapticScript.executeInstructions(bodies.get(i), type, amount, rawAmount, hitRegions, context, offset); break;
                }
            }
        });
    }

    private void parseSensation(String line, List<SensationInstruction> instructions, Map<String, List<BodyRegion>> localMuscles) {
        int open = line.indexOf('('), close = line.lastIndexOf(')');
        if (open < 0 || close < 0) return;
        // Arguments in order: target, frequency, intensity, duration, fade-in, fade-out, a gap
        // added to the offset after the duration, and a final integer passed through to the send.
        List<String> p = splitTopLevelCommas(line.substring(open + 1, close));
        // With fewer than eight arguments the statement is dropped.
        if (p.size() < 8) {
            OWOIntegration.LOGGER.warn("[SensationScript] PlaySensation needs 8 arguments, dropped: " + line);
            return;
        }

        // The target may be written with a leading "muscles " in any case; it is stripped so the
        // rest resolves as a name.
        String target = p.get(0).trim().replaceFirst("(?i)^muscles ", "").trim();
        String fE = p.get(1).trim(), iE = p.get(2).trim(), dE = p.get(3).trim();
        String fiE = p.get(4).trim(), foE = p.get(5).trim(), eE = p.get(6).trim(), prE = p.get(7).trim();

        // Captured now, so the lambda uses this compile's intensities even after the instance
        // compiles again.
        final double sensationIntensity = compileSensationIntensity, masterIntensity = compileMasterIntensity;
        instructions.add((type, amount, rawAmount, hitRegions, context, offset) -> {
            // The target is resolved on every run, so changes to a list variable by add or remove
            // take effect.
            List<BodyRegion> res = resolveTargetRegions(target, hitRegions, amount, rawAmount, context, localMuscles);
            int dur = (int) Math.round(evaluateMath(dE, type, amount, rawAmount, hitRegions, context, localMuscles));
            int ex = (int) Math.round(evaluateMath(eE, type, amount, rawAmount, hitRegions, context, localMuscles));
            // One unresolved name anywhere in the target drops the whole sensation, and an empty
            // list plays nothing. Either still takes its time, so the sensations after it keep theirs.
            if (res.isEmpty() || res.contains(BodyRegion.UNKNOWN)) {
                OWOIntegration.LOGGER.warn("[SensationScript] PlaySensation target " + target + " has no known region, skipped");
                offset[0] += (dur + ex);
                return;
            }
            // The scheduled task works from its own copy of the regions.
            List<BodyRegion> snapshot = new ArrayList<>(res);

            // Every value except intensity is rounded to an integer here; intensity is rounded
            // only after scaling below.
            int freq = (int) Math.round(evaluateMath(fE, type, amount, rawAmount, hitRegions, context, localMuscles));
            double baseI = evaluateMath(iE, type, amount, rawAmount, hitRegions, context, localMuscles);
            int fi = (int) Math.round(evaluateMath(fiE, type, amount, rawAmount, hitRegions, context, localMuscles));
            int fo = (int) Math.round(evaluateMath(foE, type, amount, rawAmount, hitRegions, context, localMuscles));
            int pr = (int) Math.round(evaluateMath(prE, type, amount, rawAmount, hitRegions, context, localMuscles));

            // The intensities are the ones this script was compiled with. Example: base 80,
            // sensation 50, master 100 gives 80 × 0.5 × 1.0 = 40. The result is clamped to 0–100,
            // and a master of 0 silences everything.
            final int finalI = Math.max(0, Math.min(100, (int) Math.round(baseI * (sensationIntensity / 100.0) * (masterIntensity / 100.0))));

            // Используем текущий накопленный offset напрямую
            long currentOffset = offset[0];

            // The delay is the offset reached when this instruction runs, so sensations at equal
            // offsets can fire together on the pool's threads.
            SCHEDULER.schedule(() -> {
                // Отправляем атомарно все мышцы
                CSharpCommunication.sendPlaySensationJson(snapshot, freq, finalI, dur, fi, fo, ex, pr, "PlaySensation");

                // Симулируем EMS для всех сразу
                for (BodyRegion r : snapshot) {
                    // Each region gets its own visual refresh task for the sensation's duration.
                    executeEMS(r, freq, finalI, dur, fi, fo);
                }
            }, currentOffset, TimeUnit.MILLISECONDS);

            // Сдвигаем offset для последующих инструкций
            offset[0] += (dur + ex);
        });
    }

    /* ====================================================================== */
    /* MATH, BOOL, RESOLVERS                                                  */
    /* ====================================================================== */

    private List<BodyRegion> resolveTargetRegions(String expr, List<BodyRegion> hit, float amt, float rAmt, HapticScript context, Map<String, List<BodyRegion>> local) {
        if (expr == null) return Collections.singletonList(BodyRegion.UNKNOWN);
        String t = expr.trim();
        Object obj = context != null ? context.getVariable(t) : null;
        // Lists are returned as copies, so callers cannot change the variable through the result.
        if (obj instanceof List) return new ArrayList<>((List<BodyRegion>) obj);
        if (staticMuscleGroups.containsKey(t.toLowerCase())) return new ArrayList<>(staticMuscleGroups.get(t.toLowerCase()));
        String bc = extractBracketContent(t);
        if (bc != null) {
            String pref = t.substring(0, t.indexOf('[')).trim();
            // Example: regions[0] gives the first hit region; regions[5] with two hits gives
            // UNKNOWN.
            int idx = (int) Math.round(evaluateMath(bc, null, amt, rAmt, hit, context, local));
            // The prefix "regions" indexes the hit list; otherwise a list variable is preferred to
            // a static group of the same name.
            List<BodyRegion> group = pref.equalsIgnoreCase("regions") ? hit : (context != null && context.getVariable(pref) instanceof List<?> ? (List<BodyRegion>) context.getVariable(pref) : staticMuscleGroups.get(pref.toLowerCase()));
            if (group != null && idx >= 0 && idx < group.size()) return Collections.singletonList(group.get(idx));
            return Collections.singletonList(BodyRegion.UNKNOWN);
        }
        if (t.equalsIgnoreCase("regions")) return hit != null ? new ArrayList<>(hit) : Collections.singletonList(BodyRegion.UNKNOWN);
        // Enum names match in any case; a failed lookup becomes UNKNOWN.
        try { return Collections.singletonList(BodyRegion.valueOf(t.toUpperCase())); } catch (Exception e) { return Collections.singletonList(BodyRegion.UNKNOWN); }
    }

    private double evaluateMath(String expr, String type, float amt, float rAmt, List<BodyRegion> hit, HapticScript context, Map<String, List<BodyRegion>> local) {
        // An empty expression evaluates to 0.
        if (expr == null || expr.isEmpty()) return 0.0;
        List<String> tokens = tokenize(expr, type, amt, rAmt, hit, context, local);
        return evalRPN(shuntingYard(tokens), type, amt, rAmt, hit, context, local);
    }

    /**
     * Letters, digits, "_" and "." build a name or number token, and every other non-space
     * character becomes a one-character token. Spaces are dropped, so they never separate tokens.
     */
    private List<String> tokenize(String expr, String type, float amt, float rAmt, List<BodyRegion> hit, HapticScript context, Map<String, List<BodyRegion>> local) {
        List<String> tokens = new ArrayList<>(); StringBuilder sb = new StringBuilder();
        for (int i = 0; i < expr.length(); i++) {
            char c = expr.charAt(i);
            if (Character.isWhitespace(c)) continue;
            if (Character.isLetterOrDigit(c) || c == '_' || c == '.') sb.append(c);
            else {
                if (sb.length() > 0) tokens.add(resolveToken(sb.toString(), context)); sb.setLength(0);
                // A minus at the start, or right after "(" or another operator, becomes "0 u-", a
                // subtraction that takes only the operand after it, so -3 evaluates as 0 - 3 and
                // 2 * -3 as 2 * (0 - 3).
                if (c == '-' && (tokens.isEmpty() || tokens.get(tokens.size() - 1).equals("(") || "+-*/^,".indexOf(tokens.get(tokens.size() - 1)) >= 0)) {
                    tokens.add("0"); tokens.add("u-");
                } else tokens.add(String.valueOf(c));
            }
        }
        if (sb.length() > 0) tokens.add(resolveToken(sb.toString(), context));
        return tokens;
    }

    /**
     * amount and rawAmount are checked before variables, so a variable with either name never
     * replaces them. Numeric variables become their value (x = 2 gives "2.0"), a region name
     * becomes its enum ordinal, and anything else is kept as a name.
     */
    private String resolveToken(String t, HapticScript context) {
        if (t.equalsIgnoreCase("amount") || t.equalsIgnoreCase("rawAmount")) return t;
        if (context != null && context.getVariable(t) instanceof Number n) return String.valueOf(n.doubleValue());
        if (t.equalsIgnoreCase("random") || t.equalsIgnoreCase("abs") || t.equalsIgnoreCase("clamp")) return t;
        try { return String.valueOf(BodyRegion.valueOf(t.toUpperCase()).ordinal()); } catch (Exception e) { return t; }
    }

    private List<String> shuntingYard(List<String> tokens) {
        List<String> out = new ArrayList<>();
        Deque<String> stack = new ArrayDeque<>();
        // Functions have the highest precedence and are emitted when their closing parenthesis is
        // seen; commas only flush operators. Because the pop test uses >=, equal operators
        // associate left, so 2^3^2 is 64. A "u-" pops nothing, so 2 * -3 negates the 3 before
        // multiplying; later operators see it as *, so -2^2 is -4.
        Map<String, Integer> prec = Map.of("+", 2, "-", 2, "u-", 3, "*", 3, "/", 3, "^", 4, "random", 5, "abs", 5, "clamp", 5);
        for (String t : tokens) {
            // Names kept by resolveToken that are not functions reach none of these branches and
            // are dropped, so "y + 1" with y unset leaves "+" with one operand and evaluates to 1.
            if (t.matches("-?\\d+(\\.\\d+)?(E-?\\d+)?") || t.equalsIgnoreCase("amount") || t.equalsIgnoreCase("rawAmount")) out.add(t);
            else if (prec.containsKey(t)) {
                while (!t.equals("u-") && !stack.isEmpty() && !stack.peek().equals("(") && prec.getOrDefault(stack.peek(), 0) >= prec.get(t)) out.add(stack.pop());
                stack.push(t);
            } else if (t.equals("(")) stack.push(t);
            else if (t.equals(")")) {
                while (!stack.isEmpty() && !stack.peek().equals("(")) out.add(stack.pop());
                if (!stack.isEmpty()) stack.pop();
                // After a ")" closes a function's arguments, the function is emitted, so clamp(x,
                // 0, 100) becomes x 0 100 clamp.
                if (!stack.isEmpty() && prec.containsKey(stack.peek()) && prec.get(stack.peek()) == 5) out.add(stack.pop());
            } else if (t.equals(",")) {
                while (!stack.isEmpty() && !stack.peek().equals("(")) out.add(stack.pop());
            }
        }
        while (!stack.isEmpty()) out.add(stack.pop());
        return out;
    }

    private double evalRPN(List<String> rpn, String type, float amt, float rAmt, List<BodyRegion> hit, HapticScript context, Map<String, List<BodyRegion>> local) {
        Deque<Double> s = new ArrayDeque<>();
        for (String t : rpn) {
            // The pattern matches what String.valueOf produces for ordinary doubles, including
            // exponent forms.
            if (t.matches("-?\\d+(\\.\\d+)?(E-?\\d+)?")) { s.push(Double.parseDouble(t)); continue; }
            if (t.equalsIgnoreCase("amount")) { s.push((double) amt); continue; }
            if (t.equalsIgnoreCase("rawAmount")) { s.push((double) rAmt); continue; }
            // max is popped before min, but Math.min and Math.max make the order irrelevant;
            // bounds are truncated and both are inclusive. Example: random(1, 3) gives 1, 2 or 3.
            // With fewer than two values the function is skipped.
            if (t.equalsIgnoreCase("random")) { if (s.size() < 2) continue; double max = s.pop(), min = s.pop(); s.push((double) ThreadLocalRandom.current().nextInt((int)Math.min(min, max), (int)Math.max(min, max)+1)); continue; }
            if (t.equalsIgnoreCase("abs")) { if (s.isEmpty()) continue; s.push(Math.abs(s.pop())); continue; }
            // Pops max, then min, then the value, so clamp(150, 0, 100) gives 100.
            if (t.equalsIgnoreCase("clamp")) { if (s.size() < 3) continue; double max = s.pop(), min = s.pop(), v = s.pop(); s.push(Math.max(min, Math.min(max, v))); continue; }
            // Like a function above, a binary operator without enough operands is skipped and
            // leaves the stack as it is.
            if (s.size() >= 2) {
                double b = s.pop(), a = s.pop();
                switch (t) {
                    case "+": s.push(a + b); break; case "-", "u-": s.push(a - b); break;
                    // Division by zero gives 0 instead of infinity or NaN.
                    case "*": s.push(a * b); break; case "/": s.push(b == 0 ? 0 : a / b); break;
                    case "^": s.push(Math.pow(a, b)); break;
                }
            }
        }
        // Only the top value is returned; any extra values left on the stack are ignored.
        return s.isEmpty() ? 0.0 : s.pop();
    }

    private boolean evaluateBooleanExpression(String expr, String type, float amt, float rAmt, List<BodyRegion> hit, HapticScript context, Map<String, List<BodyRegion>> local) {
        // Splits at "||" outside parentheses, then each part at "&&", so && binds tighter and both
        // stop at the first decisive result. Example: "a > 1 && b < 2 || c" is true if c is
        // nonzero even when a is 0.
        for (String op : splitTopLevel(expr, "||")) {
            boolean and = true;
            for (String ap : splitTopLevel(op, "&&")) if (!evalUnary(ap.trim(), type, amt, rAmt, hit, context, local)) { and = false; break; }
            if (and) return true;
        }
        return false;
    }

    private boolean evalUnary(String s, String type, float amt, float rAmt, List<BodyRegion> hit, HapticScript context, Map<String, List<BodyRegion>> local) {
        // "!" negates whatever follows it, including a parenthesised group.
        if (s.startsWith("!")) return !evalUnary(s.substring(1).trim(), type, amt, rAmt, hit, context, local);
        if (s.startsWith("(") && s.endsWith(")")) return evaluateBooleanExpression(s.substring(1, s.length()-1), type, amt, rAmt, hit, context, local);
        // Two-character operators are tried first so "x >= 3" is not read as "x >" and "= 3". The
        // first operator found outside parentheses splits the expression.
        for (String op : new String[]{">=", "<=", "==", "!=", ">", "<"}) {
            int i = indexOfTopLevelOperator(s, op);
            if (i >= 0) {
                String L = s.substring(0, i).trim(), R = s.substring(i + op.length()).trim();
                // Strings compare case-insensitively when the left side is type or either side is
                // quoted; == tests equality and every other operator tests inequality.
                if (L.equalsIgnoreCase("type") || isQuoted(L) || isQuoted(R)) {
                    String sL = L.equalsIgnoreCase("type") ? type : stripQuotes(L), sR = R.equalsIgnoreCase("type") ? type : stripQuotes(R);
                    return op.equals("==") ? sL.equalsIgnoreCase(sR) : !sL.equalsIgnoreCase(sR);
                } else {
                    double vL = evaluateMath(L, type, amt, rAmt, hit, context, local), vR = evaluateMath(R, type, amt, rAmt, hit, context, local);
                    return switch(op) {
                        case "==" -> vL == vR;
                        case "!=" -> vL != vR;
                        case ">" -> vL > vR;
                        case "<" -> vL < vR;
                        case ">=" -> vL >= vR;
                        case "<=" -> vL <= vR;
                        default -> false;
                    };
                }
            }
        }
        // Without an operator, the literals true and false are read directly; anything else is
        // true when its math value is nonzero, so an unset name is false.
        return s.equalsIgnoreCase("true") || (!s.equalsIgnoreCase("false") && evaluateMath(s, type, amt, rAmt, hit, context, local) != 0.0);
    }

    /* ====================================================================== */
    /* EMS & VISUALS                                                          */
    /* ====================================================================== */

    private void executeEMS(BodyRegion r, int f, int i, int d, int fi, int fo) {
        long s = System.currentTimeMillis();
        // Visuals refresh every 20 ms on the scheduler; the task scheduled below cancels this one
        // one refresh after d ms, so a refresh at or past d has reset the visual first.
        ScheduledFuture<?> t = SCHEDULER.scheduleAtFixedRate(() -> {
            long e = System.currentTimeMillis() - s;
            if (e >= d) { updateVisual(r, 0, 0); return; }
            // Intensity rises linearly over the first fi ms, holds, then falls over the last fo
            // ms. Example: d=1000, fi=200, fo=300, i=40 gives 20 at 100 ms, 40 at 500 ms, 20 at
            // 850 ms. A zero fade never reaches its division, since e < 0 and e > d cannot hold
            // here.
            float curI = e < fi ? (float) e / fi * i : (e > d - fo ? i * (1.0f - (float) (e - (d - fo)) / fo) : i);
            updateVisual(r, f, (int) curI);
        }, 0, 20, TimeUnit.MILLISECONDS);
        // cancel(false) lets a refresh already running finish instead of interrupting it.
        SCHEDULER.schedule(() -> t.cancel(false), d + 20, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs on scheduler threads. Only when the current screen read through class_310 is an
     * EditSensationScreen are the muscles of that region updated; otherwise the call does nothing.
     */
    private void updateVisual(BodyRegion r, int f, int i) {
        class_310 c = class_310.method_1551();
        if (c.field_1755 instanceof EditSensationScreen s) for (Muscle m : s.getMuscles()) if (m.getRegion() == r) m.updateState(f, i);
    }

    /* ====================================================================== */
    /* HELPERS                                                                */
    /* ====================================================================== */

    private String replacePlaceholdersInTemplate(String t, String type, float amt, float rAmt, List<BodyRegion> hit, HapticScript ctx, Map<String, List<BodyRegion>> local) {
        // Each {expr} is replaced by type's text or by the expression's double value;
        // quoteReplacement keeps "$" and "\" in the result literal. Example: "hit {amount*2}" with
        // amount 5 gives "hit 10.0".
        var m = Pattern.compile("\\{([^}]+)\\}").matcher(t);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String n = m.group(1).trim();
            m.appendReplacement(sb, Matcher.quoteReplacement(n.equalsIgnoreCase("type") ? (type != null ? type : "") : String.valueOf(evaluateMath(n, type, amt, rAmt, hit, ctx, local))));
        }
        return m.appendTail(sb).toString();
    }

    /**
     * Only braces change depth, not parentheses. Text after the last semicolon is kept as a final
     * statement, and ";;" yields an empty string that parseBlock skips.
     */
    private List<String> splitIgnoringBrackets(String s) {
        List<String> r = new ArrayList<>(); int d = 0; StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '{') d++; else if (c == '}') d--;
            if (c == ';' && d == 0) { r.add(sb.toString().trim()); sb.setLength(0); } else sb.append(c);
        }
        if (sb.length() > 0) r.add(sb.toString().trim());
        return r;
    }

    private void parseMuscleDefinitions(String c) {
        // The reluctant ".*?" ends each list at its first "]", and the keyword matches in any
        // case.
        var m = Pattern.compile("(?i)Muscles\\s+(\\w+)\\s*=\\s*\\[(.*?)\\]").matcher(c);
        while (m.find()) {
            List<BodyRegion> l = new ArrayList<>();
            // Only enum names are accepted here; other names are left out of the static group,
            // unlike the run-time Muscles statement, which resolves variables and indexes.
            for (String r : m.group(2).split(",")) try { l.add(BodyRegion.valueOf(r.trim().toUpperCase())); } catch (Exception e) {}
            // Group names are stored lower-cased, matching how resolveTargetRegions looks them up.
            staticMuscleGroups.put(m.group(1).toLowerCase(), l);
        }
    }

    private List<BodyRegion> getAllBodyRegionsExceptUnknown() {
        List<BodyRegion> l = new ArrayList<>();
        // Regions keep their enum declaration order, so all[0] is the first declared region.
        for (BodyRegion r : BodyRegion.values()) if (r != BodyRegion.UNKNOWN) l.add(r);
        return l;
    }

    /**
     * Only parentheses change depth. Example: "a && (b && c)" splits into "a" and "(b && c)". Text
     * with no delimiter comes back as a single part.
     */
    private List<String> splitTopLevel(String s, String dl) {
        List<String> p = new ArrayList<>(); int d = 0, l = 0;
        for (int i = 0; i <= s.length() - dl.length(); i++) {
            if (s.charAt(i) == '(') d++; else if (s.charAt(i) == ')') d--;
            // After a match, i jumps to the end of the delimiter so its characters are not scanned
            // again.
            if (d == 0 && s.substring(i, i+dl.length()).equals(dl)) { p.add(s.substring(l, i).trim()); l = i+dl.length(); i = l-1; }
        }
        p.add(s.substring(l).trim()); return p;
    }

    /**
     * Returns the first occurrence outside parentheses, or -1.
     */
    private int indexOfTopLevelOperator(String s, String op) {
        int d = 0;
        for (int i = 0; i <= s.length() - op.length(); i++) {
            if (s.charAt(i) == '(') d++; else if (s.charAt(i) == ')') d--;
            if (d == 0 && s.substring(i, i+op.length()).equals(op)) return i;
        } return -1;
    }

    /**
     * Counting starts at p, which should be the "(" itself; -1 means the parentheses never
     * balance.
     */
    private int findMatchingParenIndex(String s, int p) {
        int d = 0;
        for (int i = p; i < s.length(); i++) {
            if (s.charAt(i) == '(') d++; else if (s.charAt(i) == ')') { if (--d == 0) return i; }
        } return -1;
    }

    /**
     * Same as the parenthesis version, but for braces.
     */
    private int findMatchingBraceIndex(String s, int p) {
        int d = 0;
        for (int i = p; i < s.length(); i++) {
            if (s.charAt(i) == '{') d++; else if (s.charAt(i) == '}') { if (--d == 0) return i; }
        } return -1;
    }

    /**
     * Commas split only outside (), [] and {}. Example: "clamp(x,0,1), regions[0], 5" gives three
     * parts. An empty string gives one empty part, so a PlaySensation with no arguments still
     * counts as fewer than eight.
     */
    private List<String> splitTopLevelCommas(String s) {
        List<String> p = new ArrayList<>(); int d1 = 0, d2 = 0, d3 = 0; StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '(') d1++; else if (c == ')') d1--;
            else if (c == '[') d2++; else if (c == ']') d2--;
            else if (c == '{') d3++; else if (c == '}') d3--;
            if (c == ',' && d1 == 0 && d2 == 0 && d3 == 0) { p.add(sb.toString().trim()); sb.setLength(0); }
            else sb.append(c);
        }
        p.add(sb.toString().trim()); return p;
    }

    /**
     * Returns the text between the first "[" and its matching "]", such as "i+1" for "grp[i+1]",
     * or null when there is no "[" or it never closes.
     */
    private String extractBracketContent(String s) {
        int i = s.indexOf('['), d = 0; if (i < 0) return null;
        for (int j = i; j < s.length(); j++) {
            if (s.charAt(j) == '[') d++; else if (s.charAt(j) == ']') { if (--d == 0) return s.substring(i + 1, j); }
        } return null;
    }

    /**
     * Both ends must carry the same kind of quote, and a lone quote character does not count.
     */
    private boolean isQuoted(String s) { return s != null && s.length() >= 2 && ((s.startsWith("\"") && s.endsWith("\"")) || (s.startsWith("'") && s.endsWith("'"))); }
    private String stripQuotes(String s) { return isQuoted(s) ? s.substring(1, s.length()-1) : s; }
}
