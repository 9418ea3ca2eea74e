/*
 * Keeps a local greenDAO copy of user profile details and refreshes it from PersonDetailApi over
 * Retrofit. initialize() must run first, because it opens the DAO that every local read and write
 * uses. queryDetailWithVersion asks the server for a version number and fetches the full profile
 * only when that number differs from the stored row's. A fetched profile overwrites the stored row
 * and is pushed to registered listeners on the main thread. The remaining calls wrap single API
 * requests such as jobs, educations, profile edits and photo upload, using the shared
 * Transformers.
 */
package cn.com.obmenix.pm.manager;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.greendao.DaoMaster;
import cn.com.obmenix.pm.greendao.PersonDetailEntityDao;
import cn.com.obmenix.pm.greendao.entity.PersonDetailEntity;
import cn.com.obmenix.pm.protocol.api.PersonDetailApi;
import cn.com.obmenix.pm.protocol.bean.Education;
import cn.com.obmenix.pm.protocol.bean.Job;
import cn.com.obmenix.pm.protocol.bean.PersonDetailVersion;

import com.common.http.OkCode;
import com.common.http.Transformers;
import com.common.util.CommonExecutor;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.converter.gson.NoBodyEntity;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PersonDetailManager extends AppBaseManager {

    /**
     * Null until initialize() runs.
     */
    public PersonDetailEntityDao dao;
    /**
     * Guarded by the static lock, which every instance of this class shares.
     */
    public final List<LTPersonDetailListener> subscriptionListeners = new ArrayList<>();
    public static final Object lock = new Object();

    public interface LTPersonDetailListener {
        void onPersonDetailChange(PersonDetailEntity entity);
    }

    public PersonDetailManager(String key) {
        super(key);
    }

    @Override
    public void initialize() {
        DaoMaster daoMaster = new DaoMaster(getWritableDb());
        dao = daoMaster.newSession().getPersonDetailEntityDao();
    }

    /**
     * Sends the current user id and the file as multipart form parts. After a successful response,
     * the stored row for the current user has its version raised by one. Example: version 3
     * becomes 4, and queryDetailWithVersion then reuses that row only if the server also reports
     * 4.
     */
    public Observable<NoBodyEntity> uploadPhoto(File file) {
        RequestBody userIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), PmApp.currentUserId());
        MultipartBody.Part photoPart = MultipartBody.Part.createFormData("photo", file.getName(),
                RequestBody.create(MediaType.parse("multipart/form-data"), file));
        return PmApp.getInstance()
                .getRetrofit()
                .create(PersonDetailApi.class)
                .uploadPhoto(userIdBody, photoPart)
                .compose(Transformers.sTransformer(new OkCode(280009)))
                .map(new Func1<NoBodyEntity, NoBodyEntity>() {
                    @Override
                    public NoBodyEntity call(NoBodyEntity entity) {
                        PersonDetailEntityDao dao = getDao();
                        // greenDAO's unique() throws if the user has more than one row. With no
                        // row, nothing is changed.
                        PersonDetailEntity detail = dao.queryBuilder()
                                .where(PersonDetailEntityDao.Properties.UserId.eq(PmApp.currentUserId()))
                                .unique();
                        // 头像变更后本地版本号加一
                        if (detail != null) {
                            detail.setVersion(detail.getVersion() + 1);
                            dao.update(detail);
                        }
                        return entity;
                    }
                })
                .compose(Transformers.switchSchedulers());
    }

    /**
     * Only sends the request; nothing is stored locally and no listener is told.
     */
    public Observable<NoBodyEntity> addJob(Map<String, String> map) {
        return PmApp.getInstance()
                .getRetrofit()
                .create(PersonDetailApi.class)
                .addJob(map)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    public void addListener(LTPersonDetailListener listener) {
        synchronized (lock) {
            // Adding a listener that is already registered has no effect.
            if (!subscriptionListeners.contains(listener)) {
                subscriptionListeners.add(listener);
            }
        }
    }

    /**
     * Sends the edited fields to the server only. The local row stays unchanged until a later
     * query stores the fetched profile.
     */
    public Observable<NoBodyEntity> changeDetail(Map<String, String> map) {
        return PmApp.getInstance()
                .getRetrofit()
                .create(PersonDetailApi.class)
                .changeDetail(map)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    /**
     * Builds a vCard-style block of lines separated by newlines. STAMP is the current time in
     * milliseconds, so calls made at different milliseconds give different text. A null field is
     * appended as the text null.
     */
    public String buildVCard(PersonDetailEntity detail) {
        StringBuilder builder = new StringBuilder();
        builder.append("BEGIN:VCARD")
                .append("\n")
                .append("FN:")
                .append(detail.getUsername())
                .append("\n")
                .append("TEL:")
                .append(detail.getPhone1())
                .append("\n")
                .append("EMAIL:")
                .append(detail.getEmail())
                .append("\n")
                .append("STAMP:")
                .append(System.currentTimeMillis())
                .append("\n")
                .append("ACTION:addfriend:")
                .append(detail.getUserId())
                .append("\n")
                .append("END:VCARD");
        return builder.toString();
    }

    public Observable<List<Education>> getEducations() {
        return PmApp.getInstance()
                .getRetrofit()
                .create(PersonDetailApi.class)
                .getEducationDict()
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    public PersonDetailEntity getLocalDetail(String userId) {
        PersonDetailEntityDao dao = getDao();
        List<PersonDetailEntity> entities = dao.queryBuilder()
                .where(PersonDetailEntityDao.Properties.UserId.eq(userId))
                .list();
        // Returns the first of the user's rows, or null when there are none; extra rows do not
        // cause an error here as they do with unique().
        return CheckUtils.isEmpty(entities) ? null : entities.get(0);
    }

    public Observable<List<Job>> getJobs(String userId) {
        return PmApp.getInstance()
                .getRetrofit()
                .create(PersonDetailApi.class)
                .getJobList(userId)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    /**
     * Takes a snapshot of the listeners under lock and posts each callback to the main thread. A
     * listener added or removed afterwards does not change this delivery.
     */
    public final void notifyListeners(final PersonDetailEntity personDetailEntity) {
        synchronized (lock) {
            Observable.from(new CopyOnWriteArrayList<>(subscriptionListeners))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<LTPersonDetailListener>() {
                        @Override
                        public void onNext(LTPersonDetailListener listener) {
                            super.onNext(listener);
                            listener.onPersonDetailChange(personDetailEntity);
                        }
                    });
        }
    }

    /**
     * Nothing runs until subscription, because the network calls are built inside flatMap. If
     * there is no version, the result comes from getOrCreateDetail. If the first version equals
     * the stored row's, that row is returned with no second request; otherwise the full profile is
     * fetched. Example: server 5 and local 5 returns local, while local 4 or no local row fetches.
     */
    public final Observable<PersonDetailEntity> queryDetailWithVersion(final String userId) {
        return Observable.just(userId)
                .flatMap(new Func1<String, Observable<PersonDetailEntity>>() {
                       @Override
                       public Observable<PersonDetailEntity> call(String s) {
                           return PmApp.getInstance()
                                   .getRetrofit()
                                   .create(PersonDetailApi.class)
                                   .queryVersion(userId)
                                   .compose(Transformers.sTransformer(new OkCode(270001)))
                                   .flatMap(new Func1<List<PersonDetailVersion>, Observable<PersonDetailEntity>>() {
                                       @Override
                                       public Observable<PersonDetailEntity> call(List<PersonDetailVersion> list) {
                                           if (list == null || CheckUtils.isEmpty(list)) {
                                               return Observable.just(getOrCreateDetail(userId));
                                           } else {
                                               int version = list.get(0).getVersion();
                                               PersonDetailEntity localDetail = getLocalDetail(userId);
                                               if (localDetail != null && localDetail.getVersion() == version) {
                                                   return Observable.just(localDetail);
                                               }
                                               return PmApp.getInstance()
                                                       .getRetrofit()
                                                       .create(PersonDetailApi.class)
                                                       .queryDetail(userId)
                                                       .compose(Transformers.sTransformer(new OkCode(270002)))
                                                       .flatMap(new Func1<PersonDetailEntity, Observable<PersonDetailEntity>>() {
                                                           @Override
                                                           public Observable<PersonDetailEntity> call(PersonDetailEntity personDetailEntity) {
                                                               // An empty profile response falls back to
                                                               // getOrCreateDetail. Otherwise the profile is
                                                               // stored, ContactNameHelper.clearName gets the new
                                                               // username, and listeners are notified before it is
                                                               // emitted.
                                                               if (personDetailEntity == null) {
                                                                   return Observable.just(getOrCreateDetail(userId));
                                                               } else {
                                                                   // in place of the stored row: the profile reads a user's first row
                                                                   if (localDetail != null) personDetailEntity.setId(localDetail.getId());
                                                                   dao.insertOrReplace(personDetailEntity);
                                                                   ContactNameHelper.clearName(userId, personDetailEntity.getUsername());
                                                                   notifyListeners(personDetailEntity);
                                                                   return Observable.just(personDetailEntity);
                                                               }
                                                           }
                                                       });
                                           }
                                       }
                                   });
                       }
                   }
                );
    }

    /**
     * Same fetch-and-store steps as the last stage of queryDetailWithVersion, without the version
     * check, so the profile request is always made.
     */
    public Observable<PersonDetailEntity> queryDetail(String userId) {
        return PmApp.getInstance()
                .getRetrofit()
                .create(PersonDetailApi.class)
                .queryDetail(userId)
                .compose(Transformers.sTransformer(new OkCode(270002)))
                .flatMap(new Func1<PersonDetailEntity, Observable<PersonDetailEntity>>() {
                       @Override
                       public Observable<PersonDetailEntity> call(PersonDetailEntity personDetailEntity) {
                           if (personDetailEntity == null) {
                               return Observable.just(getOrCreateDetail(userId));
                           } else {
                               PersonDetailEntity localDetail = getLocalDetail(userId);
                               // Copying the stored row's id makes insertOrReplace overwrite that
                               // row rather than add a second row for the user.
                               if (localDetail != null) personDetailEntity.setId(localDetail.getId());
                               dao.insertOrReplace(personDetailEntity);
                               ContactNameHelper.clearName(userId, personDetailEntity.getUsername());
                               notifyListeners(personDetailEntity);
                               return Observable.just(personDetailEntity);
                           }
                       }
                   }
                );
    }

    /**
     * Runs the versioned query on CommonExecutor and delivers its result on the main thread.
     */
    public Observable<PersonDetailEntity> loadDetail(String userId) {
        return queryDetailWithVersion(userId)
                .subscribeOn(Schedulers.from(CommonExecutor.EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 返回当前用户的用户名，手机号不为空时一并返回
     */
    public List<String> getWaterMarkTexts() {
        String userId = PmApp.currentUserId();
        if (StringUtils.isEmpty(userId)) {
            return new ArrayList<>();
        }
        PersonDetailEntity entity = getLocalDetail(userId);
        if (entity == null) {
            return new ArrayList<>();
        }
        // Example: a stored row with a username and an empty phone gives a one-element list.
        List<String> list = new ArrayList<>();
        list.add(entity.getUsername());
        if (!StringUtils.isEmpty(entity.getPhone1())) {
            list.add(entity.getPhone1());
        }
        return list;
    }

    public void removeListener(LTPersonDetailListener listener) {
        synchronized (lock) {
            subscriptionListeners.remove(listener);
        }
    }

    /**
     * Writes on the caller's thread; listeners still receive the entity on the main thread.
     */
    public void saveDetail(PersonDetailEntity entity) {
        getDao().insertOrReplace(entity);
        notifyListeners(entity);
    }

    /**
     * Used when the server returns no version or no profile. With no stored row, a placeholder
     * with the user's display name is inserted; otherwise the stored row is kept. Either way
     * disabled is set to 1 and saved. unique() throws if the user has several rows.
     */
    public final PersonDetailEntity getOrCreateDetail(String userId) {
        PersonDetailEntityDao dao = getDao();
        PersonDetailEntity personDetailEntity = dao.queryBuilder()
                .where(PersonDetailEntityDao.Properties.UserId.eq(userId))
                .unique();
        if (personDetailEntity == null) {
            personDetailEntity = new PersonDetailEntity();
            personDetailEntity.setUserId(userId);
            personDetailEntity.setUsername(ContactNameHelper.getUserDisplayName(userId));
            personDetailEntity.setDisabled(1);
            dao.insert(personDetailEntity);
        } else {
            personDetailEntity.setDisabled(1);
            dao.update(personDetailEntity);
        }
        return personDetailEntity;
    }

    @Override
    public void release() {
        // Drops all listeners; the DAO field stays set.
        subscriptionListeners.clear();
    }

    public final PersonDetailEntityDao getDao() {
        return dao;
    }

    public Observable<PersonDetailEntity> getDetail(String userId) {
        // Unlike loadDetail, this adds no schedulers of its own.
        return queryDetailWithVersion(userId);
    }

    // The names most callers use for getLocalDetail, addListener and removeListener.

    public PersonDetailEntity getPersonDetail(String userId) {
        return getLocalDetail(userId);
    }

    public void addPersonDetailListener(LTPersonDetailListener listener) {
        addListener(listener);
    }

    public void removePersonDetailListener(LTPersonDetailListener listener) {
        removeListener(listener);
    }
}
