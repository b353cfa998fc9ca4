package com.evrelor.client.CSharp;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evrelor.OWOIntegration;
import com.evrelor.body.BodyRegion;
import com.evrelor.client.screen.ScanMyOWOScreen;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public class CSharpCommunication {

    private static final String HOST = "127.0.0.1";
    private static final int PORT = 50505;


    public static final String MOD_ID = "owointegration";

// This logger is used to write text to the console and the log file.
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public static final CSharpCommunication INSTANCE = new CSharpCommunication();

    private static final Gson gson = new Gson();

    // single shared writer for sending JSON lines (volatile so callers see updates)
    private static volatile Socket socket;
    private static volatile BufferedWriter writer;
    private volatile BufferedReader reader;

    // Executors for background I/O
    private final ExecutorService ioExecutor = Executors.newCachedThreadPool();
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);

    // Outgoing message queue (lines ending with '\n')
    private static final BlockingQueue<String> outgoing = new LinkedBlockingQueue<>();

    private static volatile boolean running = false;
    private volatile boolean ready = false;
    private volatile long lastPingReceived = 0;
    private volatile boolean initSent = false;

    // Listener for external code that wants to be informed when ready changes
    private Consumer<Boolean> readyListener = r -> {};

    // Heartbeat configuration (ms)
    private final long PING_INTERVAL_MS = 5000; // send ping every 5s
    private final long PING_TIMEOUT_MS = 15000; // consider dead after 15s of no ping
    private final long RECONNECT_INTERVAL_MS = 3000; // how often to try reconnect when down

    // Private constructor (singleton)
    private CSharpCommunication() {}

    // ---------------
    // Public lifecycle
    // ---------------
    /**
     * Start the client connectivity and background tasks. Safe to call multiple times.
     */
    public void start() {
        if (running) return;
        running = true;

        // Start connection loop (keeps trying to reconnect)
        ioExecutor.execute(this::connectLoop);

        // Start heartbeat sender and health checker
        scheduler.scheduleAtFixedRate(this::heartbeatTick, PING_INTERVAL_MS, PING_INTERVAL_MS, TimeUnit.MILLISECONDS);
        scheduler.scheduleAtFixedRate(this::healthCheckTick, RECONNECT_INTERVAL_MS, RECONNECT_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Stop all background tasks and close resources.
     */
    public void stop() {
        running = false;
        ready = false;
        initSent = false;
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {}
        ioExecutor.shutdownNow();
        scheduler.shutdownNow();
    }

    /**
     * Returns whether we consider the peer ready (initialized). Returns true after
     * an init handshake.
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * Optional listener to observe readiness changes. Called with `true` when initialized.
     */
    public void setReadyListener(Consumer<Boolean> listener) {
        if (listener != null) this.readyListener = listener;
    }

    // -------------
    // Low-level API
    // -------------

    /**
     * Sends a "play sensation" JSON message. This enqueues the message if connected,
     * otherwise it attempts an asynchronous one-shot send.
     */
    public static void sendPlaySensationJson(
            List<BodyRegion> muscles,
            int frequency,
            int intensity,
            int duration,
            int fadeIn,
            int fadeOut,
            int exitTime,
            int priority,
            String messageId) {

        OWOIntegration.LOGGER.info("Muscles: {}. Priority: {}. Frequency: {}. Intensity: {}. Duration: {}, Fade In: {}, Fade Out: {}, Exit Time: {}, Message: {}.", muscles, priority, frequency, intensity, duration, fadeIn, fadeOut, exitTime, messageId);

        JsonObject obj = new JsonObject();
        obj.addProperty("type", "sensation");
        if (messageId != null) obj.addProperty("id", messageId);

        obj.addProperty("muscles", muscles.stream()
                .map(Enum::name)
                .collect(Collectors.joining(";")));
        obj.addProperty("freq", frequency);
        obj.addProperty("intensity", intensity);
        obj.addProperty("duration", duration);
        obj.addProperty("fadeIn", fadeIn);
        obj.addProperty("fadeOut", fadeOut);
        obj.addProperty("exitTime", exitTime);
        obj.addProperty("priority", priority);

        sendJson(obj);
    }

    /**
     * Enqueue a JSON message to be sent to the peer. If not connected, it will attempt a one-shot send
     * (does not block caller). If one-shot also fails, a warning is logged.
     */
    public static void sendJson(JsonObject obj) {
        String line = gson.toJson(obj);
        enqueueOrFallback(line);
    }

    private static boolean enqueueOrFallback(String line) {
        // If we have a persistent writer and socket connected -> enqueue and return success.
        if (running && writer != null && socket != null && socket.isConnected() && !socket.isClosed()) {
            outgoing.offer(line + "\n");
            return true;
        }

        // Otherwise try the one-shot approach (non-blocking, async)
        CompletableFuture.runAsync(() -> {
            try (Socket s = new Socket(HOST, PORT);
                 BufferedWriter w = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8))) {
                s.setTcpNoDelay(true);
                w.write(line + "\n");
                w.flush();
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.info("[OWOIntegration] Sent fallback JSON one-shot: {}", line);
                }
            } catch (IOException e) {
                LOGGER.warn("[OWOIntegration] Fallback send failed (no persistent connection): {}", e.getMessage());
            }
        });

        return false;
    }


    private void connectLoop() {
        // Try to connect until running==false. On success, start reader + writer threads.
        while (running) {
            if (socket != null && !socket.isClosed() && socket.isConnected()) {
                // already connected
                try { Thread.sleep(500); } catch (InterruptedException ignored) {}
                continue;
            }

            try {
                socket = new Socket(HOST, PORT);
                socket.setTcpNoDelay(true);
                writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
                reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));

                lastPingReceived = System.currentTimeMillis();
                initSent = false;
                ready = false;
                notifyReady(false);

                // start reader & writer loops for this connection
                ioExecutor.execute(this::readerLoop);
                ioExecutor.execute(this::writerLoop);

                // send init handshake
                sendInit();

                // Wait a bit before trying to reconnect to avoid tight loop if server flaps
                Thread.sleep(200);
            } catch (Exception e) {
                // cleanup on failure
                safeCloseSocket();
                try { Thread.sleep(RECONNECT_INTERVAL_MS); } catch (InterruptedException ignored) {}
            }
        }
    }

    private void safeCloseSocket() {
        try { if (writer != null) writer.close(); } catch (IOException ignored) {}
        try { if (reader != null) reader.close(); } catch (IOException ignored) {}
        try { if (socket != null) socket.close(); } catch (IOException ignored) {}
        writer = null;
        reader = null;
        socket = null;
    }

    // Reads lines from the remote side and handles control messages (ping, init_ack, etc.)
    private void readerLoop() {
        try {
            String line;
            while (running && reader != null && (line = reader.readLine()) != null) {
                lastPingReceived = System.currentTimeMillis();
                if (line.trim().isEmpty()) continue;

                try {
                    JsonObject msg = gson.fromJson(line, JsonObject.class);
                    handleIncomingMessage(msg);
                } catch (Exception ex) {
                    // malformed message - log and continue
                    LOGGER.warn("[OWOIntegration] Received invalid JSON: {}", line);
                }
            }
        } catch (IOException e) {
            // connection lost
            LOGGER.info("[OWOIntegration] Reader loop ended: {}", e.getMessage());
        } finally {
            // mark down and close everything so connectLoop can re-try
            ready = false;
            notifyReady(false);
            safeCloseSocket();
        }
    }

    // Writes queued messages to the socket if connected. If write fails, re-enqueues the message and breaks loop.
    private void writerLoop() {
        try {
            while (running && writer != null && !Thread.currentThread().isInterrupted()) {
                String msg = outgoing.take(); // blocking until something queued
                if (writer == null) { outgoing.offer(msg); break; } // in case of race: kept for the next connection
                try {
                    writer.write(msg);
                    writer.flush();
                } catch (IOException e) {
                    LOGGER.warn("[OWOIntegration] Writer failed: {}", e.getMessage());
                    // put message back to queue so it can be sent after reconnect
                    outgoing.offer(msg);
                    break;
                }
            }
        } catch (InterruptedException ex) {
            // thread was interrupted while waiting on take() -> treat as normal shutdown
            // do NOT rethrow or print stacktrace; just clean up and exit
        } finally {
            // mark down and close everything so connectLoop can re-try
            ready = false;
            notifyReady(false);
            safeCloseSocket();
        }
    }

    private void handleIncomingMessage(JsonObject msg) {
        if (!msg.has("type")) return;
        String type = msg.get("type").getAsString();
        switch (type) {
            case "ping":
                // server keepalive - already updated lastPingReceived in readerLoop
                break;
            case "init":
                JsonObject ack = new JsonObject();
                ack.addProperty("type", "init_ack");
                ack.addProperty("msg", "i waited for you lets start");
                sendJsonAsync(ack);
                ready = true;
                notifyReady(true);
                LOGGER.info("[OWOIntegration] Received init from peer; replied with init_ack and set ready=true");
                break;
            case "init_ack":
                ready = true;
                notifyReady(true);
                LOGGER.info("[OWOIntegration] Received init_ack from peer; set ready=true");
                break;
            case "discovered_apps":
                LOGGER.info("[OWOIntegration] Received discovered_apps update");
                onDiscoveredAppsUpdated(msg);
                break;
            case "sensation_ack":
            case "connect_ack":
            case "auto_connect_ack":
            case "error":
                // peer acknowledged a previous action
                LOGGER.info("[OWOIntegration] Received {} message: {}", type, gson.toJson(msg));
                break;
            default:
                // unknown messages are logged only
                LOGGER.info("[OWOIntegration] Received message type='{}' payload={}", type, gson.toJson(msg));
                break;
        }
    }

    private void sendInit() {
        if (writer == null) return;
        JsonObject init = new JsonObject();
        init.addProperty("type", "init");
        init.addProperty("msg", "yo whatsup im initialized");
        sendJsonAsync(init);
        initSent = true;
        LOGGER.info("[OWOIntegration] Sent init to peer");
    }

    private void heartbeatTick() {
        if (!running) return;
        if (writer == null) return;

        // Send a ping each interval. Implemented as non-blocking enqueue.
        JsonObject ping = new JsonObject();
        ping.addProperty("type", "ping");
        sendJsonAsync(ping);
    }

    private void healthCheckTick() {
        if (!running) return;
        long now = System.currentTimeMillis();
        if (socket == null || socket.isClosed()) return;

        // If we haven't seen a ping (or any incoming data) in PING_TIMEOUT_MS, close socket -> reconnect
        if (now - lastPingReceived > PING_TIMEOUT_MS) {
            LOGGER.warn("[OWOIntegration] No ping received for {}ms - assuming peer dead. Closing socket.", now - lastPingReceived);
            ready = false;
            notifyReady(false);
            safeCloseSocket();
        }
    }

    // ----------------
    // Utility helpers
    // ----------------

    private static void sendJsonAsync(JsonObject obj) {
        String line = gson.toJson(obj) + "\n";
        // If writer available -> enqueue; else one-shot send async
        if (running && writer != null && socket != null && socket.isConnected() && !socket.isClosed()) {
            outgoing.offer(line);
        } else {
            CompletableFuture.runAsync(() -> {
                try (Socket s = new Socket(HOST, PORT);
                     BufferedWriter w = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8))) {
                    s.setTcpNoDelay(true);
                    w.write(line);
                    w.flush();
                    if (LOGGER.isDebugEnabled()) LOGGER.info("[OWOIntegration] Sent fallback one-shot JSON: {}", line.trim());
                } catch (IOException e) {
                    LOGGER.warn("[OWOIntegration] Fallback JSON send failed: {}", e.getMessage());
                }
            });
        }
    }

    private void notifyReady(boolean r) {
        try {
            readyListener.accept(r);
        } catch (Exception e) {
            LOGGER.warn("[OWOIntegration] readyListener threw: {}", e.getMessage());
        }
    }

    // --------------------------
    // Convenience helper methods
    // --------------------------

    public static void sendAutoConnect() {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "auto_connect");
        sendJsonAsync(msg);
        LOGGER.info("[OWOIntegration] Sent auto_connect to peer");
    }
    public static void sendConnectMessage(String ip) {
        JsonObject obj = new JsonObject();
        obj.addProperty("type", "connect_to_owo");
        obj.addProperty("ip", ip);
        sendJson(obj);
        LOGGER.info("[OWO] Sent connect message with IP: {}", ip);
    }

    public static void sendDisconnectMessage() {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "disconnect");
        sendJsonAsync(msg);
        LOGGER.info("[OWOIntegration] Sent disconnect to peer");
    }

    public static void sendStartScanMessage() {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "start_scan");
        sendJsonAsync(msg);
        LOGGER.info("[OWO] Sent start scan message to peer");
    }

    public static void sendStopScanMessage() {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "stop_scan");
        sendJsonAsync(msg);
        LOGGER.info("[OWO] Sent stop scan message to peer");
    }

    public static void sendExitMessage() {
        JsonObject exit = new JsonObject();
        exit.addProperty("type", "exit");
        try {
            sendJson(exit);
            LOGGER.info("[OWO] Sent exit signal to C# process");
        } catch (Exception e) {
            LOGGER.warn("[OWO] Failed to send exit signal: {}", e.getMessage());
        }
    }

    // ---------------------------
    // UI updates
    // ---------------------------
    private void onDiscoveredAppsUpdated(JsonObject payload) {
        if (payload == null || !payload.has("apps")) return;
        JsonElement appsEl = payload.get("apps");
        if (appsEl.isJsonArray()) {
            // refresh the Scan My OWO screen list with the discovered entries
            ScanMyOWOScreen.removeAllItems();
            for (JsonElement el : appsEl.getAsJsonArray()) {
                String ip = el.getAsString();
                if (ip != null && !ip.isEmpty()) {
                    ScanMyOWOScreen.addItem(ip);
                }
            }
        }
    }
}
