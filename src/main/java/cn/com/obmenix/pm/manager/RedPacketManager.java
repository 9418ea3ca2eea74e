/*
 * Wraps the red packet server API and keeps each packet's status in a local table looked up by
 * rid. fetchRedPacketStatus asks the server on every call, stores the result and posts a change
 * event. loadRedPacketStatus reads the local row first and asks the server only when there is
 * none, storing the result without posting an event. updateStatus and updateGotStatus change an
 * existing local row and do nothing when the rid is not stored. sendRedPacket creates the packet
 * on the server and then calls MessageService.sendRedPacketNotice with the rid the server
 * returned.
 */
package cn.com.obmenix.pm.manager;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.NullObject;
import cn.com.obmenix.pm.bean.RedPacket;
import cn.com.obmenix.pm.bean.RedPacketInfo;
import cn.com.obmenix.pm.bean.RedPacketRecord;
import cn.com.obmenix.pm.bean.RedPacketRemark;
import cn.com.obmenix.pm.bean.RedPacketSendResult;
import cn.com.obmenix.pm.bean.RedPacketStatus;
import cn.com.obmenix.pm.greendao.DaoMaster;
import cn.com.obmenix.pm.greendao.RedPacketStatusDao;
import cn.com.obmenix.pm.protocol.api.RedPacketApi;
import cn.com.obmenix.pm.service.MessageService;

