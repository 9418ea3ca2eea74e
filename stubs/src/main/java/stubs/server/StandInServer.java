/* Stand-in for the app's server (its backend): HTTP under /lingtalk/, the core TCP link and the file socket, on free localhost ports. */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The app's backend on localhost, holding its data in memory ({@link Store}).
 * <pre>
 *   StandInServer server = StandInServer.withSeed().start();
 *   // point the app at it: prefs "sp_host_config": key_select = "自定义", key_customize_loc = server.httpAddress()
 *   server.stop();
 * </pre>
 * The config answer gives login_address (core TCP) and transfer_address (file socket) on this
 * server's own ports.
 */
public class StandInServer {

    /** The label of ServerProfileManager's custom profile and its prefs. */
    public static final String PREFS = "sp_host_config", KEY_SELECT = "key_select", KEY_LOC = "key_customize_loc", CUSTOM = "自定义";

    /** A non-JSON answer (content type and bytes). */
    public static class Raw {
        final String contentType;
        final byte[] bytes;

        public Raw(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private final Store store;
    private final CoreTcp core;
    private final FileSocket fileSocket;
    private final HttpApi api;
    private HttpServer http;
    private int httpPort, tcpPort, filePort;
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final ReceiptApi receipts;
    private final PmsApi pms;
    private final SignApi signs;
    private final SaApi sa;
    private final ConferenceWs conference;
    private int conferencePort;

    public StandInServer(Store store) {
        this.store = store;
        this.core = new CoreTcp(store);
        this.fileSocket = new FileSocket(store);
        this.api = new HttpApi(this, store, core);
        this.receipts = new ReceiptApi(store);
        this.pms = new PmsApi(store);
        this.signs = new SignApi(store);
        this.sa = new SaApi(store);
        this.conference = new ConferenceWs(store);
    }

    /** A server over the small seed (one company, four users, three departments, a group and a discussion). */
    public static StandInServer withSeed() {
        return new StandInServer(new Store().seed());
    }

    public synchronized StandInServer start() throws IOException {
        if (http != null) return this;
        tcpPort = core.start();
        filePort = fileSocket.start();
        conferencePort = conference.start();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 50);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-http");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/lingtalk/", this::serveApi);
        http.createContext("/fserver/", ex -> serveFile(ex, "/fserver/"));
        http.createContext("/download/", ex -> serveFile(ex, "/download/"));
        http.createContext("/receipt/", this::serveReceipt);
        http.createContext("/pms/", ex -> sendJson(ex, () -> pms.handle(new Req(ex, ex.getRequestURI().getPath().substring("/pms/".length())))));
        http.createContext("/sign/", ex -> sendJson(ex, () -> signs.handle(new Req(ex, ex.getRequestURI().getPath().substring("/sign/".length())))));
        // the sales assistant under its content path: sa, or a test deployment's sa-test
        http.createContext("/v3/config/district", ex -> sendJson(ex, () -> sa.districts(new Req(ex, ""))));
        http.createContext("/sa", ex -> sendJson(ex, () -> sa.handle(new Req(ex, ex.getRequestURI().getPath().replaceFirst("^/[^/]*/", "")), ex.getResponseHeaders())));
        http.start();
        httpPort = http.getAddress().getPort();
        synchronized (store) {
            store.config.put("login_address", "127.0.0.1:" + tcpPort);
            store.config.put("transfer_address", "127.0.0.1:" + filePort);
            store.config.put("thumb_baseurl", "http://127.0.0.1:" + httpPort + "/fserver/");
        }
        return this;
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
        core.stop();
        fileSocket.stop();
        conference.stop();
    }

    public Store store() {
        return store;
    }

    public CoreTcp core() {
        return core;
    }

    public int httpPort() {
        return httpPort;
    }

    public int tcpPort() {
        return tcpPort;
    }

    /** The multi-party call's signalling (the baseUrl of the workbench app native://multipartyCall). */
    public ConferenceWs conference() {
        return conference;
    }

    /** "ws://127.0.0.1:PORT/", the conference WebSocket's address. */
    public String conferenceUrl() {
        return "ws://127.0.0.1:" + conferencePort + "/";
    }

    public int filePort() {
        return filePort;
    }

    /** "127.0.0.1:PORT", the value for key_customize_loc. */
    public String httpAddress() {
        return "127.0.0.1:" + httpPort;
    }

    // ---------------------------------------------------------------- what a test changes

    /** The last verification code sent to a phone (there is no SMS here). */
    public String smsCode(String phone) {
        synchronized (store) {
            return store.smsCodes.get(phone);
        }
    }

    public Store.User addUser(String id, String phone, String password, String name, int companyId, String deptId) {
        return store.addUser(id, phone, password, name, companyId, deptId);
    }

    /** Sets the company's expiry (epoch ms); a time in the past makes its users' logins fail (result 18). */
    public void expireCompany(int companyId, long expireTime) {
        store.expireCompany(companyId, expireTime);
    }

    /** Freezes a user (result 17) and ends its live connections. */
    public void freezeUser(String userId) {
        store.setUserState(userId, 2);
        core.kick(userId, "用户已被冻结");
    }

    /** Marks a user deleted (result 16) and ends its live connections. */
    public void deleteUser(String userId) {
        store.setUserState(userId, 1);
        core.kick(userId, "用户已被删除");
    }

