/*
 * Provides a multi-line code editing widget that keeps its text as a list of lines plus a caret
 * and a selection anchor. It turns key, character and mouse events into edits of that list, and
 * each frame it repaints the text with token colours, validator underlines, a hover tooltip and a
 * horizontal scrollbar. Every edit path goes through onChanged, which recomputes the widest line,
 * passes the joined text to the optional listener and reruns ValidatorEngine.validate so the
 * diagnostics match the current lines. Scrolling is held as a first visible row and a pixel
 * offset, both clamped against the content and the widget size, and scrollToCursor pulls them
 * toward the caret after most edits and moves. Rendering, tooltip hit-testing and mouse-to-caret
 * mapping all share one layout of 10-pixel rows starting 4 pixels inside the widget.
 */
package com.evrelor.client.screen.Configuration.Sensations.Editor.DevEnviorment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1144;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3532;
import net.minecraft.class_5250;
import net.minecraft.class_6381;
import net.minecraft.class_6382;

import org.jspecify.annotations.Nullable;

/**
 * Multi-line text editor widget with per-token coloring, diagnostic underlines and a horizontal
 * scrollbar in a reserved bottom strip. Editing only works while the widget is shown and focused
 * (see isInactive).
 */
@Environment(EnvType.CLIENT)
public class CodeField extends class_339 {

    // text
    private final class_327 textRenderer;
    /**
     * Holds the document one entry per line, with no newline characters in any entry. Every edit
     * path leaves at least one entry, and an empty document is a single empty string, so
     * lines.get(cursorRow) stays valid.
     */
    private final List<String> lines = new ArrayList<>();

    // editing / view state
    private int cursorRow = 0;
    /**
     * Caret position as a row index into lines and a character column within that row. Edits
     * splice text at this point, and rendering places the blinking caret here.
     */
    private int cursorCol = 0;
    /**
     * Selection anchor, the fixed end of the selection. A selection exists exactly when it differs
     * from the caret. Unshifted moves and every edit collapse it onto the caret, while shift-moves
     * leave it in place so the range between anchor and caret grows.
     */
    private int selectionRow = 0;
    private int selectionCol = 0;
    /**
     * Index of the first line drawn. setScrollRow keeps it between 0 and lines.size() minus the
     * visible line count.
     */
    private int scrollRow = 0;
    private int scrollX = 0; // horizontal scroll position in pixels
    private int contentWidth = 0; // max line width in pixels

    // horizontal scrollbar dragging state
    private boolean draggingHScroll = false;
    /**
     * Set together with draggingHScroll when a mouse press lands on the scrollbar track.
     */
    private int dragStartMouseX = 0;
    private int dragStartScrollX = 0;

    // callback when text changes
    private @Nullable Consumer<String> changedListener;

    // caret blink reference time and scrollbar size
    private long lastSwitchFocusTime = class_156.method_658();
    /**
     * Height of the strip reserved at the bottom for the scrollbar. It is also subtracted from the
     * width in getVisibleWidth and from the height in getVisibleLineCount.
     */
    private static final int H_SCROLLBAR_HEIGHT = 8; // px

    // KEYWORD / FUNCTION / PARAM / MUSCLE sets
    private static final Map<String, Integer> KEYWORD_COLORS = new HashMap<>();
    /**
     * Built-in function names, looked up only after a word fails the keyword table.
     */
    private static final Map<String, Integer> FUNCTION_COLORS = new HashMap<>();
    /**
     * Parameter names coloured from PALETTE, checked after keywords and functions.
     */
    private static final Map<String, Integer> PARAM_COLORS = new HashMap<>();
    private static final Set<String> MUSCLE_TOKENS = new HashSet<>();
    /**
     * Cycled by nesting depth. Depth 1 uses the first entry, depth 4 wraps back to the first, and
     * unnested parentheses stay white.
     */
    private static final int[] PAREN_COLORS = { 0xFFB5CEA8, 0xFF9CDCFE, 0xFFB8A1F0 };
    private static final int[] BRACKET_COLORS = { 0xFFF2CDCD, 0xFFF9E2B3, 0xFFD7EAB4 };
    /**
     * Source of the parameter colours assigned in the static block.
     */
    private static final int[] PALETTE = { 0xFFE06C75, 0xFF61AFEF, 0xFF98C379, 0xFFE5C07B, 0xFFC678DD, 0xFFD19A66 };
    static {
        // Keys are lowercase because renderLineSyntaxHighlighted looks words up by their
        // lowercased text, so matching is case-insensitive. A word found in this table wins over
        // the function, parameter and muscle tables.
        KEYWORD_COLORS.put("ondamage", 0xFF569CD6);
        KEYWORD_COLORS.put("repeat",  0xFF569CD6);
        KEYWORD_COLORS.put("if",      0xFF569CD6);
        KEYWORD_COLORS.put("elif",    0xFF569CD6);
        KEYWORD_COLORS.put("else",    0xFF569CD6);
        KEYWORD_COLORS.put("wait",    0xFFCE9178);
        KEYWORD_COLORS.put("log",     0xFFCE9178);
        KEYWORD_COLORS.put("let",     0xFFCE9178);
        // sensation-related named function must be treated as keyword
        KEYWORD_COLORS.put("playsensation",  0xFF4EC9B0);
        KEYWORD_COLORS.put("muscles",  0xFF569CD6);
        FUNCTION_COLORS.put("random", 0xFFDCDCAA);
        FUNCTION_COLORS.put("clamp",  0xFFDCDCAA);
        FUNCTION_COLORS.put("abs",    0xFFDCDCAA);
        PARAM_COLORS.put("type",      PALETTE[0]);
        PARAM_COLORS.put("amount",    PALETTE[1]);
        PARAM_COLORS.put("rawamount", PALETTE[2]);
        PARAM_COLORS.put("rawAmount", PALETTE[2]);
        PARAM_COLORS.put("regions",   PALETTE[3]);
        // Stored in lowercase for the same lowercased lookup, so "Arm_R" in the editor is coloured
        // like "arm_r".
        MUSCLE_TOKENS.addAll(Arrays.asList(
                "pectoral_l","pectoral_r","dorsal_r","dorsal_l",
                "arm_r","arm_l","abdominal_r","abdominal_l",
                "lumbar_r","lumbar_l"));
    }

    /**
     * Starts with one empty line, then measures it and runs the validator once, so getDiagnostics
     * and hasFatalErrors describe the empty document before any edit.
     */
    public CodeField(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.textRenderer = textRenderer;
        this.lines.add("");
        // Must come after textRenderer is assigned, since measuring lines goes through it.
        updateContentWidth();
        runLint();
    }

    // --
    // PUBLIC API
    // --

