/* Stand-in for the pms service's tasks (missions) and approval decisions, under /pms/ (PmsApi hands them here), answered from the store. */
package stubs.server;

import static stubs.server.PmsApi.ok;
import static stubs.server.HttpApi.obj;
import static stubs.server.HttpApi.ret;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A task is stored as initiated {type, projectId, projectName, initiatorId, initiator, assigneeId,
 * assignee, content} + id, createTime, attrUrls, nodeInfos and its current step: nodeId (the list it
 * is in) and node (the action awaited). Its steps go focus (关注), begin (开始), complete (结束), all
 * the assignee's, then confirm (确认) by the initiator: Y ends it, N sends it back to focus. Each
 * action names the open (last) node's id as taskId and is refused at any other step. An unsigned
 * project's approval names its open node the same way; the result (Y or N) becomes its approveStatus.
 * A project's members are listed from the project's "members" (user ids).
 */
public class PmsTaskApi {
    /** Step → {action awaited, next step}. */
    private static final Map<String, String[]> STEPS = Map.of(
            "focus", new String[] {"关注", "begin"},
            "begin", new String[] {"开始", "complete"},
            "complete", new String[] {"结束", "confirm"},
            "confirm", new String[] {"确认", "end"},
            "end", new String[] {"确认", null});

    private final Store store;

    PmsTaskApi(Store store) {
        this.store = store;
    }

    /** The answer, or null for a path that is not a task's or an approval's. */
    Object handle(Req r, String p) {
        if (p.equals("api/tasks") && r.method.equals("GET")) return tasks(r);
        if (p.equals("api/tasks/initiate") && r.method.equals("POST")) return initiate(r);
        if (p.equals("api/tasks/todo/count")) {
            int n = 0;
            for (Map<String, Object> t : store.pmsTasks.values()) if (!"end".equals(t.get("nodeId")) && String.valueOf(r.p("userId")).equals(open(t).get("assigneeId"))) n++;
            return ok(n);
        }
        if (p.startsWith("api/tasks/") && STEPS.containsKey(p.substring(10)) && r.method.equals("POST")) return step(r, p.substring(10));
        if (p.equals("api/unsigned-projects/approve") && r.method.equals("POST")) return approve(r);
        if (p.equals("api/members") && r.method.equals("GET")) return members(r);
        return null;
    }

