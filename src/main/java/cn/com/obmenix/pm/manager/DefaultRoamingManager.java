/*
 * Loads roaming chat history for one contact over HTTP and merges any messages not yet stored
 * locally into MessageManager. loadRoamingMessages builds form parameters and posts them to the
 * URL from buildRoamingUrl on the common executor. It decodes the JSON into a RoamingMsgEntity
 * with Gson, then parses each entry's message XML, saves and announces the new ones and refreshes
 * conversations. initialize must run first, since it sets the messageManager and gson fields the
 * request path uses.
 */
package cn.com.obmenix.pm.manager;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.bean.RoamingMsgEntity;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.content.ServerProfile;
import cn.com.obmenix.pm.content.ServerProfileManager;
import cn.com.obmenix.pm.content.msg.MessageManager;
import cn.com.obmenix.pm.protocol.MessageXmlParser;
import cn.com.obmenix.pm.protocol.api.PmApi;
import cn.com.obmenix.pm.protocol.bean.Contact;

import com.common.util.CommonExecutor;
import com.google.gson.Gson;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class DefaultRoamingManager extends AppBaseManager implements RoamingManager {

    public MessageManager messageManager;
    public Gson gson;

    public DefaultRoamingManager(String name) {
        super(name);
    }

    @Override
    public void initialize() {
        messageManager = AppClient.getInstance().getMessageManager();
        gson = new Gson();
    }

    @Override
    public void release() {
    }

    @Override
    public Observable<RoamingMsgEntity> loadRoamingMessages(final Contact contact, String beginDate, String endDate, Integer currentPage) {
        Timber.tag("DefaultRoamingManager").d("beginDate: %s, endDate: %s", beginDate, endDate);

        final Map<String, String> params = new HashMap<>();
        params.put("beginDate", beginDate);
        params.put("endDate", endDate);
        params.put("pageSize", String.valueOf(20));
        if (currentPage != null) {
            params.put("currentPage", String.valueOf(currentPage));
        }
        if (contact.type == Contact.Type.user) {
            params.put("self", PmApp.currentUserId());
            params.put("other", contact.id);
        } else if (contact.type == Contact.Type.discuss) {
            // 讨论组
            params.put("discussId", contact.id);
        } else {
            params.put("groupId", contact.id);
        }

        // The blocking execute runs only on subscription, on the executor set by subscribeOn; a
        // non-success HTTP status becomes a ConnectException error on the stream.
        return Observable.fromCallable(new Callable<RoamingMsgEntity>() {
            @Override
            public RoamingMsgEntity call() throws Exception {
                ResponseBody responseBody;
                Response<ResponseBody> response = PmApp.getInstance()
                        .getRetrofit()
                        .create(PmApi.class)
                        .sendRequest(buildRoamingUrl(contact), params)
                        .execute();
                if (response.isSuccessful()) {
                    responseBody = response.body();
                } else {
                    throw new ConnectException();
                }

                // The raw JSON is logged and decoded with Gson; the map step below returns this
                // same entity whether or not anything was saved.
                String jsonStr = responseBody.string();
                Timber.tag("DefaultRoamingManager").d("load message: " + jsonStr);
                return gson.fromJson(jsonStr, RoamingMsgEntity.class);
            }
        })
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .map(new Func1<RoamingMsgEntity, RoamingMsgEntity>() {
                    @Override
                    public RoamingMsgEntity call(RoamingMsgEntity roamingMsgEntity) {
                        // Runs on the executor thread after the fetch; a null or empty data list
                        // skips all storage work.
                        List<RoamingMsgEntity.DatasBean> datas = roamingMsgEntity.getDatas();
                        if (datas != null && !datas.isEmpty()) {

                            List<Message> list = new ArrayList<>();

                            for (RoamingMsgEntity.DatasBean data : datas) {
                                Timber.tag("DefaultRoamingManager").d("loadMessage: %s", data.getMsgXml());
                                // Entries whose XML parses to null are dropped, and the rest are
                                // deduplicated by opaqueTimestamp against local storage, so a page
                                // loaded twice saves nothing the second time.
                                Message message = MessageXmlParser.parseMessage(data.getMsgXml(), true);

                                if (message != null) {
                                    boolean hasExist = messageManager.isMessageExist(message.opaqueTimestamp);
                                    Timber.tag("DefaultRoamingManager").d("loadMessage, %s exist: %s", message.opaqueTimestamp, String.valueOf(hasExist));
                                    if (!hasExist) {
                                        list.add(message);
                                    }
                                }
                            }
                            // Saving, notifying and the conversation refresh happen only when at
                            // least one message is new.
                            if (!list.isEmpty()) {
                                messageManager.saveRoamingMessages(list, contact);
                                messageManager.notifyRoamingMessages(list);
                                AppClient.getInstance().getChatConversationManager().refreshConversations();
                            }
                        }
                        return roamingMsgEntity;
                    }
                });
    }

    /**
     * Builds the endpoint from the selected profile's fullAddress, with one path for each of user,
     * group and discuss; any other type gives null.
     */
    public final String buildRoamingUrl(Contact contact) {
        ServerProfile serverProfile = ServerProfileManager.getInstance().getSelectedProfile();
        String url = null;
        if (contact.type == Contact.Type.user) {
            // 单聊
            url = String.format("http://%s/lingtalk/message/chat", serverProfile.fullAddress);
        } else if (contact.type == Contact.Type.group) {
            // 群组
            url = String.format("http://%s/lingtalk/message/group/chat", serverProfile.fullAddress);
        } else if (contact.type == Contact.Type.discuss) {
            // 讨论组
            url = String.format("http://%s/lingtalk/message/discuss/chat", serverProfile.fullAddress);
        }
        return url;
    }

}
