/*
 * Copies one account's messages and conversations from a remote server into local storage and
 * reports progress on two status labels. The caller passes the server URL, the credentials and a
 * list of realUids in the intent. onCreate builds a client with 300-second timeouts, then inside
 * Observable.fromCallable handles each realUid in turn: attach, fetchMessages, then
 * loadConversations. Those two methods make blocking calls and reach the UI only by posting
 * numbered Message codes to handler. Codes 1-6 drive stateTv and 7-11 drive fileStateTv. Code 3
 * records a failure, and the completion code 5 sent after the loop then leaves the failure text in
 * place.
 */
package cn.com.obmenix.pm.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.Conversation;

import com.common.http.Transformers;
import com.common.util.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.FileDownloader;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.io.FileUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

public class LTMsgMigrationClientActivity extends ToolbarActivity {

    /**
     * uid and pwd go as query parameters on every request. url is the message endpoint, and
     * loadConversations derives the conversation endpoint from it.
     */
    public String uid, pwd, url;
    public List<String> realUids;
    /**
     * Set to 0 when a realUid's first page is requested, and raised by one in each saveMessages
     * callback, so the count restarts for every realUid.
     */
    public int savedCount;
    /**
     * Taken from the "total" field of the most recent page and cast to int for Message args.
     */
    public long total;
    /**
     * Id of the last message on the page just read, used as the "id" cursor for the next page.
     */
    public Long lastId;
    public OkHttpClient client;
    public Handler handler;

    @BindView(R.id.state_tv)
    public TextView stateTv;
    @BindView(R.id.file_state_tv)
    public TextView fileStateTv;

    /**
     * -1 means no file download is running; onBackPressed pauses FileDownloader only when this is
     * 0 or more.
     */
    public int downloadState = -1;
    /**
     * Set only by code 3 on the handler's thread. Once true, code 5 no longer replaces the error
     * text with the success text.
     */
    private boolean migrationFailed;

