// Stand-in for the app's backend server (MConfig.SERVER_URL, its websocket MConfig.SocketURL), the KouDai
// catalogue open API (MConfig.KOUDAI_URL), Baidu speech-to-text (MConfig.BAIDU_TOKEN_URL / BAIDU_STT_URL) and
// the device's SoftAP provisioning endpoint (MConfig.SOFTAP_URL), none of which exists here. It is a plain
// in-process server (okhttp MockWebServer + Dispatcher) that keeps its state in memory, so what one call
// changes the next call reads back; the device's part (commands, pushes) is played by the stand-in too.
// Codes: SuccessCode 0, FailedCode 1, TokenUnAuthedCode 401 (is-mobile-register also answers 2/3/4).
// Use: start(); applyToMConfig(); ... shutdown(). Paths: SERVER_URL + "<area>/<name>" (GET or POST, params from
// query, form or multipart), "ws" (websocket), "api/v3/..." (KouDai), "oauth/2.0/token" and "pro_api" (Baidu),
// "softap/<path>" (device in SoftAP mode), "files/..." (uploads served back), "media/..." (catalogue media).
// Test hooks: addAccount, issueToken, accountJson, addDevice, checkIn, bindDevice, device, setDeviceOnline,
// deviceLeavesMessage, addSystemMessage, releaseApp, push, dropSockets, isRegistered, lastRequest, setNextCode,
// smsCode, answerHeartbeats.
package com.calrevan.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.calrevan.app.MConfig;
import com.calrevan.standin.Model.Account;
import com.calrevan.standin.Model.Binding;
import com.calrevan.standin.Model.Device;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

public class BackendStandIn {

    public static final int SUCCESS = 0, FAILED = 1, UNAUTHED = 401;
    /** Prefix of the SoftAP device's paths (softApUrl() = "127.0.0.1:PORT/softap"). */
    static final String SOFTAP = "softap/";

    final SecureRandom random = new SecureRandom();
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private MockWebServer server;
    /** MockWebServer logs every request at INFO; kept here so the level set in start() sticks. */
    private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger(MockWebServer.class.getName());

    // ---- state (guarded by this) ----
    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final List<Binding> bindings = new ArrayList<>();
    /** Devices that joined the network and wait to be bound (by binding-dev). */
    final List<String> waiting = new ArrayList<>();
    final Map<String, Req.FilePart> files = new ConcurrentHashMap<>();
    /** Seconds of each audio file the catalogue listed under media/ (served at that length). */
    private final Map<String, Integer> mediaSeconds = new ConcurrentHashMap<>();
    private final Map<String, Req> lastRequests = new ConcurrentHashMap<>();
    private final Map<String, Integer> nextCodes = new ConcurrentHashMap<>();
    /** False: heartbeats go unanswered (a connection that died silently); tests set it. */
    public volatile boolean answerHeartbeats = true;
    /** Websockets that sent "register", with their uid. */
    private final Map<WebSocket, Integer> sockets = new ConcurrentHashMap<>();
    int nextUid = 10001, nextId = 1;

    final AccountApi accountApi = new AccountApi(this);
    final DeviceApi deviceApi = new DeviceApi(this);
    final PlayChatApi playChatApi = new PlayChatApi(this);
    final ContentApi contentApi = new ContentApi(this);

    // ------------------------------------------------------------------ lifecycle / URLs

