/*
 * Checks the lines of a sensation script and returns a list of diagnostics, each with a 0-based
 * line, a half-open column span, a message and a severity. validate first scans every line for
 * "muscles <name> = [" declarations. It then walks the text character by character, tracking quote
 * state across lines, a stack of open brackets, and a second stack of block keywords (OnDamage,
 * repeat) waiting for their '{'. After the walk it reports unclosed quotes, keywords and brackets,
 * then appends the results of detectDeepNesting, detectTrivialPatterns, the unused-group check and
 * the namespace check. Diagnostics come out in the order the checks run, not sorted by position.
 */
package com.evrelor.client.screen.Configuration.Sensations.Editor.DevEnviorment;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class ValidatorEngine {

    /**
     * Immutable record of one finding; columns index into the raw line string, so endColumn minus
     * startColumn is the length of the highlighted text.
     */
    @Environment(EnvType.CLIENT)
    public static class Diagnostic {
        public final int line;        // 0-based
        public final int startColumn; // inclusive
        public final int endColumn;   // exclusive
        public final String message;
        public final Severity severity;

        @Environment(EnvType.CLIENT)
        public enum Severity {
            HINT, WARNING, ERROR
        }

        public Diagnostic(int line, int startColumn, int endColumn, String message, Severity severity) {
            this.line = line;
            this.startColumn = startColumn;
            this.endColumn = endColumn;
            this.message = message;
            this.severity = severity;
        }

        @Override
        public String toString() {
            return "[" + severity + "] line " + (line + 1) + ":" + startColumn + "-" + endColumn + " - " + message;
        }
    }

    // An opened token waiting for its closing counterpart
    @Environment(EnvType.CLIENT)
    private static class OpenToken {
        /**
         * BLOCK is only used for entries of blockKeywordQueue; the bracket stack in validate is
         * only pushed PAREN, BRACKET and BRACE entries.
         */
        enum Kind { PAREN, BRACKET, BRACE, BLOCK }
        final Kind kind;
        /**
         * line and col mark where the token starts; a brace opened after a keyword takes the
         * keyword's position instead, so unclosed-block reports point at the keyword.
         */
        final int line;
        final int col;
        final String meta; // block keyword text, if any
        OpenToken(Kind kind, int line, int col, String meta) {
            this.kind = kind; this.line = line; this.col = col; this.meta = meta;
        }
    }

    /**
     * Expects each line without its line break, since result columns are indices into these
     * strings; an empty list yields no diagnostics. Declarations, keywords and PlaySensation are
     * matched case-insensitively, while the namespace hint is case-sensitive.
     */
    public static List<Diagnostic> validate(List<String> lines) {
        List<Diagnostic> out = new ArrayList<>();

        // Collect "muscles <name> = [...]" declarations; value tells whether the group is used
        Map<String, Boolean> declaredMuscleGroups = new HashMap<>();
        // Names are stored lowercase with the value false; a PlaySensation whose first argument
        // names the group flips it to true. For "Muscles Arms = [ARM_L]" the key is "arms". A name
        // only counts when an '=' appears after it and before the first '[' after it on the same
        // line.
        for (int ln = 0; ln < lines.size(); ln++) {
            String l = lines.get(ln);
            String lower = l.toLowerCase();
            int idx = lower.indexOf("muscles");
            while (idx >= 0) {
                int after = idx + "muscles".length();
                while (after < lower.length() && Character.isWhitespace(lower.charAt(after))) after++;
                int nameStart = after;
                while (after < lower.length() && (Character.isLetterOrDigit(lower.charAt(after)) || lower.charAt(after) == '_')) after++;
                // Skips an occurrence with no name right after it, such as the keyword alone at
                // line end.
                if (after > nameStart) {
                    String name = lower.substring(nameStart, after);
                    int eq = lower.indexOf('=', after);
                    int b = lower.indexOf('[', after);
                    if (eq >= 0 && b >= 0 && eq < b) {
                        declaredMuscleGroups.put(name, false);
                    }
                }
                // Searching on from after rather than idx+1 moves past the name, so one line can
                // hold several declarations.
                idx = lower.indexOf("muscles", after);
            }
        }

        // Holds open '(', '[' and '{' in nesting order; each closing character is checked against
        // its top.
        Deque<OpenToken> stack = new ArrayDeque<>();
        Deque<OpenToken> blockKeywordQueue = new ArrayDeque<>(); // block keywords still waiting for their '{'

        // Quote and escape flags are not reset per line, so a string opened on one line keeps
        // consuming characters on the next until its closing quote.
        boolean inSingleQuote = false;
        boolean inDoubleQuote = false;
        int quoteStartLine = -1;
        int quoteStartCol = -1;
        boolean escape = false;

        for (int ln = 0; ln < lines.size(); ln++) {
            String line = lines.get(ln);
            int i = 0;
            while (i < line.length()) {
                char c = line.charAt(i);

                // escape is only set inside quotes; the next character is skipped whatever it is,
                // so \" inside a double-quoted string does not close it.
                if (escape) { escape = false; i++; continue; }
                if ((inSingleQuote || inDoubleQuote) && c == '\\') { escape = true; i++; continue; }

                // Each quote kind is inert inside the other, so 'say "hi"' stays one single-quoted
                // string; the opening position is kept for the unclosed-quote warning.
                if (!inSingleQuote && c == '"' && !inDoubleQuote) { inDoubleQuote = true; quoteStartLine = ln; quoteStartCol = i; i++; continue; }
                else if (inDoubleQuote && c == '"') { inDoubleQuote = false; quoteStartLine = -1; quoteStartCol = -1; i++; continue; }

                if (!inDoubleQuote && c == '\'' && !inSingleQuote) { inSingleQuote = true; quoteStartLine = ln; quoteStartCol = i; i++; continue; }
                else if (inSingleQuote && c == '\'') { inSingleQuote = false; quoteStartLine = -1; quoteStartCol = -1; i++; continue; }

                // Text inside quotes never reaches the word or bracket checks, so keywords and
                // brackets in strings are ignored.
                if (inSingleQuote || inDoubleQuote) { i++; continue; }

                // Identifiers start with a letter or underscore and continue with letters, digits
                // or underscores; a digit that starts a token falls through to the switch and is
                // skipped one character at a time.
                if (Character.isLetter(c) || c == '_') {
                    int start = i;
                    int j = i + 1;
                    while (j < line.length() && (Character.isLetterOrDigit(line.charAt(j)) || line.charAt(j) == '_')) j++;
                    String word = line.substring(start, j).toLowerCase();

                    if (word.equals("ondamage") || word.equals("repeat")) {
                        // The keyword is pushed with its original spelling as meta and waits for
                        // the next '{'; it does not go on the bracket stack yet.
                        blockKeywordQueue.push(new OpenToken(OpenToken.Kind.BLOCK, ln, start, line.substring(start, j)));
                        i = j;
                        continue;
                    }

                    if (word.equals("playsensation")) {
                        // Counts as inside a block when any brace is open or a block keyword is
                        // still waiting for its '{', so "repeat(3) PlaySensation(...)" before the
                        // brace is not flagged.
                        boolean insideBlock = false;
                        for (OpenToken ot : stack) {
                            if (ot.kind == OpenToken.Kind.BRACE) { insideBlock = true; break; }
                        }
                        if (!insideBlock && blockKeywordQueue.isEmpty()) {
                            out.add(new Diagnostic(ln, start, j, "PlaySensation used outside of a block (usually inside OnDamage or repeat).", Diagnostic.Severity.ERROR));
                        }

                        // Check the first argument against the declared muscle groups
                        int parOpen = line.indexOf('(', j);
                        // Only the first '(' after the word on the same line is used, so a call
                        // whose '(' is on a later line skips the argument check. Without a
                        // matching ')' on the line, the argument runs to the line end.
                        if (parOpen >= 0) {
                            int parClose = findMatchingParenInLine(line, parOpen);
                            int argsEnd = (parClose >= 0) ? parClose : line.length();
                            // The first argument ends at the first comma after '(', unless that
                            // comma lies after the matching ')'. Both "PlaySensation(arms, 5)" and
                            // "PlaySensation(arms)" give "arms".
                            int comma = line.indexOf(',', parOpen + 1);
                            int firstArgEnd = (comma >= 0 && comma < argsEnd) ? comma : argsEnd;
                            String firstArg = line.substring(parOpen + 1, firstArgEnd).trim();

                            String cleaned = firstArg;
                            // A leading "muscles " is stripped, so "PlaySensation(muscles arms,
                            // 5)" looks up "arms"; the keyword must be followed by a space to
                            // match.
                            if (cleaned.toLowerCase().startsWith("muscles ")) cleaned = cleaned.substring("muscles ".length()).trim();

                            if (!cleaned.isEmpty()) {
                                String lowerFirst = cleaned.toLowerCase();

                                // The word regions, digit-only values and quoted values bypass the
                                // lookup and never mark a group as used.
                                if (lowerFirst.equals("regions")) {
                                    // built-in region list, nothing to check
                                } else if (lowerFirst.matches("\\d+")) {
                                    // numeric literal, nothing to check
                                } else if (lowerFirst.startsWith("\"") || lowerFirst.startsWith("'")) {
                                    // string literal, nothing to check
                                } else {
                                    // An index suffix is cut off, so "arms[0]" is looked up as
                                    // "arms".
                                    int brIndex = lowerFirst.indexOf('[');
                                    if (brIndex >= 0) {
                                        lowerFirst = lowerFirst.substring(0, brIndex);
                                    }
                                    if (!declaredMuscleGroups.containsKey(lowerFirst)) {
                                        // countWhitespace returns a count, so adding it to
                                        // parOpen+1 gives the first non-space column. The clamps
                                        // keep the span inside the line, with end never before
                                        // start.
                                        int argStartCol = parOpen + 1 + countWhitespace(line, parOpen + 1);
                                        // The length is that of the trimmed argument, including
                                        // any "muscles " prefix; for "PlaySensation( foo, 3)" the
                                        // span covers columns 15 to 18.
                                        int argEndCol = argStartCol + firstArg.length();

                                        argStartCol = Math.max(0, Math.min(argStartCol, line.length()));
                                        argEndCol = Math.max(argStartCol, Math.min(argEndCol, line.length()));
                                        out.add(new Diagnostic(ln, argStartCol, argEndCol, "Undefined muscle group or expression '" + firstArg + "'.", Diagnostic.Severity.ERROR));
                                    } else {
                                        // Marking the group used keeps the unused-group pass below
                                        // from reporting it.
                                        declaredMuscleGroups.put(lowerFirst, true);
                                    }
                                }
                            }
                        }
                        // Resuming at j leaves the call's '(' and ')' to the switch below, so its
                        // parentheses are still balance-checked.
                        i = j;
                        continue;
                    }

                    // Warns when a brace is open or a block keyword is pending, the same test
                    // PlaySensation uses for its error.
                    if (word.equals("muscles")) {
                        boolean insideBlock = false;
                        for (OpenToken ot : stack) if (ot.kind == OpenToken.Kind.BRACE) { insideBlock = true; break; }
                        if (insideBlock || !blockKeywordQueue.isEmpty()) {
                            out.add(new Diagnostic(ln, start, j, "Muscles declaration usually belongs at top-level (outside blocks).", Diagnostic.Severity.WARNING));
                        }
                        i = j;
                        continue;
                    }

                    i = j;
                    continue;
                }

                switch (c) {
                    case '(' -> stack.push(new OpenToken(OpenToken.Kind.PAREN, ln, i, null));
                    case ')' -> {
                        // A ')' that does not match the top entry is reported and leaves the stack
                        // unchanged, so a stray ')' never pops a pending '[' or '{'.
                        if (stack.isEmpty() || stack.peek().kind != OpenToken.Kind.PAREN) {
                            out.add(new Diagnostic(ln, i, i + 1, "Unmatched closing parenthesis ')'.", Diagnostic.Severity.ERROR));
                        } else stack.pop();
                    }
                    case '[' -> stack.push(new OpenToken(OpenToken.Kind.BRACKET, ln, i, null));
                    case ']' -> {
                        if (stack.isEmpty() || stack.peek().kind != OpenToken.Kind.BRACKET) {
                            out.add(new Diagnostic(ln, i, i + 1, "Unmatched closing bracket ']'.", Diagnostic.Severity.ERROR));
                        } else stack.pop();
                    }
                    case '{' -> {
                        // The newest pending keyword is claimed by this brace, so in "OnDamage {
                        // repeat(2) { } }" each brace pairs with the keyword just before it. A
                        // brace with no pending keyword is a plain brace with null meta.
                        if (!blockKeywordQueue.isEmpty()) {
                            OpenToken kw = blockKeywordQueue.pop();
                            stack.push(new OpenToken(OpenToken.Kind.BRACE, kw.line, kw.col, kw.meta));
                        } else {
                            stack.push(new OpenToken(OpenToken.Kind.BRACE, ln, i, null));
                        }
                    }
                    case '}' -> {
                        if (stack.isEmpty()) {
                            out.add(new Diagnostic(ln, i, i + 1, "Unmatched closing brace '}'.", Diagnostic.Severity.ERROR));
                        } else {
                            OpenToken top = stack.peek();
                            // On a wrong top, everything above the nearest brace is discarded and
                            // that brace is closed too, so scanning resumes in step with the
                            // enclosing block.
                            if (top.kind != OpenToken.Kind.BRACE) {
                                out.add(new Diagnostic(ln, i, i + 1, "Mismatched or unexpected '}' closing token.", Diagnostic.Severity.ERROR));
                                // Drop tokens up to and including the nearest open brace
                                while (!stack.isEmpty() && stack.peek().kind != OpenToken.Kind.BRACE) stack.pop();
                                if (!stack.isEmpty() && stack.peek().kind == OpenToken.Kind.BRACE) stack.pop();
                            } else {
                                stack.pop();
                            }
                        }
                    }
                    default -> { }
                }

                // Every character that is not part of a word, including brackets and spaces,
                // advances by one.
                i++;
            }
        }

        // The warning covers the single column of the opening quote.
        if (inSingleQuote) {
            int l = quoteStartLine >= 0 ? quoteStartLine : Math.max(0, lines.size() - 1);
            int c = Math.max(0, quoteStartCol);
            out.add(new Diagnostic(l, c, c + 1, "Unclosed single-quote string literal.", Diagnostic.Severity.WARNING));
        }
        if (inDoubleQuote) {
            int l = quoteStartLine >= 0 ? quoteStartLine : Math.max(0, lines.size() - 1);
            int c = Math.max(0, quoteStartCol);
            out.add(new Diagnostic(l, c, c + 1, "Unclosed double-quote string literal.", Diagnostic.Severity.WARNING));
        }

        // Keywords still pending at the end never met a '{'. Each is reported across its own text,
        // so "repeat" at column 2 covers columns 2 to 8.
        while (!blockKeywordQueue.isEmpty()) {
            OpenToken kw = blockKeywordQueue.pop();
            out.add(new Diagnostic(kw.line, kw.col, Math.max(kw.col + (kw.meta != null ? kw.meta.length() : 1), Math.max(kw.col+1, kw.col)), "Block keyword '" + kw.meta + "' not followed by '{' (missing block start).", Diagnostic.Severity.WARNING));
        }

        // Entries come off innermost first. Keyword-opened braces are errors spanning the keyword
        // text, while plain unclosed brackets and braces are one-column warnings.
        while (!stack.isEmpty()) {
            OpenToken ot = stack.pop();
            switch (ot.kind) {
                case PAREN -> out.add(new Diagnostic(ot.line, ot.col, ot.col + 1, "Unclosed '(' detected.", Diagnostic.Severity.WARNING));
                case BRACKET -> out.add(new Diagnostic(ot.line, ot.col, ot.col + 1, "Unclosed '[' detected.", Diagnostic.Severity.WARNING));
                case BRACE -> {
                    if (ot.meta != null) {
                        int end = Math.max(ot.col + ot.meta.length(), Math.max(ot.col + 1, ot.col));
                        out.add(new Diagnostic(ot.line, ot.col, end, "Unclosed block '" + ot.meta + "' detected (missing closing '}').", Diagnostic.Severity.ERROR));
                    } else {
                        out.add(new Diagnostic(ot.line, ot.col, ot.col + 1, "Unclosed '{' detected.", Diagnostic.Severity.WARNING));
                    }
                }
                default -> out.add(new Diagnostic(ot.line, ot.col, ot.col + 1, "Unclosed token detected.", Diagnostic.Severity.WARNING));
            }
        }

        // Both helpers rescan the raw text and do not skip quoted text.
        detectDeepNesting(lines, out);

        detectTrivialPatterns(lines, out);

        // Report declared muscle groups that were never passed to PlaySensation
        for (Map.Entry<String, Boolean> entry : declaredMuscleGroups.entrySet()) {
            if (!entry.getValue()) {
                for (int ln = 0; ln < lines.size(); ln++) {
                    String lower = lines.get(ln).toLowerCase();
                    int idx = lower.indexOf("muscles");
                    while (idx >= 0) {
                        int after = idx + "muscles".length();
                        while (after < lower.length() && Character.isWhitespace(lower.charAt(after))) after++;
                        int nameStart = after;
                        while (after < lower.length() && (Character.isLetterOrDigit(lower.charAt(after)) || lower.charAt(after) == '_')) after++;
                        if (after > nameStart) {
                            String name = lower.substring(nameStart, after);
                            if (name.equals(entry.getKey())) {
                                out.add(new Diagnostic(ln, nameStart, after, "Declared muscle group '" + name + "' is never used.", Diagnostic.Severity.WARNING));
                                // report only the first occurrence
                                ln = lines.size();
                                break;
                            }
                        }
                        idx = lower.indexOf("muscles", after);
                    }
                }
            }
        }

        // Flags only the first case-sensitive "minecraft:" on each line, even inside quotes, with
        // the span clipped to the line.
        for (int ln = 0; ln < lines.size(); ln++) {
            String l = lines.get(ln);
            int pos = l.indexOf("minecraft:");
            if (pos >= 0) {
                out.add(new Diagnostic(ln, pos, Math.min(l.length(), pos + "minecraft:".length()), "Namespace detected (minecraft:). Consider using consistent quotes and exact IDs.", Diagnostic.Severity.HINT));
            }
        }

        return out;
    }

    // Number of whitespace characters starting at 'from'
    private static int countWhitespace(String s, int from) {
        int i = from;
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i - from;
    }

    /**
     * Counts nesting from openIdx, which must hold '(', and returns the index of the ')' that
     * brings the depth back to zero, or -1 if the line ends first. For "f(a(b),c)" with openIdx 1
     * it returns 8. Quotes are not considered.
     */
    private static int findMatchingParenInLine(String line, int openIdx) {
        int depth = 0;
        for (int i = openIdx; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '(') depth++;
            else if (c == ')') {
                depth--;
                if (depth == 0) return i;
            }
        }
        return -1;
    }

    /**
     * Keeps a running count of '{' minus '}' across all lines, never below zero, and checks it at
     * each line end. A line ending at depth 5 gets a warning over its first 40 columns, and so
     * does every following line until the depth drops to 4.
     */
    private static void detectDeepNesting(List<String> lines, List<Diagnostic> out) {
        int depth = 0;
        for (int ln = 0; ln < lines.size(); ln++) {
            String line = lines.get(ln);
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (c == '{') depth++;
                else if (c == '}') depth = Math.max(0, depth - 1);
            }
            if (depth > 4) {
                out.add(new Diagnostic(ln, 0, Math.min(line.length(), 40), "High nesting depth (" + depth + "). Consider refactoring.", Diagnostic.Severity.WARNING));
            }
        }
    }

    private static void detectTrivialPatterns(List<String> lines, List<Diagnostic> out) {
        for (int ln = 0; ln < lines.size(); ln++) {
            String l = lines.get(ln).toLowerCase();
            // Only the first "repeat" on each line, and the first '(' and ')' after it, are
            // examined. "repeat( 1 )" trims to "1" and is flagged from '(' through ')', while
            // non-numeric counts are dropped by the caught exception.
            int idx = l.indexOf("repeat");
            if (idx >= 0) {
                int parOpen = l.indexOf('(', idx);
                int parClose = (parOpen >= 0) ? l.indexOf(')', parOpen) : -1;
                if (parOpen >= 0 && parClose >= 0) {
                    String inside = l.substring(parOpen + 1, parClose).trim();
                    try {
                        int val = Integer.parseInt(inside);
                        if (val == 1) {
                            out.add(new Diagnostic(ln, parOpen, parClose + 1, "repeat(1) is redundant (runs once).", Diagnostic.Severity.WARNING));
                        }
                    } catch (NumberFormatException ignored) { }
                }
            }

            // The current line itself is not searched, and a match inside a string also counts.
            // This runs separately from the stack-based error in validate, so one call can receive
            // both.
            if (l.contains("playsensation")) {
                // Heuristic: look for an opening brace in the previous three lines
                boolean inBlock = false;
                for (int k = Math.max(0, ln - 3); k < ln; k++) {
                    String prev = lines.get(k);
                    if (prev.contains("{")) { inBlock = true; break; }
                }
                if (!inBlock) {
                    int pos = l.indexOf("playsensation");
                    out.add(new Diagnostic(ln, pos, pos + "playsensation".length(), "PlaySensation may be outside a block; usually it's inside OnDamage or repeat.", Diagnostic.Severity.WARNING));
                }
            }
        }
    }
}
