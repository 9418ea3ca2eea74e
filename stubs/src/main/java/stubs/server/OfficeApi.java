/* Stand-in for the app's server (its backend): the office modules over HTTP (leave requests, meetings, moments). */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubs.server.HttpApi.obj;
import static stubs.server.HttpApi.ok;
import static stubs.server.HttpApi.ret;

/** Paths under /lingtalk/ for leave, meetings and moments; {@link #handle} answers null for a path it does not own. */
public class OfficeApi {

    private final HttpApi api;
    private final Store store;

    public OfficeApi(HttpApi api, Store store) {
        this.api = api;
        this.store = store;
    }

    Object handle(HttpApi.Caller c, Req r) {
        switch (r.path) {
            case "api/leave/typeList": return leaveTypes(c);
            case "api/leave/getDefultConcern": return leaveConcern(c, r);
            case "api/leave/create": return leaveCreate(c, r);
            case "api/leave/list": return leaveList(c, r);
            case "api/leave/detail": return ok(leave(r.p("id"), api.need(c)));
            case "api/leave/audit": return leaveAudit(c, r);
            case "api/leave/cancel": return leaveCancel(c, r, r.p("userId"));
            case "api/leave/discard": return leaveCancel(c, r, null);
            case "api/leave/comment": return comment(c, r, "leave");
            case "api/leave/comment/list": return comments(c, r, "leave");
            case "api/leave/comment/delete": return commentDelete(c, r, "leave");
            case "api/meeting/room": return ok(new ArrayList<>(store.meetingRooms));
            case "api/meeting/room/used": return roomUsed(c, r);
            case "api/meeting/save": return meetingSave(c, r);
            case "api/meeting/list": return meetingList(c, r);
            case "api/meeting/detail": return meetingDetail(c, r);
            case "api/meeting/operate": return meetingOperate(c, r);
            case "api/meeting/sign": return meetingSign(c, r);
            case "api/meeting/comment": return comment(c, r, "meeting");
            case "api/meeting/comment/list": return comments(c, r, "meeting");
            case "api/meeting/comment/delete": return commentDelete(c, r, "meeting");
            case "api/moments/add": return momentAdd(c, r);
            case "api/moments/query": return momentList(c, r, null, null);
            case "api/moments/my/query": return momentList(c, r, r.p("userId"), null);
            case "api/moments/delete": return momentDelete(c, r);
            case "api/moments/comment/add": return momentComment(c, r);
            case "api/moments/comment/delete": return momentCommentDelete(c, r);
            case "api/moments/like": return momentLike(c, r);
            default:
        }
        String[] s = r.path.split("/");
        if (r.path.startsWith("api/moments/group/") && s.length == 4) return momentList(c, r, null, s[3]);
        if (r.path.startsWith("api/moments/my/") && s.length == 4) return momentDetail(c, r, s[3]);
        return null;
    }

    private static HttpApi.Refusal refuse(int code, String msg) {
        return new HttpApi.Refusal(code, msg);
    }