import com.common.http.Transformers;
import com.common.util.CommonExecutor;
import com.michaelflisar.rxbus2.RxBus;
import com.thefinestartist.utils.content.ResourcesUtil;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RedPacketManager extends AppBaseManager {

    public RedPacketManager(String customName) {
        super(customName);
    }

    private RedPacketStatusDao redPacketStatusDao;

    @Override
    public void initialize() {
    }

    @Override
    public void release() {
    }

    /**
     * Created on first use over the writable database and reused for every later call.
     */
    private RedPacketStatusDao getRedPacketStatusDao2() {
        if (null == redPacketStatusDao) {
            redPacketStatusDao = new DaoMaster(getWritableDb()).newSession().getRedPacketStatusDao();
        }
        return redPacketStatusDao;
    }

    public String getDefaultMessage() {
        return ResourcesUtil.getString(R.string.pmk_redpacket_face_default);
    }


    /**
     * These limits are fixed constants; nothing is read from the server or from settings.
     */
    public int getMaxCount() {
        return 20000;
    }

    public double getMinAmount() {
        return 0.01;
    }

    public double getMaxAmount() {
        return 20000;
    }

    public Observable<RedPacketInfo> fetchRedPacketInfo(long rid, boolean returnGotRecord) {
        return PmApp.getInstance().getRetrofit().create(RedPacketApi.class)
                .getRedPacketInfo(PmApp.currentUserId(), rid, returnGotRecord)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    /**
     * The request is subscribed on CommonExecutor.executor and the result is observed on the main
     * thread.
     */
    public Observable<RedPacketStatus> fetchRedPacketStatus(long rid) {
        return PmApp.getInstance().getRetrofit().create(RedPacketApi.class)
                .getRedPacketStatus(PmApp.currentUserId(), rid)
                .compose(Transformers.sTransformer())
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .map(new Func1<RedPacketStatus, RedPacketStatus>() {
                    @Override
                    public RedPacketStatus call(RedPacketStatus status) {
                        saveRedPacketStatus(status);
                        // The event carries only a NullObject, so listeners have to read the new
                        // status themselves, for example with queryStatus.
                        RxBus.get().withKey("tag_red_packet_status_changed").send(new NullObject());
                        return status;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Reads the database synchronously on the caller's thread and returns null when the rid is not
     * stored.
     */
    public RedPacketStatus queryStatus(long rid) {
        RedPacketStatusDao dao = getRedPacketStatusDao2();
        RedPacketStatus status = dao.queryBuilder()
                .where(RedPacketStatusDao.Properties.Rid.eq(rid))
                .unique();
        return status;
    }

    public Observable<RedPacketStatus> loadRedPacketStatus(final long rid) {
        return Observable.just(rid)
                .subscribeOn(Schedulers.from(CommonExecutor.executor))
                .map(new Func1<Long, RedPacketStatus>() {
                    @Override
                    public RedPacketStatus call(Long packetId) {
                        return queryStatus(packetId);
                    }
                })
                .flatMap(new Func1<RedPacketStatus, Observable<RedPacketStatus>>() {
                    @Override
                    public Observable<RedPacketStatus> call(RedPacketStatus status) {
                        // Only a missing row triggers a request. A stored status is returned as it
                        // is until fetchRedPacketStatus or an update method changes it.
                        if (null == status) {
                            return PmApp.getInstance().getRetrofit().create(RedPacketApi.class)
                                    .getRedPacketStatus(PmApp.currentUserId(), rid)
                                    .compose(Transformers.sTransformer())
                                    .map(new Func1<RedPacketStatus, RedPacketStatus>() {
                                        @Override
                                        public RedPacketStatus call(RedPacketStatus status) {
                                            // Saved here without the change event that
                                            // fetchRedPacketStatus posts.
                                            saveRedPacketStatus(status);
                                            return status;
                                        }
                                    });
                        } else {
                            return Observable.just(status);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A null status is ignored; otherwise insertOrReplace overwrites any stored row with the same
     * key.
     */
    private void saveRedPacketStatus(RedPacketStatus status) {
        if (null != status) {
            RedPacketStatusDao dao = getRedPacketStatusDao2();
            dao.insertOrReplace(status);
        }
    }

    /**
     * page, pageSize and callbackPeriod are passed to the server unchanged; queryOutRecords does
     * the same for the outgoing list.
     */
    public Observable<RedPacketRecord> queryInRecords(int page, int pageSize, int callbackPeriod) {
        return PmApp.getInstance().getRetrofit().create(RedPacketApi.class)
                .queryInRedPacketRecord(PmApp.currentUserId(), page, pageSize, callbackPeriod)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    public Observable<RedPacketRecord> queryOutRecords(int page, int pageSize, int callbackPeriod) {
        return PmApp.getInstance().getRetrofit().create(RedPacketApi.class)
                .queryOutRedPacketRecord(PmApp.currentUserId(), page, pageSize, callbackPeriod)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }


    public Observable<RedPacketRemark> remarkRedPacket(long rid, String remainder) {
        return PmApp.getInstance().getRetrofit().create(RedPacketApi.class)
                .remark(PmApp.currentUserId(), rid, remainder)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }


    public Observable<RedPacketSendResult> sendRedPacket(final RedPacket packet) {
        return PmApp.getInstance().getRetrofit().create(RedPacketApi.class)
                .createRedPacket(packet.getOwner(),
                        packet.getType().toString(),
                        packet.getRemark(),
                        packet.getNumber(),
                        packet.getAmount(),
                        packet.getReceiver(),
                        packet.getReceiverType()
                )
                .compose(Transformers.sTransformer())
                .map(new Func1<RedPacketSendResult, RedPacketSendResult>() {
                    @Override
                    public RedPacketSendResult call(RedPacketSendResult result) {
                        // The notice is sent only after the server returns a rid, inside map
                        // before switchSchedulers is applied. A failed create emits an error
                        // instead, so no notice is sent.
                        MessageService.sendRedPacketNotice(packet, String.valueOf(result.getRid()));
                        return result;
                    }
                })
                .compose(Transformers.switchSchedulers());
    }


    /**
     * Uses update, not insert: a rid with no stored row gets no row. For example, a status that
     * neither load method has fetched stays absent.
     */
    public void updateStatus(long rid, RedPacketInfo.RPStatus status) {
        RedPacketStatus redPacketStatus = queryStatus(rid);
        if (redPacketStatus != null) {
            redPacketStatus.setStatus(status);
            getRedPacketStatusDao2().update(redPacketStatus);
        }
    }


    /**
     * Sets the got flag and the status together in one update. It also does nothing when the rid
     * is not stored.
     */
    public void updateGotStatus(long rid, boolean isGot, RedPacketInfo.RPStatus status) {
        RedPacketStatus redPacketStatus = queryStatus(rid);
        if (redPacketStatus != null) {
            redPacketStatus.setGot(isGot);
            redPacketStatus.setStatus(status);
            getRedPacketStatusDao2().update(redPacketStatus);
        }
    }


}
