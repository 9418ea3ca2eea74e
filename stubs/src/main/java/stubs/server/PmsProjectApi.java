/* Stand-in for the pms service's projects, modules, members, schedules, teams and people, under /pms/ (PmsApi hands them here), answered from the store. */
package stubs.server;

import static stubs.server.HttpApi.obj;
import static stubs.server.HttpApi.ret;
import static stubs.server.PmsApi.ok;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A project with no pmId is pending (unclaimed) until a user claims it (PUT api/pendingProjects),
 * which makes him its manager and a member. PUT api/projects merges the posted fields into the
 * stored project (its createTime stays); POST stores a new one. Modules live in the project's
 * "modules"; members are its "members" (user ids) with their project role in "memberRoles", the
 * roles named by id from Store.pmsProjectRoles; a member's id is projectId:userId. Schedules are kept
 * by project, the latest rate becoming the project's. Teams are the departments: their leader, users, the
 * projects of that teamId, and the average cost (the dailies' cost of their users in a period,
 * divided by their user count). api/users lists the users by name, or, given a project's id, those
 * not in it yet; api/user/users a department's; api/sales the users an area names in its "sales".
 */
class PmsProjectApi {
    private final Store store;

    PmsProjectApi(Store store) {
        this.store = store;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> body(Req r) {
        Map<String, Object> m = new Gson().fromJson(new String(r.body, StandardCharsets.UTF_8), Map.class);
        return m == null ? new LinkedHashMap<>() : m;
    }

    /** The answer, or null for a path that is none of these. */
    Object handle(Req r, String p) {
        String m = r.method;
        if (p.equals("api/pendingProjects") && m.equals("GET")) return pending(r);
        if (p.equals("api/pendingProjects") && m.equals("PUT")) return claim(body(r));
        if (p.equals("api/projects") && m.equals("POST")) return addProject(body(r));
        if (p.equals("api/projects") && m.equals("PUT")) return updateProject(body(r));
        if (p.equals("api/modules") && !m.equals("GET")) return module(r, m);
        if (p.equals("api/members") && !m.equals("GET")) return member(r, m);
        if (p.equals("api/projectRoles")) return ok(store.pmsProjectRoles);
        if (p.equals("api/schedules") && m.equals("GET")) return schedules(r.p("projectId"));
        if (p.equals("api/schedules") && m.equals("POST")) return addSchedule(body(r));
        if (p.equals("api/teams")) return teams();
        if (p.equals("api/avgCostOfTeam")) return avgCost(r);
        if (p.equals("api/users")) return users(r.p("filter"));
        if (p.equals("api/user/users")) return deptUsers(r.p("departmentId"));
        if (p.equals("api/sales")) return sales(r.p("areaId"));
        return null;
    }

    private Object pending(Req r) {
        String filter = r.p("filter") == null ? "" : r.p("filter");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : store.pmsProjects.values()) {
            boolean match = String.valueOf(p.get("name")).contains(filter) || String.valueOf(p.get("code")).contains(filter);
            if (!empty(p.get("pmId")) || !match) continue;
            Map<String, Object> row = new LinkedHashMap<>(p);
            row.putIfAbsent("roles", roles(p, r.p("userId")));
            out.add(row);
        }
        int ps = r.pInt("ps", 24) <= 0 ? Math.max(1, out.size()) : r.pInt("ps", 24), from = Math.min(out.size(), (Math.max(1, r.pInt("pi", 1)) - 1) * ps);
        return ok(new ArrayList<>(out.subList(from, Math.min(out.size(), from + ps))));
    }

    /** The user's roles in a project: PM for its manager, and the code of his member role. */
    static List<String> roles(Map<String, Object> p, String userId) {
        List<String> out = new ArrayList<>();
        if (userId != null && userId.equals(p.get("pmId"))) out.add("PM");
        Object role = p.get("memberRoles") instanceof Map ? ((Map<?, ?>) p.get("memberRoles")).get(userId) : null;
        if (role != null) out.add(String.valueOf(((Map<?, ?>) role).get("roleCode")));
        return out;
    }

    private static boolean empty(Object o) {
        return o == null || String.valueOf(o).isEmpty();
    }

