/* Stand-in for the project management service the app's PmsApiService calls, under /pms/ on this server, answered from the store. */
package stubs.server;

import static stubs.server.HttpApi.obj;
import static stubs.server.HttpApi.ret;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The pms envelope is {ret, msg, data} with ret 200 for success. Roles come from the store by user;
 * the to-do counts are the user's open tasks (PmsTaskApi) and, for an approver, the unsigned
 * projects still approving; api/projects lists the projects the user leads or is a member of (every claimed one when the user is empty),
 * filtered by name or code, paged by pi (from 1) and ps (0: all). SA projects and areas are picked from the
 * store; an unsigned project applied for (api/unsigned-projects/apply) is stored as posted, its approval
 * node open.
 */
public class PmsApi {
    private final Store store;
    private final PmsTaskApi tasks;
    private final PmsProjectApi projects;

    PmsApi(Store store) {
        this.store = store;
        this.tasks = new PmsTaskApi(store);
        this.projects = new PmsProjectApi(store);
    }

    static Map<String, Object> ok(Object data) {
        return ret(200, "success", data);
    }

    public Object handle(Req r) {
        String p = r.path.trim();
        synchronized (store) {
            if (p.equals("api/user/roles")) {
                List<String> roles = store.pmsRoles.get(r.p("userId"));
                return ok(roles == null ? new ArrayList<>() : roles);
            }
            Object task = tasks.handle(r, p);
            if (task != null) return task;
            Object project = projects.handle(r, p);
            if (project != null) return project;
            if (p.equals("api/unsigned-projects/todo/count")) {
                List<String> roles = store.pmsRoles.get(r.p("userId"));
                int n = 0;
                for (Map<String, Object> m : store.pmsUnsigned.values()) if ("APPROVING".equals(m.get("approveStatus"))) n++;
                return ok(roles != null && roles.contains("APPROVE") ? n : 0);
            }
            if (p.equals("api/projects") && r.method.equals("GET")) return projects(r);
            if (p.equals("api/sa/projects")) return page(r, filtered(store.pmsSaProjects.values(), r.p("filter")));
            if (p.equals("api/areas")) return page(r, filtered(store.pmsAreas.values(), r.p("filter")));
            if (p.equals("api/unsigned-projects") && r.method.equals("GET")) return unsigned(r);
            if (p.equals("api/unsigned-projects/apply") && r.method.equals("POST")) return apply(r);
            if (p.equals("api/modules") && r.method.equals("GET")) return modules(r);
            if (p.equals("api/dailies") && !r.method.equals("GET")) return daily(r);
            if (p.equals("api/dailies") && r.method.equals("GET")) return dailies(r);
        }
        return ret(404, "没有此接口：" + p, null);
    }

