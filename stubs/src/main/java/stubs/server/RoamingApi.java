/* Stand-in for the app's server (its backend): roaming history, the stored messages of a chat on given days (DefaultRoamingManager). */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubs.server.HttpApi.obj;

/**
 * GET message/chat (self, other), message/group/chat (groupId), message/discuss/chat (discussId), each with
 * beginDate and endDate (yyyy-MM-dd, both days included), pageSize and currentPage. The answer is the bare
 * RoamingMsgEntity the client parses (no envelope): {datas: [{msgTime, msgXml, ts}], pagination}. Pages count
 * from 0, oldest first; without currentPage the newest page is answered (the client then asks page - 1).
 */
class RoamingApi {

    static Object chat(HttpApi api, Store store, HttpApi.Caller c, Req r) {
        Store.User u = api.need(c);
        String type, to;
        if (r.path.equals("message/chat")) {
            api.actor(c, r.p("self"));
            type = "chat";
            to = r.p("other");
        } else if (r.path.equals("message/group/chat")) {
            type = "groupchat";
            to = r.p("groupId");
        } else {
            type = "discuss";
            to = r.p("discussId");
        }
        long from, until;
        try {
            from = LocalDate.parse(r.p("beginDate")).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            until = LocalDate.parse(r.p("endDate")).plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            throw new HttpApi.Refusal(HttpApi.ERR_PARAM, "请指定开始和结束日期");
        }
        int size = Math.max(1, r.pInt("pageSize", 20));
        List<Store.Msg> hits = new ArrayList<>();
        synchronized (store) {
            if (!"chat".equals(type)) {
                boolean member = "groupchat".equals(type)
                        ? store.groups.containsKey(to) && store.groups.get(to).members.containsKey(u.id)
                        : store.discuss(to) != null && store.discuss(to).members.containsKey(u.id);
                if (!member) throw new HttpApi.Refusal(HttpApi.ERR_DENIED, "不是成员");
            }
            for (Store.Msg m : store.messages) {
                if (m.deleted || !type.equals(m.type) || m.ts < from || m.ts >= until) continue;
                boolean ours = "chat".equals(type)
                        ? (m.from.equals(u.id) && m.to.equals(to)) || (m.from.equals(to) && m.to.equals(u.id))
                        : m.to.equals(to);
                if (ours) hits.add(m);
            }
        }
        int pages = (hits.size() + size - 1) / size;
        int page = r.pInt("currentPage", Math.max(0, pages - 1));
        List<Object> datas = new ArrayList<>();
        for (int i = page * size; page >= 0 && i < Math.min(hits.size(), (page + 1) * size); i++) {
            Store.Msg m = hits.get(i);
            datas.add(obj("msgTime", ModuleApi.time(m.ts), "msgXml", m.xml, "ts", Store.opaque(m.ts)));
        }
        Map<String, Object> answer = obj("datas", datas,
                "pagination", obj("currentPage", page, "pageSize", size, "rowCount", hits.size(), "totalPage", pages));
        return new StandInServer.Raw("application/json; charset=UTF-8",
                new com.google.gson.Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }
}
