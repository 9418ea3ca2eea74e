/* Stand-in for the sales assistant (SA) service the app's SaActivity and PmsApiService call, under /sa/ on this server, answered from the store;
 * and for the outside district lookup (amap's v3/config/district) its address picker calls, answered from the districts the store holds. */
package stubs.server;

import static stubs.server.HttpApi.obj;
import static stubs.server.HttpApi.ret;
import static stubs.server.PmsApi.ok;

import com.google.gson.Gson;
import com.sun.net.httpserver.Headers;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * POST login {userName (the user id), password} checks Store.saAccounts and answers the user with his
 * permissions, and a token in the Authorization header that every other call must carry as "Bearer".
 * The resources (customers, customer-contacts, cooperators, cooperator-contacts, partners, projects,
 * products, visits, routines, operations) are one generic store (Store.sa): POST stores the body with
 * an id, createBy and createTime; PUT merges it into the stored one by id (a products or photos list
 * of {id, action} adds "a" and drops "d"); GET lists them, by id, createBy, customerId or
 * cooperatorId when asked, by a filter found in any text field, paged by pi (from 1) and ps (0: all).
 * A record is answered with what its ids name: contacts with their customer's or cooperator's name,
 * visits and operations with the contact, its customer or cooperator, the partner and the project's
 * name, products (a project's partners and cooperators too) by id, a project's contacter and leader by name, the creator's name; a project
 * keeps the status and budget changes posted as its statuses and budgets, newest first. api/logs lists a user's visits (常规拜访), operations (项目运作)
 * and routines (their type) created from startDate to endDate.
 */
class SaApi {
    private static final Set<String> RESOURCES = Set.of("customers", "customer-contacts", "cooperators", "cooperator-contacts",
            "partners", "projects", "products", "visits", "routines", "operations");
    private final Store store;
    private final Gson gson = new Gson();

    SaApi(Store store) {
        this.store = store;
    }

    Object handle(Req r, Headers answerHeaders) {
        String p = r.path.trim();
        synchronized (store) {
            if (p.equals("login") && r.method.equals("POST")) return login(body(r), answerHeaders);
            String auth = r.header("Authorization");
            String user = auth == null ? null : store.saTokens.get(auth.replaceFirst("^Bearer ", ""));
            if (user == null) return ret(401, "未登录", null);
            if (p.equals("api/logs")) return logs(r);
            String res = p.startsWith("api/") ? p.substring(4) : "";
            if (!RESOURCES.contains(res)) return ret(404, "没有此接口：" + p, null);
            Map<String, Map<String, Object>> all = store.sa.computeIfAbsent(res, k -> new LinkedHashMap<>());
            if (r.method.equals("GET")) return list(r, all);
            Map<String, Object> b = body(r);
            if (r.method.equals("POST")) {
                String id = res.charAt(0) + String.valueOf(store.seqIds.incrementAndGet());
                Map<String, Object> project = res.equals("projects") ? project(new LinkedHashMap<>(), b) : Map.of();
                Map<String, Object> m = new LinkedHashMap<>(b);
                m.put("id", id);
                m.put("createTime", Instant.now().toString());
                m.put("products", change(new ArrayList<>(), b.get("products")));
                m.put("photos", change(new ArrayList<>(), b.get("photos")));
                m.putAll(project);
                all.put(id, m);
                return ok(null);
            }
            Map<String, Object> m = all.get(String.valueOf(b.get("id")));
            if (m == null) return ret(400, "记录不存在", null);
            List<Object> products = change(m.get("products"), b.get("products")), photos = change(m.get("photos"), b.get("photos"));
            Map<String, Object> project = res.equals("projects") ? project(m, b) : Map.of();
            b.remove("createTime");
            b.remove("createBy");
            m.putAll(b);
            m.put("products", products);
            m.put("photos", photos);
            m.putAll(project);
            m.put("modifyTime", Instant.now().toString());
            return ok(null);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> body(Req r) {
        Map<String, Object> m = gson.fromJson(new String(r.body, StandardCharsets.UTF_8), Map.class);
        return m == null ? new LinkedHashMap<>() : m;
    }

    private Object login(Map<String, Object> b, Headers answerHeaders) {
        Map<String, Object> account = store.saAccounts.get(String.valueOf(b.get("userName")));
        Store.User u = store.user(String.valueOf(b.get("userName")));
        if (account == null || u == null || !String.valueOf(account.get("password")).equals(String.valueOf(b.get("password")))) {
            return ret(401, "用户名或密码错误", null);
        }
        String token = UUID.randomUUID().toString();
        store.saTokens.put(token, u.id);
        answerHeaders.set("Authorization", token);
        Store.Dept d = store.depts.get(u.deptId);
        return ok(obj("id", u.id, "name", u.name, "deptId", u.deptId, "deptName", d == null ? null : d.name,
                "phoneNumber", u.phone, "permissions", account.get("permissions")));
    }

    /** A list of {id} after the {id, action} changes: "a" added, "d" dropped. */
    @SuppressWarnings("unchecked")
    private static List<Object> change(Object stored, Object changes) {
        List<Object> out = stored instanceof Collection ? new ArrayList<>((Collection<Object>) stored) : new ArrayList<>();
        if (!(changes instanceof Collection)) return out;
        for (Object c : (Collection<?>) changes) {
            Object id = ((Map<?, ?>) c).get("id");
            out.removeIf(x -> String.valueOf(((Map<?, ?>) x).get("id")).equals(String.valueOf(id)));
            if (!"d".equals(((Map<?, ?>) c).get("action"))) out.add(obj("id", id));
        }
        return out;
    }

    /** A project's status and budget posted (a change, or none) kept as its statuses and budgets, newest first; its partners and cooperators as {id} lists. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> project(Map<String, Object> stored, Map<String, Object> b) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String[] k : new String[][] {{"status", "statuses"}, {"budget", "budgets"}}) {
            List<Object> h = stored.get(k[1]) instanceof Collection ? new ArrayList<>((Collection<Object>) stored.get(k[1])) : new ArrayList<>();
            if (b.remove(k[0]) instanceof Map<?, ?> change) h.add(0, change);
            out.put(k[1], h);
        }
        out.put("partners", change(stored.get("partners"), b.get("partners")));
        out.put("cooperators", change(stored.get("cooperators"), b.get("cooperators")));
        return out;
    }

    private Object list(Req r, Map<String, Map<String, Object>> all) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : all.values()) {
            if (!same(r, m, "id") || !same(r, m, "createBy") || !same(r, m, "customerId") || !same(r, m, "cooperatorId")) continue;
            String f = r.p("filter");
            if (f != null && !f.isEmpty() && m.values().stream().noneMatch(v -> v instanceof String && ((String) v).contains(f))) continue;
            out.add(joined(m));
        }
        int ps = r.pInt("ps", 0) <= 0 ? Math.max(1, out.size()) : r.pInt("ps", 0), from = Math.min(out.size(), (Math.max(1, r.pInt("pi", 1)) - 1) * ps);
        return ok(new ArrayList<>(out.subList(from, Math.min(out.size(), from + ps))));
    }

    private static boolean same(Req r, Map<String, Object> m, String key) {
        String want = r.p(key);
        return want == null || want.isEmpty() || want.equals(String.valueOf(m.get(key)));
    }

    private Map<String, Object> record(String res, Object id) {
        return id == null ? null : store.sa.getOrDefault(res, new LinkedHashMap<>()).get(String.valueOf(id));
    }

    /** The record with what its ids name. */
    private Map<String, Object> joined(Map<String, Object> m) {
        Map<String, Object> out = new LinkedHashMap<>(m);
        Store.User by = store.user(String.valueOf(m.get("createBy")));
        out.put("createByName", by == null ? null : by.name);
        Map<String, Object> customer = record("customers", m.get("customerId")), cooperator = record("cooperators", m.get("cooperatorId"));
        if (customer != null) out.put("organization", customer.get("organization"));
        if (cooperator != null) out.put("cooperatorName", cooperator.get("name"));
        Map<String, Object> contact = record("customer-contacts", m.get("customerContactsId"));
        if (contact != null) out.put("customer", record("customers", contact.get("customerId")));
        else if ((contact = record("cooperator-contacts", m.get("cooperatorContactsId"))) != null) out.put("cooperator", record("cooperators", contact.get("cooperatorId")));
        if (contact != null) out.put("contacts", contact);
        if (m.get("partnerId") != null) out.put("partner", record("partners", m.get("partnerId")));
        Map<String, Object> project = record("projects", m.get("projectId"));
        if (project != null) out.put("projectName", project.get("name"));
        for (String res : new String[] {"products", "partners", "cooperators"}) {
            List<Object> records = new ArrayList<>();
            if (m.get(res) instanceof Collection) {
                for (Object x : (Collection<?>) m.get(res)) {
                    Map<String, Object> record = record(res, ((Map<?, ?>) x).get("id"));
                    if (record != null) records.add(record);
                }
            }
            if (res.equals("products") || m.get(res) != null) out.put(res, records);
        }
        for (String who : new String[] {"contacter", "leader"}) {
            Map<String, Object> c = record("customer-contacts", m.get(who + "Id"));
            if (c != null) out.put(who + "Name", c.get("name"));
        }
        return out;
    }

    /** v3/config/district?keywords=adcode: that district with its children, in amap's shape (infocode 10000). */
    Object districts(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (store) {
            for (Map<String, Object> d : store.districts) {
                if (!String.valueOf(d.get("adcode")).equals(r.p("keywords"))) continue;
                List<Map<String, Object>> children = new ArrayList<>();
                for (Map<String, Object> c : store.districts) {
                    if (d.get("adcode").equals(c.get("parent"))) children.add(obj("adcode", c.get("adcode"), "name", c.get("name"), "level", c.get("level")));
                }
                out.add(obj("adcode", d.get("adcode"), "name", d.get("name"), "level", d.get("level"), "districts", children));
            }
        }
        return obj("status", "1", "info", "OK", "infocode", "10000", "districts", out);
    }

    private Object logs(Req r) {
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        long from = r.p("startDate") == null ? 0 : LocalDateTime.parse(r.p("startDate"), f).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long to = r.p("endDate") == null ? Long.MAX_VALUE : LocalDateTime.parse(r.p("endDate"), f).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        List<Map<String, Object>> out = new ArrayList<>();
        for (String res : new String[] {"visits", "operations", "routines"}) {
            for (Map<String, Object> m : store.sa.getOrDefault(res, new LinkedHashMap<>()).values()) {
                long t = Instant.parse(String.valueOf(m.get("createTime"))).toEpochMilli();
                String type = res.equals("visits") ? "常规拜访" : res.equals("operations") ? "项目运作" : String.valueOf(m.get("type"));
                String filter = r.p("filter");
                if (t < from || t > to || (r.p("userId") != null && !r.p("userId").equals(m.get("createBy")))) continue;
                if (filter != null && !filter.isEmpty() && !(String.valueOf(m.get("content")).contains(filter) || type.contains(filter))) continue;
                Store.User by = store.user(String.valueOf(m.get("createBy")));
                out.add(obj("id", m.get("id"), "type", type, "content", m.get("content"), "address", m.get("address"),
                        "createBy", m.get("createBy"), "createByName", by == null ? null : by.name, "createTime", m.get("createTime")));
            }
        }
        return ok(out);
    }
}