    public void setText(String text) {
        // Null or empty input gives a single empty line, which keeps the at-least-one-line rule.
        this.lines.clear();
        if (text == null || text.isEmpty()) {
            this.lines.add("");
        } else {
            // The -1 limit keeps trailing empty strings, so "a\n" becomes ["a", ""] and getText
            // joins it back to the same string.
            String[] split = text.split("\n", -1);
            this.lines.addAll(Arrays.asList(split));
        }
        // The cursor and anchor collapse to the origin, and the view scrolls back to show it.
        this.cursorRow = 0;
        this.cursorCol = 0;
        this.selectionRow = 0;
        this.selectionCol = 0;
        // Width is refreshed before scrollToCursor so that setScrollX clamps against the new text
        // rather than the old one.
        updateContentWidth();
        scrollToCursor();
        // The listener is notified for text set from outside as well as for typed edits.
        onChanged();
        runLint();
    }

    public String getText() {
        // Reverses setText's split: n lines are joined with n-1 single newline characters, and no
        // carriage returns are added.
        return String.join("\n", this.lines);
    }


    // --
    // INTERNAL UPDATE AND DIAGNOSTICS
    // --

    private void onChanged() {
        // Width is refreshed first so the horizontal scroll clamp is right before anyone reads
        // state. The listener runs before runLint, so diagnostics read from inside the listener
        // still describe the previous text.
        updateContentWidth();
        if (changedListener != null) {
            changedListener.accept(getText());
        }
        // run the lint every time text changes
        runLint();
    }

    // allow external code to set a listener for text changes
    public void setChangedListener(@Nullable Consumer<String> listener) {
        // Only one listener is kept: a later call replaces the earlier one, and null removes it.
        this.changedListener = listener;
    }

    // storage for diagnostics
    private final List<ValidatorEngine.Diagnostic> diagnostics = new ArrayList<>();

    // return the live list of current diagnostics
    public List<ValidatorEngine.Diagnostic> getDiagnostics() {
        return diagnostics;
    }

    // quick accessor to check whether any error exists
    public boolean hasFatalErrors() {
        // Only ERROR severity counts. Warnings and other severities never make this true, and an
        // empty list returns false.
        for (ValidatorEngine.Diagnostic d : diagnostics) {
            if (d.severity == ValidatorEngine.Diagnostic.Severity.ERROR) return true;
        }
        return false;
    }

    // calls ValidatorEngine and refreshes internal diagnostics
    private void runLint() {
        // The contents are replaced in place and the list object is kept, so a list obtained
        // earlier from getDiagnostics sees the new results.
        List<ValidatorEngine.Diagnostic> res = ValidatorEngine.validate(this.lines);
        this.diagnostics.clear();
        this.diagnostics.addAll(res);
    }

    private void updateContentWidth() {
        // Widest line in pixels, with a floor of 4 for an empty or narrow document.
        int max = 0;
        for (String line : lines) {
            int w = textRenderer.method_1727(line);
            if (w > max) max = w;
        }
        this.contentWidth = Math.max(max, 4);
        // Content may have shrunk, so the current offset is clamped again. For example, 300 px of
        // content in a 192 px view allows at most 108; cutting the text down to 150 px then forces
        // scrollX to 0.
        setScrollX(this.scrollX); // clamp
    }

    private int getVisibleWidth() {
        // Horizontal text viewport: the widget width minus H_SCROLLBAR_HEIGHT, and never negative.
        return Math.max(0, this.field_22758 - H_SCROLLBAR_HEIGHT);
    }

    private void setScrollX(int px) {
        // Limits the offset to 0 through contentWidth minus the visible width. When the content
        // fits, the maximum is 0 and any request snaps to 0.
        int max = Math.max(0, contentWidth - getVisibleWidth());
        this.scrollX = class_3532.method_15340(px, 0, max);
    }


    // --
    // INPUT HANDLING
    // --

    @Override
    public boolean method_25400(class_11905 input) {
        // isInactive is true when hidden or unfocused, so characters go in only while shown and
        // focused.
        if (!this.isInactive() && input.method_74227()) {
            insertText(input.method_74226());
            return true;
        }
        // Returns false when the field is inactive or the event fails method_74227, leaving the
        // character to other handlers.
        return false;
    }

    /**
     * Maps key codes to edit and navigation actions. Each handled key returns true so it is
     * consumed, and unlisted keys fall through to the default branch.
     */
    @Override
    public boolean method_25404(class_11908 input) {
        if (this.isInactive()) {
            return false;
        }

        // Shift keeps the selection anchor in place during moves. Ctrl is checked only for
        // select-all.
        final boolean shift = input.method_74239();
        final boolean ctrl  = input.method_75377();

        switch (input.comp_4795()) {
            // Both the main and keypad Enter split the current line at the caret.
            case 257 /* KEY_ENTER */:
            case 335 /* GLFW_KEY_KP_ENTER */:
                insertNewLine();
                return true;

            case 258 /* KEY_TAB */:
                // Tab becomes four literal spaces and, through insertText, replaces any selection.
                insertText("    ");
                return true;

            case 259 /* KEY_BACKSPACE */:
                // With a selection, Backspace and Delete both remove exactly the selected range
                // and nothing else.
                if (hasSelection()) {
                    deleteSelection();
                } else {
                    backspace();
                }
                return true;

            case 261 /* KEY_DELETE */:
                if (hasSelection()) {
                    deleteSelection();
                } else {
                    delete();
                }
                return true;

            case 262 /* KEY_RIGHT */:
                moveCursor(+1, 0, shift);
                return true;

            case 263 /* KEY_LEFT */:
                moveCursor(-1, 0, shift);
                return true;

            case 264 /* KEY_DOWN */:
                moveCursor(0, +1, shift);
                return true;

            case 265 /* KEY_UP */:
                moveCursor(0, -1, shift);
                return true;

            case 268 /* KEY_HOME */:
                // Home and End set the column directly and collapse the selection unless shift is
                // held. Unlike moveCursor, they do not reset the caret blink timer.
                cursorCol = 0;
                if (!shift) { selectionRow = cursorRow; selectionCol = cursorCol; }
                scrollToCursor();
                return true;

            case 269 /* KEY_END */:
                cursorCol = lines.get(cursorRow).length();
                if (!shift) { selectionRow = cursorRow; selectionCol = cursorCol; }
                scrollToCursor();
                return true;

            default:
                if (ctrl && input.comp_4795() == /* GLFW_KEY_A */ 65) {
                    // Select-all puts the anchor at the document start and the caret after the
                    // last character. No scrolling follows, so the view stays where it was.
                    selectionRow  = 0;
                    selectionCol  = 0;
                    cursorRow     = lines.size() - 1;
                    cursorCol     = lines.get(cursorRow).length();
                    return true;
                }
                // These are checked only after ctrl+A is ruled out, in this order. method_74243
                // pastes. method_74242 copies the selection, or the whole text when nothing is
                // selected. method_74244 copies the selection and deletes it; with no selection it
                // places an empty string and deletes nothing.
                if (input.method_74243()) {
                    paste();
                    return true;
                }
                if (input.method_74242()) {
                    class_310.method_1551().field_1774.method_1455(hasSelection() ? getSelectedText() : getText());
                    return true;
                }
                if (input.method_74244()) {
                    class_310.method_1551().field_1774.method_1455(getSelectedText());
                    deleteSelection();
                    return true;
                }
                // Any other key is left unconsumed for other handlers.
                return false;
        }
    }

