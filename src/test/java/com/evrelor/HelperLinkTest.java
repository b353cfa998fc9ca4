package com.evrelor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evrelor.client.CSharp.CSharpCommunication;
import com.evrelor.client.CSharp.Sources;
import com.evrelor.client.Tools.IpValidator;
import com.evrelor.client.screen.OWOIntegrationScreen;
import com.evrelor.client.screen.ScanMyOWOScreen;

import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.class_339;
import net.minecraft.class_4185;
import net.minecraft.class_7842;

/** The menu's download, connect and scan jobs as they reach the helper stand-in's log. */
class HelperLinkTest {
    @BeforeAll
    static void launch() {
        Game.launchWithRelease();
    }

    @AfterEach
    void close() {
        Game.client().method_1507(null);
    }

    private static OWOIntegrationScreen menu() {
        // Waits for the helper link to report ready, then opens the menu through the options
        // screen.
        Game.waitFor(CSharpCommunication.INSTANCE::isReady, "the helper linked");
        Game.run("options", "click OWO Integration Menu");
        return (OWOIntegrationScreen) Game.client().field_1755;
    }

    private static void click(class_339 w) {
        // Clicks at the widget's centre: left + width / 2, top + height / 2.
        Game.run("click " + (w.method_46426() + w.method_25368() / 2) + " " + (w.method_46427() + w.method_25364() / 2));
    }

    private static void press(String label) {
        // Takes the first button on the current screen whose label text matches exactly, and
        // throws if there is none.
        click(Game.client().field_1755.method_25396().stream().filter(w -> w instanceof class_4185 b
                && b.method_25369().getString().equals(label)).map(w -> (class_339) w).findFirst().orElseThrow());
    }

    private static long active(OWOIntegrationScreen s) {
        // Counts enabled widgets, leaving class_7842 widgets out of the count.
        return s.method_25396().stream().filter(w -> !(w instanceof class_7842) && ((class_339) w).field_22763).count();
    }

    /** The message types the helper got after the mark, pings left out, once the last one came. */
    private static List<String> received(int mark, String last) {
        // Returns only after the awaited type appears. The list keeps every "type" value in log
        // order, and pings are dropped so timing does not change it.
        Game.waitFor(() -> Game.logSince(mark).contains("\"type\":\"" + last + "\""), last);
        return Pattern.compile("\"type\":\"(\\w+)\"").matcher(Game.logSince(mark)).results()
                .map(r -> r.group(1)).filter(t -> !t.equals("ping")).toList();
    }

    @Test
    void downloadUnpacksTheReleaseAndLinksANewHelper() throws Exception {
        // Removing version.txt and a preset makes the sources look outdated.
        Files.delete(Game.OWO.resolve("version.txt"));
        Files.delete(Game.OWO.resolve("Config/Sensations/presets/default.json"));
        OWOIntegrationScreen old = menu();
        assertEquals("OUTDATED", old.getMissingSources());
        // While sources are outdated, only two widgets are enabled.
        assertEquals(2, active(old), "only the sources button and Done");
        int mark = Game.log().length();
        // The button downloads and unpacks the release, and the menu is replaced once that
        // finishes.
        Game.run("click Update 3rd Party Sources");
        Game.waitFor(() -> Game.client().field_1755 != old, "the rebuilt menu");
        OWOIntegrationScreen rebuilt = (OWOIntegrationScreen) Game.client().field_1755;
        assertEquals("VERSION=3", Files.readString(Game.OWO.resolve("version.txt")));
        assertTrue(Files.isRegularFile(Game.OWO.resolve("Config/Sensations/presets/default.json")));
        // The downloaded archive is removed after unpacking.
        assertFalse(Files.exists(Game.OWO.resolve("OWO.zip")));
        assertFalse(Sources.needsUpdate());
        assertEquals("", rebuilt.getMissingSources());
        // All but one child counts as enabled.
        assertEquals(rebuilt.method_25396().size() - 1, active(rebuilt), "every control enabled");
        // A new init after the mark shows a helper was linked again. The test then waits for its
        // acknowledgement.
        assertTrue(received(mark, "init").contains("init"));
        Game.waitFor(CSharpCommunication.INSTANCE::isReady, "init_ack");
    }

