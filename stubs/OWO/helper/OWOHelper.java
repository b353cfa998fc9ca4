// Stand-in for the OWO release's helper program (OWOIntegration.exe, which talks to the suit): listens on
// 127.0.0.1:50505, logs every line it gets to helper.log beside the exe as "<ISO time> <line>" (its own
// notes as "<ISO time> # <text>"), answers init and start_scan, pings every 5 s, and quits on exit.
// The suits a scan reports come from env OWO_SUITS (comma list); they are only strings, never contacted.
import java.io.*;
import java.net.*;
import java.nio.file.Path;
import java.time.Instant;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public class OWOHelper {
    static final int PORT = 50505;
    static final Set<Writer> conns = ConcurrentHashMap.newKeySet();
    static PrintStream logFile;
    static String apps;

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(OWOHelper.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent().getParent();
        logFile = new PrintStream(new FileOutputStream(dir.resolve("helper.log").toFile(), true), true, UTF_8);
        StringJoiner list = new StringJoiner(",", "{\"type\":\"discovered_apps\",\"apps\":[", "]}");
        for (String s : Objects.requireNonNullElse(System.getenv("OWO_SUITS"), "192.168.1.50,192.168.1.51").split(","))
            if (!s.isBlank()) list.add('"' + s.trim().replace("\\", "\\\\").replace("\"", "\\\"") + '"');
        apps = list.toString();
        ServerSocket server;
        try {
            server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            log("# port " + PORT + " taken (" + e.getMessage() + "), exiting");
            System.exit(1);
            return;
        }
        log("# listening on 127.0.0.1:" + PORT);
        Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(
                () -> conns.forEach(w -> send(w, "{\"type\":\"ping\"}")), 5, 5, TimeUnit.SECONDS);
        while (true) {
            Socket s = server.accept();
            new Thread(() -> serve(s)).start();
        }
    }

    static synchronized void log(String s) {
        logFile.println(Instant.now() + " " + s);
    }

    static void send(Writer w, String line) {
        try {
            synchronized (w) {
                w.write(line + "\n");
                w.flush();
            }
        } catch (IOException e) {
            conns.remove(w);
        }
    }

    static void serve(Socket s) {
        Writer out = null;
        try (s; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8))) {
            out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), UTF_8));
            conns.add(out);
            for (String line; (line = in.readLine()) != null; ) {
                log(line);
                if (line.isBlank()) continue;
                Object type = null;
                try {
                    if (new Json(line).parse() instanceof Map<?, ?> m) type = m.get("type");
                } catch (RuntimeException e) {
                    log("# not JSON: " + e.getMessage());
                }
                switch (String.valueOf(type)) {
                    case "init" -> send(out, "{\"type\":\"init_ack\"}");
                    case "start_scan" -> send(out, apps);
                    case "exit" -> {
                        log("# exit");
                        System.exit(0);
                    }
                }
            }
        } catch (IOException ignored) {
        } finally {
            if (out != null) conns.remove(out);
        }
    }

    // A small JSON parser: objects become LinkedHashMap, arrays ArrayList, numbers Double.
    static final class Json {
        static final Pattern NUM = Pattern.compile("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?");
        final String s;
        int i;

        Json(String s) { this.s = s; }

        Object parse() {
            Object v = value();
            ws();
            if (i < s.length()) throw err();
            return v;
        }

        RuntimeException err() { return new IllegalArgumentException("bad JSON at " + i); }

        void ws() { while (i < s.length() && " \t\r\n".indexOf(s.charAt(i)) >= 0) i++; }

        boolean eat(char c) {
            ws();
            if (i < s.length() && s.charAt(i) == c) { i++; return true; }
            return false;
        }

        void need(char c) { if (!eat(c)) throw err(); }

        Object value() {
            ws();
            if (eat('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                if (eat('}')) return m;
                do {
                    String k = string();
                    need(':');
                    m.put(k, value());
                } while (eat(','));
                need('}');
                return m;
            }
            if (eat('[')) {
                List<Object> l = new ArrayList<>();
                if (eat(']')) return l;
                do l.add(value()); while (eat(','));
                need(']');
                return l;
            }
            if (i < s.length() && s.charAt(i) == '"') return string();
            for (String w : new String[] {"true", "false", "null"})
                if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : w.equals("true"); }
            Matcher m = NUM.matcher(s).region(i, s.length());
            if (!m.lookingAt()) throw err();
            i = m.end();
            return Double.parseDouble(m.group());
        }

        String string() {
            need('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw err();
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c < 0x20) throw err();
                if (c != '\\') { b.append(c); continue; }
                if (i >= s.length()) throw err();
                char e = s.charAt(i++);
                switch (e) {
                    case 'u' -> {
                        if (i + 4 > s.length()) throw err();
                        b.append((char) HexFormat.fromHexDigits(s, i, i + 4));
                        i += 4;
                    }
                    case 'b' -> b.append('\b');
                    case 'f' -> b.append('\f');
                    case 'n' -> b.append('\n');
                    case 'r' -> b.append('\r');
                    case 't' -> b.append('\t');
                    case '"', '\\', '/' -> b.append(e);
                    default -> throw err();
                }
            }
        }
    }
}