    /**
     * Replaces any selection, then splices the text in at the caret on the current row and moves
     * the caret past it. Carriage returns are stripped first.
     */
    private void insertText(String text) {
        if (hasSelection()) {
            deleteSelection();
        }
        // Read after deleteSelection, because removing a selection may change the caret row and
        // column.
        String currentLine = lines.get(cursorRow);
        String prefix = currentLine.substring(0, cursorCol);
        String suffix = currentLine.substring(cursorCol);
        text = text.replace("\r", "");
        if (text.contains("\n")) {
            paste();
            return;
        } else {
            lines.set(cursorRow, prefix + text + suffix);
            // Example: on line "ab" with the caret at column 1, inserting "xy" gives "axyb" and
            // moves the caret to column 3.
            cursorCol += text.length();
        }
        // The anchor follows the caret so the inserted text is not left selected.
        selectionCol = cursorCol;
        selectionRow = cursorRow;
        onChanged();
        scrollToCursor();
    }

    /**
     * Splits the current line at the caret: the text before stays, the text after becomes a new
     * line below, and the caret moves to its start. Example: "abcd" at column 2 becomes "ab" and
     * "cd", with the caret at the next row, column 0.
     */
    private void insertNewLine() {
        if (hasSelection()) deleteSelection();

        String currentLine = lines.get(cursorRow);

        lines.set(cursorRow, currentLine.substring(0, cursorCol));
        lines.add(cursorRow + 1, currentLine.substring(cursorCol));
        cursorRow++;
        cursorCol = 0;
        selectionRow = cursorRow;
        selectionCol = cursorCol;

        onChanged();
        scrollToCursor();
    }

    /**
     * Inside a line, removes the character before the caret. At column 0 on a later row it joins
     * this line onto the previous one, and the caret lands at the join point. At the very start of
     * the document nothing changes, but onChanged still runs.
     */
    private void backspace() {
        if (cursorCol > 0) {
            String line = lines.get(cursorRow);
            lines.set(cursorRow, line.substring(0, cursorCol - 1) + line.substring(cursorCol));
            cursorCol--;
        } else if (cursorRow > 0) {
            String prevLine = lines.get(cursorRow - 1);
            int oldLen = prevLine.length();
            lines.set(cursorRow - 1, prevLine + lines.get(cursorRow));
            lines.remove(cursorRow);
            cursorRow--;
            // Example: ["ab","cd"] with the caret at row 1, column 0 becomes ["abcd"] with the
            // caret at row 0, column 2.
            cursorCol = oldLen;
        }
        selectionRow = cursorRow; selectionCol = cursorCol;
        onChanged();
        scrollToCursor();
    }

    /**
     * Mirrors backspace. It removes the character after the caret, or at the end of a line pulls
     * the next line up. The caret does not move, and at the end of the last line the text is
     * unchanged.
     */
    private void delete() {
        String line = lines.get(cursorRow);
        if (cursorCol < line.length()) {
            lines.set(cursorRow, line.substring(0, cursorCol) + line.substring(cursorCol + 1));
        } else if (cursorRow < lines.size() - 1) {
            lines.set(cursorRow, line + lines.get(cursorRow + 1));
            lines.remove(cursorRow + 1);
        }
        onChanged();
    }

    /**
     * Feeds the clipboard through insertText and insertNewLine one line at a time, so the listener
     * and the validator run after every piece.
     */
    private void paste() {
        String clipboard = class_310.method_1551().field_1774.method_1460();
        // A null or empty clipboard returns before deleteSelection, so an existing selection
        // survives.
        if (clipboard == null || clipboard.isEmpty()) return;
        if (hasSelection()) deleteSelection();
        // The -1 limit keeps a trailing empty part. "a\nb\n" inserts "a", a line break, "b", a
        // line break and "", which leaves the caret on a new empty line.
        String[] parts = clipboard.split("\n", -1);
        for (int i = 0; i < parts.length; i++) {
            insertText(parts[i].replace("\r", ""));
            if (i < parts.length - 1) insertNewLine();
        }
    }

    // --
    // SELECTION / CURSOR MOVEMENT
    // --

    private boolean hasSelection() {
        // True whenever the caret and the anchor differ in row or column.
        return cursorRow != selectionRow || cursorCol != selectionCol;
    }

    private String getSelectedText() {
        if (!hasSelection()) return "";
        // Rows are put in order, so a selection made upward or downward yields the same text.
        int r1 = Math.min(cursorRow, selectionRow);
        int r2 = Math.max(cursorRow, selectionRow);
        if (r1 == r2) {
            int startC = Math.min(cursorCol, selectionCol);
            int endC = Math.max(cursorCol, selectionCol);
            return lines.get(r1).substring(startC, endC);
        } else {
            int startC, endC;
            // On a multi-row selection, the start column comes from whichever end sits on the top
            // row and the end column from the bottom row. Example: ["abc","def","ghi"] with the
            // caret at row 2, column 1 and the anchor at row 0, column 2 yields "c\ndef\ng".
            if (r1 == cursorRow) { startC = cursorCol; endC = selectionCol; } else { startC = selectionCol; endC = cursorCol; }
            StringBuilder sb = new StringBuilder();
            for (int r = r1; r <= r2; r++) {
                String line = lines.get(r);
                // Math.min keeps a column past the line end from reaching substring.
                if (r == r1) sb.append(line.substring(Math.min(startC, line.length())));
                else if (r == r2) sb.append(line, 0, Math.min(endC, line.length()));
                else sb.append(line);
                if (r < r2) sb.append("\n");
            }
            return sb.toString();
        }
    }

