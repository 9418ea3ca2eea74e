/*
 * Searches the full-text message index for a keyword and gives the view either the matching file
 * messages or the matching photo and video messages. Each load runs its searches and message
 * lookups inside fromCallable on CommonExecutor.executorScheduler, then delivers the result on the
 * Android main thread. The view shows loading at the start, then either the empty state or the
 * data. Each category is searched twice, under a Chinese label and an English one, and the hits
 * are merged before each id is resolved to a stored Message. A hit is dropped if it has no stored
 * message, has no attachments, or was withdrawn.
 */
package cn.com.obmenix.pm.ui.presenter;

import cn.com.obmenix.pm.base.BasePresenter;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.db.FTSDbHelper;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.ui.mvpview.FTSChatFileView;

import com.common.util.CommonExecutor;
import com.yuyh.library.utils.CheckUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class FTSChatFilePresenter extends BasePresenter<FTSChatFileView> {

    /**
     * File results keep the order the two searches returned; unlike loadPhotosAndVideos, no sort
     * is applied.
     */
    public void loadFiles(final String keyword){
        addSubscription(Observable.fromCallable(new Callable<List<Message>>() {
            @Override
            public List<Message> call() throws Exception {
                List<FTSDbHelper.FTSBean> list = AppClient.getInstance().getFTSMsgManager()
                        .searchFtsMessages("附件", keyword, true, null);
                // The English-label hits are appended to the first search's list, so that list
                // must accept additions.
                list.addAll(AppClient.getInstance().getFTSMsgManager().searchFtsMessages("File", keyword, true, null));
                // With no hits, the lookups are skipped and an empty list is returned, which makes
                // onNext call showEmpty.
                if (CheckUtils.isEmpty(list)) {
                    return new ArrayList<>();
                }
                List<Message> msgList = new ArrayList<>();
                for (FTSDbHelper.FTSBean bean : list) {
                    // Each hit's bid is looked up as a stored Message.
                    Message message = AppClient.getInstance().getMessageManager().findMessage(bean.bid);
                    if (message != null && message.hasAttachments() && !message.isWithDrawMsg()) {
                        msgList.add(message);
                    }
                }
                return msgList;
            }
        }).subscribeOn(CommonExecutor.executorScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<List<Message>>(){
                    @Override
                    public void onNext(List<Message> result) {
                        super.onNext(result);
                        // Checked on delivery because the view may have been detached while the
                        // search ran.
                        if (isViewAttached() && getView() != null) {
                            if (CheckUtils.isEmpty(result)) {
                                getView().showEmpty();
                            } else {
                                getView().setData(result);
                                getView().showContent();
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        if (isViewAttached() && getView() != null) {
                            getView().showLoading();
                        }
                    }
                }));
    }

    public void loadPhotosAndVideos(final String keyword) {
        addSubscription(Observable.fromCallable(new Callable<List<Message>>() {
            @Override
            public List<Message> call() throws Exception {
                List<FTSDbHelper.FTSBean> list = AppClient.getInstance().getFTSMsgManager()
                        .searchFtsMessages("图片", keyword, true, null);
                list.addAll(AppClient.getInstance().getFTSMsgManager().searchFtsMessages("Photo", keyword, true, null));
                List<Message> msgList = new ArrayList<>();
                if (!CheckUtils.isEmpty(list)) {
                    for (FTSDbHelper.FTSBean bean : list) {
                        Message message = AppClient.getInstance().getMessageManager().findMessage(bean.bid);
                        if (message != null && message.hasAttachments() && !message.isWithDrawMsg()) {
                            msgList.add(message);
                        }
                    }
                }

                // Videos are searched the same way and appended to the same list as photos, so one
                // result set holds both.
                List<FTSDbHelper.FTSBean> videoList = AppClient.getInstance().getFTSMsgManager()
                        .searchFtsMessages("视频", keyword, true, null);
                videoList.addAll(AppClient.getInstance().getFTSMsgManager().searchFtsMessages("Video", keyword, true, null));
                if (!CheckUtils.isEmpty(videoList)) {
                    for (FTSDbHelper.FTSBean bean : videoList) {
                        Message message = AppClient.getInstance().getMessageManager().findMessage(bean.bid);
                        if (message != null && message.hasAttachments() && !message.isWithDrawMsg()) {
                            msgList.add(message);
                        }
                    }
                }
                // Sorted by opaqueTimestamp in descending order. For example, a message with
                // timestamp 20 comes before one with 10, whether each came from the photo search
                // or the video search.
                Collections.sort(msgList, new Comparator<Message>() {
                    @Override
                    public int compare(Message lhs, Message rhs) {
                        return rhs.opaqueTimestamp.compareTo(lhs.opaqueTimestamp);
                    }
                });
                return msgList;
            }
        }).subscribeOn(CommonExecutor.executorScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<List<Message>>(){
                    @Override
                    public void onNext(List<Message> result) {
                        super.onNext(result);
                        if (isViewAttached() && getView() != null) {
                            if (CheckUtils.isEmpty(result)) {
                                getView().showEmpty();
                            } else {
                                getView().setData(result);
                                getView().showContent();
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        if (isViewAttached() && getView() != null) {
                            getView().showLoading();
                        }
                    }
                }));
    }
}