    private static List<String> ids(String csv) {
        List<String> out = new ArrayList<>();
        if (csv != null) for (String x : csv.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    private String nameOf(String uid) {
        Store.User u = store.user(uid);
        return u == null ? uid : u.name;
    }

    private static long num(Object o) {
        try {
            return o == null ? 0 : Long.parseLong(String.valueOf(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ leave

    private Object leaveTypes(HttpApi.Caller c) {
        api.need(c);
        synchronized (store) {
            return obj("ret", 0, "msg", "success", "data", new ArrayList<>(store.leaveTypes));
        }
    }

    /** The approvers and cc a user last used (their department's first administrator by default). */
    private Object leaveConcern(HttpApi.Caller c, Req r) {
        Store.User u = api.actor(c, r.p("userId"));
        synchronized (store) {
            Map<String, String> last = store.leaveConcerns.get(u.id);
            if (last != null) return ok(new LinkedHashMap<>(last));
            String admin = "";
            for (Store.User x : store.users.values()) if (x.admin && x.companyId == u.companyId && !x.id.equals(u.id)) admin = x.id;
            return ok(obj("approveListStr", admin, "ccListStr", ""));
        }
    }

    private Object leaveCreate(HttpApi.Caller c, Req r) {
        Store.User u = api.actor(c, r.p("userId"));
        List<String> approvers = ids(r.p("approveListStr"));
        if (approvers.isEmpty()) throw refuse(HttpApi.ERR_PARAM, "请选择审批人");
        if (r.p("startDate") == null || r.p("endDate") == null) throw refuse(HttpApi.ERR_PARAM, "请选择日期");
        synchronized (store) {
            String typeName = null;
            for (Map<String, Object> t : store.leaveTypes) if (String.valueOf(t.get("code")).equals(r.p("type"))) typeName = String.valueOf(t.get("name"));
            if (typeName == null) throw refuse(HttpApi.ERR_PARAM, "未知的请假类型");
            for (String a : approvers) if (store.user(a) == null) throw refuse(HttpApi.ERR_PARAM, "未知的审批人：" + a);
            long id = store.nextTs();
            List<Map<String, Object>> approveList = new ArrayList<>();
            for (String a : approvers) approveList.add(obj("userId", a, "userName", nameOf(a), "state", "waiting", "opinion", "", "time", ""));
            List<Map<String, Object>> cc = new ArrayList<>();
            for (String a : ids(r.p("ccListStr"))) cc.add(obj("userId", a, "userName", nameOf(a)));
            Map<String, Object> l = obj("id", id, "userId", u.id, "userName", u.name, "type", Integer.parseInt(r.p("type")), "typeName", typeName,
                    "startDate", r.p("startDate"), "startNoon", r.p("startNoon"), "endDate", r.p("endDate"), "endNoon", r.p("endNoon"),
                    "day", Double.parseDouble(r.p("day") == null ? "0" : r.p("day")), "remarks", r.p("remarks"), "state", "waiting",
                    "approveType", "order", "submitTime", ModuleApi.time(System.currentTimeMillis()), "attachName", r.p("attachName"),
                    "attachUrl", r.p("attachUrl"), "attachSize", num(r.p("attachSize")), "approveList", approveList, "ccList", cc,
                    "comments", new ArrayList<Map<String, Object>>());
            store.leaves.put(id, l);
            Map<String, String> concern = new LinkedHashMap<>();
            concern.put("approveListStr", r.p("approveListStr"));
            concern.put("ccListStr", r.p("ccListStr") == null ? "" : r.p("ccListStr"));
            store.leaveConcerns.put(u.id, concern);
            return ok(l);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        return (List<Map<String, Object>>) m.get(key);
    }

    /** The approver whose turn it is, or null. */
    private static Map<String, Object> current(Map<String, Object> l) {
        if (!"waiting".equals(l.get("state"))) return null;
        for (Map<String, Object> a : list(l, "approveList")) if ("waiting".equals(a.get("state"))) return a;
        return null;
    }

    private boolean sees(Map<String, Object> l, String uid) {
        if (uid.equals(l.get("userId"))) return true;
        for (Map<String, Object> a : list(l, "approveList")) if (uid.equals(a.get("userId"))) return true;
        for (Map<String, Object> a : list(l, "ccList")) if (uid.equals(a.get("userId"))) return true;
        return false;
    }

    private Map<String, Object> leave(String id, Store.User u) {
        synchronized (store) {
            Map<String, Object> l = store.leaves.get(num(id));
            if (l == null) throw refuse(HttpApi.ERR_NOT_FOUND, "请假申请不存在");
            if (!sees(l, u.id)) throw refuse(HttpApi.ERR_DENIED, "无权查看");
            return l;
        }
    }

    /** Whether the calling user is an approver of a leave the applicant asked for. */
    private boolean approves(HttpApi.Caller c, String applicant) {
        synchronized (store) {
            for (Map<String, Object> l : store.leaves.values()) {
                if (c.user == null || !l.get("userId").equals(applicant)) continue;
                for (Map<String, Object> a : list(l, "approveList")) if (c.user.id.equals(a.get("userId"))) return true;
            }
        }
        return false;
    }

    /**
     * type: the applicant's own requests (default, also "apply"/"record"), those waiting for the
     * user's decision ("auditing"/"pending"/"wait..."), or those the user already decided ("audited").
     */
    private Object leaveList(HttpApi.Caller c, Req r) {
        String type = r.p("type") == null ? "" : r.p("type").toLowerCase();
        // a colleague's own requests (his leave records) are listed to the approvers of his leaves too
        boolean applied = !type.contains("audit") && !type.contains("pend") && !type.contains("wait");
        Store.User u = applied && approves(c, r.p("userId")) ? store.user(r.p("userId")) : api.actor(c, r.p("userId"));
        int page = Math.max(1, r.pInt("currentPage", 1)), size = Math.max(1, r.pInt("pageSize", 10));
        String from = r.p("startDate"), to = r.p("endDate");
        synchronized (store) {
            List<Object> all = new ArrayList<>();
            for (Map<String, Object> l : store.leaves.values()) {
                boolean take;
                Map<String, Object> cur = current(l);
                if (type.contains("auditing") || type.contains("pend") || type.contains("wait")) {
                    take = cur != null && u.id.equals(cur.get("userId"));
                } else if (type.contains("audited")) {
                    take = false;
                    for (Map<String, Object> a : list(l, "approveList")) if (u.id.equals(a.get("userId")) && !"waiting".equals(a.get("state"))) take = true;
                } else {
                    take = u.id.equals(l.get("userId"));
                }
                if (take && from != null && !from.isEmpty() && String.valueOf(l.get("startDate")).compareTo(from) < 0) take = false;
                if (take && to != null && !to.isEmpty() && String.valueOf(l.get("startDate")).compareTo(to) > 0) take = false;
                if (take) all.add(0, l);
            }
            int start = Math.min(all.size(), (page - 1) * size);
            return ok(obj("datas", new ArrayList<>(all.subList(start, Math.min(all.size(), start + size))),
                    "pagination", obj("currentPage", page, "pageSize", size, "rowCount", all.size(), "totalPage", (all.size() + size - 1) / size)));
        }
    }

    private Object leaveAudit(HttpApi.Caller c, Req r) {
        Store.User u = api.actor(c, r.p("by"));
        synchronized (store) {
            Map<String, Object> l = leave(r.p("id"), u);
            Map<String, Object> cur = current(l);
            if (cur == null || !u.id.equals(cur.get("userId"))) throw refuse(HttpApi.ERR_DENIED, "还没轮到您审批");
            String action = r.p("action");
            cur.put("opinion", r.p("opinion") == null ? "" : r.p("opinion"));
            cur.put("time", ModuleApi.time(System.currentTimeMillis()));
            if ("approved".equals(action)) {
                cur.put("state", "approved");
                if (current(l) == null) l.put("state", "approved");
                if (current(l) == null && l.get("cancelOf") != null) store.leaves.get(num(l.get("cancelOf"))).put("state", "discard");
            } else if ("rejected".equals(action)) {
                cur.put("state", "rejected");
                l.put("state", "rejected");
            } else if ("transfered".equals(action)) {
                // the people picked, comma-separated as the app joins them, approve next in that order
                List<String> next = ids(r.p("transferUserId"));
                if (next.isEmpty()) throw refuse(HttpApi.ERR_PARAM, "未知用户");
                for (String id : next) if (store.user(id) == null) throw refuse(HttpApi.ERR_PARAM, "未知用户");
                cur.put("state", "transfered");
                List<Map<String, Object>> al = list(l, "approveList");
                for (int i = 0; i < next.size(); i++) {
                    al.add(al.indexOf(cur) + 1 + i, obj("userId", next.get(i), "userName", nameOf(next.get(i)), "state", "waiting", "opinion", "", "time", ""));
                }
            } else {
                throw refuse(HttpApi.ERR_PARAM, "未知操作");
            }
            return ok(l);
        }
    }

    /**
     * discard withdraws a request still waiting; cancel (销假, by the applicant, with a remark) asks
     * the same approvers, as a new request of approveType "cancelLeave", to call off an approved (or
     * partly approved) leave; its id is the answer. The leave is discarded once the cancel is approved.
     */
    private Object leaveCancel(HttpApi.Caller c, Req r, String userId) {
        Store.User u = userId == null ? api.need(c) : api.actor(c, userId);
        synchronized (store) {
            Map<String, Object> l = leave(r.p("id"), u);
            if (!u.id.equals(l.get("userId"))) throw refuse(HttpApi.ERR_DENIED, "只有申请人可以撤回");
            if (userId != null && !"cancelLeave".equals(l.get("approveType")) && ("approved".equals(l.get("state")) || "waiting".equals(l.get("state")))) {
                long id = store.nextTs();
                Map<String, Object> cancel = new LinkedHashMap<>(l);
                List<Map<String, Object>> approveList = new ArrayList<>();
                for (Map<String, Object> a : list(l, "approveList")) approveList.add(obj("userId", a.get("userId"), "userName", a.get("userName"), "state", "waiting", "opinion", "", "time", ""));
                cancel.putAll(obj("id", id, "approveType", "cancelLeave", "cancelOf", l.get("id"), "state", "waiting", "remarks", r.p("remarks"),
                        "submitTime", ModuleApi.time(System.currentTimeMillis()), "approveList", approveList, "comments", new ArrayList<Map<String, Object>>()));
                store.leaves.put(id, cancel);
                return ok(id);
            }
            if (!"waiting".equals(l.get("state"))) throw refuse(HttpApi.ERR_DENIED, "已有审批结果");
            l.put("state", "discard");
            if (r.p("remarks") != null) l.put("remarks", r.p("remarks"));
            return userId == null ? ok(null) : ok(l.get("id"));
        }
    }

    // ------------------------------------------------------------------ comments (leave and meeting)

    private Map<String, Object> commentTarget(String kind, String id, Store.User u) {
        if ("leave".equals(kind)) return leave(id, u);
        return meeting(id, u);
    }

    private Object comment(HttpApi.Caller c, Req r, String kind) {
        Store.User u;
        Map<String, Object> m;
        String id, content;
        Object annexs;
        if ("meeting".equals(kind)) {
            JsonObject o = json(r);
            u = api.actor(c, str(o, "userId"));
            id = str(o, "meetingId");
            content = str(o, "content");
            annexs = o.has("annexs") ? plain(o.get("annexs")) : new ArrayList<>();
            if (annexs instanceof String) annexs = plain(JsonParser.parseString((String) annexs));
        } else {
            u = api.actor(c, r.p("userId"));
            id = r.p("leaveId");
            content = r.p("content");
            annexs = null;
        }
        if ((content == null || content.trim().isEmpty()) && r.p("attachUrl") == null && annexs == null) throw refuse(HttpApi.ERR_PARAM, "评论内容不能为空");
        synchronized (store) {
            m = commentTarget(kind, id, u);
            List<Map<String, Object>> cs = list(m, "comments");
            int cid = store.seqIds.incrementAndGet();
            Map<String, Object> cm = obj("id", cid, "content", content, "userId", u.id, "commentTime", System.currentTimeMillis());
            if ("leave".equals(kind)) {
                cm.put("leaveId", m.get("id"));
                cm.put("attachName", r.p("attachName"));
                cm.put("attachUrl", r.p("attachUrl"));
                cm.put("attachSize", (int) num(r.p("attachSize")));
            } else {
                cm.put("meetingId", m.get("id"));
                cm.put("annexs", annexs);
                m.put("commentNum", cs.size() + 1);
            }
            cs.add(cm);
            if ("meeting".equals(kind)) tellMeeting(m, u.id, "change");
        }
        return ok(null);
    }

    private Object comments(HttpApi.Caller c, Req r, String kind) {
        Store.User u = api.need(c);
        int page = Math.max(1, r.pInt("currentPage", 1)), size = Math.max(1, r.pInt("pageSize", 20));
        synchronized (store) {
            Map<String, Object> m = commentTarget(kind, r.p("leave".equals(kind) ? "leaveId" : "meetingId"), u);
            List<Map<String, Object>> cs = new ArrayList<>(list(m, "comments"));
            java.util.Collections.reverse(cs);
            int start = Math.min(cs.size(), (page - 1) * size);
            return ok(obj("comments", new ArrayList<>(cs.subList(start, Math.min(cs.size(), start + size))),
                    "pageBean", obj("currentPage", page, "offset", start, "pageSize", size, "rowCount", cs.size(), "totalPage", (cs.size() + size - 1) / size)));
        }
    }

    private Object commentDelete(HttpApi.Caller c, Req r, String kind) {
        Store.User u = api.actor(c, r.p("userId"));
        synchronized (store) {
            Map<String, Object> m = commentTarget(kind, r.p("leave".equals(kind) ? "leaveId" : "meetingId"), u);
            long cid = num(r.p("commentId"));
            boolean removed = list(m, "comments").removeIf(x -> num(x.get("id")) == cid && u.id.equals(x.get("userId")));
            if (!removed) throw refuse(HttpApi.ERR_NOT_FOUND, "没有您的这条评论");
            if ("meeting".equals(kind)) {
                m.put("commentNum", list(m, "comments").size());
                tellMeeting(m, u.id, "change");
            }
        }
        return ok(null);
    }

    // ------------------------------------------------------------------ meetings

    private static JsonObject json(Req r) {
        try {
            return JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw refuse(HttpApi.ERR_PARAM, "请求内容须为JSON");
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

    private static List<String> userIds(JsonObject o) {
        List<String> out = new ArrayList<>();
        JsonElement us = o.get("users");
        if (us != null && us.isJsonArray()) {
            for (JsonElement e : (JsonArray) us) {
                if (e.isJsonPrimitive()) out.add(e.getAsString());
                else if (e.isJsonObject() && e.getAsJsonObject().has("userId")) out.add(e.getAsJsonObject().get("userId").getAsString());
            }
        } else if (us != null && us.isJsonPrimitive()) {
            out.addAll(ids(us.getAsString()));
        }
        return out;
    }

    private Map<String, Object> meeting(String id, Store.User u) {
        Map<String, Object> m = store.meetings.get((int) num(id));
        if (m == null || Boolean.TRUE.equals(m.get("removed"))) throw refuse(HttpApi.ERR_NOT_FOUND, "会议不存在");
        if (!u.id.equals(m.get("creator")) && invitee(m, u.id) == null) throw refuse(HttpApi.ERR_DENIED, "未被邀请");
        return m;
    }

    /** meeting_change "Base64(id):action" (change, cancel, delete) to the organiser and the invitees but the one who acted, whose app shows it itself. */
    private void tellMeeting(Map<String, Object> m, String actor, String action) {
        String notice = HttpApi.b64(String.valueOf(num(m.get("id")))) + ":" + action;
        List<String> to = new ArrayList<>();
        to.add(String.valueOf(m.get("creator")));
        for (Map<String, Object> x : list(m, "meetingUser")) to.add(String.valueOf(x.get("userId")));
        for (String id : to) if (!id.equals(actor)) api.core().notifyEvent(id, "meeting_change", notice);
    }

    private static Map<String, Object> invitee(Map<String, Object> m, String uid) {
        for (Map<String, Object> x : list(m, "meetingUser")) if (uid.equals(x.get("userId"))) return x;
        return null;
    }

    private boolean clash(int roomId, long start, long end, Object exceptId) {
        if (roomId <= 0) return false;
        for (Map<String, Object> m : store.meetings.values()) {
            if (m.get("id").equals(exceptId) || num(m.get("state")) == 0 || num(m.get("roomId")) != roomId) continue;
            if (start < num(m.get("endLongTime")) && end > num(m.get("startLongTime"))) return true;
        }
        return false;
    }

    /** save: a new meeting (theme, times, room, users...) or, with "id", more invitees. */
    private Object meetingSave(HttpApi.Caller c, Req r) {
        JsonObject o = json(r);
        synchronized (store) {
            if (o.has("id")) {
                Store.User u = api.actor(c, str(o, "by"));
                Map<String, Object> m = meeting(str(o, "id"), u);
                if (!u.id.equals(m.get("creator"))) throw refuse(HttpApi.ERR_DENIED, "只有组织者可以邀请");
                String key = HttpApi.b64(String.valueOf(num(m.get("id"))));
                List<String> added = new ArrayList<>();
                for (String id : userIds(o)) {
                    if (store.user(id) != null && invitee(m, id) == null) {
                        list(m, "meetingUser").add(obj("userId", id, "state", 0, "remark", "", "sign", 0, "invitedAt", System.currentTimeMillis()));
                        added.add(id);
                    }
                }
                // meeting_change: "add" to the people invited now, "change" to the organiser and the others (their details reload)
                for (Map<String, Object> x : list(m, "meetingUser")) {
                    String id = String.valueOf(x.get("userId"));
                    api.core().notifyEvent(id, "meeting_change", key + (added.contains(id) ? ":add" : ":change"));
                }
                api.core().notifyEvent(u.id, "meeting_change", key + ":change");
                return ok(num(m.get("id")));
            }
            Store.User u = api.actor(c, str(o, "creator"));
            String theme = str(o, "theme");
            long start = o.has("startLongTime") ? o.get("startLongTime").getAsLong() : 0, end = o.has("endLongTime") ? o.get("endLongTime").getAsLong() : 0;
            int room = o.has("roomId") ? o.get("roomId").getAsInt() : 0;
            if (theme == null || theme.trim().isEmpty() || end <= start) throw refuse(HttpApi.ERR_PARAM, "请填写主题和有效的时间");
            if (clash(room, start, end, null)) throw refuse(HttpApi.ERR_DENIED, "该时间会议室已被占用");
            int id = store.seqIds.incrementAndGet();
            String address = str(o, "address");
            for (Map<String, Object> rm : store.meetingRooms) if (num(rm.get("id")) == room && (address == null || address.isEmpty())) address = String.valueOf(rm.get("name"));
            List<Map<String, Object>> users = new ArrayList<>();
            for (String uid : userIds(o)) if (store.user(uid) != null && !uid.equals(u.id)) users.add(obj("userId", uid, "state", 0, "remark", "", "sign", 0));
            long now = System.currentTimeMillis();
            Map<String, Object> m = obj("id", id, "theme", theme, "content", str(o, "content"), "address", address, "creator", u.id, "roomId", room,
                    "startLongTime", start, "endLongTime", end, "remindTime", o.has("remindTime") ? o.get("remindTime").getAsInt() : 0,
                    "state", 1, "commentNum", 0, "createTime", now, "updateTime", now, "annexs", plain(o.get("annexs")),
                    "meetingUser", users, "comments", new ArrayList<Map<String, Object>>());
            store.meetings.put(id, m);
            // meeting_change "Base64(id):add" to the organiser and the invitees: their meeting lists refresh
            String notice = HttpApi.b64(String.valueOf(id)) + ":add";
            api.core().notifyEvent(u.id, "meeting_change", notice);
            for (Map<String, Object> x : users) api.core().notifyEvent(String.valueOf(x.get("userId")), "meeting_change", notice);
            return ok(id);
        }
    }

    private Map<String, Object> meetingView(Map<String, Object> m, String uid, boolean full) {
        Map<String, Object> inv = invitee(m, uid);
        Map<String, Object> v = obj("id", m.get("id"), "address", m.get("address"), "theme", m.get("theme"), "content", m.get("content"),
                "creator", m.get("creator"), "roomId", m.get("roomId"), "startLongTime", m.get("startLongTime"), "endLongTime", m.get("endLongTime"),
                "remindTime", m.get("remindTime"), "state", m.get("state"), "commentNum", m.get("commentNum"), "createTime", m.get("createTime"),
                "updateTime", m.get("updateTime"), "userState", inv == null ? 1 : inv.get("state"), "sign", inv == null ? 1 : inv.get("sign"));
        if (full) {
            v.put("annexs", m.get("annexs") == null ? new ArrayList<>() : m.get("annexs"));
            List<Object> us = new ArrayList<>();
            for (Map<String, Object> x : list(m, "meetingUser")) us.add(obj("userId", x.get("userId"), "state", x.get("state"), "remark", x.get("remark")));
            v.put("meetingUser", us);
        }
        return v;
    }

    /** type 1: meetings the user organised; 2: meetings the user is invited to; otherwise both. */
    private Object meetingList(HttpApi.Caller c, Req r) {
        Store.User u = api.actor(c, r.p("userId"));
        int type = r.pInt("type", 0), page = Math.max(1, r.pInt("currentPage", 1)), size = Math.max(1, r.pInt("pageSize", 20));
        String theme = r.p("theme");
        synchronized (store) {
            List<Object> all = new ArrayList<>();
            List<Map<String, Object>> ms = new ArrayList<>(store.meetings.values());
            java.util.Collections.reverse(ms);
            // the newest first, a meeting the user was added to later from then on: the app's "add" event shows the list's first as the new one
            ms.sort(java.util.Comparator.comparingLong(m -> invitee(m, u.id) != null && invitee(m, u.id).get("invitedAt") != null
                    ? -num(invitee(m, u.id).get("invitedAt")) : -num(m.get("createTime"))));
            for (Map<String, Object> m : ms) {
                if (Boolean.TRUE.equals(m.get("removed"))) continue;
                boolean mine = u.id.equals(m.get("creator")), invited = invitee(m, u.id) != null;
                if (type == 1 ? !mine : type == 2 ? !invited : !(mine || invited)) continue;
                Map<String, Object> inv = invitee(m, u.id);
                if (inv != null && Boolean.TRUE.equals(inv.get("hidden"))) continue;
                if (theme != null && !theme.isEmpty() && !String.valueOf(m.get("theme")).contains(theme)) continue;
                all.add(meetingView(m, u.id, false));
            }
            int start = Math.min(all.size(), (page - 1) * size);
            return ok(obj("meetings", new ArrayList<>(all.subList(start, Math.min(all.size(), start + size))),
                    "pageBean", obj("rowCount", all.size(), "pageSize", size, "currentPage", page, "totalPage", (all.size() + size - 1) / size, "offset", start)));
        }
    }

    private Object meetingDetail(HttpApi.Caller c, Req r) {
        Store.User u = api.actor(c, r.p("userId"));
        synchronized (store) {
            return ok(meetingView(meeting(r.p("id"), u), u.id, true));
        }
    }

    /** state 0: the organiser cancels; 1: an invitee accepts; 2: an invitee declines (remark); -1: the user hides it from the list. */
    private Object meetingOperate(HttpApi.Caller c, Req r) {
        Store.User u = api.actor(c, r.p("userId"));
        int state = r.pInt("state", Integer.MIN_VALUE);
        synchronized (store) {
            Map<String, Object> m = meeting(r.p("id"), u);
            Map<String, Object> inv = invitee(m, u.id);
            if (state == 0) {
                if (!u.id.equals(m.get("creator"))) throw refuse(HttpApi.ERR_DENIED, "只有组织者可以取消");
                m.put("state", 0);
                m.put("cancelRemark", r.p("remark"));
                tellMeeting(m, u.id, "cancel");
            } else if (state == 1 || state == 2) {
                if (inv == null) throw refuse(HttpApi.ERR_DENIED, "未被邀请");
                if (num(m.get("state")) == 0) throw refuse(HttpApi.ERR_DENIED, "会议已取消");
                inv.put("state", state);
                inv.put("remark", r.p("remark") == null ? "" : r.p("remark"));
                tellMeeting(m, u.id, "change");
            } else if (state == -1) {
                if (u.id.equals(m.get("creator"))) {
                    m.put("removed", true);
                    tellMeeting(m, u.id, "delete");
                } else {
                    inv.put("hidden", true);
                }
            } else {
                throw refuse(HttpApi.ERR_PARAM, "未知操作");
            }
            m.put("updateTime", System.currentTimeMillis());
        }
        return ok(null);
    }

    private Object meetingSign(HttpApi.Caller c, Req r) {
        Store.User u = api.actor(c, r.p("userId"));
        synchronized (store) {
            Map<String, Object> m = meeting(r.p("meetingId"), u);
            Map<String, Object> inv = invitee(m, u.id);
            if (inv == null) throw refuse(HttpApi.ERR_DENIED, "未被邀请");
            if (num(m.get("state")) == 0) throw refuse(HttpApi.ERR_DENIED, "会议已取消");
            inv.put("sign", r.pInt("sign", 1));
        }
        return ok(null);
    }

    private Object roomUsed(HttpApi.Caller c, Req r) {
        api.need(c);
        int room = r.pInt("roomId", -1);
        String date = r.p("date");
        synchronized (store) {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> m : store.meetings.values()) {
                if (num(m.get("roomId")) != room || num(m.get("state")) == 0 || Boolean.TRUE.equals(m.get("removed"))) continue;
                String day = ModuleApi.time(num(m.get("startLongTime"))).substring(0, 10);
                if (date != null && !date.isEmpty() && !day.equals(date)) continue;
                out.add(obj("id", m.get("id"), "startLongTime", m.get("startLongTime"), "endLongTime", m.get("endLongTime"),
                        "theme", m.get("theme"), "creator", m.get("creator")));
            }
            return ok(out);
        }
    }

    // ------------------------------------------------------------------ moments (success codes 350001..350006)

    /** Colleagues in the same company see each other's moments. */
    private boolean sameCompany(String a, String b) {
        Store.User x = store.user(a), y = store.user(b);
        return x != null && y != null && x.companyId == y.companyId;
    }

    private Map<String, Object> moment(String id, Store.User u) {
        Map<String, Object> m = store.moments.get(num(id));
        if (m == null || !sameCompany(u.id, String.valueOf(m.get("authorId")))) throw refuse(HttpApi.ERR_NOT_FOUND, "动态不存在");
        return m;
    }

    private Object momentAdd(HttpApi.Caller c, Req r) {
        Store.User u = api.actor(c, r.p("authorId"));
        String content = r.p("content");
        if ((content == null || content.trim().isEmpty()) && r.files.isEmpty()) throw refuse(HttpApi.ERR_PARAM, "动态内容不能为空");
        synchronized (store) {
            long id = store.nextTs();
            List<String> pictures = new ArrayList<>();
            for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
                String name = id + "_" + pictures.size() + "_" + r.p(f.getKey() + ".filename");
                store.files.put("moments/" + u.id + "/" + name, f.getValue());
                pictures.add(name);
            }
            Map<String, Object> m = obj("momentId", id, "authorId", u.id, "authorName", u.name, "momentAt", System.currentTimeMillis(),
                    "content", content == null ? "" : content, "pictures", pictures, "likes", new ArrayList<String>(),
                    "comments", new ArrayList<Map<String, Object>>(), "push", false);
            store.moments.put(id, m);
            return withField(ret(350001, "success", null), "momentId", String.valueOf(id));
        }
    }

    private static Map<String, Object> withField(Map<String, Object> m, String k, Object v) {
        m.put(k, v);
        return m;
    }

    /** Pages go backwards from momentId (exclusive), 10 at a time. */
    private Object momentList(HttpApi.Caller c, Req r, String author, String groupId) {
        Store.User u = api.need(c);
        long before = r.p("momentId") == null ? Long.MAX_VALUE : num(r.p("momentId"));
        synchronized (store) {
            Set<String> groupMembers = null;
            if (groupId != null) {
                Store.Group g = store.groups.get(groupId);
                Store.Discuss d = g == null ? store.discuss(groupId) : null;
                if (g == null && d == null) throw refuse(HttpApi.ERR_NOT_FOUND, "群组不存在");
                groupMembers = new LinkedHashSet<>(g != null ? g.members.keySet() : d.members.keySet());
                if (!groupMembers.contains(u.id)) throw refuse(HttpApi.ERR_DENIED, "不是成员");
            }
            List<Object> out = new ArrayList<>();
            List<Long> keys = new ArrayList<>(store.moments.keySet());
            for (int i = keys.size() - 1; i >= 0 && out.size() < 10; i--) {
                Map<String, Object> m = store.moments.get(keys.get(i));
                if (num(m.get("momentId")) >= before) continue;
                String a = String.valueOf(m.get("authorId"));
                if (!sameCompany(u.id, a)) continue;
                if (author != null && !author.equals(a)) continue;
                if (groupMembers != null && !groupMembers.contains(a)) continue;
                out.add(m);
            }
            return withField(ret(350003, "success", null), "moments", out);
        }
    }

    private Object momentDetail(HttpApi.Caller c, Req r, String author) {
        Store.User u = api.need(c);
        synchronized (store) {
            Map<String, Object> m = moment(r.p("momentId"), u);
            if (!author.equals(m.get("authorId"))) throw refuse(HttpApi.ERR_NOT_FOUND, "动态不存在");
            return withField(ret(350003, "success", null), "moment", m);
        }
    }

    private Object momentDelete(HttpApi.Caller c, Req r) {
        Store.User u = api.need(c);
        synchronized (store) {
            Map<String, Object> m = moment(r.p("momentId"), u);
            if (!u.id.equals(m.get("authorId"))) throw refuse(HttpApi.ERR_DENIED, "只有作者可以删除");
            store.moments.remove(num(m.get("momentId")));
        }
        return ret(350004, "success", null);
    }

    private Object momentComment(HttpApi.Caller c, Req r) {
        Store.User u = api.need(c);
        if (r.p("content") == null || r.p("content").trim().isEmpty()) throw refuse(HttpApi.ERR_PARAM, "评论内容不能为空");
        synchronized (store) {
            Map<String, Object> m = moment(r.p("momentId"), u);
            int cid = store.seqIds.incrementAndGet();
            String target = r.p("targetId");
            list(m, "comments").add(obj("commentId", (long) cid, "momentId", m.get("momentId"), "content", r.p("content"),
                    "authorId", u.id, "authorName", u.name, "targetId", target, "targetName", target == null ? null : nameOf(target),
                    "commentAt", System.currentTimeMillis()));
            return withField(ret(350002, "success", null), "momentId", cid);
        }
    }

    private Object momentCommentDelete(HttpApi.Caller c, Req r) {
        Store.User u = api.need(c);
        synchronized (store) {
            Map<String, Object> m = moment(r.p("momentId"), u);
            long cid = num(r.p("commentId"));
            boolean mineMoment = u.id.equals(m.get("authorId"));
            if (!list(m, "comments").removeIf(x -> num(x.get("commentId")) == cid && (mineMoment || u.id.equals(x.get("authorId"))))) {
                throw refuse(HttpApi.ERR_NOT_FOUND, "没有您的这条评论");
            }
        }
        return ret(350005, "success", null);
    }

    @SuppressWarnings("unchecked")
    private Object momentLike(HttpApi.Caller c, Req r) {
        Store.User u = api.actor(c, r.p("userId"));
        synchronized (store) {
            Map<String, Object> m = moment(r.p("momentId"), u);
            List<String> likes = (List<String>) m.get("likes");
            likes.remove(u.id);
            if (r.pInt("isLike", 1) == 1) likes.add(u.id);
            return withField(ret(350006, "success", null), "momentId", likes.size());
        }
    }
}