    /**
     * Holds the activity weakly so queued status messages don't keep a closed page alive; a
     * message that arrives after the activity is collected is dropped.
     */
    public static class MHandler extends Handler {
        public WeakReference<LTMsgMigrationClientActivity> activityRef;
        public MHandler(LTMsgMigrationClientActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LTMsgMigrationClientActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    activity.stateTv.setText("请求开始");
                    break;
                case 2:
                    // arg1 carries the total reported by the first page.
                    activity.stateTv.setText(String.format("请求成功, 总共获取%d条消息", msg.arg1));
                    break;
                case 3:
                    activity.migrationFailed = true;
                    activity.stateTv.setText((String) msg.obj);
                    break;
                case 4:
                    // arg1 is savedCount and arg2 is total, for example "3/7000".
                    activity.stateTv.setText(String.format("正在保存，已保存%d/%d", msg.arg1, msg.arg2));
                    break;
                case 5:
                    // Request errors are reported and the loop goes on, so code 5 still arrives
                    // after a failure; this check keeps the failure text visible.
                    if (!activity.migrationFailed) {
                        activity.stateTv.setText("消息迁移完成");
                    }
                    break;
                case 6:
                    activity.stateTv.setText("消息迁移完成，没有需要迁移的消息");
                    break;
                case 7:
                    activity.fileStateTv.setText("开始下载备份文件");
                    break;
                case 8:
                    activity.fileStateTv.setText("文件迁移成功，请自行关闭此页面");
                    break;
                case 9:
                    activity.fileStateTv.setText("下载备份文件失败");
                    break;
                case 10:
                    // arg1 and arg2 are byte counts that FileUtils.formatSize turns into readable
                    // sizes.
                    activity.fileStateTv.setText(String.format("文件下载进度: %s/%s", FileUtils.formatSize(msg.arg1), FileUtils.formatSize(msg.arg2)));
                    break;
                case 11:
                    activity.fileStateTv.setText("正在解压备份文件");
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // There is only a download to pause once downloadState has left -1.
        if (downloadState >= 0) {
            FileDownloader.getImpl().pauseAll();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags show the page over the lock screen and keep the screen on for the length of
        // the migration.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_message_migration);
        setTitle("消息迁移");
        uid = getIntent().getStringExtra("uid");
        pwd = getIntent().getStringExtra("pwd");
        // realUids is iterated directly, so the caller must supply the "realUid" list.
        realUids = getIntent().getStringArrayListExtra("realUid");
        url = getIntent().getStringExtra("url");

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The long timeouts allow for large pages of up to 3000 messages or more per response.
        builder.connectTimeout(300, TimeUnit.SECONDS);
        builder.readTimeout(300, TimeUnit.SECONDS);
        builder.writeTimeout(300, TimeUnit.SECONDS);

        client = builder.build();
        handler = new MHandler(this);

        // The realUids are processed one after another on the same thread. A failure for one
        // realUid posts code 3 and the loop moves on to the next.
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (String realUid : realUids) {
                    AppClient.getInstance().attach(realUid);
                    fetchMessages(null, realUid);
                    loadConversations(realUid);
                }

                return Boolean.TRUE;
            }
        }).compose(Transformers.switchSchedulers())
                .subscribe(new SimpleSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean o) {
                        // onNext fires once, after every realUid has been handled, and posts
                        // completion code 5.
                        super.onNext(o);
                        Message msg = Message.obtain();
                        msg.what = 5;
                        handler.sendMessage(msg);
                    }
                });
    }

    /**
     * Fetches one realUid's conversation list and saves it through the conversation manager. The
     * endpoint is made by replacing every "msg" in url with "conversation", so ".../msg" becomes
     * ".../conversation". A non-2xx response or an IOException posts code 3, and a null body
     * returns without any message.
     */
    public final void loadConversations(String realUid) {
        String url1 = url.replace("msg", "conversation");
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url1).newBuilder();
        // The login user id is switched to realUid before the request, as fetchMessages also does.
        PmApp.getInstance().setLoginUserId(realUid);
        Request request = new Request.Builder()
                .url(urlBuilder
                        .addQueryParameter("uid", uid)
                        .addQueryParameter("pwd", pwd)
                        .addQueryParameter("realUid", realUid)
                        .build())
                .get()
                .build();
        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body == null) {
                    response.close();
                    return;
                }
                String json = body.string();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // The list is read from the "conversion" key of the response object.
                    List<Conversation> conversations = (List<Conversation>) GsonUtil.fromJsonType(jsonObject.optString("conversion"), new TypeToken<ArrayList<Conversation>>() {}.getType());
                    AppClient.getInstance().getChatConversationManager().saveConversations(conversations);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.obj = "迁移失败，数据格式异常";
                    handler.sendMessage(msg);
                }
            } else {
                response.close();
                Message msg = Message.obtain();
                msg.what = 3;
                msg.obj = "请求失败";
                handler.sendMessage(msg);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = "请求失败";
            handler.sendMessage(msg);
        }
    }

    /**
     * Fetches one page of messages for realUid, saves it and recurses while pages are full. A null
     * id means the first page: counters reset and codes 1 and 2 are posted. Each later call passes
     * the previous page's lastId. Example: 7000 messages come in pages of 3000, 3000 and 1000, and
     * the 1000 page ends the chain by refreshing conversations. With exactly 6000, the third
     * request returns an empty list with a non-null id, which also refreshes and returns.
     */
    public final void fetchMessages(Long id, String realUid) {
        String url1 = url;
        HttpUrl.Builder builder = HttpUrl.parse(url1).newBuilder();
        PmApp.getInstance().setLoginUserId(realUid);
        builder.addQueryParameter("uid", uid)
                .addQueryParameter("pwd", pwd)
                .addQueryParameter("realUid", realUid);
        if (id != null) {
            builder.addQueryParameter("id", String.valueOf(id));
        }

        Request request = new Request.Builder().url(builder.build())
                .get()
                .build();

        // Only the first page resets savedCount and posts "request started", so progress counts
        // across all pages of one realUid.
        if (id == null) {
            savedCount = 0;
            Message msg = Message.obtain();
            msg.what = 1;
            handler.sendMessage(msg);
        }
        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body == null) {
                    response.close();
                    return;
                }
                String json = body.string();
                // An empty body on any page is reported as "nothing to migrate" (code 6).
                if (StringUtils.isEmpty(json)) {
                    Message msg = Message.obtain();
                    msg.what = 6;
                    handler.sendMessage(msg);
                    return;
                }
                List<cn.com.obmenix.pm.content.Message> messages;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String msgString = jsonObject.optString("msg");
                    messages = (List<cn.com.obmenix.pm.content.Message>) GsonUtil.fromJsonType(msgString, new TypeToken<ArrayList<cn.com.obmenix.pm.content.Message>>() {}.getType());

                    // An empty list on a later page means the previous page was exactly full, so
                    // only the refresh remains. On the first page it means there is nothing to
                    // migrate.
                    if (CheckUtils.isEmpty(messages)) {
                        if (id != null) {
                            AppClient.getInstance().getChatConversationManager().refreshConversations();
                            return;
                        }
                        Message msg = Message.obtain();
                        msg.what = 6;
                        handler.sendMessage(msg);
                        return;
                    }
                    // total is read on every page but only sent to the UI for the first one.
                    total = jsonObject.optInt("total");

                    Message msg = Message.obtain();
                    if (id == null) {
                        msg.what = 2;
                        msg.arg1 = (int) total;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.obj = "迁移失败，数据格式异常";
                    handler.sendMessage(msg);
                    return;
                }

                // lastId must be read before the loop below overwrites every id with -1, or the
                // next page's cursor would be -1.
                cn.com.obmenix.pm.content.Message msg1 = messages.get(messages.size() - 1);
                lastId = msg1.id;
                // Ids are cleared so the messages are stored as new local records
                for (cn.com.obmenix.pm.content.Message m : messages) {
                    m.id = -1L;
                    // Gson made a new Contact.Type; the app compares types by reference
                    m.type = Contact.Type.fromText(m.type.toString());
                }
                // savedCount and total are fields, so this callback reports a running count across
                // pages.
                AppClient.getInstance().getMessageManager().saveMessages(messages, new Runnable() {
                    @Override
                    public void run() {
                        savedCount++;
                        Message msg = Message.obtain();
                        msg.what = 4;
                        msg.arg1 = savedCount;
                        msg.arg2 = (int) total;
                        handler.sendMessage(msg);
                    }
                });

                // A page shorter than 3000 is the last one; otherwise continue after the last id
                if (messages.size() < 3000) {
                    AppClient.getInstance().getChatConversationManager().refreshConversations();
                } else {
                    fetchMessages(lastId, realUid);
                }
            } else {
                response.close();
                // A 401 gets its own text saying the user to migrate doesn't match. Every other
                // non-2xx code gets the generic failure text.
                if (response.code() == 401) {
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.obj = "请求失败, 需要迁移的用户不匹配";
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.obj = "请求失败";
                    handler.sendMessage(msg);
                }
            }
        } catch (IOException e) {
            // The IOException subtype chooses the failure text, and anything unlisted gets the
            // generic one.
            String error;
            if (e instanceof SocketTimeoutException) {
                error = "请求失败，网络连接超时";
            } else if (e instanceof ConnectException) {
                error = "请求失败，连接失败";
            } else if (e instanceof ConnectTimeoutException) {
                error = "请求失败，连接超时";
            } else if (e instanceof UnknownHostException) {
                error = "请求失败，连接异常";
            } else {
                error = "请求失败";
            }
            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = error;
            handler.sendMessage(msg);
        }
    }

    @Override
    public boolean isCenterToolbar() {
        return true;
    }
}