    @Test
    void menuButtonsReachTheHelper() {
        OWOIntegrationScreen s = menu();
        int mark = Game.log().length();
        press("Auto Connect");
        click(s.IpTextInputWidget);
        // Two addresses are typed, and the connect message must carry the field's text verbatim.
        Game.run("type 192.168.1.50, 10.0.0.2");
        press("Connect");
        press("Disconnect");
        // The helper must see the three actions in click order.
        assertEquals(List.of("auto_connect", "connect_to_owo", "disconnect"), received(mark, "disconnect"));
        assertTrue(Game.logSince(mark).contains("{\"type\":\"connect_to_owo\",\"ip\":\"192.168.1.50, 10.0.0.2\"}"));
    }

    @Test
    void connectWithAnEmptyFieldSendsNothingAndFlagsTheError() throws Exception {
        OWOIntegrationScreen s = menu();
        // showIpError is private, so it is read through reflection.
        var flag = OWOIntegrationScreen.class.getDeclaredField("showIpError");
        flag.setAccessible(true);
        int mark = Game.log().length();
        // With an empty field, Connect only sets the error flag. The later Disconnect is the only
        // message that must appear.
        press("Connect");
        assertTrue(flag.getBoolean(s));
        press("Disconnect");
        assertEquals(List.of("disconnect"), received(mark, "disconnect"));
    }

    @Test
    void ipListRules() {
        // Accepted: the 0 and 255 bounds, and spaces around addresses and commas.
        for (String ok : List.of("0.0.0.0", "255.255.255.255", " 10.0.0.1 ,10.0.0.2 "))
            assertTrue(IpValidator.isFullyValid(ok), ok);
        // Rejected: empty or blank input, octets over 255, a leading zero, too few or too many
        // octets, a trailing or doubled comma, a sign, an inner space, and an overlong octet.
        for (String bad : List.of("", " ", "256.0.0.1", "01.0.0.1", "1.2.3", "1.2.3.4.5", "1.2.3.4,", "1.2.3.4,,5.6.7.8",
                "1.2.3.-4", "1.2.3. 4", "1.2.3.99999999999"))
            assertFalse(IpValidator.isFullyValid(bad), bad);
        // Formatting returns the same text even when parts are invalid; only its styling can
        // differ.
        String typed = " 1.2.3.4, 1..3.256.9,x";
        assertEquals(typed, IpValidator.formatIPv4List(typed).getString());
    }

    @Test
    void scanListsTheFoundSuitsAndCopiesTheClickedOne() {
        menu();
        // The first press opens the scan screen; the second press, on that screen, starts the
        // scan.
        press("Scan for MyOWO");
        assertTrue(Game.client().field_1755 instanceof ScanMyOWOScreen);
        int mark = Game.log().length();
        press("Scan for MyOWO");
        Game.waitFor(() -> Game.client().texts.stream().anyMatch(t -> t.startsWith("\"192.168.1.51\"")), "the found suits");
        // Each found suit is drawn as its quoted address followed by two numbers, which are used
        // as the draw position; the click lands 4 px inside it.
        Matcher at = Pattern.compile("\"192\\.168\\.1\\.50\" (\\d+) (\\d+)").matcher(String.join("\n", Game.client().texts));
        assertTrue(at.find());
        Game.run("click " + (Integer.parseInt(at.group(1)) + 4) + " " + (Integer.parseInt(at.group(2)) + 4));
        // Clicking a suit copies its address, which the clipboard command prints.
        assertEquals("192.168.1.50", Game.run("clipboard").strip());
        press("Done");
        assertTrue(Game.client().field_1755 instanceof OWOIntegrationScreen);
        // Leaving with Done must stop the scan it started.
        assertEquals(List.of("start_scan", "stop_scan"), received(mark, "stop_scan"));
    }
}
