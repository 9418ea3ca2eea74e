/*
 * Sends a red packet and reports the outcome to the view. The loading indicator is shown in
 * onStart and hidden in onCompleted, and a successful send passes the new packet's rid to the
 * view. Failures all end in showSendError. A generic failure or a missing network gets a localized
 * message and a null code, while an API error gets its numeric code as text together with the
 * server's message.
 */
package cn.com.obmenix.pm.ui.presenter;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BasePresenter;
import cn.com.obmenix.pm.bean.RedPacket;
import cn.com.obmenix.pm.bean.RedPacketSendResult;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.ui.mvpview.RPSendPacketView;

import com.common.http.RxHttpSubscriber;
import com.thefinestartist.utils.content.ResourcesUtil;

public class RPSendPacketPresenter extends BasePresenter<RPSendPacketView> {

    public void sendPacket(RedPacket rp) {
        AppClient.getInstance().getRedPacketManager().sendRedPacket(rp)
                .subscribe(new RxHttpSubscriber<RedPacketSendResult>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (isViewAttached())
                            getView().showLoading();
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        if (isViewAttached())
                            getView().hideLoading();
                    }

                    @Override
                    public void onNext(RedPacketSendResult data) {
                        super.onNext(data);
                        if (isViewAttached())
                            getView().onPacketSent(data.getRid());
                    }

                    @Override
                    public void onOtherError(Throwable e) {
                        // super is not called in onOtherError or onConnectError, while onApiError
                        // calls it first.
                        if(isViewAttached())
                            getView().showSendError(null, ResourcesUtil.getString(R.string.rp_send_redpacket_failed));
                    }

                    @Override
                    public void onConnectError() {
                        if(isViewAttached())
                            getView().showSendError(null, ResourcesUtil.getString(R.string.rp_error_not_net_connect));
                    }

                    @Override
                    public void onApiError(int err, String msg) {
                        super.onApiError(err, msg);
                        if (isViewAttached())
                            getView().showSendError(String.valueOf(err), msg);
                    }

                    @Override
                    public boolean toastError() {
                        // Returning false keeps toasting off for every failure of this call, since
                        // showSendError already reports it.
                        return false;
                    }

                });
    }
}