    /** A project's members (its "members", user ids), by the names the server holds, with their project roles. */
    @SuppressWarnings("unchecked")
    private Object members(Req r) {
        Map<String, Object> project = store.pmsProjects.get(r.p("projectId"));
        if (project == null) return ret(400, "项目不存在", null);
        List<Map<String, Object>> out = new ArrayList<>();
        if (project.get("members") instanceof Collection) {
            for (Object uid : (Collection<?>) project.get("members")) {
                Store.User u = store.user(String.valueOf(uid));
                if (u == null) continue;
                Object role = project.get("memberRoles") instanceof Map ? ((Map<?, ?>) project.get("memberRoles")).get(uid) : null;
                Map<String, Object> m = obj("id", project.get("id") + ":" + uid, "userId", uid, "userName", u.name, "projectId", project.get("id"));
                if (role != null) m.putAll((Map<String, Object>) role);
                out.add(m);
            }
        }
        return ok(out);
    }

    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /** A new open node of a workflow. */
    static Map<String, Object> node(Store store, String name, String assigneeId) {
        return obj("id", "n" + store.seqIds.incrementAndGet(), "name", name, "assigneeId", assigneeId, "comment", null, "startTime", now(), "endTime", null);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> open(Map<String, Object> m) {
        List<Map<String, Object>> nodes = (List<Map<String, Object>>) m.get("nodeInfos");
        return nodes == null || nodes.isEmpty() ? obj() : nodes.get(nodes.size() - 1);
    }

    /** Multipart fields as the form sends them; the assignee must belong to the project. */
    private Object initiate(Req r) {
        Map<String, Object> project = store.pmsProjects.get(r.p("projectId"));
        if (project == null) return ret(400, "项目不存在", null);
        String assignee = r.p("assigneeId");
        if (!(assignee != null && (assignee.equals(project.get("pmId")) || (project.get("members") instanceof Collection && ((Collection<?>) project.get("members")).contains(assignee)))))
            return ret(400, "执行人不是项目成员", null);
        if (r.p("content") == null || r.p("content").isEmpty() || r.p("initiatorId") == null) return ret(400, "内容和发起人不能为空", null);
        Map<String, Object> t = obj("id", "t" + store.seqIds.incrementAndGet());
        for (String k : new String[] {"type", "projectId", "projectName", "initiatorId", "initiator", "assigneeId", "assignee", "content"}) t.put(k, r.p(k));
        t.put("createTime", now());
        t.put("attrUrls", new ArrayList<>());
        Map<String, Object> start = node(store, "发起", r.p("initiatorId"));
        start.put("endTime", now());
        List<Map<String, Object>> nodes = new ArrayList<>(List.of(start, node(store, "关注", assignee)));
        t.put("nodeInfos", nodes);
        t.put("nodeId", "focus");
        t.put("node", "关注");
        store.pmsTasks.put((String) t.get("id"), t);
        return ok(null);
    }

    /** The user's tasks (initiated or assigned), of a project and a step if given, filtered by content or project name, newest first. */
    private Object tasks(Req r) {
        String user = r.p("userId"), project = r.p("projectId"), step = r.p("nodeId"), filter = r.p("filter") == null ? "" : r.p("filter");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : store.pmsTasks.values()) {
            if (user != null && !user.isEmpty() && !user.equals(t.get("initiatorId")) && !user.equals(t.get("assigneeId"))) continue;
            if ((project != null && !project.isEmpty() && !project.equals(t.get("projectId"))) || (step != null && !step.isEmpty() && !step.equals(t.get("nodeId")))) continue;
            if (!String.valueOf(t.get("content")).contains(filter) && !String.valueOf(t.get("projectName")).contains(filter)) continue;
            out.add(0, t);
        }
        int ps = r.pInt("ps", 24), from = Math.min(out.size(), (Math.max(1, r.pInt("pi", 1)) - 1) * ps);
        return ok(new ArrayList<>(out.subList(from, Math.min(out.size(), from + ps))));
    }

    /** The open node closed with the comment; the next step's node opened (the initiator's for confirm). */
    @SuppressWarnings("unchecked")
    private Object step(Req r, String action) {
        for (Map<String, Object> t : store.pmsTasks.values()) {
            Map<String, Object> open = open(t);
            if (!String.valueOf(r.p("taskId")).equals(open.get("id"))) continue;
            if (!action.equals(t.get("nodeId")) || "end".equals(action)) return ret(400, "任务当前处于：" + t.get("node"), null);
            open.put("endTime", now());
            open.put("comment", r.p("comment"));
            String next = "confirm".equals(action) && "N".equals(r.p("result")) ? "focus" : STEPS.get(action)[1];
            t.put("nodeId", next);
            t.put("node", STEPS.get(next)[0]);
            if (!"end".equals(next))
                ((List<Map<String, Object>>) t.get("nodeInfos")).add(node(store, STEPS.get(next)[0], "confirm".equals(next) ? (String) t.get("initiatorId") : (String) t.get("assigneeId")));
            return ok(null);
        }
        return ret(400, "任务不存在", null);
    }

    /** The decision (Y approves, N refuses) on the unsigned project whose open node is taskId. */
    private Object approve(Req r) {
        String result = r.p("result");
        if (!"Y".equals(result) && !"N".equals(result)) return ret(400, "结果须为Y或N", null);
        for (Map<String, Object> m : store.pmsUnsigned.values()) {
            Map<String, Object> open = open(m);
            if (!String.valueOf(r.p("taskId")).equals(open.get("id"))) continue;
            if (!"APPROVING".equals(m.get("approveStatus"))) return ret(400, "已有审批结果", null);
            open.put("endTime", now());
            open.put("comment", r.p("comment"));
            m.put("approveStatus", result);
            return ok(null);
        }
        return ret(400, "审批不存在", null);
    }
}
