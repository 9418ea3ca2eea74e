/*
 * Loads the per-recipient receipt statuses of one message, sorts them newest first and hands them
 * to the view. loadReceiptStatus is subscribed on CommonExecutor.executor, and the sort in map
 * runs on that thread. setData and showContent follow on the main thread, after onStart has shown
 * loading.
 */
package cn.com.obmenix.pm.ui.presenter;

import cn.com.obmenix.pm.base.BasePresenter;
import cn.com.obmenix.pm.greendao.entity.ReceiptMsgStatusEntity;
import cn.com.obmenix.pm.greendao.entity.ReceiptStatus;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.ui.mvpview.ReceiptDetailView;

import com.common.http.RxHttpSubscriber;
import com.common.util.CommonExecutor;

import java.util.Collections;
import java.util.Comparator;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ReceiptDetailPresenter extends BasePresenter<ReceiptDetailView>
{

    public void loadReceiptDetail(String packetId)
    {
        addSubscription(AppClient.getInstance().getReceiptMsgManager().loadReceiptStatus(packetId).subscribeOn(
            Schedulers.from(CommonExecutor.executor)).map(new Func1<ReceiptMsgStatusEntity, ReceiptMsgStatusEntity>()
        {
            @Override
            public ReceiptMsgStatusEntity call(ReceiptMsgStatusEntity receiptMsgStatus)
            {
                // The items list inside the entity is sorted in place and the same entity is
                // returned, so the view receives the reordered list.
                Collections.sort(receiptMsgStatus.getItems(), new Comparator<ReceiptStatus>()
                {
                    @Override
                    public int compare(ReceiptStatus o1, ReceiptStatus o2)
                    {
                        //按照回执状态的操作时间逆序排列，越靠前时间越晚
                        long ret = o2.getUpdateTime() - o1.getUpdateTime();
                        // Returning only the sign avoids casting the long difference to int, which
                        // could lose its sign for large gaps. Example: o1 at 100 and o2 at 200
                        // give ret 100, so 1 is returned and o1 is placed after o2.
                        if(ret>0)
                        {
                            return 1;
                        }
                        else if(ret<0)
                        {
                            return -1;
                        }
                        else
                        {
                            return 0;
                        }
                    }
                });
                return receiptMsgStatus;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new RxHttpSubscriber<ReceiptMsgStatusEntity>()
        {
            @Override
            public void onNext(ReceiptMsgStatusEntity receiptMsgStatusEntity)
            {
                super.onNext(receiptMsgStatusEntity);
                // This callback runs after asynchronous loading, so it must not touch a view that
                // is no longer attached.
                if(isViewAttached())
                {
                    getView().setData(receiptMsgStatusEntity);
                    getView().showContent();
                }
            }

            @Override
            public void onStart()
            {
                super.onStart();
                if(isViewAttached())
                {
                    getView().showLoading();
                }
            }
        }));
    }
}