    /** Turns the device verification on or off (config device_validate_enabled). */
    public void setDeviceValidation(boolean on) {
        synchronized (store) {
            store.config.put("device_validate_enabled", on ? "1" : "0");
            store.configVersion++;
        }
    }

    /** Changes a config value the app loads (a new config version makes the app fetch it again). */
    public void putConfig(String key, String value) {
        synchronized (store) {
            store.config.put(key, value);
            store.configVersion++;
        }
    }

    /** A workbench H5 app (queryApps); param is the app's JSON config (e.g. {"baseUrl":"http://127.0.0.1:PORT/"}). */
    public void addApp(int id, String name, String h5Url, String param) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("name", name);
        m.put("h5Url", h5Url);
        m.put("logo", "");
        m.put("logoSrc", "");
        m.put("param", param);
        m.put("onlyShowNew", false);
        synchronized (store) {
            store.apps.add(m);
        }
    }

    /** An extension APK's latest version (service/app/version/{pkg}), its file served under /download/. */
    public void addExtension(String pkg, int code, String name, String message, byte[] apk) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("name", name);
        m.put("message", message);
        m.put("path", "extensions/" + pkg + "-" + code + ".apk");
        synchronized (store) {
            store.files.put((String) m.get("path"), apk);
            store.extensions.put(pkg, m);
        }
    }

    /** A desktop QR login waiting for the user's confirmation (qrcodelogin/session answers it). */
    public void addQrSession(String userId, String sessionId) {
        synchronized (store) {
            store.qrSessions.put(userId, sessionId);
        }
    }

    /** A desktop showing a QR login code for this session: the code's text, which the app scans. */
    public String addQrCode(String sessionId) {
        synchronized (store) {
            store.qrCodes.add(sessionId);
        }
        return "http://" + httpAddress() + "/lingtalk/qrcodelogin/code?sessionId=" + sessionId;
    }

    /** A message control command (messagecontrol/all) for a user. */
    public void addMessageCommand(String userId, String id, String word, String beginDate, String endDate) {
        addMessageCommand(userId, id, null, word, beginDate, endDate);
    }

    public void addMessageCommand(String userId, String id, String command, String word, String beginDate, String endDate) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("command", command);
        m.put("word", word);
        m.put("beginDate", beginDate);
        m.put("endDate", endDate);
        synchronized (store) {
            store.msgCmds.computeIfAbsent(userId, k -> new java.util.ArrayList<>()).add(m);
        }
    }

    /** The stored messages (as XML) of a conversation type ("chat", "groupchat", "discuss") sent by a user. */
    public List<String> messagesFrom(String userId) {
        List<String> out = new java.util.ArrayList<>();
        synchronized (store) {
            for (Store.Msg m : store.messages) if (m.from.equals(userId) && !m.deleted) out.add(m.xml);
        }
        return out;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void serveApi(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/lingtalk/".length());
            Req r = new Req(ex, path);
            Object answer = api.handle(r);
            if (answer instanceof Raw) {
                send(ex, 200, ((Raw) answer).contentType, ((Raw) answer).bytes);
            } else {
                send(ex, 200, "application/json; charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=UTF-8",
                    gson.toJson(HttpApi.fail(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The invoice service (InvoiceApi), whose base URL the workbench app native://receipt names. */
    private void serveReceipt(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex, ex.getRequestURI().getPath().substring("/receipt/".length()));
            Object answer = receipts.handle(r);
            if (answer instanceof Raw) {
                send(ex, 200, ((Raw) answer).contentType, ((Raw) answer).bytes);
            } else {
                send(ex, 200, "application/json; charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=UTF-8",
                    gson.toJson(HttpApi.fail(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    interface Answer {
        Object get() throws IOException;
    }

    /** The services whose base URLs workbench apps name: project management (native://pms, under
     *  /pms/) and attendance (native://attendance, under /sign/). */
    private void sendJson(HttpExchange ex, Answer answer) throws IOException {
        try {
            send(ex, 200, "application/json; charset=UTF-8", gson.toJson(answer.get()).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=UTF-8",
                    gson.toJson(HttpApi.fail(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Files uploaded over the file socket (or HTTP) by their remote path. */
    private void serveFile(HttpExchange ex, String prefix) throws IOException {
        String path = ex.getRequestURI().getPath().substring(prefix.length());
        // thumb_baseurl + "small/" (thumbnail) or "original/" + remote path; there are no separate thumbnails here.
        if (path.startsWith("original/")) path = path.substring("original/".length());
        else if (path.startsWith("small/")) path = path.substring("small/".length());
        byte[] data = store.files.get(path);
        if (data == null) {
            int slash = path.lastIndexOf('/');
            if (slash >= 0) data = store.files.get(path.substring(slash + 1));
        }
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/octet-stream", "HEAD".equals(ex.getRequestMethod()) ? null : data);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    /** Runs the server with the seed until the process is ended; prints its ports. */
    public static void main(String[] args) throws Exception {
        StandInServer s = withSeed().start();
        System.out.println("stand-in server: http " + s.httpAddress() + " (base http://" + s.httpAddress() + "/lingtalk/)"
                + ", core tcp 127.0.0.1:" + s.tcpPort() + ", file socket 127.0.0.1:" + s.filePort());
        System.out.println("point the app at it: prefs " + PREFS + ": " + KEY_SELECT + "=" + CUSTOM + ", " + KEY_LOC + "=" + s.httpAddress());
        System.out.println("seed: " + Store.defaultSeedNote());
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }
}