    /** Binds 127.0.0.1 on a free port. */
    public void start() throws IOException {
        LOG.setLevel(java.util.logging.Level.WARNING);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return BackendStandIn.this.dispatch(request);
            }
        });
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }

    public void shutdown() throws IOException {
        for (WebSocket ws : sockets.keySet()) ws.close(1001, "shutdown");
        timer.shutdownNow();
        server.shutdown();
    }

    public int port() {
        return server.getPort();
    }

    public String serverUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public String socketUrl() {
        return "ws://127.0.0.1:" + port() + "/ws";
    }

    public String koudaiUrl() {
        return serverUrl() + "api/v3/";
    }

    public String baiduTokenUrl() {
        return serverUrl() + "oauth/2.0/token";
    }

    public String baiduSttUrl() {
        return serverUrl() + "pro_api";
    }

    /** host:port/prefix of the SoftAP device; the transport posts to http://&lt;this&gt;/&lt;path&gt;. */
    public String softApUrl() {
        return "127.0.0.1:" + port() + "/" + SOFTAP.substring(0, SOFTAP.length() - 1);
    }

    /** Points every address in MConfig at this stand-in. */
    public void applyToMConfig() {
        MConfig.SERVER_URL = serverUrl();
        MConfig.SocketURL = socketUrl();
        MConfig.KOUDAI_URL = koudaiUrl();
        MConfig.BAIDU_TOKEN_URL = baiduTokenUrl();
        MConfig.BAIDU_STT_URL = baiduSttUrl();
        MConfig.SOFTAP_URL = softApUrl();
    }

    // ------------------------------------------------------------------ test hooks

    /** Adds an account; password null = registered without password (is-mobile-register 3). Returns its uid. */
    public synchronized int addAccount(String mobile, String password) {
        return accountApi.create(mobile, password).uid;
    }

    /** A token for that uid, as loginbymobile would issue it. */
    public synchronized String issueToken(int uid) {
        return accountApi.issueToken(accounts.get(uid));
    }

    /** The AccountInfo JSON (with a fresh token) loginbymobile would answer for this uid. */
    public synchronized String accountJson(int uid) {
        Account a = accounts.get(uid);
        return a.json(accountApi.issueToken(a)).toString();
    }

    /** Adds a new device that is on the network and waits to be bound (binding-dev by its blue_mac binds it). Returns
     *  device_pid. */
    public synchronized String addDevice() {
        Device d = deviceApi.newDevice();
        waiting.add(d.pid);
        return d.pid;
    }

    /** A new device joins the network and checks in with the clz it received (see WifiDevice); binding-dev with
     *  that clz binds it. Returns device_pid. */
    public synchronized String checkIn(String clz) {
        Device d = deviceApi.newDevice();
        d.clz = clz;
        waiting.add(d.pid);
        notifyAll();
        return d.pid;
    }

    /** Binds the device to the user directly; returns the devuserid. */
    public synchronized String bindDevice(int uid, String pid) {
        return deviceApi.bind(uid, devices.get(pid)).devuserid;
    }

    /** The device's record (read or change it in tests; call under no other lock). */
    public synchronized Device device(String pid) {
        return devices.get(pid);
    }

    /** Device goes on/offline: user-dev/list and get-play-status follow, and a device_online push goes out. */
    public synchronized void setDeviceOnline(String pid, boolean online) {
        Device d = devices.get(pid);
        d.isonline = online ? "1" : "0";
        pushToDevice(d, o("channel", "push-app-message", "type", "device_online", "device_pid", pid,
                "isonline", d.isonline), -1);
    }

    /** The device leaves a voice message in its group: kept for get-message and pushed as leave_msg. */
    public synchronized String deviceLeavesMessage(String pid, int seconds) {
        return playChatApi.addMessage(devices.get(pid), 0, keepFile("device.wav", "audio/wav", wav(seconds, 16000)), seconds).id;
    }

    /** Adds a system message (message-list) for the user; returns its id. */
    public synchronized String addSystemMessage(int uid, String title, String content) {
        return accountApi.addSysMessage(uid, title, content).id;
    }

    /** The same with a link (goods_url) that the app opens when the message is tapped. */
    public synchronized String addSystemMessage(int uid, String title, String content, String goodsUrl) {
        Model.SysMessage m = accountApi.addSysMessage(uid, title, content);
        m.goodsUrl = goodsUrl;
        return m.id;
    }

    /** Sends a text frame to every websocket registered with this uid; returns how many got it. */
    public int push(int uid, String json) {
        int n = 0;
        for (Map.Entry<WebSocket, Integer> e : sockets.entrySet()) {
            if (e.getValue() == uid && e.getKey().send(json)) n++;
        }
        return n;
    }

    /** The server side goes away from the websockets registered with this uid (the session is lost). */
    public void dropSockets(int uid) {
        for (Map.Entry<WebSocket, Integer> e : sockets.entrySet()) {
            if (e.getValue() == uid && sockets.remove(e.getKey()) != null) e.getKey().close(1001, "going away");
        }
    }

    public boolean isRegistered(int uid) {
        return sockets.containsValue(uid);
    }

    /** The last request on that path ("user-dev/list", "softap/prov-config", "api/v3/work/list"...). */
    public Req lastRequest(String path) {
        return lastRequests.get(path);
    }

    /** The next call of that path answers this code (with a msg) instead; a negative code -n drops the connection
     *  of the next n calls (okhttp retries a dropped call once, so -2 makes a call fail). */
    public void setNextCode(String path, int code) {
        nextCodes.put(path, code);
    }

    /** Offers this app version from app/version (to apps sending an older versionName); force sets is_force. */
    public synchronized void releaseApp(String version, boolean force) {
        accountApi.appVersion = version;
        accountApi.appForce = force;
    }

    /** The SMS code last made for that mobile. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    // ------------------------------------------------------------------ dispatch

    private MockResponse dispatch(RecordedRequest rr) {
        String p = rr.getPath() == null ? "" : rr.getPath();
        if (p.equals("/ws") || p.startsWith("/ws?")) return new MockResponse().withWebSocketUpgrade(new SocketSide());
        Req r = new Req(rr);
        try {
            return answer(r);
        } finally {
            lastRequests.put(r.path, r); // once answered, so whoever sees it sees what it changed
        }
    }

    private MockResponse answer(Req r) {
        Integer forced = nextCodes.remove(r.path);
        if (forced != null) {
            if (forced < -1) nextCodes.put(r.path, forced + 1);
            if (forced < 0) return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
            return code(forced, "stand-in: forced code " + forced, null);
        }
        if (r.path.startsWith("files/")) return serveFile(r.path);
        if (r.path.startsWith("media/")) return media(r.path.substring(6));
        try {
            MockResponse res;
            synchronized (this) {
                if (r.path.startsWith(SOFTAP)) res = deviceApi.softAp(r, r.path.substring(SOFTAP.length()));
                else if (r.path.startsWith("api/v3/")) res = contentApi.koudai(r, r.path.substring(7));
                else if (r.path.equals("oauth/2.0/token") || r.path.equals("pro_api")) res = contentApi.baidu(r);
                else res = app(r);
            }
            return res != null ? res : code(FAILED, "stand-in: unknown path " + r.path, null);
        } catch (Exception e) {
            e.printStackTrace();
            return code(FAILED, "stand-in error: " + e, null);
        }
    }

    /** Paths called before login never answer 401. */
    private static final List<String> OPEN = Arrays.asList("app/info", "app/guide", "app/version",
            "app/get-user-privacy", "auth/is-mobile-register", "auth/sms-verifycode", "auth/register",
            "auth/resetpasswd", "auth/loginbymobile", "auth/we-login");

    private MockResponse app(Req r) throws Exception {
        Integer uid = r.token == null ? null : tokens.get(r.token);
        Account a = uid == null ? null : accounts.get(uid);
        if (a == null && !OPEN.contains(r.path)) return code(UNAUTHED, "请重新登录", null);
        String area = r.path.contains("/") ? r.path.substring(0, r.path.indexOf('/')) : r.path;
        switch (area) {
            case "app":
            case "auth":
            case "user":
                return accountApi.handle(r, a);
            case "user-dev":
                return deviceApi.handle(r, a);
            case "play":
            case "user-msg":
                return playChatApi.handle(r, a);
            case "user-koudai":
                MockResponse res = playChatApi.handle(r, a);
                return res != null ? res : contentApi.handle(r, a);
            default:
                return contentApi.handle(r, a);
        }
    }

    // ------------------------------------------------------------------ websocket

    private class SocketSide extends WebSocketListener {
        @Override
        public void onMessage(WebSocket ws, String text) {
            try {
                JSONObject m = new JSONObject(text);
                if (!"app-connect".equals(m.optString("channel"))) return;
                String action = m.optString("action");
                int uid = m.optInt("uid", -1);
                if ("register".equals(action)) {
                    sockets.put(ws, uid);
                } else if ("heartbeat".equals(action) && answerHeartbeats) {
                    sockets.put(ws, uid);
                    ws.send(o("channel", "app-connect", "action", "heartbeat-back").toString());
                }
            } catch (JSONException ignored) {
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            sockets.remove(ws);
            ws.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            sockets.remove(ws);
        }
    }

    /** Pushes to every user bound to the device except exceptUid. */
    void pushToDevice(Device d, JSONObject msg, int exceptUid) {
        for (Binding b : bindings) {
            if (b.pid.equals(d.pid) && b.uid != exceptUid) push(b.uid, msg.toString());
        }
    }

    // ------------------------------------------------------------------ files and media

    /** Keeps an uploaded file; returns the URL it is served back at. */
    String keepFile(String fileName, String contentType, byte[] data) {
        String safe = (fileName == null || fileName.isEmpty() ? "file" : fileName).replaceAll("[^A-Za-z0-9._-]", "_");
        String key = "files/" + (nextId++) + "_" + safe;
        Req.FilePart f = new Req.FilePart();
        f.fileName = safe;
        f.contentType = contentType == null || contentType.startsWith("multipart") ? guessType(safe) : contentType;
        f.data = data;
        files.put(key, f);
        return serverUrl() + key;
    }

    String keepFile(Req.FilePart f) {
        return keepFile(f.fileName, f.contentType, f.data);
    }

    /** Keeps a "data:image/png;base64,..." value as a file; returns its URL ("" if it is not one). */
    String keepDataUri(String uri) {
        if (uri == null || !uri.startsWith("data:") || uri.indexOf(',') < 0) return "";
        String type = uri.substring(5, uri.indexOf(';') > 0 ? uri.indexOf(';') : uri.indexOf(','));
        byte[] data = java.util.Base64.getMimeDecoder().decode(uri.substring(uri.indexOf(',') + 1));
        return keepFile("image." + (type.endsWith("jpeg") ? "jpg" : "png"), type, data);
    }

    private static String guessType(String name) {
        if (name.endsWith(".mp3")) return "audio/mpeg";
        if (name.endsWith(".wav")) return "audio/wav";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        return "application/octet-stream";
    }

    private MockResponse serveFile(String path) {
        Req.FilePart f = files.get(path);
        if (f == null) return new MockResponse().setResponseCode(404).setBody("not found");
        return new MockResponse().setHeader("Content-Type", f.contentType).setBody(new Buffer().write(f.data));
    }

    /** The catalogue's media: *.png a small picture, *.bin firmware bytes, anything else a tone (wav) as long as
     *  the catalogue listed it (1 s if it listed no length). */
    private MockResponse media(String name) {
        byte[] data;
        String type;
        if (name.endsWith(".png") || name.endsWith(".jpg")) {
            data = png(Math.abs(name.hashCode()));
            type = "image/png";
        } else if (name.endsWith(".bin")) {
            data = name.getBytes(StandardCharsets.UTF_8);
            type = "application/octet-stream";
        } else {
            data = wav(mediaSeconds.getOrDefault(name, 1), 8000);
            type = "audio/wav";
        }
        return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(data));
    }

    String mediaUrl(String name) {
        return serverUrl() + "media/" + name;
    }

    /** The URL of an audio file the catalogue lists with that length. */
    String mediaUrl(String name, int seconds) {
        mediaSeconds.put(name, seconds);
        return mediaUrl(name);
    }

    /** 16-bit mono wav at the given sample rate holding a 440 Hz tone of the given seconds. */
    static byte[] wav(int seconds, int rate) {
        int n = rate * Math.max(1, seconds);
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n * 2);
        for (int i = 0; i < n; i++) b.putShort((short) (Math.sin(2 * Math.PI * 440 * i / (double) rate) * 8000));
        return b.array();
    }

    /** A 16x16 PNG of one colour. */
    static byte[] png(int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < 16; y++) {
                raw.write(0);
                for (int x = 0; x < 16; x++) {
                    raw.write(rgb >> 16 & 0xff);
                    raw.write(rgb >> 8 & 0xff);
                    raw.write(rgb & 0xff);
                }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            DeflaterOutputStream d = new DeflaterOutputStream(z);
            d.write(raw.toByteArray());
            d.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put((byte) 8).put((byte) 2).put((byte) 0)
                    .put((byte) 0).put((byte) 0).array());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ------------------------------------------------------------------ answers and JSON helpers

    static MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    static MockResponse code(int code, String msg, Object data) {
        return json(o("code", code, "msg", msg, "info", "", "data", data == null ? JSONObject.NULL : data));
    }

    static MockResponse ok(Object data) {
        return code(SUCCESS, "ok", data);
    }

    static MockResponse fail(String msg) {
        return code(FAILED, msg, null);
    }

    /** A JSON object from key/value pairs (insertion order kept). */
    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return j;
    }

    static JSONArray a(Collection<?> items) {
        JSONArray j = new JSONArray();
        for (Object x : items) j.put(x);
        return j;
    }

    static JSONArray a(Object... items) {
        return a(Arrays.asList(items));
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String date(long seconds) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(seconds * 1000));
    }

    String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(random.nextInt(10));
        return s.toString();
    }

    void later(Runnable r, long ms) {
        timer.schedule(() -> {
            synchronized (BackendStandIn.this) {
                r.run();
            }
        }, ms, TimeUnit.MILLISECONDS);
    }
}
