/* Stand-in for the app's server (its backend): messages of subscription accounts (pushed to their followers, kept as history), app notices' read state, and the crash reports the app uploads. */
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

    /**
     * A text the account sends: kept for its history and pushed to every follower over the core link
     * (event subscription_text, the message's JSON in Base64, as LTEventNoticeWorker decodes it).
     */
    public static Map<String, Object> publish(StandInServer server, long subId, String text) {
        Store store = server.store();
        Map<String, Object> m;
        List<String> followers = new ArrayList<>();
        synchronized (store) {
            m = obj("id", (long) store.seqIds.incrementAndGet(), "state", 0, "type", 1, "subscriptionId", subId,
                    "msgId", UUID.randomUUID().toString(), "createTime", time(System.currentTimeMillis()), "msg", text);
            store.subMessages.add(m);
            for (Map.Entry<String, java.util.Set<String>> e : store.subscribed.entrySet()) {
                if (e.getValue().contains(String.valueOf(subId))) followers.add(e.getKey());
            }
        }
        String content = Base64.getEncoder().encodeToString(new Gson().toJson(m).getBytes(StandardCharsets.UTF_8));
        for (String uid : followers) server.core().notifyEvent(uid, "subscription_text", content);
        return m;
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