    private Object claim(Map<String, Object> b) {
        Map<String, Object> p = store.pmsProjects.get(String.valueOf(b.get("id")));
        if (p == null) return ret(400, "项目不存在", null);
        if (!empty(p.get("pmId"))) return ret(400, "项目已被认领", null);
        Store.User u = store.user(String.valueOf(b.get("pmId")));
        if (u == null) return ret(400, "用户不存在", null);
        p.put("pmId", u.id);
        p.put("pmName", u.name);
        p.put("modifyBy", b.get("modifyBy"));
        members(p).add(u.id);
        return ok(null);
    }

    /** The project's member ids, as a list that can change. */
    @SuppressWarnings("unchecked")
    private static List<Object> members(Map<String, Object> p) {
        List<Object> list = p.get("members") instanceof Collection ? new ArrayList<>((Collection<Object>) p.get("members")) : new ArrayList<>();
        p.put("members", list);
        return list;
    }

    private Object addProject(Map<String, Object> b) {
        if (empty(b.get("name"))) return ret(400, "名称不能为空", null);
        String id = "p" + store.seqIds.incrementAndGet();
        b.put("id", id);
        b.put("createTime", PmsTaskApi.now());
        store.pmsProjects.put(id, b);
        return ok(null);
    }

    private Object updateProject(Map<String, Object> b) {
        Map<String, Object> p = store.pmsProjects.get(String.valueOf(b.get("id")));
        if (p == null) return ret(400, "项目不存在", null);
        b.remove("createTime");
        b.remove("roles");   // the asking user's, answered per user
        p.putAll(b);
        return ok(null);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> modules(Map<String, Object> p) {
        List<Map<String, Object>> list = p.get("modules") instanceof Collection ? new ArrayList<>((Collection<Map<String, Object>>) p.get("modules")) : new ArrayList<>();
        p.put("modules", list);
        return list;
    }

    private Object module(Req r, String method) {
        if (method.equals("DELETE")) {
            for (Map<String, Object> p : store.pmsProjects.values()) {
                if (modules(p).removeIf(x -> String.valueOf(x.get("id")).equals(r.p("moduleId")))) return ok(null);
            }
            return ret(400, "模块不存在", null);
        }
        Map<String, Object> b = body(r);
        if (method.equals("PUT")) {
            for (Map<String, Object> p : store.pmsProjects.values()) {
                for (Map<String, Object> x : modules(p)) {
                    if (!String.valueOf(x.get("id")).equals(String.valueOf(b.get("id")))) continue;
                    x.put("name", b.get("name"));
                    x.put("modifyBy", b.get("modifyBy"));
                    x.put("modifyByName", b.get("modifyByName"));
                    x.put("modifyTime", PmsTaskApi.now());
                    return ok(null);
                }
            }
            return ret(400, "模块不存在", null);
        }
        Map<String, Object> p = store.pmsProjects.get(String.valueOf(b.get("projectId")));
        if (p == null || empty(b.get("name"))) return ret(400, "项目和名称不能为空", null);
        modules(p).add(obj("id", "m" + store.seqIds.incrementAndGet(), "projectId", p.get("id"), "name", b.get("name"),
                "createBy", b.get("createBy"), "createByName", b.get("createByName"), "createTime", PmsTaskApi.now()));
        return ok(null);
    }

    @SuppressWarnings("unchecked")
    private Object member(Req r, String method) {
        Map<String, Object> b = method.equals("DELETE") ? obj("id", r.p("memberId")) : body(r);
        String[] id = String.valueOf(b.get("id")).split(":");
        Map<String, Object> p = store.pmsProjects.get(method.equals("POST") ? String.valueOf(b.get("projectId")) : id[0]);
        String uid = method.equals("POST") ? String.valueOf(b.get("userId")) : id.length > 1 ? id[1] : null;
        if (p == null || store.user(uid) == null) return ret(400, "项目或用户不存在", null);
        List<Object> members = members(p);
        Map<String, Object> roles = (Map<String, Object>) p.computeIfAbsent("memberRoles", k -> new LinkedHashMap<>());
        if (method.equals("DELETE")) {
            members.remove(uid);
            roles.remove(uid);
            return ok(null);
        }
        if (method.equals("POST") && members.contains(uid)) return ret(400, "已是成员", null);
        if (!method.equals("POST") && !members.contains(uid)) return ret(400, "不是成员", null);
        Map<String, Object> role = null;
        for (Map<String, Object> x : store.pmsProjectRoles) if (String.valueOf(x.get("id")).equals(String.valueOf(b.get("roleId")))) role = x;
        if (role == null) return ret(400, "角色不存在", null);
        if (!members.contains(uid)) members.add(uid);
        roles.put(uid, obj("roleId", role.get("id"), "roleCode", role.get("code"), "roleName", role.get("name")));
        return ok(null);
    }

    private Object schedules(String projectId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> s : store.pmsSchedules) if (String.valueOf(projectId).equals(s.get("projectId"))) out.add(s);
        return ok(out);
    }

