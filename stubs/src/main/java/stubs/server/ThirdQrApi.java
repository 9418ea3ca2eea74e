/* Stand-in for the third-party web apps' QR login the app confirms (PmApi.scanLogin), answered from the store. */
package stubs.server;

import static stubs.server.HttpApi.ERR_NOT_FOUND;
import static stubs.server.HttpApi.obj;
import static stubs.server.HttpApi.ok;

/** GET api/application/validate?sessionId&appName&userId&platform: the waiting web session now has the user logged in. */
public class ThirdQrApi {
    static Object scanLogin(HttpApi api, Store store, HttpApi.Caller c, Req r) {
        Store.User u = api.actor(c, r.p("userId"));
        String session = r.p("sessionId");
        synchronized (store) {
            String app = session == null ? null : store.webQrSessions.remove(session);
            if (app == null) throw new HttpApi.Refusal(ERR_NOT_FOUND, "网页登录会话不存在");
            store.webQrLoggedIn.put(session, u.id);
            return ok(obj("url", "", "message", app + "：" + u.name + " 已登录"));
        }
    }
}