    private void deleteSelection() {
        if (!hasSelection()) return;
        int r1 = Math.min(cursorRow, selectionRow), r2 = Math.max(cursorRow, selectionRow);
        // Uses the same rules as getSelectedText: on one row the smaller column is the start;
        // across rows the start column comes from the top end and the end column from the bottom
        // end.
        int startC = (r1 == cursorRow && r1 == r2) ? Math.min(cursorCol, selectionCol) : (r1 == cursorRow ? cursorCol : selectionCol);
        int endC = (r1 == r2) ? Math.max(cursorCol, selectionCol) : (r2 == cursorRow ? cursorCol : selectionCol);
        String prefix = lines.get(r1).substring(0, startC);
        String suffix = lines.get(r2).substring(endC);
        // Each removal shifts later rows up, so removing index r1+1 r2-r1 times takes out the
        // middle rows and row r2. Example: ["abc","def","ghi"] from row 0, column 1 to row 2,
        // column 2 leaves ["ai"], with the caret at row 0, column 1.
        for (int i = 0; i < r2 - r1; i++) lines.remove(r1 + 1);
        lines.set(r1, prefix + suffix);
        cursorRow = r1; cursorCol = startC; selectionRow = cursorRow; selectionCol = cursorCol;
        onChanged();
        scrollToCursor();
    }

    /**
     * Moves one step vertically or horizontally, extending the selection when shift is held and
     * collapsing it otherwise.
     */
    private void moveCursor(int deltaX, int deltaY, boolean shift) {
        if (deltaY != 0) {
            // Vertical moves keep the column but clamp it to the new line. Moving from column 10
            // onto a 4-character line gives column 4.
            cursorRow = class_3532.method_15340(cursorRow + deltaY, 0, lines.size() - 1);
            cursorCol = class_3532.method_15340(cursorCol, 0, lines.get(cursorRow).length());
        }
        if (deltaX != 0) {
            int newCol = cursorCol + deltaX;
            // Left at column 0 wraps to the end of the previous line, and right past the end wraps
            // to the start of the next line. At the document's first and last positions the column
            // is simply clamped.
            if (newCol < 0 && cursorRow > 0) { cursorRow--; cursorCol = lines.get(cursorRow).length(); }
            else if (newCol > lines.get(cursorRow).length() && cursorRow < lines.size() - 1) { cursorRow++; cursorCol = 0; }
            else cursorCol = class_3532.method_15340(newCol, 0, lines.get(cursorRow).length());
        }
        if (!shift) { selectionRow = cursorRow; selectionCol = cursorCol; }
        // Restarting the blink timer makes the caret visible right after a move.
        lastSwitchFocusTime = class_156.method_658();
        scrollToCursor();
    }

    private void scrollToCursor() {
        int visibleLines = getVisibleLineCount();
        // Vertical: with 8 visible rows, scrollRow 0 and the caret on row 9, scrollRow becomes 2
        // so the caret is on the last visible row.
        if (cursorRow < scrollRow) scrollRow = cursorRow;
        else if (cursorRow >= scrollRow + visibleLines) scrollRow = cursorRow - visibleLines + 1;
        setScrollRow(scrollRow);

        // horizontal scrolling
        String line = lines.get(cursorRow);
        // Caret x in content pixels. The column is clamped so a stale column cannot break the
        // substring.
        int caretPixel = textRenderer.method_1727(line.substring(0, class_3532.method_15340(cursorCol, 0, line.length())));
        int visibleW = getVisibleWidth();
        if (caretPixel < scrollX) {
            setScrollX(caretPixel);
        } else if (caretPixel > scrollX + visibleW - 4) {
            setScrollX(caretPixel - (visibleW - 4));
        }
    }

    // --
    // RENDERING
    // --

    @Override
    public void method_48579(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        // A widget that is not shown draws nothing, including its border and scrollbar.
        if (!this.field_22764) return;
        // ======================================================
        // BACKGROUND / BORDER
        // ======================================================
        int backgroundColor = 0xFF000000;
        // Opaque fill over the whole widget, drawn first so everything else paints over it.
        context.method_25294(
                this.method_46426(),
                this.method_46427(),
                this.method_46426() + this.field_22758,
                this.method_46427() + this.field_22759,
                backgroundColor
        );

        int borderColor = 0xFFA0A0A0;
        // The border turns white while method_25370 reports true, which isInactive also treats as
        // focused, and grey otherwise.
        drawBorder(
                context,
                this.method_46426(),
                this.method_46427(),
                this.field_22758,
                this.field_22759,
                this.method_25370() ? 0xFFFFFFFF : borderColor
        );
        // ======================================================
        // CLIPPING AREA (leave bottom slot for horizontal scrollbar)
        // ======================================================
        context.method_44379(
                this.method_46426() + 1,
                this.method_46427() + 1,
                this.method_46426() + this.field_22758 - 1,
                this.method_46427() + this.field_22759 - 1 - H_SCROLLBAR_HEIGHT
        );
        // ======================================================
        // LINE RENDERING
        // ======================================================
        int lineHeight = 10;
        // This row geometry must match getVisibleLineCount, the tooltip hit test and the mouse
        // handlers, which all assume 10-pixel rows starting 4 pixels below the top.
        int visibleLines = getVisibleLineCount();
        for (int i = 0; i < visibleLines; i++) {
            int lineIndex = scrollRow + i;
            if (lineIndex >= lines.size()) break;
            String line = lines.get(lineIndex);
            int yPos = this.method_46427() + 4 + i * lineHeight;
            // Subtracting scrollX shifts the selection, text, underlines and caret of the row
            // together.
            int xPos = this.method_46426() + 4 - scrollX;
            // --------------------------------------------------
            // Selection highlight (drawn under text)
            // --------------------------------------------------
            if (hasSelection()) {
                // Drawn before the text so the selection band sits behind the glyphs.
                renderSelection(context, lineIndex, line, xPos, yPos);
            }
            // --------------------------------------------------
            // Syntax highlighted text
            // --------------------------------------------------
            renderLineSyntaxHighlighted(context, line, xPos, yPos);
            // --------------------------------------------------
            // Diagnostics overlay (error / warning underlining)
            // --------------------------------------------------
            drawDiagnosticsForLine(
                    context,
                    lineIndex,
                    line,
                    xPos,
                    yPos,
                    lineHeight
            );
            // --------------------------------------------------
            // Cursor
            // --------------------------------------------------
            if (this.method_25370() && lineIndex == cursorRow) {
                // substring needs cursorCol within the current line; the edit and movement paths
                // place it there.
                int cursorX = xPos + textRenderer.method_1727(
                        line.substring(0, cursorCol)
                );
                // The caret shows during even 300-unit phases of the clock since
                // lastSwitchFocusTime and hides during odd ones, so it is always shown first after
                // a reset.
                if (((class_156.method_658() - lastSwitchFocusTime) / 300L) % 2L == 0L) {
                    context.method_25294(
                            cursorX,
                            yPos - 1,
                            cursorX + 1,
                            yPos + 9,
                            0xFFFFFFFF
                    );
                }
            }
        }
        // Clipping ends before the tooltip and the scrollbar, so both may draw outside the text
        // area, including in the bottom strip.
        context.method_44380(); // disable clipping

        // ======================================================
        // HOVER TOOLTIP (above text)
        // ======================================================
        renderDiagnosticTooltipIfHovered(
                context,
                mouseX,
                mouseY
        );
        // ======================================================
        // HORIZONTAL SCROLLBAR
        // ======================================================
        drawHorizontalScrollBar(context);
    }
    // ======================================================
// DIAGNOSTIC OVERLAY
// ======================================================