    private Object addSchedule(Map<String, Object> b) {
        Map<String, Object> p = store.pmsProjects.get(String.valueOf(b.get("projectId")));
        if (p == null) return ret(400, "项目不存在", null);
        b.put("id", "s" + store.seqIds.incrementAndGet());
        b.put("createTime", PmsTaskApi.now());
        store.pmsSchedules.add(b);
        if (b.get("rate") != null) p.put("rate", b.get("rate"));
        return ok(null);
    }

    private List<Store.User> usersOf(String deptId) {
        List<Store.User> out = new ArrayList<>();
        for (Store.User u : store.users.values()) if (u.state == 0 && u.deptId != null && u.deptId.equals(deptId)) out.add(u);
        return out;
    }

    private Object teams() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Dept d : store.depts.values()) {
            int projects = 0;
            BigDecimal cost = BigDecimal.ZERO;
            for (Map<String, Object> p : store.pmsProjects.values()) {
                if (!d.id.equals(p.get("teamId"))) continue;
                projects++;
                if (p.get("totalCost") != null) cost = cost.add(new BigDecimal(String.valueOf(p.get("totalCost"))));
            }
            Store.User leader = store.user(store.pmsTeamLeaders.get(d.id));
            out.add(obj("departId", d.id, "departName", d.name, "userCount", String.valueOf(usersOf(d.id).size()),
                    "projectCount", String.valueOf(projects), "totalCost", cost.toPlainString(),
                    "leaderId", leader == null ? null : leader.id, "leaderName", leader == null ? null : leader.name));
        }
        return ok(out);
    }

    /** Per department: the cost its users reported in dailies with a work day from startDate to endDate, and that per user. */
    private Object avgCost(Req r) {
        String from = r.p("startDate") == null ? "" : r.p("startDate").substring(0, 10), to = r.p("endDate") == null ? "9999" : r.p("endDate").substring(0, 10);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.Dept d : store.depts.values()) {
            List<Store.User> users = usersOf(d.id);
            BigDecimal total = BigDecimal.ZERO;
            for (Map<String, Object> daily : store.pmsDailies.values()) {
                String day = String.valueOf(daily.get("workDay"));
                boolean mine = users.stream().anyMatch(u -> u.id.equals(daily.get("createBy")));
                if (mine && day.compareTo(from) >= 0 && day.compareTo(to) <= 0 && daily.get("cost") != null) total = total.add(new BigDecimal(String.valueOf(daily.get("cost"))));
            }
            BigDecimal avg = users.isEmpty() ? BigDecimal.ZERO : total.divide(BigDecimal.valueOf(users.size()), 2, RoundingMode.HALF_UP);
            out.add(obj("ID", d.id, "teamId", d.id, "teamName", d.name, "total_cost", total.toPlainString(), "count", avg.setScale(2, RoundingMode.HALF_UP).toPlainString()));
        }
        return ok(out);
    }

    private static Map<String, Object> userInfo(Store.User u) {
        return obj("id", u.id, "name", u.name, "photoUrl", u.photo);
    }

    private Object users(String filter) {
        Map<String, Object> project = filter == null ? null : store.pmsProjects.get(filter);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.User u : store.users.values()) {
            if (u.state != 0) continue;
            if (project != null ? !members(project).contains(u.id) : filter == null || u.name.contains(filter)) out.add(userInfo(u));
        }
        return ok(out);
    }

    private Object deptUsers(String deptId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Store.User u : usersOf(deptId)) out.add(userInfo(u));
        return ok(out);
    }

    private Object sales(String areaId) {
        Map<String, Object> area = store.pmsAreas.get(areaId);
        if (area == null) return ret(400, "区域不存在", null);
        List<Map<String, Object>> out = new ArrayList<>();
        if (area.get("sales") instanceof Collection) {
            for (Object uid : (Collection<?>) area.get("sales")) {
                Store.User u = store.user(String.valueOf(uid));
                if (u != null) out.add(userInfo(u));
            }
        }
        return ok(out);
    }
}
