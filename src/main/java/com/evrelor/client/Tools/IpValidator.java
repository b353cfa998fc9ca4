/*
 * Checks and renders comma-separated IPv4 address lists. formatIPv4List splits the input on commas
 * and hands each piece to formatSingleIp, which rebuilds it as text with bad octets or extra
 * segments in red and its original spacing kept. isValidIPv4List and isFullyValid return true only
 * when every trimmed comma piece has exactly four dot parts and each passes isInvalidOctet.
 */
package com.evrelor.client.Tools;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

@Environment(EnvType.CLIENT)
public class IpValidator {
    /**
     * Built from the base style with colour 0xFF5555; red() and the per-octet styling in
     * formatSingleIp both use it.
     */
    private static final class_2583 RED_STYLE = class_2583.field_24360.method_27703(class_5251.method_27717(0xFF5555));

    public static class_2561 formatIPv4List(String ip) {
        if (ip == null || ip.isBlank()) return class_2561.method_30163(ip);

        class_5250 result = class_2561.method_43473();
        String[] ips = ip.split(",", -1);
        for (int i = 0; i < ips.length; i++) {
            result.method_10852(formatSingleIp(ips[i]));
            if (i < ips.length - 1) {
                result.method_10852(class_2561.method_43470(","));
            }
        }
        return result;
    }

    public static boolean isValidIPv4List(String ip) {
        if (ip == null || ip.isBlank()) return false;
        // A trailing or doubled comma gives an empty piece, which fails the octet count and
        // rejects the whole list.
        String[] ips = ip.split(",", -1);
        for (String part : ips) {
            String trimmed = part.trim();
            if (!isValidIPv4(trimmed)) return false;
        }
        return true;
    }

    /**
     * Strict IPv4 check: exactly 4 octets, each 0-255, no leading zeros.
     */
    private static boolean isValidIPv4(String ip) {
        if (ip == null) return false;
        // The -1 limit makes "1.2.3.4." split into five parts, so it is rejected rather than
        // having its empty tail dropped.
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) return false;
        for (String part : parts) {
            // isInvalidOctet returns true when the octet is invalid.
            if (isInvalidOctet(part)) return false;
        }
        return true;
    }

    private static class_5250 formatSingleIp(String rawIp) {
        class_5250 text = class_2561.method_43473();

        String ip = rawIp.trim();
        int leadingSpaces = rawIp.indexOf(ip);

        if (leadingSpaces > 0) {
            text.method_10852(class_2561.method_43470(rawIp.substring(0, leadingSpaces)));
        }

        // leadingSpaces is 0 here, so the whole blank piece is appended once below.
        if (ip.isEmpty()) {
            // Just spaces or empty string
            text.method_10852(class_2561.method_43470(""));
            text.method_10852(class_2561.method_43470(rawIp.substring(leadingSpaces)));
            return text;
        }

        String[] parts = ip.split("\\.", -1);
        // Too few parts can't be matched to octets, so the whole address is red, e.g. "10.0.1".
        if (parts.length < 4) {
            text.method_10852(red(ip));
        } else if (parts.length > 4) {
            class_5250 p0 = class_2561.method_43470(parts[0]);
            if (isInvalidOctet(parts[0])) p0.method_27696(RED_STYLE);
            text.method_10852(p0);
            for (int i = 1; i <= 3; i++) {
                text.method_10852(class_2561.method_43470("."));
                class_5250 p = class_2561.method_43470(parts[i]);
                if (isInvalidOctet(parts[i])) p.method_27696(RED_STYLE);
                text.method_10852(p);
            }
            for (int i = 4; i < parts.length; i++) {
                text.method_10852(red("." + parts[i]));
            }
        } else {
            for (int i = 0; i < parts.length; i++) {
                String part = parts[i];
                class_5250 partText = class_2561.method_43470(part);
                if (isInvalidOctet(part)) {
                    partText.method_27696(RED_STYLE);
                }
                text.method_10852(partText);
                if (i < parts.length - 1) {
                    text.method_10852(class_2561.method_43470("."));
                }
            }
        }

        // end marks where the trimmed address stops in the raw piece; trailing blanks are copied
        // back unstyled.
        int end = leadingSpaces + ip.length();
        if (end < rawIp.length()) {
            text.method_10852(class_2561.method_43470(rawIp.substring(end)));
        }

        return text;
    }

    private static class_5250 red(String s) {
        return class_2561.method_43470(s).method_27696(RED_STYLE);
    }

    // Returns true when the octet is NOT valid
    private static boolean isInvalidOctet(String part) {
        // Rules in order: non-empty, ASCII digits only, no leading zero unless the octet is "0",
        // and at most 255. So "300" and "01" are invalid.
        if (part == null || part.isEmpty()) return true;
        if (!part.matches("\\d+")) return true;
        // Disallow leading zeros (e.g. "01", "007"); "0" alone is allowed
        if (part.length() > 1 && part.startsWith("0")) return true;
        // Digit strings too long for an int, such as "99999999999", throw and count as invalid.
        try {
            int value = Integer.parseInt(part);
            return value < 0 || value > 255;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * Strict validation: every octet must be 0-255, exactly 4 octets per IP,
     * comma-separated IPs. Spaces around each IP are ignored.
     */
    public static boolean isFullyValid(String ip) {
        if (ip == null || ip.isBlank()) return false;
        String[] ips = ip.split(",", -1);
        for (String part : ips) {
            String trimmed = part.trim();
            String[] parts = trimmed.split("\\.", -1);
            if (parts.length != 4) return false;
            for (String p : parts) {
                if (isInvalidOctet(p)) return false;
            }
        }
        return true;
    }
}
