/*
 * Caches person-detail loads per user id for RecyclerView rows, so a row asks for a user's detail
 * once and redraws as soon as it is known. bindRosterInfo tags the row's itemView with the id,
 * then either reuses a cached entry or starts a load through the person detail manager. Load
 * results and pushed changes (onPersonDetailChange) both update the same map entry. They reach the
 * callback only while the soft-held holder is alive and its tag still matches the id. initialize
 * must run before change notifications arrive, and release clears the cache and unregisters.
 */
package cn.com.obmenix.pm.manager;

import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.greendao.entity.PersonDetailEntity;
import cn.com.obmenix.pm.util.PmRxLifecycleSubject;

import com.common.http.RxHttpSubscriber;

import java.lang.ref.SoftReference;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class RosterInfoTaskManager extends AppBaseManager implements PersonDetailManager.LTPersonDetailListener {

    /**
     * Keyed by user id; entries are replaced only in bindRosterInfo and all dropped in release, so
     * an entry in STATE_ERROR stays until the next bind for that id replaces it.
     */
    private final Map<String, RosterInfoTaskWrapper> wrappers = new ArrayMap<>();

    public RosterInfoTaskManager(String userId) {
        super(userId);
    }

    @Override
    public void initialize() {
        AppClient.getInstance().getPersonDetailManager().addPersonDetailListener(this);
    }

    @Override
    public void release() {
        wrappers.clear();
        AppClient.getInstance().getPersonDetailManager().removePersonDetailListener(this);
    }

    public void bindRosterInfo(String userId, RosterInfoTaskCallBack callBack, RecyclerView.ViewHolder holder) {
        // The tag records which user the row shows now; the async paths compare it to drop results
        // for a row that has since been rebound to another user.
        holder.itemView.setTag(userId);
        RosterInfoTaskWrapper wrapper = wrappers.get(userId); // 如果有缓存
        if (null != wrapper) {
            // 已经缓存
            if (wrapper.state == RosterInfoTaskWrapper.STATE_READY && null != wrapper.detail) {
                // A ready entry is retargeted and served at once, with no new request.
                wrapper.update(callBack, holder);
                callBack.onDetailReady(wrapper.detail, holder);
                return;
            }
            // 如果是等待加载的状态
            if (wrapper.state == RosterInfoTaskWrapper.STATE_PENDING) {
                // While a load is in flight only the target changes, so the pending result goes to
                // the newest row and no second request starts; an entry in STATE_ERROR falls
                // through and is reloaded.
                wrapper.update(callBack, holder);
                return;
            }
        }
        // 添加新的
        wrappers.put(userId, new RosterInfoTaskWrapper(callBack, holder));
        // 开始加载
        Observable.just(userId)
                .flatMap(new Func1<String, Observable<PersonDetailEntity>>() {
                    @Override
                    public Observable<PersonDetailEntity> call(String s) {
                        return AppClient.getInstance().getPersonDetailManager().getDetail(userId);
                    }
                })
                .compose(PmRxLifecycleSubject.bindUntilLogout())
                .subscribe(new RxHttpSubscriber<PersonDetailEntity>() {
                    @Override
                    public void onNext(PersonDetailEntity data) {
                        super.onNext(data);
                        // Looks up the current entry rather than the one created above, since a
                        // later bind may have replaced it; after release the result is dropped.
                        RosterInfoTaskWrapper w = wrappers.get(userId);
                        if (null == w) return;
                        // Detail and state are stored even when no row can be updated, so the next
                        // bind for this id is served from the cache.
                        w.state = RosterInfoTaskWrapper.STATE_READY;
                        w.detail = data;
                        if (null == w.holderRef) return;
                        RecyclerView.ViewHolder h = w.holderRef.get();
                        if (null == h) return;
                        // Example: a row bound to user A is recycled for user B before A's detail
                        // arrives; its tag is now B, so A's detail is not drawn into it.
                        if (!TextUtils.equals(userId, (String) h.itemView.getTag())) {
                            // 不是同一个组件，不执行回调
                            return;
                        }
                        RosterInfoTaskCallBack c = w.callBack;
                        if (null == c) return;
                        // 执行回调
                        c.onDetailReady(data, h);
                    }

                    @Override
                    public boolean toastError() {
                        return false;
                    }

                    @Override
                    public void onError(Throwable err) {
                        RosterInfoTaskWrapper w = wrappers.get(userId);
                        if (null == w) return;
                        // Only the state changes; the next bind for this id sees STATE_ERROR and
                        // starts a fresh load.
                        w.state = RosterInfoTaskWrapper.STATE_ERROR;
                    }
                });
    }

    @Override
    public void onPersonDetailChange(PersonDetailEntity detail) {
        // Pushed changes only refresh ids already cached; others are ignored.
        RosterInfoTaskWrapper w = wrappers.get(detail.getUserId());
        if (null == w) return;
        w.detail = detail;
        w.state = RosterInfoTaskWrapper.STATE_READY;
        if (null == w.holderRef) return;
        RecyclerView.ViewHolder h = w.holderRef.get();
        if (null == h) return;
        if (!TextUtils.equals(detail.getUserId(), (String) h.itemView.getTag())) {
            // 不是同一个组件，不执行回调
            return;
        }
        RosterInfoTaskCallBack c = w.callBack;
        if (null == c) return;
        // 执行回调
        c.onDetailReady(w.detail, h);
    }

    public interface RosterInfoTaskCallBack {
        void onDetailReady(PersonDetailEntity detail, RecyclerView.ViewHolder holder);
    }

    /**
     * Per-user entry with states 0 pending, -1 error, 1 ready; the holder is held through a
     * SoftReference so the cache does not keep it from being collected.
     */
    public static class RosterInfoTaskWrapper {
        private static final int STATE_PENDING = 0;
        private static final int STATE_ERROR = -1;
        private static final int STATE_READY = 1;
        SoftReference<RecyclerView.ViewHolder> holderRef;
        RosterInfoTaskCallBack callBack;
        PersonDetailEntity detail;
        int state = STATE_PENDING;

        public RosterInfoTaskWrapper(RosterInfoTaskCallBack callBack, RecyclerView.ViewHolder holder) {
            this.callBack = callBack;
            this.holderRef = new SoftReference<>(holder);
        }

        public void update(RosterInfoTaskCallBack callBack, RecyclerView.ViewHolder holder) {
            this.callBack = callBack;
            this.holderRef = new SoftReference<>(holder);
        }
    }
}