    private void drawDiagnosticsForLine(
            class_332 context,
            int lineIndex,
            String line,
            int x,
            int y,
            int lineHeight
    ) {
        // Every diagnostic is checked against every drawn row; only those whose line matches are
        // underlined.
        for (ValidatorEngine.Diagnostic d : diagnostics) {
            if (d.line != lineIndex) continue;
            // Validator columns are clamped into the line: the start into 0 through the length,
            // the end into the start through the length. On a 5-character line, a span from 3 to
            // 20 becomes 3 to 5.
            int startCol = class_3532.method_15340(
                    d.startColumn,
                    0,
                    Math.max(0, line.length())
            );
            int endCol = class_3532.method_15340(
                    d.endColumn,
                    startCol,
                    Math.max(startCol, line.length())
            );
            // A zero-width span is widened by one column so it still gets a mark.
            if (endCol == startCol) {
                endCol = Math.min(startCol + 1, line.length());
                if (endCol == startCol) endCol = startCol + 1;
            }
            int startX =
                    x + textRenderer.method_1727(
                            line.substring(
                                    0,
                                    Math.max(0, Math.min(line.length(), startCol))
                            )
                    );
            int endX =
                    x + textRenderer.method_1727(
                            line.substring(
                                    0,
                                    Math.max(
                                            0,
                                            Math.min(
                                                    line.length(),
                                                    Math.min(endCol, line.length())
                                            )
                                    )
                            )
                    );
            // Error, warning and any other severity each get their own colour; the tooltip's side
            // bar uses the same three.
            int color;
            switch (d.severity) {
                case ERROR:
                    color = 0xFFFF4444;
                    break;
                case WARNING:
                    color = 0xFFFFCC00;
                    break;
                default:
                    color = 0xFF66B2FF;
            }
            // The underline is a 2-pixel bar near the bottom of the row, from y+7 to y+9 with
            // 10-pixel rows.
            context.method_25294(
                    startX,
                    y + lineHeight - 3,
                    endX,
                    y + lineHeight - 1,
                    color
            );
        }
    }

