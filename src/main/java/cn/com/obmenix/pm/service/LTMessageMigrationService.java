package cn.com.obmenix.pm.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.protocol.bean.Conversation;
import cn.com.obmenix.pm.util.LTUtil;

import com.common.util.GsonUtil;
import com.yuyh.library.utils.network.NetworkUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * The old phone's side of moving chat history to a new phone. Bound by
 * LTMsgMigrationServerActivity through a Messenger: message 1 (with replyTo) starts a small web
 * server on the local network and answers 10 with {"url": "http://&lt;lan address&gt;:&lt;port&gt;/msg"}
 * (shown as a QR code); 11 tells that it stopped. The new phone (LTMsgMigrationClientActivity)
 * reads, with the account ("uid"), password ("pwd") and user id ("realUid") of the user logged
 * in here:
 * <ul>
 * <li>/users: {"realUid": [the logged-in user]}</li>
 * <li>/msg[?id=last]: {"msg": [up to 3000 messages after id, oldest first], "total": count}</li>
 * <li>/conversation: {"conversion": [conversations]}</li>
 * </ul>
 * A wrong account or password, or another user, gets 401.
 */
public class LTMessageMigrationService extends Service {

    public static final int MSG_START = 1;
    public static final int MSG_STARTED = 10;
    public static final int MSG_STOPPED = 11;
    public static final int PAGE_SIZE = 3000;

    public MigrationServer server;
    public Messenger replyTo;
    public final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_START) {
                replyTo = msg.replyTo;
                startServer();
            } else {
                super.handleMessage(msg);
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    public final void startServer() {
        if (server != null && server.isAlive()) {
            server.stop();
        }
        InetAddress address = NetworkUtils.getLocalInetAddress();
        if (address == null) {
            reply(MSG_STOPPED, null);
            return;
        }
        server = new MigrationServer();
        try {
            server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        } catch (IOException e) {
            e.printStackTrace();
            server = null;
            reply(MSG_STOPPED, null);
            return;
        }
        Bundle data = new Bundle();
        data.putString("url", String.format("http://%s:%d/msg", address.getHostAddress(), server.getListeningPort()));
        reply(MSG_STARTED, data);
    }

    public final void reply(int what, Bundle data) {
        if (replyTo == null) {
            return;
        }
        Message msg = Message.obtain(null, what);
        if (data != null) {
            msg.setData(data);
        }
        try {
            replyTo.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (server != null && server.isAlive()) {
            server.stop();
        }
        server = null;
        reply(MSG_STOPPED, null);
        super.onDestroy();
    }

    /** Answers the new phone from this phone's message and conversation stores. */
    public static class MigrationServer extends NanoHTTPD {

        public MigrationServer() {
            // Any free port.
            super(0);
        }

        @Override
        public Response serve(IHTTPSession session) {
            Map<String, String> params = new HashMap<>();
            for (Map.Entry<String, List<String>> entry : session.getParameters().entrySet()) {
                if (!entry.getValue().isEmpty()) {
                    params.put(entry.getKey(), entry.getValue().get(0));
                }
            }
            String currentUid = PmApp.currentUserId();
            boolean accountOk = !TextUtils.isEmpty(params.get("uid"))
                    && TextUtils.equals(params.get("uid"), LTLoginManager.getInstance().getPhone())
                    && params.get("pwd") != null
                    // the login keeps the password as its MD5 hex (LTUtil.encryptPassword), as the login screen hands it on
                    && TextUtils.equals(LTUtil.encryptPassword(params.get("pwd")), LTLoginManager.getInstance().getPwd());
            if (!accountOk || TextUtils.isEmpty(currentUid)) {
                return unauthorized();
            }

            String uri = session.getUri();
            if (uri.endsWith("/users")) {
                Map<String, Object> body = new HashMap<>();
                body.put("realUid", Collections.singletonList(currentUid));
                return json(body);
            }
            // Only the user whose data is open on this phone can be moved.
            if (!TextUtils.equals(params.get("realUid"), currentUid)) {
                return unauthorized();
            }
            if (uri.endsWith("/msg")) {
                return json(messagePage(params.get("id")));
            }
            if (uri.endsWith("/conversation")) {
                List<Conversation> conversations;
                Map<String, Conversation> store = AppClient.getInstance().getChatConversationManager().conversations;
                synchronized (store) {
                    conversations = new ArrayList<>(store.values());
                }
                Map<String, Object> body = new HashMap<>();
                body.put("conversion", conversations);
                return json(body);
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not Found");
        }

        public static Map<String, Object> messagePage(String afterId) {
            long after;
            try {
                after = afterId == null ? 0 : Long.parseLong(afterId);
            } catch (NumberFormatException e) {
                after = 0;
            }
            List<cn.com.obmenix.pm.content.Message> all = AppClient.getInstance().getMessageManager()
                    .queryMessages("id > ?", new String[]{String.valueOf(after)});
            Collections.sort(all, new Comparator<cn.com.obmenix.pm.content.Message>() {
                @Override
                public int compare(cn.com.obmenix.pm.content.Message a, cn.com.obmenix.pm.content.Message b) {
                    return Long.compare(a.id, b.id);
                }
            });
            Map<String, Object> body = new HashMap<>();
            body.put("msg", all.size() > PAGE_SIZE ? new ArrayList<>(all.subList(0, PAGE_SIZE)) : all);
            // From the first page (no id) this is the count of all messages; later, of those left.
            body.put("total", all.size());
            return body;
        }

        public final Response json(Object body) {
            return newFixedLengthResponse(Response.Status.OK, "application/json", GsonUtil.toJson(body));
        }

        public final Response unauthorized() {
            return newFixedLengthResponse(Response.Status.UNAUTHORIZED, "text/plain", "Unauthorized");
        }
    }
}
