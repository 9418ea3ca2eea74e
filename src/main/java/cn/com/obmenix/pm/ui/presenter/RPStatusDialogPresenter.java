/*
 * Loads one red packet's status for a dialog and picks which screen the dialog shows. The lookup
 * runs on CommonExecutor.executor. A locally stored status is reused when it is already finished
 * or expired; otherwise fetchRedPacketStatus supplies it. The result arrives on the Android main
 * thread, where onStart, onNext and onError move the view through loading, one of three content
 * screens, or an error that closes the dialog.
 */
package cn.com.obmenix.pm.ui.presenter;

import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BasePresenter;
import cn.com.obmenix.pm.bean.RedPacketInfo;
import cn.com.obmenix.pm.bean.RedPacketStatus;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.ui.mvpview.RPStatusDialogView;

import com.common.http.RxHttpSubscriber;
import com.common.util.CommonExecutor;
import com.thefinestartist.utils.content.ResourcesUtil;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RPStatusDialogPresenter extends BasePresenter<RPStatusDialogView>
{
    public void loadRedPacketStatus(final long packetId, final RedPacketInfo.RPType rpType)
    {
        // Observable.just(packetId) exists only so that the query inside flatMap runs on the
        // executor rather than on the caller's thread.
        addSubscription(Observable.just(packetId).subscribeOn(Schedulers.from(CommonExecutor.executor))
            .flatMap(new Func1<Long, Observable<RedPacketStatus>>()
            {
                @Override
                public Observable<RedPacketStatus> call(Long aLong)
                {
                    RedPacketStatus status = AppClient.getInstance().getRedPacketManager().queryStatus(
                        aLong);
                    // A null local status, or one in any other state, falls through to the remote
                    // fetch, since its state may still change.
                    if (status != null
                        && (status.getStatus() == RedPacketInfo.RPStatus.FINISH || status.getStatus() == RedPacketInfo.RPStatus.EXPIRE))
                    {
                        //本地缓存数据，已领完或者已过期，不需要更新，直接返回
                        return Observable.just(status);
                    }
                    return AppClient.getInstance().getRedPacketManager().fetchRedPacketStatus(aLong);
                }
            }).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new RxHttpSubscriber<RedPacketStatus>()
            {
                @Override
                public void onNext(RedPacketStatus redPacketStatus)
                {
                    super.onNext(redPacketStatus);
                    if (isViewAttached())
                    {
                        // Loading is hidden before any branch so that each of the three screens
                        // replaces it.
                        getView().hideLoading();
                        // The got flag is checked first, so a packet the user already opened shows
                        // the opened screen even when it is also finished or expired.
                        if (redPacketStatus.getGot())
                        {
                            getView().showOpened(redPacketStatus);
                        }
                        else if (redPacketStatus.getStatus() == RedPacketInfo.RPStatus.EXPIRE
                            || redPacketStatus.getStatus() == RedPacketInfo.RPStatus.FINISH)
                        {
                            if (TextUtils.equals(PmApp.currentUserId(), redPacketStatus.getUid())
                                && rpType == RedPacketInfo.RPType.NORMAL)
                            {
                                //自己发出但已抢完的普通红包，想看详情不能够再抢
                                getView().showOpened(redPacketStatus);
                            }
                            else
                            {
                                //这里显示红包抢完/过期
                                getView().showDetail(redPacketStatus);
                            }
                        }
                        else
                        {
                            // A status that is neither got, finished nor expired means the packet
                            // can still be grabbed.
                            getView().showGrab(redPacketStatus);
                        }
                    }
                }

                @Override
                public void onError(Throwable e)
                {
                    if (isViewAttached())
                    {
                        // Every error, not only a timeout, shows the network-timeout text and then
                        // dismisses the dialog.
                        getView().showError(ResourcesUtil.getString(R.string.network_handler_net_timeout));
                        getView().dismissDialog();
                    }
                }

                @Override
                public void onStart()
                {
                    super.onStart();
                    if (isViewAttached())
                    {
                        getView().showLoading();
                    }
                }
            }));
    }
}