    private static List<Map<String, Object>> filtered(Collection<Map<String, Object>> all, String filter) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : all) if (filter == null || String.valueOf(m.get("name")).contains(filter)) out.add(m);
        return out;
    }

    private static Object page(Req r, List<Map<String, Object>> all) {
        if (r.p("ps") != null && r.pInt("ps", 0) <= 0) return ok(new ArrayList<>(all));   // ps 0: all (the project update asks its areas so)
        int ps = r.pInt("ps", 24), from = Math.min(all.size(), (Math.max(1, r.pInt("pi", 1)) - 1) * ps);
        return ok(new ArrayList<>(all.subList(from, Math.min(all.size(), from + ps))));
    }

    /** mine: the ones the user applied for, else all; completed: approved or refused, else still approving. */
    private Object unsigned(Req r) {
        boolean mine = "true".equals(r.p("mine")), completed = "true".equals(r.p("completed"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : filtered(store.pmsUnsigned.values(), null)) {
            if (mine && !String.valueOf(r.p("userId")).equals(m.get("saleId"))) continue;
            if (completed == "APPROVING".equals(m.get("approveStatus"))) continue;
            Object sa = store.pmsSaProjects.get(String.valueOf(m.get("saProjectId")));
            if (r.p("filter") != null && !(sa != null && String.valueOf(((Map<?, ?>) sa).get("name")).contains(r.p("filter")))) continue;
            Map<String, Object> row = new java.util.LinkedHashMap<>(m);
            row.put("saProjectInfo", sa);
            out.add(0, row);
        }
        return page(r, out);
    }

    @SuppressWarnings("unchecked")
    private Object apply(Req r) {
        Map<String, Object> m = new com.google.gson.Gson().fromJson(new String(r.body, java.nio.charset.StandardCharsets.UTF_8), Map.class);
        if (m == null || !store.pmsSaProjects.containsKey(String.valueOf(m.get("saProjectId")))) return ret(400, "SA项目不存在", null);
        String id = "u" + store.seqIds.incrementAndGet();
        m.put("id", id);
        m.put("approveStatus", "APPROVING");
        m.put("createTime", PmsTaskApi.now());
        m.put("nodeInfos", new ArrayList<>(List.of(PmsTaskApi.node(store, "审批", null))));
        store.pmsUnsigned.put(id, m);
        return ok(null);
    }

    /** A project's modules: the "modules" the project holds ({id, name, ...}), none if it holds none. */
    private Object modules(Req r) {
        Map<String, Object> project = store.pmsProjects.get(r.p("projectId"));
        if (project == null) return ret(400, "项目不存在", null);
        Object modules = project.get("modules");
        return ok(modules == null ? new ArrayList<>() : modules);
    }

    /** A daily of a project the server holds, by its creator, on a day given as y-M-d (stored as yyyy-MM-dd); PUT changes the stored one of
     * that id (by its creator, modifyBy), DELETE (id, modifyBy) drops it. */
    @SuppressWarnings("unchecked")
    private Object daily(Req r) {
        Map<String, Object> m = r.method.equals("DELETE") ? obj("id", r.p("id"), "modifyBy", r.p("modifyBy"))
                : new com.google.gson.Gson().fromJson(new String(r.body, java.nio.charset.StandardCharsets.UTF_8), Map.class);
        Map<String, Object> old = m == null || r.method.equals("POST") ? null : store.pmsDailies.get(String.valueOf(m.get("id")));
        if (!r.method.equals("POST") && (old == null || !String.valueOf(old.get("createBy")).equals(m.get("modifyBy")))) return ret(400, "没有该用户的这篇日报", null);
        if (r.method.equals("DELETE")) {
            store.pmsDailies.remove(m.get("id"));
            return ok(null);
        }
        if (old != null) m.put("createBy", old.get("createBy"));
        if (m == null || !store.pmsProjects.containsKey(String.valueOf(m.get("projectId"))) || store.user(String.valueOf(m.get("createBy"))) == null)
            return ret(400, "项目和创建人不能为空", null);
        try {
            m.put("workDay", java.time.LocalDate.parse(String.valueOf(m.get("workDay")), java.time.format.DateTimeFormatter.ofPattern("y-M-d")).toString());
        } catch (RuntimeException e) {
            return ret(400, "工作日期有误", null);
        }
        String id = old != null ? (String) m.get("id") : "d" + store.seqIds.incrementAndGet();
        m.put("id", id);
        store.pmsDailies.put(id, m);
        return ok(null);
    }

    /** The day (yyyy-MM-dd) a date-time parameter names; an empty or absent one is no limit. */
    private static String day(String value, String none) {
        return value == null || value.isEmpty() ? none : value.substring(0, Math.min(10, value.length()));
    }

    /** The dailies of a user (and a project, if given) whose work day lies from startDate up to endDate (yyyy-MM-dd HH:mm:ss), with the project's and creator's names. */
    private Object dailies(Req r) {
        String project = r.p("projectId"), user = r.p("userId");
        String from = day(r.p("startDate"), ""), to = day(r.p("endDate"), "9999");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : store.pmsDailies.values()) {
            String day = String.valueOf(d.get("workDay"));
            if ((project != null && !project.isEmpty() && !project.equals(d.get("projectId"))) || (user != null && !user.isEmpty() && !user.equals(d.get("createBy")))
                    || day.compareTo(from) < 0 || day.compareTo(to) >= 0) continue;
            Map<String, Object> row = new java.util.LinkedHashMap<>(d);
            Map<String, Object> p = store.pmsProjects.get(String.valueOf(d.get("projectId")));
            row.put("projectName", p == null ? null : p.get("name"));
            row.put("createByName", store.user(String.valueOf(d.get("createBy"))).name);
            out.add(row);
        }
        int ps = r.pInt("ps", 0);   // 0: all
        return ps <= 0 ? ok(out) : page(r, out);
    }

    private Object projects(Req r) {
        String user = r.p("userId"), filter = r.p("filter") == null ? "" : r.p("filter");
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> m : store.pmsProjects.values()) {
            boolean in = user == null || (user.isEmpty() && m.get("pmId") != null) || user.equals(m.get("pmId"))
                    || (m.get("members") instanceof Collection && ((Collection<?>) m.get("members")).contains(user));
            boolean match = String.valueOf(m.get("name")).contains(filter) || String.valueOf(m.get("code")).contains(filter);
            if (in && match) mine.add(m);
        }
        int ps = r.pInt("ps", 24) <= 0 ? Math.max(1, mine.size()) : r.pInt("ps", 24), from = Math.min(mine.size(), (Math.max(1, r.pInt("pi", 1)) - 1) * ps);
        List<Map<String, Object>> page = new ArrayList<>();
        for (Map<String, Object> m : mine.subList(from, Math.min(mine.size(), from + ps))) {
            Map<String, Object> row = new java.util.LinkedHashMap<>(m);
            row.remove("members");
            row.remove("memberRoles");
            row.remove("modules");
            row.putIfAbsent("roles", PmsProjectApi.roles(m, user));
            page.add(row);
        }
        return ok(page);
    }
}