    // ======================================================
// TOOLTIP
// ======================================================
    private void renderDiagnosticTooltipIfHovered(
            class_332 context,
            int mouseX,
            int mouseY
    ) {
        // The first diagnostic whose underline span contains the mouse wins, searched by visible
        // row and then in list order. Its row top is kept for positioning the box.
        ValidatorEngine.Diagnostic hit = null;
        int hitLineY = 0;
        int lineHeight = 10;
        int visibleLines = getVisibleLineCount();
        // ---------- HIT TEST ----------
        for (int i = 0; i < visibleLines; i++) {
            int lineIndex = scrollRow + i;
            if (lineIndex >= lines.size()) break;
            String line = lines.get(lineIndex);
            int yPos = this.method_46427() + 4 + i * lineHeight;
            int xPos = this.method_46426() + 4 - scrollX;
            for (ValidatorEngine.Diagnostic d : diagnostics) {
                if (d.line != lineIndex) continue;
                int startCol = class_3532.method_15340(d.startColumn, 0, Math.max(0, line.length()));
                int endCol = class_3532.method_15340(d.endColumn, startCol, Math.max(startCol, line.length()));
                // A zero-width span widens to one character when the line has room after it. At
                // the line end it stays zero-width and matches only at that single x.
                if (endCol == startCol) {
                    endCol = Math.min(startCol + 1, line.length());
                }
                int startX =
                        xPos + textRenderer.method_1727(
                                line.substring(0, Math.max(0, Math.min(line.length(), startCol)))
                        );
                int endX =
                        xPos + textRenderer.method_1727(
                                line.substring(0, Math.max(0, Math.min(line.length(), Math.min(endCol, line.length()))))
                        );
                // Bounds are inclusive, so the pixel at the span's right edge and the row's bottom
                // edge still count as a hit.
                if (mouseX >= startX && mouseX <= endX && mouseY >= yPos && mouseY <= yPos + lineHeight) {
                    hit = d;
                    hitLineY = yPos;
                    break;
                }
            }
            if (hit != null) break;
        }
        if (hit == null) return;
        // ---------- WORD WRAP ----------
        String raw = (hit.message == null) ? "" : hit.message;
        String[] paragraphs = raw.split("\n");
        int padding = 6;
        // Wrap width is the widget width minus 40, at least 80 and at most 320. A 200-pixel-wide
        // widget wraps at 160.
        int maxGuiTextWidth = Math.max(80, this.field_22758 - 40);
        int maxTooltipTextWidth = Math.min(320, maxGuiTextWidth);
        List<String> wrapped = new ArrayList<>();
        for (String para : paragraphs) {
            String trimmed = para.trim();
            // A blank paragraph still takes an empty row, which keeps the spacing of the message.
            if (trimmed.isEmpty()) {
                wrapped.add("");
                continue;
            }
            String[] words = trimmed.split(" ");
            StringBuilder line = new StringBuilder();
            for (String w : words) {
                if (line.length() == 0) {
                    line.append(w);
                } else {
                    // Greedy wrapping: a word joins the current row while the joined text fits,
                    // and otherwise the row is flushed.
                    String candidate = line + " " + w;
                    if (textRenderer.method_1727(candidate) <= maxTooltipTextWidth) {
                        line.append(" ").append(w);
                    } else {
                        wrapped.add(line.toString());
                        if (textRenderer.method_1727(w) <= maxTooltipTextWidth) {
                            line.setLength(0);
                            line.append(w);
                        } else {
                            // A word wider than the limit is cut into character chunks. Each time
                            // one more character overflows, the chunk without it is pushed and a
                            // new chunk starts with that character. The last partial chunk becomes
                            // the current row so later words can join it.
                            StringBuilder chunk = new StringBuilder();
                            for (int ci = 0; ci < w.length(); ci++) {
                                chunk.append(w.charAt(ci));
                                if (textRenderer.method_1727(chunk.toString()) > maxTooltipTextWidth) {
                                    String toPush = chunk.substring(0, chunk.length() - 1);
                                    if (!toPush.isEmpty()) wrapped.add(toPush);
                                    chunk.setLength(0);
                                    chunk.append(w.charAt(ci));
                                }
                            }
                            line.setLength(0);
                            line.append(chunk.toString());
                        }
                    }
                }
            }
            if (line.length() > 0) wrapped.add(line.toString());
        }

        // There is always at least one row, so the box height is never just the padding.
        if (wrapped.isEmpty()) wrapped.add("");
        // ---------- SIZE ----------
        int textW = 0;
        for (String s : wrapped) {
            int w = textRenderer.method_1727(s);
            if (w > textW) textW = w;
        }
        // The box is at least 80 wide. Its height is 10 per row plus the padding, so 3 rows give
        // 36.
        int tooltipW = Math.max(80, textW + padding * 2);
        int tooltipH = wrapped.size() * lineHeight + padding;
        // ---------- POSITION ----------
        int boxX =
                Math.min(
                        this.method_46426() + this.field_22758 - tooltipW - 6,
                        Math.max(this.method_46426() + 6, mouseX + 8)
                );
        // The box prefers to sit 6 pixels above the hovered row, but never above the top plus 6.
        // Its x, computed just before, sits 8 pixels right of the mouse, clamped to keep 6 pixels
        // inside both side edges.
        int boxY = Math.max(this.method_46427() + 6, hitLineY - tooltipH - 6);
        // If the box would reach into the scrollbar strip plus a 4-pixel gap, it is pulled up to
        // end just above it.
        if (boxY + tooltipH > this.method_46427() + this.field_22759 - H_SCROLLBAR_HEIGHT - 4) {
            boxY = this.method_46427() + this.field_22759 - H_SCROLLBAR_HEIGHT - 4 - tooltipH;
        }
        // ---------- STYLE ----------
        int bg = 0xCC000000;
        int border = 0xFF222222;
        int bar;
        switch (hit.severity) {
            case ERROR:
                bar = 0xFFFF4444;
                break;
            case WARNING:
                bar = 0xFFFFCC00;
                break;
            default:
                bar = 0xFF66B2FF;
        }
        // ---------- DRAW BOX ----------
        context.method_25294(boxX, boxY, boxX + tooltipW, boxY + tooltipH, bg);
        // A 4-pixel severity bar on the left, then a 1-pixel frame on all four sides drawn over
        // the background.
        context.method_25294(boxX, boxY, boxX + 4, boxY + tooltipH, bar);
        context.method_25294(boxX, boxY, boxX + tooltipW, boxY + 1, border);
        context.method_25294(boxX, boxY + tooltipH - 1, boxX + tooltipW, boxY + tooltipH, border);
        context.method_25294(boxX, boxY, boxX + 1, boxY + tooltipH, border);
        context.method_25294(boxX + tooltipW - 1, boxY, boxX + tooltipW, boxY + tooltipH, border);
        // ---------- DRAW TEXT ----------
        int textStartX = boxX + padding;
        // Text is inset by the full padding on the left and half of it on top. Rows follow the
        // same 10-pixel step used for the height.
        int textStartY = boxY + (padding / 2);
        for (int i = 0; i < wrapped.size(); i++) {
            String s = wrapped.get(i);
            context.method_51433(textRenderer, s, textStartX, textStartY + i * lineHeight, 0xFFFFFFFF, false);
        }
    }
    // ---- line syntax highlighting (tokenizer + advance with drawTextWithShadow) ----
    /**
     * Render a line with syntax highlighting.
     * Keywords, functions, parameters and muscle tokens are recognized.
     * String literals, numbers and parentheses/brackets get contextual coloring.
     */
    private void renderLineSyntaxHighlighted(class_332 context, String line, int x, int y) {
        // Each token is drawn at x plus the summed measured widths of the tokens before it, so the
        // row is built left to right with no gaps.
        if (line == null) return;
        // tokenize while preserving whitespace and characters
        int cursor = 0;
        // Nesting counters start at 0 on every line, so brackets opened on an earlier line do not
        // affect this line's colours.
        int parenDepth = 0;
        int bracketDepth = 0;
        int i = 0, n = line.length();
        while (i < n) {
            char c = line.charAt(i);
            // WHITESPACE
            if (Character.isWhitespace(c)) {
                // A whole run of whitespace is drawn as one token and advances the position by its
                // width.
                int j = i + 1;
                while (j < n && Character.isWhitespace(line.charAt(j))) j++;
                String ws = line.substring(i, j);
                context.method_51433(textRenderer, ws, x + cursor, y, 0xFFFFFFFF, true);
                cursor += textRenderer.method_1727(ws);
                i = j;
                continue;
            }
            // STRING LITERAL (single or double quotes)
            if (c == '"' || c == '\'') {
                // A string runs to the matching quote of the same kind. A backslash skips the next
                // character, so 'a\'b' stays one token, and an unterminated string colours the
                // rest of the line.
                char quote = c;
                int j = i + 1;
                boolean escaped = false;
                while (j < n) {
                    char cc = line.charAt(j);
                    if (escaped) { escaped = false; j++; continue; }
                    if (cc == '\\') { escaped = true; j++; continue; }
                    if (cc == quote) { j++; break; }
                    j++;
                }
                // include closing quote if present
                String tok = line.substring(i, Math.min(j, n));
                context.method_51433(textRenderer, tok, x + cursor, y, 0xFF98C379, true); // green for strings
                cursor += textRenderer.method_1727(tok);
                i = j;
                continue;
            }
            // NUMBER (int or decimal)
            if (c >= '0' && c <= '9') {
                // Digits with at most one dot form a number. "3.5.2" is drawn as "3.5", then "."
                // as punctuation, then "2".
                int j = i + 1;
                boolean dotSeen = false;
                while (j < n) {
                    char cc = line.charAt(j);
                    if (cc == '.' && !dotSeen) { dotSeen = true; j++; continue; }
                    if (cc >= '0' && cc <= '9') { j++; continue; }
                    break;
                }
                String tok = line.substring(i, j);
                context.method_51433(textRenderer, tok, x + cursor, y, 0xFFE5C07B, true); // numeric color
                cursor += textRenderer.method_1727(tok);
                i = j;
                continue;
            }
            // IDENTIFIER / WORD
            if (Character.isLetter(c) || c == '_') {
                // Letters, digits and underscores after the first letter or underscore stay in the
                // word, so "arm_r2" is a single token.
                int j = i + 1;
                while (j < n) {
                    char cc = line.charAt(j);
                    if (Character.isLetterOrDigit(cc) || cc == '_') { j++; continue; }
                    break;
                }
                String tok = line.substring(i, j);
                // The lowercased word is looked up in order: keywords, then functions, then
                // parameters, then muscles. Anything else stays white.
                String lower = tok.toLowerCase();
                int color = 0xFFFFFFFF; // default identifier color
                if (KEYWORD_COLORS.containsKey(lower)) {
                    color = KEYWORD_COLORS.get(lower);
                } else if (FUNCTION_COLORS.containsKey(lower)) {
                    color = FUNCTION_COLORS.get(lower);
                } else if (PARAM_COLORS.containsKey(lower) || PARAM_COLORS.containsKey(lower.toLowerCase())) {
                    Integer pc = PARAM_COLORS.get(lower);
                    if (pc == null) pc = PARAM_COLORS.get(lower.toLowerCase());
                    color = pc == null ? 0xFFFFFFFF : pc;
                } else if (MUSCLE_TOKENS.contains(lower)) {
                    color = 0xFFB267E6; // muscle/token color
                } else {
                    // fallback coloring for numeric-looking tokens
                    if (tok.matches("-?\\d+(\\.\\d+)?")) color = 0xFFE5C07B;
                }
                context.method_51433(textRenderer, tok, x + cursor, y, color, true);
                cursor += textRenderer.method_1727(tok);
                i = j;
                continue;
            }

            // PARENTHESES / BRACKETS and operators/punctuation
            if (c == '(') {
                String s = "(";
                // The colour is picked before the depth rises. In "((a))", the outer pair is white
                // and the inner pair uses the first PAREN_COLORS entry.
                int color = (parenDepth == 0) ? 0xFFFFFFFF : PAREN_COLORS[(parenDepth - 1) % PAREN_COLORS.length];
                context.method_51433(textRenderer, s, x + cursor, y, color, true);
                cursor += textRenderer.method_1727(s);
                parenDepth++;
                i++;
                continue;
            }
            if (c == ')') {
                // The depth drops before the colour is picked, so a closing parenthesis matches
                // its opener. A stray ')' at depth 0 stays at 0 and is white.
                parenDepth = Math.max(0, parenDepth - 1);
                String s = ")";
                int color = (parenDepth == 0) ? 0xFFFFFFFF : PAREN_COLORS[(parenDepth - 1) % PAREN_COLORS.length];
                context.method_51433(textRenderer, s, x + cursor, y, color, true);
                cursor += textRenderer.method_1727(s);
                i++;
                continue;
            }
            if (c == '[') {
                String s = "[";
                // Square brackets keep their own counter and palette, independent of parentheses.
                int col = (bracketDepth == 0) ? 0xFFFFFFFF : BRACKET_COLORS[(bracketDepth - 1) % BRACKET_COLORS.length];
                context.method_51433(textRenderer, s, x + cursor, y, col, true);
                cursor += textRenderer.method_1727(s);
                bracketDepth++;
                i++;
                continue;
            }
            if (c == ']') {
                bracketDepth = Math.max(0, bracketDepth - 1);
                String s = "]";
                int col = (bracketDepth == 0) ? 0xFFFFFFFF : BRACKET_COLORS[(bracketDepth - 1) % BRACKET_COLORS.length];
                context.method_51433(textRenderer, s, x + cursor, y, col, true);
                cursor += textRenderer.method_1727(s);
                i++;
                continue;
            }
            // OPERATORS and punctuation: draw single char with default color
            String ch = String.valueOf(c);
            // Every other character is drawn alone in the default colour.
            context.method_51433(textRenderer, ch, x + cursor, y, 0xFFFFFFFF, true);
            cursor += textRenderer.method_1727(ch);
            i++;
        }
    }

