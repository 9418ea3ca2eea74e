/* Stand-in for the app's server (its backend): the module groups over HTTP (group files, votes, red packets, photos). */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static stubs.server.HttpApi.obj;
import static stubs.server.HttpApi.ok;

/** Paths under /lingtalk/ for the module jobs; {@link #handle} answers null for a path it does not own. */
public class ModuleApi {

    private final HttpApi api;
    private final Store store;
    private final Random random = new Random();

    public ModuleApi(HttpApi api, Store store) {
        this.api = api;
        this.store = store;
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
    }

    Object handle(HttpApi.Caller c, Req r) {
        String p = r.path;
        switch (p) {
            case "api/groupfile/upload": return groupFileUpload(c, r);
            case "api/groupfile/query": return groupFileQuery(c, r);
            case "api/groupfile/rename": return groupFileRename(c, r);
            case "api/groupfile/delete": return groupFileDelete(c, r);
            case "api/groupfile/download": return groupFileDownload(c, r);
            case "api/vote/annex":
            case "api/meeting/annex":
            case "api/leave/upload": return annex(c, r);
            case "api/vote/create": return voteCreate(c, r);
            case "api/vote/list": return voteList(c, r);
            case "api/vote/detail": return voteDetail(c, r);
            case "api/vote/cast": return voteCast(c, r);
            case "api/vote/delete": return voteDelete(c, r);
            case "api/vote/users": return voteUsers(c, r);
            case "api/fund/redpacket/create": return rpCreate(c, r);
            case "api/fund/redpacket/view": return rpView(c, r);
            case "api/fund/redpacket/status": return rpStatus(c, r);
            case "api/fund/redpacket/remark": return rpRemark(c, r);
            case "api/fund/redpacket/out": return rpRecord(c, r, true);
            case "api/fund/redpacket/in": return rpRecord(c, r, false);
            default:
        }
        String[] s = p.split("/");
        if ((p.startsWith("api/pmuser/photo/") || p.startsWith("api/pmuser/rawphoto/")) && s.length == 4) {
            Store.User u = store.user(s[3]);
            byte[] b = u == null || u.photo == null ? null : store.files.get(u.photo);
            if (b == null) throw new HttpApi.Refusal(HttpApi.ERR_NOT_FOUND, "没有照片");
            return new StandInServer.Raw("image/png", b);
        }
        return null;
    }

    // ------------------------------------------------------------------ uploads shared by the modules

    /** Stores an attachment; the app loads it from "http://addr/download" + url. */
    private Object annex(HttpApi.Caller c, Req r) {
        api.need(c);
        if (r.files.isEmpty()) throw new HttpApi.Refusal(HttpApi.ERR_PARAM, "请选择文件");
        String field = r.files.keySet().iterator().next();
        byte[] data = r.files.get(field);
        String name = r.p(field + ".filename");
        if (name == null || name.isEmpty()) name = "file";
        String url = "/annex/" + store.nextTs() + "/" + name;
        store.files.put(url.substring(1), data);
        return ok(obj("name", name, "size", data.length, "url", url, "fileName", name, "path", url));
    }

    // ------------------------------------------------------------------ group files

    private boolean memberOf(String gType, String gId, String uid) {
        if ("discuss".equals(gType)) {
            Store.Discuss d = store.discuss(gId);
            return d != null && !d.deleted && d.members.containsKey(uid);
        }
        Store.Group g = store.groups.get(gId);
        return g != null && !g.deleted && g.members.containsKey(uid);
    }

    private static String sizeFormat(long n) {
        if (n < 1024) return n + "B";
        if (n < 1024 * 1024) return String.format(Locale.US, "%.1fK", n / 1024.0);
        return String.format(Locale.US, "%.1fM", n / 1024.0 / 1024.0);
    }

