/* Stand-in for the attendance (sign-in) service the app's PmsApiService and RetrofitClient.upload call, under /sign/ on this server, answered from the store. */
package stubs.server;

import static stubs.server.HttpApi.obj;
import static stubs.server.HttpApi.ret;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers in the pms envelope {ret: 200, msg, data}. GET api/sign/sync/status tells whether the user
 * signed in (type 0) or out (type 1) today, or not yet (-1), and what a sign now at (lon, lat) would be
 * by the company's rule (Store.signRules): code 0 late (a sign-in after start), 1 early (a sign-out before
 * end), 2 out of place (farther than radius), else -1 (also when the company has no rule). POST api/sign/logs (multipart) stores a sign-in (type 0) or
 * sign-out (1) with its position and photos and answers {rank, signTime}; GET api/sign/logs lists the user's signs between two dates.
 */
public class SignApi {
    private final Store store;

    SignApi(Store store) {
        this.store = store;
    }

    public Object handle(Req r) {
        String p = r.path.trim();
        synchronized (store) {
            if (p.equals("api/sign/sync/status")) {
                int type = today(r.p("userId")).size() - 1;
                return ok(obj("type", type, "code", code(r, type)));
            }
            if (p.equals("api/sign/logs") && r.method.equals("POST")) return add(r);
            if (p.equals("api/sign/logs")) return list(r);
        }
        return ret(404, "没有此接口：" + p, null);
    }

    private int code(Req r, int type) {
        Store.User u = store.users.get(r.p("userId"));
        Map<String, Object> rule = u == null ? null : store.signRules.get(u.companyId);
        if (rule == null) return -1;
        Calendar c = Calendar.getInstance();
        int now = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
        if (type == -1 && now > seconds(rule.get("start"))) return 0;
        if (type == 0 && now < seconds(rule.get("end"))) return 1;
        double lat1 = Math.toRadians(Double.parseDouble(r.p("lat"))), lat2 = Math.toRadians(((Number) rule.get("lat")).doubleValue());
        double dLon = Math.toRadians(Double.parseDouble(r.p("lon")) - ((Number) rule.get("lon")).doubleValue());
        double metres = 6371000 * Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLon)));
        return metres > ((Number) rule.get("radius")).doubleValue() ? 2 : -1;
    }

    private static int seconds(Object hhmm) {
        String[] t = String.valueOf(hhmm).split(":");
        return Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60;
    }

    static Map<String, Object> ok(Object data) {
        return ret(200, "success", data);
    }

    private List<Map<String, Object>> today(String userId) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : store.signLogs) {
            if ((userId == null || userId.equals(m.get("userId"))) && (long) m.get("time") >= c.getTimeInMillis()) out.add(m);
        }
        return out;
    }

    private Object add(Req r) {
        String userId = r.p("userId");
        if (userId == null || userId.isEmpty()) return ret(400, "缺少用户", null);
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"userId", "userName", "deptId", "deptName", "address", "lon", "lat", "imei", "type", "code", "remark"}) {
            m.put(k, r.p(k));
        }
        int rank = 1;
        for (Map<String, Object> o : today(null)) {
            if (String.valueOf(m.get("type")).equals(o.get("type"))) rank++;
        }
        long time = store.nextTs();
        List<String> imgs = new ArrayList<>();
        for (String name : r.files.keySet()) {
            if (name.endsWith(".filename")) continue;
            String path = "sign/" + time + "_" + imgs.size();
            store.files.put(path, r.files.get(name));
            imgs.add("http://" + r.header("Host") + "/fserver/" + path);
        }
        m.put("rank", rank);
        m.put("time", time);
        m.put("imgUrls", imgs);
        store.signLogs.add(m);
        return ok(obj("rank", rank, "signTime", time));
    }

    private Object list(Req r) {
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
        long from, to;
        try {
            from = r.p("startDate") == null ? 0 : in.parse(r.p("startDate")).getTime();
            to = r.p("endDate") == null ? Long.MAX_VALUE : in.parse(r.p("endDate")).getTime();
        } catch (ParseException e) {
            return ret(400, "日期有误", null);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> m : store.signLogs) {
            long t = (long) m.get("time");
            if (!m.get("userId").equals(r.p("userId")) || t < from || t >= to) continue;
            if (r.p("type") != null && !r.p("type").isEmpty() && !r.p("type").equals(m.get("type"))) continue;
            Map<String, Object> s = new LinkedHashMap<>(m);
            s.remove("time");
            s.put("createTime", out.format(new Date(t)));
            list.add(s);
        }
        return ok(list);
    }
}