    // ---- horizontal scrollbar ----
    private void drawHorizontalScrollBar(class_332 context) {
        int visibleW = getVisibleWidth();
        int trackX = this.method_46426() + 4;
        // The track sits 2 pixels above the widget's bottom edge, inside the reserved strip, and
        // starts 4 pixels in like the text.
        int trackY = this.method_46427() + this.field_22759 - H_SCROLLBAR_HEIGHT - 2;
        int trackW = visibleW;

        // When all content fits, no track or thumb is drawn.
        if (contentWidth <= visibleW) {
            // no need to draw
            return;
        }

        int trackColor = 0xFF1E1E1E;
        context.method_25294(trackX, trackY, trackX + trackW, trackY + H_SCROLLBAR_HEIGHT, trackColor);

        double ratio = (double) visibleW / (double) contentWidth;
        // Thumb width follows the visible fraction, with a minimum of 10. A visible width of 192
        // and content of 384 give 96.
        int thumbW = Math.max(10, (int) Math.round(trackW * ratio));
        int maxThumbX = trackW - thumbW;
        // scrollX is mapped over its range onto the free track. scrollX 96 out of a maximum of
        // 192, with 96 free pixels, puts the thumb 48 pixels in.
        int thumbX = trackX + (int) Math.round(((double) scrollX) / (double) (contentWidth - visibleW) * (maxThumbX <= 0 ? 0 : maxThumbX));
        int thumbColor = 0xFF444444;
        // The thumb is inset by 1 pixel top and bottom within the track.
        context.method_25294(thumbX, trackY + 1, thumbX + thumbW, trackY + H_SCROLLBAR_HEIGHT - 1, thumbColor);
    }

    // ---- helper: selection rendering (draws once per covered line) ----
    private void renderSelection(class_332 context, int lineIndex, String line, int x, int y) {
        int r1 = Math.min(cursorRow, selectionRow), r2 = Math.max(cursorRow, selectionRow);
        if (!(lineIndex >= r1 && lineIndex <= r2)) return;
        int startC, endC;
        // On one row the two columns are used in order. Across rows, the top row runs from its
        // column to the line end, the bottom row from 0 to its column, and middle rows cover the
        // whole line.
        if (r1 == r2) { startC = Math.min(cursorCol, selectionCol); endC = Math.max(cursorCol, selectionCol); }
        else if (lineIndex == r1) { startC = (r1 == cursorRow) ? cursorCol : selectionCol; endC = line.length(); }
        else if (lineIndex == r2) { startC = 0; endC = (r2 == cursorRow) ? cursorCol : selectionCol; }
        else { startC = 0; endC = line.length(); }
        int x1 = x + textRenderer.method_1727(line.substring(0, class_3532.method_15340(startC, 0, line.length())));
        int x2 = x + textRenderer.method_1727(line.substring(0, class_3532.method_15340(endC, 0, line.length())));
        // Empty middle rows get a 4-pixel stub so a selected blank line still shows.
        if (lineIndex > r1 && lineIndex < r2 && line.isEmpty()) x2 += 4;
        int selectionColor = 0xFF264F78;
        // The band is 10 pixels tall, matching the caret's vertical span.
        context.method_25294(x1, y - 1, x2, y + 9, selectionColor);
    }