    private Object groupFileUpload(HttpApi.Caller c, Req r) {
        Store.User u = api.actor(c, r.p("uploadUserId"));
        String gType = r.p("gType"), gId = r.p("gId");
        synchronized (store) {
            if (!memberOf(gType, gId, u.id)) throw new HttpApi.Refusal(HttpApi.ERR_DENIED, "不是成员");
            if (r.files.isEmpty()) throw new HttpApi.Refusal(HttpApi.ERR_PARAM, "请选择文件");
            String field = r.files.keySet().iterator().next();
            byte[] data = r.files.get(field);
            long max = Long.MAX_VALUE;
            try {
                // the setting is in megabytes, as the app reads it
                max = Long.parseLong(store.config.getOrDefault("group_file_max_length", "500")) * 1024 * 1024;
            } catch (NumberFormatException ignored) {
            }
            if (data.length > max) throw new HttpApi.Refusal(HttpApi.ERR_PARAM, "文件过大");
            long now = System.currentTimeMillis();
            String id = String.valueOf(store.nextTs());
            store.files.put("groupfile/" + id, data);
            Map<String, Object> f = obj("id", id, "fileName", r.p(field + ".filename") == null ? "file" : r.p(field + ".filename"),
                    "uploadUserId", u.id, "uploadName", u.name, "uploadTime", time(now), "uiTime", time(now), "fileSize", data.length,
                    "sizeFormat", sizeFormat(data.length), "downloadTimes", 0, "gType", gType, "gId", gId);
            store.groupFiles.put(id, f);
            // the other members' chats are told who added it (LTEventNoticeWorker's groupfile_change "add")
            String notice = HttpApi.b64(gId) + ":" + gType + ":add:" + id + ":" + HttpApi.b64(u.id);
            for (String m : "discuss".equals(gType) ? store.discuss(gId).members.keySet() : store.groups.get(gId).members.keySet()) {
                if (!m.equals(u.id)) api.core().notifyEvent(m, "groupfile_change", notice);
            }
            return ok(f);
        }
    }

    private Map<String, Object> groupFile(String id, String uid) {
        Map<String, Object> f = id == null ? null : store.groupFiles.get(id);
        if (f == null) throw new HttpApi.Refusal(HttpApi.ERR_NOT_FOUND, "文件不存在");
        if (!memberOf((String) f.get("gType"), (String) f.get("gId"), uid)) throw new HttpApi.Refusal(HttpApi.ERR_DENIED, "不是成员");
        return f;
    }

