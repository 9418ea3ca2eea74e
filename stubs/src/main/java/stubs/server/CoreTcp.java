/* Stand-in for the app's server (its backend): the core XML-over-TCP protocol (login, heartbeat, messages, sync). */
package stubs.server;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.ElementPath;
import org.dom4j.io.SAXReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The core link as the app frames it: both directions are bare top-level XML elements in UTF-8, no
 * declaration, no wrapper and no length prefix. The app sends {@code <message type='request'
 * module=.. seq=..>} requests (answered by a response with the same seq whose first child has the
 * request's child name; an error is {@code errcode}/{@code errmsg} on that child), client
 * notifications (no reply) and {@code <hbreq/>} (answered by {@code <hbres/>}).
 */
public class CoreTcp {

    /** One logged-in (or not yet logged-in) client connection. */
    public class Conn {
        final Socket socket;
        final OutputStream out;
        volatile String userId;
        volatile String resource = "phone";
        volatile String platform = "android";
        volatile boolean available = true;
        volatile boolean closed;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        String address() {
            return userId + "/" + resource;
        }

        void send(String xml) {
            synchronized (this) {
                if (closed) return;
                try {
                    out.write(xml.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (IOException e) {
                    close();
                }
            }
        }

        void send(Element root) {
            send(root.asXML());
        }

        /** Kicked: no longer one of the user's live connections; the client ends the link itself (its kick worker disconnects). */
        void kicked() {
            String uid = userId;
            userId = null;   // its close then has nothing to leave again
            leave(uid);
        }

        /** No longer one of user uid's live connections: this device went away. */
        private void leave(String uid) {
            if (uid != null) {
                List<Conn> list = live.get(uid);
                if (list != null) list.remove(this);
                announcePresence(uid, false, platform);
            }
        }

        void close() {
            if (closed) return;
            closed = true;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            leave(userId);
        }
    }

    private final Store store;
    private ServerSocket serverSocket;
    private Thread acceptThread;
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    /** user id → live, logged-in connections. */
    final Map<String, List<Conn>> live = new java.util.concurrent.ConcurrentHashMap<>();
    /** user id → users whose presence they subscribed to. */
    private final Map<String, Set<String>> subscriptions = new LinkedHashMap<>();

    public CoreTcp(Store store) {
        this.store = store;
    }

    public int start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        acceptThread = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket s = serverSocket.accept();
                    Conn c = new Conn(s);
                    conns.add(c);
                    Thread t = new Thread(() -> read(c), "stand-in-core-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in-core-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Conn c : conns) c.close();
        conns.clear();
        live.clear();
    }

    /** True when the user has a logged-in connection. */
    public boolean isOnline(String userId) {
        List<Conn> l = live.get(userId);
        return l != null && !l.isEmpty();
    }

    /** Sends a server notification (e.g. kick, relogin, notice) to every live connection of a user. */
    public void notifyUser(String userId, Element notification) {
        List<Conn> l = live.get(userId);
        if (l != null) for (Conn c : l) c.send(notification);
    }

    /**
     * An event notice (LTEventNoticeWorker, packet type 23): {@code <notice event="..."><undefined>content</undefined></notice>}
     * to every live connection of a user.
     */
    public void notifyEvent(String userId, String event, String content) {
        Element n = root("notification", "base", null);
        n.addElement("notice").addAttribute("event", event).addElement("undefined").setText(content);
        notifyUser(userId, n);
    }

    /** Kicks every live connection of a user with the given text; each client closes its link on the kick. */
    public void kick(String userId, String content) {
        List<Conn> l = live.get(userId);
        if (l == null) return;
        for (Conn c : new ArrayList<>(l)) {
            Element n = root("notification", "base", null);
            n.addElement("kick").addAttribute("content", content);
            c.send(n);
            c.kicked();
        }
    }

    // ------------------------------------------------------------------ reading

    private void read(Conn c) {
        try {
            InputStream in = new SequenceInputStream(
                    new ByteArrayInputStream("<?xml version='1.0' encoding='UTF-8' ?><session>".getBytes(StandardCharsets.UTF_8)),
                    c.socket.getInputStream());
            SAXReader reader = new SAXReader();
            reader.setEncoding("UTF-8");
            reader.setDefaultHandler(new ElementHandler() {
                @Override
                public void onStart(ElementPath path) {
                }

                @Override
                public void onEnd(ElementPath path) {
                    if (path.size() != 2) return;
                    Element e = path.getCurrent();
                    e.detach();
                    try {
                        dispatch(c, e);
                    } catch (RuntimeException ex) {
                        ex.printStackTrace();
                    }
                }
            });
            reader.read(in);
        } catch (Exception e) {
            // the peer closed or sent something unparseable: the link ends either way
        } finally {
            c.close();
            conns.remove(c);
        }
    }

    private void dispatch(Conn c, Element e) {
        String name = e.getName();
        if ("hbreq".equals(name)) {
            c.send("<hbres/>");
            return;
        }
        if (!"message".equals(name)) return;
        String type = e.attributeValue("type");
        String module = e.attributeValue("module");
        String seq = e.attributeValue("seq");
        List<Element> children = e.elements();
        if (children.isEmpty()) return;
        Element child = children.get(0);
        if ("request".equals(type)) {
            Element resp = root("response", module, seq);
            if (c.userId == null && !("base".equals(module) && ("login".equals(child.getName()) || "oauthlogin".equals(child.getName())))) {
                error(resp, child.getName(), "10001", "未登录");
                c.send(resp);
                return;
            }
            handleRequest(c, module, child, resp);
            c.send(resp);
        } else if ("notification".equals(type) && c.userId != null) {
            handleNotification(c, e, module, child);
        }
    }

    static Element root(String type, String module, String seq) {
        Document d = DocumentHelper.createDocument();
        Element r = d.addElement("message");
        r.addAttribute("type", type);
        if (module != null) r.addAttribute("module", module);
        if (seq != null) r.addAttribute("seq", seq);
        return r;
    }

    static Element error(Element resp, String childName, String code, String msg) {
        Element x = resp.addElement(childName);
        x.addAttribute("errcode", code);
        x.addAttribute("errmsg", msg);
        return x;
    }

    // ------------------------------------------------------------------ requests

    private void handleRequest(Conn c, String module, Element child, Element resp) {
        String n = child.getName();
        if ("base".equals(module)) {
            if ("login".equals(n)) login(c, child, resp);
            else if ("oauthlogin".equals(n)) error(resp, n, "20010", "不支持OAuth登录");
            else if ("logout".equals(n)) {
                resp.addElement("logout");
                String uid = c.userId;
                List<Conn> l = live.get(uid);
                if (l != null) l.remove(c);
                c.userId = null;
                announcePresence(uid, false, c.platform);
            } else if ("timesync".equals(n)) resp.addElement("timesync").addAttribute("to", String.valueOf(System.currentTimeMillis()));
            else error(resp, n, "10002", "未知请求");
        } else if ("MID_IM".equals(module)) {
            if ("message".equals(n)) message(c, child, resp);
            else if ("withdraw".equals(n)) withdraw(c, child, resp);
            else if ("msgstatus".equals(n)) msgStatus(c, child, resp);
            else error(resp, n, "10002", "未知请求");
        } else if ("MID_MSG".equals(module) && "msg".equals(n)) {
            String t = child.attributeValue("type");
            if ("offline".equals(t)) offline(c, child, resp);
            else if ("history".equals(t)) history(c, child, resp);
            else if ("report".equals(t)) report(c, child, resp);
            else error(resp, n, "10002", "未知消息类型");
        } else if ("MID_IMEXT".equals(module) && "withdraws".equals(n)) {
            withdrawList(c, child, resp);
        } else if ("MID_CONF".equals(module) && "config".equals(n)) {
            config(c, child, resp);
        } else if ("MID_ONLINE".equals(module)) {
            c.available = "online".equals(n);
            announcePresence(c.userId, c.available, c.platform);
            resp.addElement(n).addAttribute("id", c.userId);
        } else if ("MID_OFFLINEPUSH".equals(module) && "push_notification".equals(n)) {
            synchronized (store) {
                Map<String, String> reg = store.pushTokens.computeIfAbsent(c.userId, k -> new LinkedHashMap<>());
                reg.put("silence:" + child.attributeValue("type") + ":" + child.attributeValue("to"), child.attributeValue("silence"));
            }
            resp.addElement(n);
        } else {
            error(resp, n, "10002", "未知模块");
        }
    }

    private void login(Conn c, Element login, Element resp) {
        String uid = login.attributeValue("id");
        String pwd = login.attributeValue("passwd");
        Store.User u;
        Store.Account a;
        Store.Company co;
        synchronized (store) {
            u = store.user(uid);
            a = u == null ? null : store.accounts.get(u.phone);
            co = u == null ? null : store.companies.get(u.companyId);
        }
        if (u == null || a == null || pwd == null || !Store.md5Hex(pwd).equalsIgnoreCase(a.pwdMd5)) {
            error(resp, "login", "20003", "用户名或密码错误");
            return;
        }
        if (u.state == 1) {
            error(resp, "login", "20004", "用户已被删除");
            return;
        }
        if (u.state == 2) {
            error(resp, "login", "20005", "用户已被冻结");
            return;
        }
        if (co == null || (co.expireTime > 0 && co.expireTime < System.currentTimeMillis())) {
            error(resp, "login", "20006", "公司已过期");
            return;
        }
        if (a.pwdExpired) {
            error(resp, "login", "20001", "密码已过期");
            return;
        }
        String resource = login.attributeValue("resource");
        c.resource = resource == null || resource.isEmpty() ? "phone" : resource;
        String platform = login.attributeValue("platform");
        if (platform != null && !platform.isEmpty()) c.platform = platform;
        // One connection per user and resource: a new login takes the place of the old one.
        List<Conn> l = live.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>());
        for (Conn old : new ArrayList<>(l)) {
            if (old != c && c.resource.equals(old.resource)) {
                Element k = root("notification", "base", null);
                k.addElement("kick").addAttribute("content", "您的账号已在其他设备登录");
                old.send(k);
                old.kicked();
            }
        }
        c.userId = uid;
        c.available = true;
        l.add(c);
        Element ok = resp.addElement("login");
        ok.addAttribute("id", uid);
        ok.addElement("passwd_status").addAttribute("status", "0");
        Element modules = ok.addElement("modules");
        for (String m : new String[]{"base", "MID_IM", "MID_MSG", "MID_IMEXT", "MID_CONF", "MID_ONLINE", "MID_OFFLINEPUSH", "MID_RTC", "CLIENTPUSH"}) {
            modules.addElement("module").addAttribute("id", m);
        }
        Element services = ok.addElement("services");
        Element file = services.addElement("service").addAttribute("id", "transfer");
        String transfer = store.config.get("transfer_address");
        Element p = file.addElement("parameter").addElement("address");
        p.addAttribute("value", transfer == null ? "" : transfer);
        if (store.turnUrl != null) {   // calls: RTCManager.loadTurnServers reads rtc/urls/url, rtc/username, rtc/credential
            Element rtc = services.addElement("service").addAttribute("id", "rtc").addElement("parameter");
            rtc.addElement("urls").addElement("url").setText(store.turnUrl);
            rtc.addElement("username").setText(store.turnUser);
            rtc.addElement("credential").setText(store.turnCredential);
        }
        Element params = ok.addElement("parameters");
        params.addElement("parameter").addAttribute("id", "server_time").addAttribute("value", String.valueOf(System.currentTimeMillis()));
        announcePresence(uid, true, c.platform);   // per device: the app keeps a user's phone and desktop apart
    }

    // ------------------------------------------------------------------ messages

    /** The other party's bare user id: "s:u1/phone" gives "u1". */
    static String bareUid(String addr) {
        if (addr == null) return null;
        String s = addr;
        int slash = s.indexOf('/');
        if (slash >= 0) s = s.substring(0, slash);
        if (s.startsWith("s:")) s = s.substring(2);
        return s;
    }

    private void message(Conn c, Element in, Element resp) {
        String type = in.attributeValue("type");
        String sender = c.userId;
        Set<String> recipients = new LinkedHashSet<>();
        String to;
        boolean secret = false;
        synchronized (store) {
            if ("chat".equals(type)) {
                String rawTo = in.attributeValue("to");
                secret = rawTo != null && rawTo.startsWith("s:");
                to = bareUid(rawTo);
                Store.User target = store.user(to);
                if (target == null || target.state == 1) {
                    error(resp, "message", "30002", "用户不存在");
                    return;
                }
                Set<String> black = ids(target.blackList);
                if (black.contains(sender)) {
                    error(resp, "message", "30003", "您已被对方加入黑名单");
                    return;
                }
                recipients.add(to);
            } else if ("groupchat".equals(type)) {
                to = in.attributeValue("group");
                Store.Group g = to == null ? null : store.groups.get(to);
                if (g == null || g.deleted || !g.members.containsKey(sender)) {
                    error(resp, "message", "30004", "您不是该群成员");
                    return;
                }
                recipients.addAll(g.members.keySet());
            } else if ("discuss".equals(type)) {
                to = in.attributeValue("id");
                Store.Discuss d = store.discuss(to);
                if (d == null || d.deleted || d.disabled == 1 || !d.members.containsKey(sender)) {
                    error(resp, "message", "30005", "您不是该讨论组成员");
                    return;
                }
                Store.Member me = d.members.get(sender);
                if (!sender.equals(d.owner) && (d.isSpeak == 1 ? me.isSpeak == -1 : me.isSpeak != 1)) {
                    error(resp, "message", "30006", "您已被禁言");
                    return;
                }
                recipients.addAll(d.members.keySet());
            } else {
                error(resp, "message", "30001", "未知消息类型");
                return;
            }
        }
        long ts = store.nextTs();
        Element stored = in.createCopy();
        stored.addAttribute("from", (secret ? "s:" : "") + c.address());
        stored.addAttribute("timestamp", Store.opaque(ts));
        Store.Msg m = new Store.Msg();
        m.ts = ts;
        m.type = type;
        m.from = sender;
        m.to = to;
        m.uuid = in.attributeValue("uuid");
        m.xml = stored.asXML();
        synchronized (store) {
            store.messages.add(m);
            if ("receipt".equals(in.attributeValue("mode")) && m.uuid != null) {
                Map<String, Integer> r = store.receipts.computeIfAbsent(m.uuid, k -> new LinkedHashMap<>());
                for (String rc : recipients) if (!rc.equals(sender)) r.put(rc, 0);
            }
        }
        Element ack = resp.addElement("message");
        ack.addAttribute("timestamp", Store.opaque(ts));
        if (m.uuid != null) ack.addAttribute("uuid", m.uuid);
        recipients.add(sender); // the sender's other devices get a copy
        for (String r : recipients) deliver(c, r, "MID_IM", stored, ts, c.address());
    }

    /** Sends a notification to a user's live connections (not the sending one), or queues a message for later. */
    private void deliver(Conn from, String userId, String module, Element child, long queueTs, String fromAddr) {
        List<Conn> l = live.get(userId);
        boolean sent = false;
        if (l != null) {
            for (Conn t : l) {
                if (t == from) continue;
                Element n = root("notification", module, null);
                if (fromAddr != null) n.addAttribute("from", fromAddr);
                n.add(child.createCopy());
                t.send(n);
                sent = true;
            }
        }
        boolean onlyThisConn = l != null && l.size() == 1 && l.get(0) == from;
        if (!sent && queueTs > 0 && !onlyThisConn && (from == null || !userId.equals(from.userId))) {
            synchronized (store) {
                store.offline.computeIfAbsent(userId, k -> new ArrayList<>()).add(queueTs);
            }
        }
    }

    /** The conversation a stored message belongs to, seen by user uid: {ftype, contact id}; null if not theirs. */
    private String[] conversation(Store.Msg m, String uid) {
        if ("chat".equals(m.type)) {
            if (uid.equals(m.to)) return new String[]{"user", m.from};
            if (uid.equals(m.from)) return new String[]{"user", m.to};
            return null;
        }
        String ftype = "groupchat".equals(m.type) ? "group" : "discuss";
        boolean member;
        if ("group".equals(ftype)) {
            Store.Group g = store.groups.get(m.to);
            member = g != null && g.members.containsKey(uid);
        } else {
            Store.Discuss d = store.discuss(m.to);
            member = d != null && d.members.containsKey(uid);
        }
        return member || uid.equals(m.from) ? new String[]{ftype, m.to} : null;
    }

    private static long num(String s, long def) {
        try {
            return s == null || s.isEmpty() ? def : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private void offline(Conn c, Element req, Element resp) {
        String uid = c.userId;
        long ts = num(req.attributeValue("ts"), 0);
        String ts2s = req.attributeValue("ts2");
        long now = store.nextTs();
        Map<String, Integer> counts = new TreeMap<>();
        long latest = 0;
        synchronized (store) {
            Set<Long> queued = new java.util.HashSet<>(store.offline.getOrDefault(uid, new ArrayList<>()));
            long ts2 = num(ts2s, Long.MAX_VALUE), firstQueued = queued.stream().min(Long::compare).orElse(Long.MAX_VALUE);
            for (Store.Msg m : store.messages) {
                if (m.deleted) continue;
                String[] conv = conversation(m, uid);
                if (conv == null) continue;
                if (m.ts < firstQueued) latest = Math.max(latest, m.ts);   // the sync's anchor: before the texts still queued
                boolean counted = ts2s == null ? queued.contains(m.ts) : (m.ts > ts && m.ts <= ts2 && !queued.contains(m.ts));
                if (counted) counts.merge(conv[0] + "\u0000" + conv[1], 1, Integer::sum);
            }
        }
        Element msg = resp.addElement("msg");
        msg.addAttribute("type", "offline");
        msg.addAttribute("ts", Store.opaque(latest));
        if (ts2s != null) msg.addAttribute("ts2", ts2s);
        msg.addAttribute("tsnow", Store.opaque(now));
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            String[] k = e.getKey().split("\u0000", 2);
            msg.addElement("item").addAttribute("ftype", k[0]).addAttribute("from", k[1]).addAttribute("count", String.valueOf(e.getValue()));
        }
    }

    private void history(Conn c, Element req, Element resp) {
        String uid = c.userId;
        String ftype = req.attributeValue("ftype");
        String from = req.attributeValue("from");
        if (from == null || from.isEmpty()) from = req.attributeValue("id");
        from = "user".equals(ftype) ? bareUid(from) : from;
        long ts = num(req.attributeValue("ts"), Long.MAX_VALUE);
        if (ts <= 0) ts = Long.MAX_VALUE;
        int number = (int) num(req.attributeValue("number"), 20);
        boolean forward = "forward".equals(req.attributeValue("direction"));
        List<Store.Msg> hits = new ArrayList<>();
        synchronized (store) {
            for (Store.Msg m : store.messages) {
                if (m.deleted) continue;
                String[] conv = conversation(m, uid);
                if (conv == null || !conv[0].equals(ftype) || !conv[1].equals(from)) continue;
                if (forward ? m.ts > ts : m.ts <= ts) hits.add(m);
            }
        }
        if (number > 0 && hits.size() > number) {
            hits = forward ? hits.subList(0, number) : hits.subList(hits.size() - number, hits.size());
        }
        Element msg = resp.addElement("msg");
        msg.addAttribute("type", "history");
        msg.addAttribute("ftype", ftype);
        msg.addAttribute("from", from == null ? "" : from);
        for (Store.Msg m : hits) {
            try {
                msg.add(DocumentHelper.parseText(m.xml).getRootElement().createCopy());
            } catch (Exception ignored) {
            }
        }
    }

    private void report(Conn c, Element req, Element resp) {
        long ts = num(req.attributeValue("ts"), 0);
        synchronized (store) {
            Store.User u = store.user(c.userId);
            if (u != null) u.lastReportTs = req.attributeValue("ts");
            List<Long> q = store.offline.get(c.userId);
            if (q != null) q.removeIf(t -> t <= ts);
        }
        resp.addElement("msg").addAttribute("type", "report");
    }

    private void withdraw(Conn c, Element req, Element resp) {
        String ts = req.attributeValue("timestamp");
        String uuid = req.attributeValue("uuid");
        Store.Msg target = null;
        Store.Withdraw w = new Store.Withdraw();
        synchronized (store) {
            for (Store.Msg m : store.messages) {
                if (m.deleted) continue;
                if ((ts != null && num(ts, -1) == m.ts) || (uuid != null && uuid.equals(m.uuid))) {
                    target = m;
                    break;
                }
            }
            if (target == null || !target.from.equals(c.userId)) {
                error(resp, "withdraw", "30010", target == null ? "消息不存在" : "只有发送者可以撤回");
                return;
            }
            target.deleted = true;
            w.id = store.nextTs();
            w.type = req.attributeValue("type") == null ? target.type : req.attributeValue("type");
            w.from = c.userId;
            w.to = req.attributeValue("to") == null ? target.to : req.attributeValue("to");
            w.timestamp = Store.opaque(target.ts);
            w.uuid = target.uuid;
            w.audience.add(c.userId);
            if ("chat".equals(target.type)) w.audience.add(target.to);
            else if ("groupchat".equals(target.type)) {
                Store.Group g = store.groups.get(target.to);
                if (g != null) w.audience.addAll(g.members.keySet());
            } else {
                Store.Discuss d = store.discuss(target.to);
                if (d != null) w.audience.addAll(d.members.keySet());
            }
            store.withdraws.add(w);
            for (List<Long> q : store.offline.values()) q.remove((Long) target.ts);
        }
        Element x = withdrawElement(w);
        resp.add(x.createCopy());
        for (String u : w.audience) deliver(c, u, "MID_IM", x, 0, c.address());
    }

    private static Element withdrawElement(Store.Withdraw w) {
        Element x = DocumentHelper.createElement("withdraw");
        x.addAttribute("type", w.type);
        x.addAttribute("from", w.from);
        x.addAttribute("to", w.to);
        x.addAttribute("timestamp", w.timestamp);
        x.addAttribute("id", String.valueOf(w.id));
        if (w.uuid != null) x.addAttribute("uuid", w.uuid);
        return x;
    }

    private void withdrawList(Conn c, Element req, Element resp) {
        long after = num(req.attributeValue("withdrawId"), 0);
        Element list = resp.addElement("withdraws");
        synchronized (store) {
            for (Store.Withdraw w : store.withdraws) {
                if (w.id > after && w.audience.contains(c.userId)) list.add(withdrawElement(w));
            }
        }
    }

    private void msgStatus(Conn c, Element req, Element resp) {
        String messageId = req.attributeValue("messageid");
        String to = bareUid(req.attributeValue("to"));
        int status = (int) num(req.attributeValue("status"), 2);
        synchronized (store) {
            Map<String, Integer> r = store.receipts.computeIfAbsent(messageId, k -> new LinkedHashMap<>());
            Integer old = r.get(c.userId);
            if (old == null || old < status) r.put(c.userId, status);
        }
        resp.addElement("msgstatus").addAttribute("messageid", messageId);
        Element n = req.createCopy();
        n.addAttribute("type", null);
        n.addAttribute("from", c.address());
        if (to != null) {
            deliver(c, to, "MID_IM", n, 0, c.address());
        }
    }

    private static Set<String> ids(String csv) {
        Set<String> s = new LinkedHashSet<>();
        if (csv != null) for (String p : csv.split(",")) if (!p.trim().isEmpty()) s.add(p.trim());
        return s;
    }

    private void config(Conn c, Element req, Element resp) {
        String t = req.attributeValue("type");
        Element out = resp.addElement("config").addAttribute("type", t);
        synchronized (store) {
            Store.User u = store.user(c.userId);
            for (Element conf : req.elements()) {
                String n = conf.getName();
                if ("set".equals(t)) {
                    if ("conf2".equals(n)) u.blackList = conf.elementText("ids") == null ? "" : conf.elementText("ids");
                    else if ("conf3".equals(n)) u.silence = conf.elementText("silence") == null ? "" : conf.elementText("silence");
                    out.addElement(n);
                } else {
                    Element o = out.addElement(n);
                    if ("conf2".equals(n)) o.addElement("ids").setText(u.blackList);
                    else if ("conf3".equals(n)) o.addElement("silence").setText(u.silence);
                    else o.addElement("groups");
                }
            }
        }
    }

    // ------------------------------------------------------------------ client notifications

    private void handleNotification(Conn c, Element whole, String module, Element child) {
        String n = child.getName();
        if ("MID_IMEXT".equals(module) && "presence".equals(n)) {
            String state = child.elementText("state");
            c.available = state == null || "online".equals(state);
            String ttype = child.elementText("ttype");
            if (ttype != null) c.platform = ttype;
            announcePresence(c.userId, c.available, c.platform);
            return;
        }
        if ("MID_IMEXT".equals(module) && "presences".equals(n)) {
            Set<String> idSet = ids(child.elementText("ids"));
            synchronized (subscriptions) {
                Set<String> subs = subscriptions.computeIfAbsent(c.userId, k -> new LinkedHashSet<>());
                if ("unsubscribe".equals(child.attributeValue("type"))) subs.removeAll(idSet);
                else subs.addAll(idSet);
            }
            if (!"unsubscribe".equals(child.attributeValue("type"))) {
                Element out = root("notification", "MID_IMEXT", null);
                Element ps = out.addElement("presences");
                for (String id : idSet) presenceOf(ps, id);
                c.send(out);
            }
            return;
        }
        // Everything else that names a target (tip, RTC signalling, client push notices) is relayed.
        String to = whole.attributeValue("to");
        if (to == null) to = child.attributeValue("to");
        String target = bareUid(to);
        if (target == null || store.user(target) == null) return;
        Element copy = child.createCopy();
        if ("MID_RTC".equals(module) && ("invite".equals(n) || "ok".equals(n)) && copy.element("parameter") == null
                && store.turnUrl != null) {
            // clients send invite and ok without ICE servers; the callee/caller reads them from the relayed packet
            Element p = copy.addElement("parameter");
            p.addElement("urls").addElement("url").setText(store.turnUrl);
            p.addElement("username").setText(store.turnUser);
            p.addElement("credential").setText(store.turnCredential);
        }
        List<Conn> l = live.get(target);
        if (l == null) return;
        String wantRes = to.contains("/") ? to.substring(to.indexOf('/') + 1) : null;
        for (Conn t : l) {
            if (t == c) continue;
            if (wantRes != null && target.equals(c.userId) && !wantRes.equals(t.resource)) continue;
            Element out = root("notification", module, null);
            out.addAttribute("from", c.address());
            out.add(copy.createCopy());
            t.send(out);
        }
    }

    /** Whether a user subscribed to another's presence (MID_IMEXT presences, type subscribe). */
    public boolean subscribed(String watcher, String uid) {
        synchronized (subscriptions) {
            Set<String> subs = subscriptions.get(watcher);
            return subs != null && subs.contains(uid);
        }
    }

    private void presenceOf(Element presences, String id) {
        List<Conn> l = live.get(id);
        Conn on = null;
        if (l != null) for (Conn t : l) if (t.available) on = t;
        if (l != null) for (Conn t : l) {   // each device online (phone, desktop), as its logins are announced
            if (t.available && t != on) {
                Element p = presences.addElement("presence").addAttribute("from", id + "/" + t.platform);
                p.addElement("state").setText("online");
                p.addElement("ttype").setText(t.platform);
            }
        }
        Element p = presences.addElement("presence");
        p.addAttribute("from", id + "/" + (on == null ? "android" : on.platform));
        p.addElement("state").setText(on == null ? "unavailable" : "online");
        p.addElement("ttype").setText(on == null ? "android" : on.platform);
    }

    private void announcePresence(String uid, boolean online, String platform) {
        if (uid == null) return;
        List<String> watchers = new ArrayList<>();
        synchronized (subscriptions) {
            for (Map.Entry<String, Set<String>> e : subscriptions.entrySet()) {
                if (e.getValue().contains(uid)) watchers.add(e.getKey());
            }
        }
        for (String w : watchers) {
            Element out = root("notification", "MID_IMEXT", null);
            Element p = out.addElement("presences").addElement("presence");
            p.addAttribute("from", uid + "/" + platform);
            p.addElement("state").setText(online ? "online" : "unavailable");
            p.addElement("ttype").setText(platform);
            notifyUser(w, out);
        }
    }
}