    // ---- border drawing ----
    private void drawBorder(class_332 context, int x, int y, int width, int height, int color) {
        // Four 1-pixel edges; the side edges skip the corner pixels already covered by the top and
        // bottom.
        context.method_25294(x, y, x + width, y + 1, color);
        context.method_25294(x, y + height - 1, x + width, y + height, color);
        context.method_25294(x, y + 1, x + 1, y + height - 1, color);
        context.method_25294(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    // --
    // SCROLLING / INTERACTION
    // --

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Scrolling only works while the widget is shown and method_49606 is true.
        if (this.field_22764 && this.method_49606()) {
            // horizontal scroll when a horizontal amount is given, vertical otherwise
            if (Math.abs(horizontalAmount) > 0) {
                // Each horizontal step moves 10 pixels with the sign inverted, so a positive
                // amount moves scrollX toward 0.
                setScrollX(scrollX + (int) (-horizontalAmount) * 10);
                return true;
            } else {
                // The vertical amount moves whole rows, inverted the same way and clamped by
                // setScrollRow.
                setScrollRow(scrollRow + (int) (-verticalAmount));
                return true;
            }
        }
        return false;
    }

    private void setScrollRow(int row) {
        // With 20 lines and 8 visible rows, scrollRow is kept between 0 and 12. A document shorter
        // than the view pins it at 0.
        this.scrollRow = class_3532.method_15340(row, 0, Math.max(0, lines.size() - getVisibleLineCount()));
    }

    private int getVisibleLineCount() {
        // Height minus 8 for the top and bottom insets and minus the scrollbar strip, in 10-pixel
        // rows. A height of 100 gives 84 / 10 = 8 rows.
        return (this.field_22759 - 8 - H_SCROLLBAR_HEIGHT) / 10; // account for h-scroll bar
    }

    public boolean isInactive() {
        final boolean editable = true;
        // Inactive means not shown or not focused; both key handlers return false at once in that
        // case.
        return !this.field_22764 || !editable || !this.method_25370();
    }

    /**
     * A press on the scrollbar strip starts a drag and returns before any caret or focus change.
     * The strip is tested even when the scrollbar is not drawn.
     */
    @Override
    public void method_25348(class_11909 click, boolean doubled) {
        // first check horizontal scrollbar click area
        {
            int trackX = this.method_46426() + 4;
            int trackY = this.method_46427() + this.field_22759 - H_SCROLLBAR_HEIGHT - 2;
            int trackW = getVisibleWidth();
            double mx = click.comp_4798();
            double my = click.comp_4799();
            if (mx >= trackX && mx <= trackX + trackW && my >= trackY && my <= trackY + H_SCROLLBAR_HEIGHT) {
                this.draggingHScroll = true;
                this.dragStartMouseX = (int) mx;
                this.dragStartScrollX = this.scrollX;
                return;
            }
        }

        // An inactive field calls method_25365(true) before the caret is placed.
        if (this.isInactive()) {
            this.method_25365(true);
        }
        int relY = (int) click.comp_4799() - this.method_46427() - 4;
        // Integer division picks the row, and the clamp means a click below the last line puts the
        // caret on the last line.
        cursorRow = class_3532.method_15340(scrollRow + relY / 10, 0, lines.size() - 1);
        // Adding scrollX turns the screen x into a content x, the same coordinate space
        // getCharIndexAtPixel measures in.
        int clickXrel = (int) click.comp_4798() - this.method_46426() - 4 + scrollX; // account for scroll
        String line = lines.get(cursorRow);
        cursorCol = getCharIndexAtPixel(line, clickXrel);
        // A plain press collapses the selection, so a drag that follows extends from this point.
        selectionRow = cursorRow; selectionCol = cursorCol;
        // The caret shows immediately where the click landed.
        lastSwitchFocusTime = class_156.method_658();
    }

    /**
     * Returns the index of the first character whose prefix, including that character, is wider
     * than the pixel, so a click inside a glyph puts the caret before it. With 6-pixel characters,
     * pixel 10 gives index 1, and a negative pixel gives 0.
     */
    private int getCharIndexAtPixel(String line, int pixel) {
        if (line == null || line.isEmpty()) return 0;
        int acc = 0;
        for (int i = 0; i < line.length(); i++) {
            acc = textRenderer.method_1727(line.substring(0, i + 1));
            if (acc > pixel) return i;
        }
        // A pixel past the end of the line puts the caret after the last character.
        return line.length();
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        if (this.draggingHScroll) {
            // dragging the horizontal scrollbar
            int trackX = this.method_46426() + 4;
            int trackW = getVisibleWidth();
            int visibleW = getVisibleWidth();
            int maxScroll = Math.max(0, contentWidth - visibleW);
            // With nothing to scroll, the drag is still consumed but changes nothing.
            if (maxScroll <= 0) return true;

            double mouseX = click.comp_4798();
            // Uses the same thumb-width formula as drawHorizontalScrollBar, so the drag tracks the
            // drawn thumb.
            int thumbW = Math.max(10, (int) Math.round(((double) visibleW / (double) contentWidth) * trackW));
            // At least 1, so the division below never divides by zero.
            int maxThumbMove = Math.max(1, trackW - thumbW);
            // Centres the thumb on the mouse. The mouse at trackX plus half the thumb maps to 0,
            // and at the far end minus half the thumb it maps to the maximum scroll; positions
            // beyond are clamped.
            double relativeMouse = mouseX - trackX - (thumbW / 2.0);
            double ratio = class_3532.method_15350(relativeMouse / (double) maxThumbMove, 0.0, 1.0);
            setScrollX((int) Math.round(ratio * maxScroll));
            return true;
        }

        // Dragging while focused moves only the caret, keeping the anchor from the press, so the
        // selection grows. scrollToCursor then scrolls the view along.
        if (this.method_25370()) {
            int relY = (int) click.comp_4799() - this.method_46427() - 4;
            cursorRow = class_3532.method_15340(scrollRow + relY / 10, 0, lines.size() - 1);
            int clickXrel = (int) click.comp_4798() - this.method_46426() - 4 + scrollX;
            String line = lines.get(cursorRow);
            cursorCol = getCharIndexAtPixel(line, clickXrel);
            scrollToCursor();
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Releasing ends a scrollbar drag and consumes the event; other releases are left
        // unhandled.
        if (this.draggingHScroll) {
            this.draggingHScroll = false;
            return true;
        }
        return false;
    }

    @Override
    protected void method_47399(class_6382 builder) {
        // Gives the narration builder the widget message under class_6381.field_33788.
        builder.method_37034(class_6381.field_33788, this.method_25369());
    }

    /**
     * The empty body means the base class version of this call does nothing for this widget.
     */
    @Override
    public void method_25354(class_1144 soundManager) { }

    @Override
    protected class_5250 method_25360() {
        // Returns the fixed literal "Code Editor", not the message passed to the constructor.
        return class_2561.method_43470("Code Editor");
    }
}