    private Object groupFileQuery(HttpApi.Caller c, Req r) {
        Store.User u = api.actor(c, r.p("userId"));
        String gType = r.p("gType"), gId = r.p("gId"), key = r.p("keyword");
        int page = Math.max(1, r.pInt("currentPage", 1)), size = Math.max(1, r.pInt("pageSize", 10));
        synchronized (store) {
            if (!memberOf(gType, gId, u.id)) throw new HttpApi.Refusal(HttpApi.ERR_DENIED, "不是成员");
            List<Object> all = new ArrayList<>();
            for (Map<String, Object> f : store.groupFiles.values()) {
                if (!gId.equals(f.get("gId")) || !gType.equals(f.get("gType"))) continue;
                if (key != null && !key.isEmpty() && !String.valueOf(f.get("fileName")).contains(key)) continue;
                all.add(0, f);
            }
            int from = Math.min(all.size(), (page - 1) * size);
            int gid;
            try {
                gid = Integer.parseInt(gId.replaceAll("\\D", ""));
            } catch (NumberFormatException e) {
                gid = 0;
            }
            return ok(obj("currentPage", page, "pageSize", size, "total", all.size(), "gId", gid, "gType", gType,
                    "files", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)))));
        }
    }

    private Object groupFileRename(HttpApi.Caller c, Req r) {
        Store.User u = api.actor(c, r.p("userId"));
        synchronized (store) {
            Map<String, Object> f = groupFile(r.p("fileId"), u.id);
            if (!u.id.equals(f.get("uploadUserId"))) throw new HttpApi.Refusal(HttpApi.ERR_DENIED, "只有上传者可以重命名");
            if (r.p("name") == null || r.p("name").trim().isEmpty()) throw new HttpApi.Refusal(HttpApi.ERR_PARAM, "名称不能为空");
            f.put("fileName", r.p("name"));
        }
        return ok(null);
    }

    private Object groupFileDelete(HttpApi.Caller c, Req r) {
        Store.User u = api.actor(c, r.p("userId"));
        synchronized (store) {
            Map<String, Object> f = groupFile(r.p("fileId"), u.id);
            boolean owner = "discuss".equals(f.get("gType")) && u.id.equals(store.discuss((String) f.get("gId")).owner);
            if (!u.id.equals(f.get("uploadUserId")) && !owner && !u.admin) throw new HttpApi.Refusal(HttpApi.ERR_DENIED, "无权操作");
            store.groupFiles.remove(r.p("fileId"));
            store.files.remove("groupfile/" + r.p("fileId"));
        }
        return ok(null);
    }

    private Object groupFileDownload(HttpApi.Caller c, Req r) {
        Store.User u = api.actor(c, r.p("userId"));
        synchronized (store) {
            Map<String, Object> f = groupFile(r.p("fileId"), u.id);
            f.put("downloadTimes", ((Number) f.get("downloadTimes")).intValue() + 1);
            return new StandInServer.Raw("application/octet-stream", store.files.get("groupfile/" + r.p("fileId")));
        }
    }

    // ------------------------------------------------------------------ votes

    private static JsonObject json(Req r) {
        try {
            return JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new HttpApi.Refusal(HttpApi.ERR_PARAM, "请求内容须为JSON");
        }
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Object plain(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) m.put(x.getKey(), plain(x.getValue()));
            return m;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) l.add(plain(x));
            return l;
        }
        return e.getAsJsonPrimitive().isNumber() ? new BigDecimal(e.getAsString()) : e.getAsString();
    }

    private Object voteCreate(HttpApi.Caller c, Req r) {
        Store.User u = api.need(c);
        JsonObject o = json(r);
        String name = str(o, "voteName");
        JsonArray opts = o.has("voteOptions") ? o.getAsJsonArray("voteOptions") : new JsonArray();
        if (name == null || name.trim().isEmpty() || opts.size() < 2) throw new HttpApi.Refusal(HttpApi.ERR_PARAM, "请填写标题和至少两个选项");
        synchronized (store) {
            long id = store.nextTs();
            Map<String, Object> v = obj("id", id, "voteName", name, "remark", str(o, "remark"), "creator", u.id,
                    "createTime", System.currentTimeMillis(), "closingDateTime", o.has("closingDateTime") ? o.get("closingDateTime").getAsLong() : 0L,
                    "voteCheck", o.has("voteCheck") ? o.get("voteCheck").getAsInt() : 0, "anonymous", o.has("anonymous") ? o.get("anonymous").getAsInt() : 0,
                    "voteType", str(o, "voteType"), "voteGroup", str(o, "voteGroup"), "annexs", plain(o.get("annexs")),
                    "users", plain(o.get("users")), "creatorJoin", 1);
            List<Map<String, Object>> options = new ArrayList<>();
            for (JsonElement e : opts) {
                JsonObject jo = e.getAsJsonObject();
                // option ids fit an int: the app keeps its picks in a SparseArray keyed by (int) id
                options.add(obj("id", (long) store.seqIds.incrementAndGet(), "voteId", id, "optionName", str(jo, "optionName"), "optionCount", 0, "annex", plain(jo.get("annex"))));
            }
            v.put("voteOptions", options);
            v.put("casts", new LinkedHashMap<String, List<Long>>());
            store.votes.put(id, v);
            voteChanged(v, "add");
            return ok(id);
        }
    }

    private Map<String, Object> vote(String id) {
        Map<String, Object> v = null;
        try {
            v = store.votes.get(Long.parseLong(id));
        } catch (RuntimeException ignored) {
        }
        if (v == null) throw new HttpApi.Refusal(HttpApi.ERR_NOT_FOUND, "投票不存在");
        return v;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, List<Long>> casts(Map<String, Object> v) {
        return (Map<String, List<Long>>) v.get("casts");
    }

    /** voteType "a" (everyone in the company), "g" / "d" (members of group / discussion voteGroup), "u" (the listed users). */
    @SuppressWarnings("unchecked")
    private boolean mayVote(Map<String, Object> v, String uid) {
        if (uid.equals(v.get("creator"))) return true;
        String type = String.valueOf(v.get("voteType")), group = String.valueOf(v.get("voteGroup"));
        if ("g".equals(type)) return memberOf("group", group, uid);
        if ("d".equals(type)) return memberOf("discuss", group, uid);
        if ("u".equals(type)) {
            Object users = v.get("users");
            if (users instanceof List) for (Object x : (List<Object>) users) {
                if (uid.equals(x) || (x instanceof Map && uid.equals(((Map<String, Object>) x).get("userId")))) return true;
            }
            return false;
        }
        Store.User creator = store.user(String.valueOf(v.get("creator"))), me = store.user(uid);
        return creator != null && me != null && creator.companyId == me.companyId;
    }

    private Object voteList(HttpApi.Caller c, Req r) {
        Store.User u = api.actor(c, r.p("userId"));
        int page = Math.max(1, r.pInt("currentPage", 1)), size = Math.max(1, r.pInt("pageSize", 20));
        synchronized (store) {
            List<Object> all = new ArrayList<>();
            for (Map<String, Object> v : store.votes.values()) {
                if (!mayVote(v, u.id)) continue;
                Map<String, Object> b = obj("id", v.get("id"), "voteName", v.get("voteName"), "remark", v.get("remark"), "creator", v.get("creator"),
                        "createTime", v.get("createTime"), "closingDateTime", v.get("closingDateTime"), "voteCheck", v.get("voteCheck"),
                        "anonymous", v.get("anonymous"), "voteType", v.get("voteType"), "voteGroup", v.get("voteGroup"),
                        "cast", casts(v).containsKey(u.id), "personNum", casts(v).size());
                all.add(0, b);
            }
            int from = Math.min(all.size(), (page - 1) * size);
            Map<String, Object> pb = obj("currentPage", page, "limit", size, "offset", from, "pageSize", size, "rowCount", all.size(),
                    "totalPage", (all.size() + size - 1) / size);
            return ok(obj("pageBean", pb, "votes", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)))));
        }
    }

    private Object voteDetail(HttpApi.Caller c, Req r) {
        Store.User u = api.actor(c, r.p("userId"));
        synchronized (store) {
            Map<String, Object> v = vote(r.p("voteId"));
            if (!mayVote(v, u.id)) throw new HttpApi.Refusal(HttpApi.ERR_DENIED, "未被邀请");
            Map<String, Object> d = new LinkedHashMap<>(v);
            d.remove("casts");
            d.remove("users");
            d.put("cast", casts(v).containsKey(u.id));
            d.put("castCount", casts(v).size());
            return ok(d);
        }
    }

    @SuppressWarnings("unchecked")
    private Object voteCast(HttpApi.Caller c, Req r) {
        Store.User u = api.actor(c, r.p("userId"));
        synchronized (store) {
            Map<String, Object> v = vote(r.p("voteId"));
            if (!mayVote(v, u.id)) throw new HttpApi.Refusal(HttpApi.ERR_DENIED, "未被邀请");
            long closing = ((Number) v.get("closingDateTime")).longValue();
            if (closing > 0 && closing < System.currentTimeMillis()) throw new HttpApi.Refusal(HttpApi.ERR_DENIED, "投票已截止");
            if (casts(v).containsKey(u.id)) throw new HttpApi.Refusal(HttpApi.ERR_DENIED, "您已投过票");
            List<Long> picked = new ArrayList<>();
            for (String s : (r.p("optionIds") == null ? "" : r.p("optionIds")).replace("[", "").replace("]", "").split(",")) {
                if (!s.trim().isEmpty()) picked.add(Long.parseLong(s.trim()));
            }
            if (picked.isEmpty()) throw new HttpApi.Refusal(HttpApi.ERR_PARAM, "请选择选项");
            boolean single = !"1".equals(String.valueOf(v.get("voteCheck"))); // voteCheck 1: several options may be picked
            if (single && picked.size() > 1) throw new HttpApi.Refusal(HttpApi.ERR_PARAM, "只能选一项");
            for (Map<String, Object> o : (List<Map<String, Object>>) v.get("voteOptions")) {
                if (picked.contains(((Number) o.get("id")).longValue())) o.put("optionCount", ((Number) o.get("optionCount")).intValue() + 1);
            }
            casts(v).put(u.id, picked);
            voteChanged(v, "change");
        }
        return ok(null);
    }

    private Object voteDelete(HttpApi.Caller c, Req r) {
        Store.User u = api.actor(c, r.p("userId"));
        synchronized (store) {
            Map<String, Object> v = vote(r.p("voteId"));
            if (!u.id.equals(v.get("creator"))) throw new HttpApi.Refusal(HttpApi.ERR_DENIED, "只有创建者可以删除");
            store.votes.remove(((Number) v.get("id")).longValue());
            voteChanged(v, "delete");
        }
        return ok(null);
    }

    /** vote_change "Base64(id):add|delete|change" (change: a cast) to everyone who may vote: their vote lists, open details and voters follow. */
    private void voteChanged(Map<String, Object> v, String what) {
        String notice = HttpApi.b64(String.valueOf(v.get("id"))) + ":" + what;
        for (String uid : new ArrayList<>(store.users.keySet())) if (mayVote(v, uid)) api.core().notifyEvent(uid, "vote_change", notice);
    }

    private Object voteUsers(HttpApi.Caller c, Req r) {
        api.need(c);
        synchronized (store) {
            Map<String, Object> v = vote(r.p("voteId"));
            List<Object> out = new ArrayList<>();
            boolean anonymous = "0".equals(String.valueOf(v.get("anonymous"))); // the app sends "0" for an anonymous vote
            for (Map.Entry<String, List<Long>> e : casts(v).entrySet()) {
                Store.User voter = store.user(e.getKey());
                out.add(obj("userId", e.getKey(), "userName", voter == null ? e.getKey() : voter.name, "options", anonymous ? new ArrayList<>() : e.getValue()));
            }
            return ok(out);
        }
    }

    // ------------------------------------------------------------------ red packets

    private Map<String, Object> packet(String rid) {
        Map<String, Object> p = null;
        try {
            p = store.redPackets.get(Long.parseLong(rid));
        } catch (RuntimeException ignored) {
        }
        if (p == null) throw new HttpApi.Refusal(HttpApi.ERR_NOT_FOUND, "红包不存在");
        return p;
    }

    /** The people a packet was sent to: a user, or the members of a group or discussion. */
    private Set<String> audience(Map<String, Object> p) {
        Set<String> s = new LinkedHashSet<>();
        String type = String.valueOf(p.get("receiverType")), to = String.valueOf(p.get("receiver"));
        if ("group".equals(type) || "groupchat".equals(type)) {
            Store.Group g = store.groups.get(to);
            if (g != null) s.addAll(g.members.keySet());
        } else if ("discuss".equals(type)) {
            Store.Discuss d = store.discuss(to);
            if (d != null) s.addAll(d.members.keySet());
        } else {
            s.add(to);
        }
        return s;
    }

    private static final long RP_LIFETIME = 24L * 3600 * 1000;

    private String rpState(Map<String, Object> p) {
        if (grabs(p).size() >= ((Number) p.get("number")).intValue()) return "finish";
        if (System.currentTimeMillis() - ((Number) p.get("createdAt")).longValue() > RP_LIFETIME) return "expire";
        return "inprocess";
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> grabs(Map<String, Object> p) {
        return (List<Map<String, Object>>) p.get("grabs");
    }

    private Object rpCreate(HttpApi.Caller c, Req r) {
        Store.User u = api.actor(c, r.p("uid"));
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.p("amount")).setScale(2, RoundingMode.DOWN);
        } catch (RuntimeException e) {
            throw new HttpApi.Refusal(HttpApi.ERR_PARAM, "金额有误");
        }
        int number = r.pInt("number", 0);
        String rtype = "random".equals(r.p("rtype")) ? "random" : "normal";
        if (number < 1 || amount.signum() <= 0) throw new HttpApi.Refusal(HttpApi.ERR_PARAM, "金额或个数有误");
        if (amount.compareTo(BigDecimal.valueOf(number).movePointLeft(2)) < 0) throw new HttpApi.Refusal(HttpApi.ERR_PARAM, "每个红包至少0.01元");
        synchronized (store) {
            long rid = store.nextTs();
            long now = System.currentTimeMillis();
            Map<String, Object> p = obj("rid", rid, "uid", u.id, "owner", u.name, "rtype", rtype, "remark", r.p("remark"), "number", number,
                    "amount", amount, "createtime", time(now), "createdAt", now, "receiver", r.p("receiver"), "receiverType", r.p("receiverType"),
                    "grabs", new ArrayList<Map<String, Object>>(), "finishtime", "");
            if (audience(p).isEmpty()) throw new HttpApi.Refusal(HttpApi.ERR_PARAM, "没有接收人");
            store.redPackets.put(rid, p);
            return ok(obj("rid", rid, "createtime", time(now)));
        }
    }

    private BigDecimal left(Map<String, Object> p) {
        BigDecimal got = BigDecimal.ZERO;
        for (Map<String, Object> g : grabs(p)) got = got.add((BigDecimal) g.get("amount"));
        return ((BigDecimal) p.get("amount")).subtract(got);
    }

    /** Opens the packet for the user when allowed and not yet opened; answers the share taken. */
    private void grab(Map<String, Object> p, Store.User u) {
        if (!"inprocess".equals(rpState(p)) || !audience(p).contains(u.id)) return;
        for (Map<String, Object> g : grabs(p)) if (u.id.equals(g.get("uid"))) return;
        int remaining = ((Number) p.get("number")).intValue() - grabs(p).size();
        BigDecimal left = left(p);
        BigDecimal share;
        if (remaining == 1) share = left;
        else if ("normal".equals(p.get("rtype"))) share = ((BigDecimal) p.get("amount")).divide(BigDecimal.valueOf(((Number) p.get("number")).intValue()), 2, RoundingMode.DOWN);
        else {
            long cents = left.movePointRight(2).longValue();
            long maxShare = Math.max(1, 2 * cents / remaining - 1);
            long pick = Math.min(cents - (remaining - 1), 1 + (long) (random.nextDouble() * maxShare));
            share = BigDecimal.valueOf(Math.max(1, pick)).movePointLeft(2);
        }
        grabs(p).add(obj("uid", u.id, "name", u.name, "amount", share, "time", time(System.currentTimeMillis()), "remark", "", "best", false));
        if ("finish".equals(rpState(p))) {
            p.put("finishtime", time(System.currentTimeMillis()));
            Map<String, Object> best = null;
            for (Map<String, Object> g : grabs(p)) if (best == null || ((BigDecimal) g.get("amount")).compareTo((BigDecimal) best.get("amount")) > 0) best = g;
            if (best != null && "random".equals(p.get("rtype"))) best.put("best", true);
        }
        // the sender's app is told of the take (LTEventNoticeWorker's redpacket_change: taker, rid, state, type, chat)
        api.core().notifyEvent(String.valueOf(p.get("uid")), "redpacket_change", HttpApi.b64(u.id) + ":" + HttpApi.b64(u.name) + ":" + p.get("rid")
                + ":" + rpState(p) + ":" + p.get("rtype") + ":" + p.get("receiverType") + ":" + HttpApi.b64(String.valueOf(p.get("receiver"))));
    }

    private Object rpView(HttpApi.Caller c, Req r) {
        Store.User u = api.actor(c, r.p("uid"));
        synchronized (store) {
            Map<String, Object> p = packet(r.p("rid"));
            if (!u.id.equals(p.get("uid")) && !audience(p).contains(u.id)) throw new HttpApi.Refusal(HttpApi.ERR_DENIED, "这个红包不是发给您的");
            if ("true".equals(r.p("get"))) grab(p, u);
            String state = rpState(p);
            BigDecimal left = left(p);
            BigDecimal got = ((BigDecimal) p.get("amount")).subtract(left);
            return ok(obj("rid", p.get("rid"), "uid", p.get("uid"), "owner", p.get("owner"), "rtype", p.get("rtype"), "remark", p.get("remark"),
                    "number", p.get("number"), "amount", p.get("amount"), "status", state, "createtime", p.get("createtime"),
                    "finishtime", p.get("finishtime"),
                    "left", obj("amount", left, "number", ((Number) p.get("number")).intValue() - grabs(p).size()),
                    "refund", obj("amount", "expire".equals(state) ? left : BigDecimal.ZERO),
                    "gotInfo", obj("amount", got, "number", grabs(p).size(), "list", new ArrayList<>(grabs(p)))));
        }
    }

    private Object rpStatus(HttpApi.Caller c, Req r) {
        Store.User u = api.actor(c, r.p("uid"));
        synchronized (store) {
            Map<String, Object> p = packet(r.p("rid"));
            boolean got = false;
            for (Map<String, Object> g : grabs(p)) if (u.id.equals(g.get("uid"))) got = true;
            return ok(obj("rid", p.get("rid"), "uid", p.get("uid"), "owner", p.get("owner"), "got", got, "status", rpState(p),
                    "createtime", p.get("createtime"), "finishtime", p.get("finishtime")));
        }
    }

    private Object rpRemark(HttpApi.Caller c, Req r) {
        Store.User u = api.actor(c, r.p("uid"));
        synchronized (store) {
            Map<String, Object> p = packet(r.p("rid"));
            for (Map<String, Object> g : grabs(p)) {
                if (u.id.equals(g.get("uid"))) {
                    g.put("remark", r.p("remark"));
                    return ok(obj("rid", p.get("rid"), "uid", u.id, "remark", r.p("remark")));
                }
            }
        }
        throw new HttpApi.Refusal(HttpApi.ERR_DENIED, "您还没有领取这个红包");
    }

    private Object rpRecord(HttpApi.Caller c, Req r, boolean sent) {
        Store.User u = api.actor(c, r.p("uid"));
        int year = r.pInt("year", 0), page = Math.max(1, r.pInt("page", 1)), count = Math.max(1, r.pInt("count", 20));
        synchronized (store) {
            List<Object> items = new ArrayList<>();
            BigDecimal sum = BigDecimal.ZERO;
            int best = 0;
            for (Map<String, Object> p : store.redPackets.values()) {
                if (year > 0 && !String.valueOf(p.get("createtime")).startsWith(String.valueOf(year))) continue;
                if (sent) {
                    if (!u.id.equals(p.get("uid"))) continue;
                    sum = sum.add((BigDecimal) p.get("amount"));
                    items.add(0, obj("rid", p.get("rid"), "uid", p.get("uid"), "owner", p.get("owner"), "rtype", p.get("rtype"),
                            "amount", p.get("amount"), "number", p.get("number"), "gotNumber", grabs(p).size(),
                            "createtime", p.get("createtime"), "time", p.get("createtime")));
                } else {
                    for (Map<String, Object> g : grabs(p)) {
                        if (!u.id.equals(g.get("uid"))) continue;
                        sum = sum.add((BigDecimal) g.get("amount"));
                        if (Boolean.TRUE.equals(g.get("best"))) best++;
                        items.add(0, obj("rid", p.get("rid"), "uid", p.get("uid"), "owner", p.get("owner"), "rtype", p.get("rtype"),
                                "amount", g.get("amount"), "number", p.get("number"), "gotNumber", grabs(p).size(),
                                "createtime", p.get("createtime"), "time", g.get("time")));
                    }
                }
            }
            int from = Math.min(items.size(), (page - 1) * count);
            return ok(obj("uid", u.id, "year", year, "page", page, "count", items.size(),
                    "sum", obj("amount", sum, "number", items.size(), "best", best),
                    "list", new ArrayList<>(items.subList(from, Math.min(items.size(), from + count)))));
        }
    }
}
