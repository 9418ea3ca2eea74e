/*
 * Loads a contact's chat history for a fixed time window, one page per call, and shows it in
 * LTChatHistoryView. When cloud roaming is enabled, and for a discussion group only while that
 * group still exists, each call first fetches a roaming page from RoamingManager and then reads
 * the messages from the local database. If roaming is off, the roaming request fails, or there are
 * no pages left, it reads the local database only. Paging relies on two shared fields: cursor,
 * taken from index 0 of the last non-empty result, and page, the roaming page number, which counts
 * down.
 */
package cn.com.obmenix.pm.ui.presenter;

import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.BasePresenter;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.bean.RoamingMsgEntity;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.content.msg.MessageManager;
import cn.com.obmenix.pm.greendao.entity.DiscussEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.RoamingManager;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.mvpview.LTChatHistoryView;

import com.common.http.Transformers;
import com.yuyh.library.utils.DateUtils;
import com.yuyh.library.utils.StringUtils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import timber.log.Timber;

public class LTChatHistoryDatePresenter extends BasePresenter<LTChatHistoryView> {
    private RoamingManager roamingManager;
    private MessageManager messageManager;

    private Contact contact;
    private String startDate;
    private String endDate;
    private long startMillis;
    private long endMillis;
    private int page;
    private String cursor;

    /**
     * Both arguments must be non-null strings in the yyyy-MM-dd HH:mm:ss form. The part before the
     * first space becomes the yyyy-MM-dd day string used in roaming requests, and the full string
     * is parsed to millis to bound the local query.
     */
    public LTChatHistoryDatePresenter(Contact contact, String startDate, String endDate) {
        this.roamingManager = AppClient.getInstance().getDefaultRoamingManager();
        this.messageManager = AppClient.getInstance().getMessageManager();
        this.contact = contact;
        String[] startDateStrings = startDate.split(" ");
        this.startDate = startDateStrings[0];
        String[] endDateStrings = endDate.split(" ");
        this.endDate = endDateStrings[0];
        this.startMillis = DateUtils.parseMillis(startDate, "yyyy-MM-dd HH:mm:ss");
        this.endMillis = DateUtils.parseMillis(endDate, "yyyy-MM-dd HH:mm:ss");
    }

    public void loadHistory() {
        // isTerminate becomes 1 when a discussion group is missing locally or is flagged as
        // deleted; other contact types are not checked.
        int isTerminate = 0;
        //检查群是否解散
        if (contact.type == Contact.Type.discuss) {
            DiscussEntity discuss = AppClient.getInstance().getNewDiscussManager().getDiscussById(contact.id);
            if (discuss == null || discuss.getDelete()) {
                isTerminate = 1;
            }
        }
        //检查是否关闭云端漫游
        final boolean isRoamingClosed = TextUtils.equals("1",
                PmApp.getInstance().getConfigValue("roaming_msg_disabled"));
        Observable<RoamingMsgEntity> observable = null;
        //只要群没解散，并且开启了云端漫游，就尝试加载云端消息
        if (!isRoamingClosed && isTerminate == 0) {
            // No cursor yet means this is the first call, which asks for the default page by
            // passing null. Later calls step backwards from the page the previous response
            // reported, pre-decrementing so that page holds the value just requested, and once
            // page reaches 0 no roaming request is made. For example, a first response with
            // currentPage 3 makes the next calls request 2 and then 1.
            if (TextUtils.isEmpty(cursor)) {
                observable = roamingManager.loadRoamingMessages(contact, startDate, endDate, null);
            } else if (page > 0) {
                Timber.tag("ChatHistoryDatePresenter").d("current page: %s", page);
                observable = roamingManager.loadRoamingMessages(contact, startDate, endDate, --page);
            }
        }
        //如果没有云端消息，则加载本地数据库消息
        if (observable == null) {
            loadLocalMessages();
            return;
        }
        addSubscription(observable
                .map(new Func1<RoamingMsgEntity, List<Message>>() {
                    @Override
                    public List<Message> call(RoamingMsgEntity entity) {
                        RoamingMsgEntity.PaginationBean pagination = entity.getPagination();
                        page = pagination.getCurrentPage();
                        return queryLocalMessages();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<List<Message>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The full loading state appears only for the first page; later pages load
                        // while the current list stays visible.
                        if (StringUtils.isBlank(cursor)) {
                            if (isViewAttached()) {
                                getView().showLoading();
                            }
                        }
                    }

                    @Override
                    public void onNext(List<Message> messages) {
                        super.onNext(messages);
                        handleMessages(messages);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed roaming request falls back to the local database alone, so the
                        // view still receives messages.
                        super.onError(e);
                        loadLocalMessages();
                    }
                }));
    }

    private void handleMessages(List<Message> messages) {
        // The cursor advances only on a non-empty result, so an empty page leaves it unchanged and
        // the next query continues from the same point.
        if (!messages.isEmpty()) {
            cursor = messages.get(0).opaqueTimestamp;
        }
        if (isViewAttached()) {
            getView().setData(messages);
            getView().showContent();
            // Fewer than 20 messages is treated as the last page, so further refresh is turned
            // off.
            if (messages.isEmpty() || messages.size() < 20) {
                //当前已无更多消息
                getView().disableRefresh();
            }
            // An empty result with no cursor means no call has returned any message, so the
            // dedicated empty view is shown.
            if (messages.isEmpty() && StringUtils.isEmpty(cursor)) {
                //说明第一次请求本地和云端数据均为空
                getView().showEmptyView();
            }
        }
    }

    /**
     * Unlike the roaming path, this path subscribes with a plain Subscriber. Errors are only
     * printed and turned into the error state, and showContent is called again on completion.
     */
    private void loadLocalMessages() {
        addSubscription(Observable
                .fromCallable(new Callable<List<Message>>() {
                    @Override
                    public List<Message> call() throws Exception {
                        return queryLocalMessages();
                    }
                })
                .compose(Transformers.<List<Message>>switchSchedulers())
                .subscribe(new Subscriber<List<Message>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (StringUtils.isBlank(cursor)) {
                            if (isViewAttached()) {
                                getView().showLoading();
                            }
                        }
                    }

                    @Override
                    public void onNext(List<Message> messages) {
                        handleMessages(messages);
                    }

                    @Override
                    public void onCompleted() {
                        if (isViewAttached()) {
                            getView().showContent();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (isViewAttached()) {
                            getView().showError();
                        }
                    }
                }));
    }

    private List<Message> queryLocalMessages() {
        List<Message> list;
        // A blank cursor queries the whole window from its start; otherwise the cursor is passed
        // along so the query continues from the previous page.
        if (StringUtils.isBlank(cursor)) {
            //第一页
            list = messageManager.queryMessagesBetween(contact, null, startMillis, endMillis);
        } else {
            list = messageManager.queryMessagesBetween(contact, cursor, startMillis, endMillis);
        }
        // The list is reversed before it is returned. As a result, index 0, which supplies the
        // next cursor, is the last element in the order the manager returned.
        if (!list.isEmpty()) {
            //反转列表顺序
            Collections.reverse(list);
        }
        return list;
    }
}
