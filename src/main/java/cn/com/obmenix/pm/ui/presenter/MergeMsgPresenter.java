/*
 * Loads the messages named by a comma-separated uuid string and presents them as entities in the
 * order given. On CommonExecutor's scheduler it finds the uuids not stored locally, fetches only
 * those from the server and saves them. It then rebuilds the full list from the local store,
 * marking any uuid still missing as deleted. A nonzero server code short-circuits to an error, and
 * results reach the view on the main thread.
 */
package cn.com.obmenix.pm.ui.presenter;

import cn.com.obmenix.pm.base.BasePresenter;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.bean.MergeMsgEntity;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.content.msg.MessageManager;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.ui.mvpview.MergeMsgView;
import cn.com.obmenix.pm.util.MessageUtils;

import com.common.http.BaseModel;
import com.common.util.CommonExecutor;
import com.yuyh.library.utils.CheckUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class MergeMsgPresenter extends BasePresenter<MergeMsgView> {

    /**
     * The split keeps the input order and any duplicates: "a,b" gives [a,b], and an empty string
     * gives one empty uuid.
     */
    public String[] uuids;

    public MergeMsgPresenter(String uuids) {
        this.uuids = uuids.split(",");
    }

    public void loadMergeMessages() {
        Observable.fromCallable(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                // uuids of messages not yet stored locally
                List<String> loadUuids = new ArrayList<>();
                for(String uuid : uuids) {
                    if(AppClient.getInstance().getMessageManager().getMessageByUuid(uuid) == null) {
                        loadUuids.add(uuid);
                    }
                }
                return loadUuids;
            }
        }).subscribeOn(CommonExecutor.SCHEDULER).flatMap(new Func1<List<String>, Observable<BaseModel<List<Message>>>>() {
            @Override
            public Observable<BaseModel<List<Message>>> call(List<String> strings) {
                // When nothing is missing, a ret-0 model with no data replaces the network call,
                // and the next stage still builds every entity from local storage.
                if(CheckUtils.isEmpty(strings)) {
                    BaseModel<List<Message>> baseModel = new BaseModel<>();
                    baseModel.setRet(0);
                    return Observable.just(baseModel);
                }
                return MessageManager.fetchMessages(false, strings.toArray(new String[0])).map(new Func1<BaseModel<List<Message>>, BaseModel<List<Message>>>() {
                    @Override
                    public BaseModel<List<Message>> call(BaseModel<List<Message>> listBaseModel) {
                        for(Message message : listBaseModel.getResponseData()) {
                            // Each fetched message has show cleared and is then saved, so the next
                            // stage finds it through getMessageByUuid.
                            message.show = false;
                        }
                        AppClient.getInstance().getMessageManager().saveMessages(listBaseModel.getResponseData(), false);
                        return listBaseModel;
                    }
                });
            }
        }).map(new Func1<BaseModel<List<Message>>, BaseModel<List<MergeMsgEntity>>>() {
            @Override
            public BaseModel<List<MergeMsgEntity>> call(BaseModel<List<Message>> listBaseModel) {
                BaseModel<List<MergeMsgEntity>> model = new BaseModel<>();
                model.setRet(listBaseModel.getRet());
                model.setMsg(listBaseModel.getMsg());
                // A nonzero code passes ret and msg through with no data, which onNext turns into
                // showError.
                if(listBaseModel.getRet() != 0) {
                    return model;
                }
                List<MergeMsgEntity> entities = new ArrayList<>();
                // The loop runs over the original uuids, not the fetched ones, so every uuid gets
                // an entity in input order. One the server did not return stays null and is marked
                // deleted, and its type is still derived from that null message.
                for(String uuid : uuids) {
                    Message message = AppClient.getInstance().getMessageManager().getMessageByUuid(uuid);
                    MergeMsgEntity entity = new MergeMsgEntity();
                    entity.setMessage(message);
                    entity.setUuid(uuid);
                    if(message == null) {
                        entity.setDelete(true);
                    }else {
                        entity.setDelete(false);
                    }
                    entity.setType(MessageUtils.getMessageType(message));
                    entities.add(entity);
                }
                model.setData(entities);
                return model;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<BaseModel<List<MergeMsgEntity>>>(){
            @Override
            public void onNext(BaseModel<List<MergeMsgEntity>> listBaseModel) {
                super.onNext(listBaseModel);
                // A result that arrives after the view has detached is dropped.
                if(getView() == null) {
                    return;
                }
                if(listBaseModel.getRet() != 0) {
                    getView().showError(listBaseModel.getMsg());
                }else {
                    if(CheckUtils.isEmpty(listBaseModel.getResponseData())) {
                        getView().showEmpty();
                    }else {
                        getView().setData(listBaseModel.getResponseData());
                        getView().showContent();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if(getView() != null) {
                    // Any thrown failure shows fixed text meaning "load failed" instead of the
                    // throwable's message.
                    getView().showError("加载失败");
                }
            }

            @Override
            public void onStart() {
                // onStart runs when subscribe is called, so the loading state appears before any
                // background work begins.
                super.onStart();
                if(getView() != null) {
                    getView().showLoading();
                }
            }
        });
    }
}
