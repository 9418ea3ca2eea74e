/* Stand-in for the app's server (its backend): messages of subscription accounts (texts, articles, pictures and attachments, pushed to their followers, kept as history; their files and article pages served), app notices' read state, and the crash reports the app uploads. */
package stubs.server;

import static stubs.server.HttpApi.obj;
import static stubs.server.HttpApi.ok;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class SubNoticeApi {

    private SubNoticeApi() {
    }

    /** The app reads message times as "yyyy-MM-dd HH:mm:ss" at GMT+8 (MessageTimeHelper.parseFullDate). */
    static String time(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT+0800"));
        return f.format(new Date(ms));
    }

    /** A text the account sends (type 1). */
    public static Map<String, Object> publish(StandInServer server, long subId, String text) {
        return publish(server, subId, 1, text, null);
    }

    /** The live event of each type (1 text, 2 articles, 3 a picture, 4 an attachment), as LTEventNoticeWorker takes them. */
    static final String[] EVENTS = {null, "subscription_text", "subscription_article_tip", "subscription_img_tip", "subscription_file_tip"};

    /**
     * A message the account sends: kept for its history and pushed to every follower over the core link (its event, the
     * message's JSON in Base64, as LTEventNoticeWorker decodes it). Each detail is as LTSubMessageDetail reads it (title,
     * summary, url, picUrl, name, width, height); bytes given as its picUrl or url are uploaded, kept and served under
     * /download/, and an article with no url of its own gets the account's article page (material/article/detail).
     */
    public static Map<String, Object> publish(StandInServer server, long subId, int type, String text, List<Map<String, Object>> details) {
        Store store = server.store();
        Map<String, Object> m;
        List<String> followers = new ArrayList<>();
        synchronized (store) {
            m = obj("id", (long) store.seqIds.incrementAndGet(), "state", 0, "type", type, "subscriptionId", subId,
                    "msgId", UUID.randomUUID().toString(), "createTime", time(System.currentTimeMillis()), "msg", text);
            if (details != null) {
                for (Map<String, Object> d : details) {
                    d.put("id", (long) store.seqIds.incrementAndGet());
                    for (String k : new String[] {"picUrl", "url"}) {
                        if (!(d.get(k) instanceof byte[])) continue;
                        String path = "subscription/" + d.get("id") + "/" + k;
                        store.files.put(path, (byte[]) d.get(k));
                        d.put(k, "http://" + server.httpAddress() + "/download/" + path);
                    }
                    if (type == 2 && d.get("url") == null) {
                        d.put("url", "http://" + server.httpAddress() + "/lingtalk/api/subscription/material/article/detail?detailId=" + d.get("id"));
                    }
                }
                m.put("details", details);
            }
            store.subMessages.add(m);
            for (Map.Entry<String, java.util.Set<String>> e : store.subscribed.entrySet()) {
                if (e.getValue().contains(String.valueOf(subId))) followers.add(e.getKey());
            }
        }
        String content = Base64.getEncoder().encodeToString(new Gson().toJson(m).getBytes(StandardCharsets.UTF_8));
        for (String uid : followers) server.core().notifyEvent(uid, EVENTS[type], content);
        return m;
    }

    /** api/subscription/material/article/detail?detailId=: an article's page (its title and content, else its summary). */
    static Object article(Store store, Req r) {
        synchronized (store) {
            for (Map<String, Object> m : store.subMessages) {
                for (Map<String, Object> d : m.get("details") instanceof List ? (List<Map<String, Object>>) m.get("details") : List.<Map<String, Object>>of()) {
                    if (String.valueOf(d.get("id")).equals(r.p("detailId"))) {
                        String html = "<html><head><meta charset=\"utf-8\"><title>" + d.get("title") + "</title></head><body><h1>" + d.get("title")
                                + "</h1><p>" + (d.get("content") != null ? d.get("content") : d.get("summary")) + "</p></body></html>";
                        return new StandInServer.Raw("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
        }
        throw new HttpApi.Refusal(HttpApi.ERR_NOT_FOUND, "文章不存在");
    }

    /** api/subscription/messages: the account's messages, newest first, pageSize of them older than lastId when given. */
    static Object history(Store store, Req r) {
        String subId = r.p("subscriptionId");
        long lastId = r.p("lastId") == null ? Long.MAX_VALUE : Long.parseLong(r.p("lastId"));
        int size = Math.max(1, r.pInt("pageSize", 20));
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (store) {
            for (int i = store.subMessages.size() - 1; i >= 0 && out.size() < size; i--) {
                Map<String, Object> m = store.subMessages.get(i);
                if (String.valueOf(m.get("subscriptionId")).equals(subId) && ((Number) m.get("id")).longValue() < lastId) out.add(m);
            }
        }
        return ok(out);
    }

    /** pushstateset/v2 (JSON {uuid, state, by}): state 2 marks the user's notice read. */
    static Object pushState(Store store, Store.User u, Map<String, Object> body) {
        synchronized (store) {
            for (Map<String, Object> n : store.notices) {
                if ((n.get("userId") == null || u.id.equals(n.get("userId"))) && String.valueOf(n.get("uuid")).equals(String.valueOf(body.get("uuid")))) {
                    n.put("read", "2".equals(String.valueOf(body.get("state"))));
                    return ok(null);
                }
            }
        }
        throw new HttpApi.Refusal(HttpApi.ERR_NOT_FOUND, "通知不存在");
    }

    /** api/deviceLog/upload (multipart, unsigned: the crash screen's own Retrofit): the report is stored. */
    static Object deviceLog(Store store, Req r) {
        byte[] file = r.files.get("file");
        if (file == null) throw new HttpApi.Refusal(HttpApi.ERR_PARAM, "请选择文件");
        Map<String, Object> log = obj("version", r.p("version"), "platform", r.p("platform"), "time", r.p("time"),
                "system", r.p("system"), "remark", r.p("remark"), "fileName", r.p("file.filename"),
                "content", new String(file, StandardCharsets.UTF_8));
        synchronized (store) {
            store.deviceLogs.add(log);
        }
        return ok(null);
    }
}
