/*
 * Loads the details of one red packet and posts remarks on it through the red packet manager,
 * passing the results to the view. Both calls register their subscriptions with the base
 * presenter, and every callback touches the view only while it is attached.
 */
package cn.com.obmenix.pm.ui.presenter;

import cn.com.obmenix.pm.base.BasePresenter;
import cn.com.obmenix.pm.bean.RedPacketInfo;
import cn.com.obmenix.pm.bean.RedPacketRemark;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.ui.mvpview.RPDetailView;

import com.common.http.RxHttpSubscriber;

import rx.Subscription;

public class RPDetailPresenter extends BasePresenter<RPDetailView> {

    public void loadPacketInfo(long rid) {
        Subscription subscription = AppClient.getInstance().getRedPacketManager().fetchRedPacketInfo(rid, false)
                .subscribe(new RxHttpSubscriber<RedPacketInfo>() {
                    @Override
                    public void onNext(RedPacketInfo redPacketInfo) {
                        super.onNext(redPacketInfo);
                        if (isViewAttached()) {
                            getView().setData(redPacketInfo);
                            getView().showContent();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // This override does not call super.onError, unlike the one in addRemark;
                        // it only switches the view to its error state.
                        if (isViewAttached()) {
                            getView().showError();
                        }
                    }

                });
        this.addSubscription(subscription);
    }

    /**
     * Server-side failures reported through onApiError show the returned msg as a toast. Failures
     * reaching onError show the remark error state. A successful call passes the returned remark
     * to the view.
     */
    public void addRemark(long rid, String remark){
        Subscription subscription = AppClient.getInstance().getRedPacketManager().remarkRedPacket(rid, remark)
                .subscribe(new RxHttpSubscriber<RedPacketRemark>() {
                    @Override
                    public void onNext(RedPacketRemark redPacketRemark) {
                        super.onNext(redPacketRemark);
                        if (isViewAttached()) {
                            getView().onRemarkAdded(redPacketRemark);
                        }
                    }

                    @Override
                    public void onApiError(int err, String msg) {
                        super.onApiError(err, msg);
                        // Only the message is shown; the err code is not passed on to the view.
                        if(isViewAttached())
                            getView().toastMessage(msg);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if(isViewAttached())
                            getView().showRemarkError();
                    }
                });
        this.addSubscription(subscription);
    }
}
