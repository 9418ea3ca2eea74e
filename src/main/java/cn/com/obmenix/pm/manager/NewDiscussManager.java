/*
 * Keeps a local greenDAO copy of discussion groups, their members and per-discussion sync flags in
 * step with the remote DiscussApi, and turns the differences it finds into notice messages and
 * listener callbacks. syncAllDiscuss2 fetches the whole list, compares it with the undeleted local
 * rows, and passes the ids that need detail to syncDiscusses. syncDiscusses fetches each
 * discussion, rewrites its rows, posts member, name, owner, announcement and speak notices, and
 * then calls notifyDiscussSynced. initialize must run before any DAO use, because the three DAO
 * fields are set only there. The remaining methods wrap single API calls, local queries, and a
 * nine-grid avatar cache that the sync paths clear per id, while listeners are guarded by one
 * lock.
 */
package cn.com.obmenix.pm.manager;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SparseArray;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.bean.SearchInfo;
import cn.com.obmenix.pm.content.ApiUrlBuilder;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.msg.MessageManager;
import cn.com.obmenix.pm.greendao.DaoMaster;
import cn.com.obmenix.pm.greendao.DaoSession;
import cn.com.obmenix.pm.greendao.DiscussEntityDao;
import cn.com.obmenix.pm.greendao.DiscussMemberEntityDao;
import cn.com.obmenix.pm.greendao.DiscussSyncStateEntityDao;
import cn.com.obmenix.pm.greendao.entity.DiscussApplyEntity;
import cn.com.obmenix.pm.greendao.entity.DiscussEntity;
import cn.com.obmenix.pm.greendao.entity.DiscussMemberEntity;
import cn.com.obmenix.pm.greendao.entity.DiscussSyncStateEntity;
import cn.com.obmenix.pm.greendao.entity.NameEntity;
import cn.com.obmenix.pm.protocol.api.DiscussApi;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.DiscussAddUsersResult;
import cn.com.obmenix.pm.protocol.bean.SyncDiscussEntity;
import cn.com.obmenix.pm.protocol.bean.SyncDiscussListEntity;
import cn.com.obmenix.pm.ui.nineavatar.NineAvatar;
import cn.com.obmenix.pm.ui.nineavatar.NineAvatarManager;
import cn.com.obmenix.pm.util.PinyinUtil;
import cn.com.obmenix.pm.util.PmRxLifecycleSubject;
import cn.com.obmenix.pm.util.PrefUtil;

import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.common.util.CommonExecutor;
import com.common.util.GsonUtil;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.thefinestartist.utils.etc.ThreadUtil;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.data.NumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.greendao.query.QueryBuilder;

import retrofit2.converter.gson.NoBodyEntity;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Built on AppBaseManager: the constructor hands the database name prefix to the base class, which
 * supplies the getWritableDb used by initialize.
 */
public class NewDiscussManager extends AppBaseManager {
    /**
     * Callbacks from bindNineAvatar and buildNineAvatar. obj is the view holder given to
     * bindNineAvatar, or null from loadNineAvatar and buildNineAvatar. Missing means the pipeline
     * produced no avatar (null), and Failed means it ended with an error.
     */
    public interface DiscussNineAvatarListener {
        void onAvatarMissing(String id, Object obj);
        void onAvatarReady(NineAvatar nineAvatar, Object obj);
        void onAvatarFailed(String id, Object obj);
    }

    /**
     * Receives the events fanned out by the notify methods. Listeners are registered through
     * addListener and dropped all at once by release.
     */
    public interface NewDiscussListener {
        void onDiscussDelete(DiscussEntity entity);

        /**
         * Gets the server list exactly as syncAllDiscuss2 returned it, after all local writes for
         * that list are done.
         */
        void onDiscussListSync(List<DiscussEntity> entities);

        /**
         * Through sendNameChangeMessage, name is the new discussion name and oldName the stored
         * one it replaces.
         */
        void onDiscussNameChange(DiscussEntity entity, String name, String oldName);

        /**
         * Called once per id handled by syncDiscusses, with the raw server payload, after that
         * discussion's rows and notices are written.
         */
        void onDiscussSync(SyncDiscussEntity syncDiscussEntity);

        void onSpeakChanged(DiscussEntity entity);
    }


    /**
     * These stay null until initialize runs. The inner classes below reach them through the final
     * getters rather than the fields.
     */
    public DiscussEntityDao discussDao;
    public DiscussMemberEntityDao memberDao;
    public DiscussSyncStateEntityDao syncStateDao;

    /**
     * Guards listeners for add, remove, every notify method and release. The avatar cache does not
     * use it, because it has its own synchronized wrapper.
     */
    public final Object lock = new Object();
    public final List<NewDiscussListener> listeners = new ArrayList<>();
    /**
     * Set to false when syncAllDiscuss2 starts and to true only in its onNext, so it stays false
     * after a failed list sync.
     */
    public final AtomicBoolean syncedFlag = new AtomicBoolean(false);
    /**
     * Keyed by the discussion id string. A key that is present with a null value means no grid
     * avatar applies, and bindNineAvatar reports that as missing. The map is wrapped because the
     * executor thread and the main thread both write it.
     */
    public final Map<String, NineAvatar> avatarCache = Collections.synchronizedMap(new ArrayMap<String, NineAvatar>());

    public NewDiscussManager(String dbNamePrefix) {
        super(dbNamePrefix);
    }

    @Override
    public void initialize() {
        // One session built over the base class's writable database serves all three DAOs, so they
        // work against the same connection.
        final DaoMaster master = new DaoMaster(getWritableDb());
        final DaoSession session = master.newSession();
        discussDao = session.getDiscussEntityDao();
        memberDao = session.getDiscussMemberEntityDao();
        syncStateDao = session.getDiscussSyncStateEntityDao();
    }

    @Override
    public void release() {
        // Only the in-memory state is dropped here. The DAO fields keep their values.
        avatarCache.clear();
        synchronized (lock) {
            listeners.clear();
        }
    }

    public final DiscussEntityDao getDiscussDao() {
        return discussDao;
    }

    public final DiscussMemberEntityDao getMemberDao() {
        return memberDao;
    }

    public final DiscussSyncStateEntityDao getSyncStateDao() {
        return syncStateDao;
    }

    /**
     * Fire and forget: the method subscribes itself, does all database work on an io thread inside
     * map, and delivers only the final list on the main thread.
     */
    public void syncAllDiscuss2() {
        // Reset before the request so that code reading the flag sees an unfinished sync until
        // onNext sets it again.
        syncedFlag.set(false);
        Observable<List<DiscussEntity>> discussListObservable = PmApp.getInstance().getRetrofit().create(DiscussApi.class)
                .syncAllDiscuss(PmApp.currentUserId())
                .compose(Transformers.sTransformer())
                .subscribeOn(Schedulers.io())
                .map(new Func1<SyncDiscussListEntity, List<DiscussEntity>>() {
                    @Override
                    public List<DiscussEntity> call(SyncDiscussListEntity syncDiscussListEntity) {
                        final DiscussEntityDao discussDao = NewDiscussManager.this.getDiscussDao();
                        // lastDiscusses is the server list. discusses is the local undeleted
                        // snapshot, read before any write in this pass, and every diff below
                        // compares the two.
                        List<DiscussEntity> lastDiscusses = syncDiscussListEntity.getDiscussList();
                        List<DiscussEntity> discusses = discussDao.queryBuilder().where(DiscussEntityDao.Properties.Delete.eq(false)).list();
                        // This copy is taken so that removeAll can shrink it without touching the
                        // server list, which is stored and returned later.
                        List<DiscussEntity> result = new CopyOnWriteArrayList<>(lastDiscusses);

                        // the default discuss notice is shown only once per user
                        DiscussEntity defaultDiscuss = null;
                        // First-time case with no undeleted local rows: the only notice is for a
                        // row with isDefault 1, and only while the per-user preference flag is
                        // unset. If several rows have isDefault 1, the loop keeps the last one.
                        if (CheckUtils.isEmpty(discusses)) {
                            if (!CheckUtils.isEmpty(result)) {
                                for (DiscussEntity entity : result) {
                                    if (entity.getIsDefault() == 1 &&
                                            !PrefUtil.getBoolean(AppUtils.getAppContext(), String.format("default_discuss_notice_%s", PmApp.currentUserId()))) {
                                        defaultDiscuss = entity;
                                    }
                                }
                            }
                        } else {
                            // removeAll uses DiscussEntity.equals, so result keeps the server rows
                            // that do not equal any undeleted local row. With local {1,2,3} and
                            // server {2,3,4}, only 4 remains.
                            result.removeAll(new CopyOnWriteArrayList<>(discusses));
                            if (!CheckUtils.isEmpty(result)) {
                                for (DiscussEntity entity : result) {
                                    DiscussEntity discuss = findDiscuss(String.valueOf(entity.getDiscussId()));
                                    // A row that exists locally but was flagged deleted is
                                    // replaced quietly by the server copy. Any other new row gets
                                    // a created notice.
                                    if (discuss != null && discuss.getDelete()) {
                                        discussDao.insertOrReplace(entity);
                                    } else {
                                        NewDiscussManager.this.sendCreatedMessage(entity);
                                    }
                                }
                            }
                        }

                        List<DiscussEntity> deleted = new CopyOnWriteArrayList<>(lastDiscusses);
                        List<DiscussEntity> deletedList = new CopyOnWriteArrayList<>(discusses);
                        // deletedList holds the undeleted local rows that the server no longer
                        // lists. In the {1,2,3}/{2,3,4} example that is 1, which is flagged
                        // deleted and written in one transaction.
                        deletedList.removeAll(deleted);
                        if (!CheckUtils.isEmpty(deletedList)) {
                            for (DiscussEntity deletedEntity : deletedList) {
                                deletedEntity.setDelete(true);
                            }
                            discussDao.insertOrReplaceInTx(deletedList);
                        }


                        final DiscussSyncStateEntityDao syncStateDao = NewDiscussManager.this.getSyncStateDao();
                        final List<DiscussSyncStateEntity> syncStateEntities = syncStateDao.queryBuilder().list();
                        // Sync-state rows indexed by discussion id narrowed to int. The lookups
                        // below narrow the same way, so keys and lookups agree.
                        final SparseArray<DiscussSyncStateEntity> syncSparseArray = new SparseArray<>();
                        for (DiscussSyncStateEntity entity : syncStateEntities) {
                            syncSparseArray.put((int) entity.getDiscussId(), entity);
                        }



                        final List<NameEntity> nameEntities = new ArrayList<>();
                        final List<Long> needSyncDiscussIds = new ArrayList<>();
                        // Pre-write snapshot indexed by id. The insert on the next line overwrites
                        // these rows, so every old-versus-new comparison must use this index.
                        final SparseArray<DiscussEntity> discussSparseArray = new SparseArray<>();
                        for (DiscussEntity entity : discusses) {
                            discussSparseArray.put((int) entity.getDiscussId(), entity);
                        }
                        // The server rows are stored first. Keyword and abbr are set on the same
                        // objects afterwards and reach the database only through updateInTx
                        // further down.
                        discussDao.insertOrReplaceInTx(lastDiscusses);
                        for (DiscussEntity entity : lastDiscusses) {
                            // Name entries are collected here and saved in one batch after the
                            // loop.
                            nameEntities.add(ContactNameHelper.queryNameEntity(String.valueOf(entity.getDiscussId()),
                                    Contact.Type.discuss,
                                    entity.getDiscussName()));

                            // The keyword joins parts 1 and 2 of the pinyin split with the raw
                            // name, so a LIKE search on the keyword matches any of the three. abbr
                            // (part 2) is the sort key for the grouped lists.
                            String[] pinyinParts = PinyinUtil.toPinyinParts(entity.getDiscussName());
                            String keyword = pinyinParts[1] + pinyinParts[2] + entity.getDiscussName();
                            entity.setKeyword(keyword);
                            entity.setAbbr(pinyinParts[2]);

                            DiscussEntity localDiscuss = discussSparseArray.get((int) entity.getDiscussId());
                            if (localDiscuss != null) {
                                // Changes to name, announcement and discussion-wide speak flag
                                // each produce a notice. The speak change goes through
                                // updateSpeakPermission with "all", which also writes the flag and
                                // notifies listeners.
                                if (!TextUtils.equals(entity.getDiscussName(), localDiscuss.getDiscussName())) {
                                    NewDiscussManager.this.sendNameChangeMessage(entity, localDiscuss.getDiscussName());
                                }

                                if (!TextUtils.equals(entity.getAnnt(), localDiscuss.getAnnt())) {
                                    NewDiscussManager.this.sendAnnouncementChangedMessage(entity);
                                }

                                if (localDiscuss.getIsSpeak() !=  entity.getIsSpeak()) {
                                    NewDiscussManager.this.updateSpeakPermission(String.valueOf(entity.getDiscussId()),
                                            "all",
                                            String.valueOf(entity.getIsSpeak()));
                                }

                                // A known discussion needs a detail sync when its version changed,
                                // or when the version matches but no sync-state row exists or its
                                // flag is false. A discussion that is new locally always needs
                                // one.
                                if (entity.getVersion() != localDiscuss.getVersion()) {
                                    needSyncDiscussIds.add(entity.getDiscussId());
                                } else {
                                    DiscussSyncStateEntity syncStateEntity = syncSparseArray.get((int) entity.getDiscussId());
                                    if (syncStateEntity == null || !syncStateEntity.getSync()) {
                                        needSyncDiscussIds.add(entity.getDiscussId());
                                    }
                                }
                            } else {
                                needSyncDiscussIds.add(entity.getDiscussId());
                            }
                        }
                        // Rows the server dropped are synced too, so that syncDiscusses can settle
                        // their final state through a null, disabled or deleted payload.
                        if (!CheckUtils.isEmpty(deletedList)) {
                            for (DiscussEntity entity : deletedList) {
                                needSyncDiscussIds.add(entity.getDiscussId());
                                entity.setDelete(true);
                            }
                        }
                        ContactNameHelper.saveNameEntities(nameEntities);
                        // This second write persists the keyword and abbr set in the loop, because
                        // the insert before the loop ran before they were assigned.
                        NewDiscussManager.this.getDiscussDao().updateInTx(lastDiscusses);
                        // syncDiscusses only subscribes one chain per id and returns, so the list
                        // callback can fire before any per-discussion sync has finished.
                        if (!CheckUtils.isEmpty(needSyncDiscussIds)) {
                            syncDiscusses(needSyncDiscussIds);
                        }

                        // The default-discussion notice is written after every other write in this
                        // pass. The preference is set right after it, so the notice appears once
                        // per user.
                        if (defaultDiscuss != null) {
                            NewDiscussManager.this.sendCreatedMessage(defaultDiscuss);
                            PrefUtil.putBoolean(AppUtils.getAppContext(), String.format("default_discuss_notice_%s", PmApp.currentUserId()), true);
                        }

                        return lastDiscusses;
                    }
                }).observeOn(AndroidSchedulers.mainThread());
        // RxHttpSubscriber handles errors. On failure onNext never runs, so syncedFlag stays false
        // and no list callback fires.
        discussListObservable.subscribe(new RxHttpSubscriber<List<DiscussEntity>>() {
            @Override
            public void onNext(List<DiscussEntity> discussEntities) {
                super.onNext(discussEntities);
                NewDiscussManager.this.syncedFlag.set(true);
                NewDiscussManager.this.notifyListSynced(discussEntities);
            }
        });
    }

    /**
     * Returns the stored version as text, or "0" when the discussion is not stored locally.
     */
    public String getDiscussVersion(String discussId) {
        DiscussEntity discuss = findDiscuss(discussId);
        if (discuss == null) {
            return "0";
        }
        return discuss.getVersion() + "";
    }

    /**
     * The caller must subscribe. When called on the main thread the request moves to io; otherwise
     * Schedulers.immediate keeps it on the calling thread. A non-numeric id is parsed to 0.
     */
    public Observable<SyncDiscussEntity> syncDiscuss2(final String discussId) {
        return PmApp.getInstance().getRetrofit().create(DiscussApi.class)
                .syncDiscuss(NumberUtils.parseLong(discussId, 0L))
                .compose(Transformers.sTransformer())
                .subscribeOn(ThreadUtil.isMain() ? Schedulers.io() : Schedulers.immediate())
                .map(new Func1<SyncDiscussEntity, SyncDiscussEntity>() {
                    @Override
                    public SyncDiscussEntity call(SyncDiscussEntity syncDiscussEntity) {
                        // A null payload passes through untouched.
                        if (syncDiscussEntity == null) {
                            return syncDiscussEntity;
                        }
                        // The cached avatar is dropped before any other step, because a sync can
                        // change the member set the grid is drawn from.
                        avatarCache.remove(discussId);
                        final DiscussEntity syncEntity = syncDiscussEntity.getDiscuss();
                        // For a disabled discussion only the disabled flag is copied onto an
                        // existing row, or the server row is inserted when none exists. Members
                        // and sync state are left as they are.
                        if (syncEntity.getDisabled() == 1) {
                            DiscussEntity discuss = findDiscuss(discussId);
                            if (discuss != null) {
                                discuss.setDisabled(syncEntity.getDisabled());
                                getDiscussDao().update(discuss);
                            } else {
                                getDiscussDao().insertOrReplace(syncEntity);
                            }
                            return syncDiscussEntity;
                        }
                        List<DiscussMemberEntity> discussMembers = syncDiscussEntity.getDiscussMemberList();
                        // The discussion's name entry is removed before the membership check, so
                        // this step runs even when nothing is written afterwards.
                        ContactNameHelper.removeName(String.valueOf(syncDiscussEntity.getDiscuss().getDiscussId()), Contact.Type.discuss, syncDiscussEntity.getDiscuss().getDiscussName());
                        if (!CheckUtils.isEmpty(discussMembers) && syncDiscussEntity.getDiscuss() != null) {
                            boolean selfExist = false;
                            for (DiscussMemberEntity memberEntity : discussMembers) {
                                if (TextUtils.equals(memberEntity.getUserId(), PmApp.currentUserId())) {
                                    selfExist = true;
                                    break;
                                }
                            }
                            // Rows are written only when the current user is among the returned
                            // members, and not when the stored version already equals the server
                            // version.
                            if (selfExist) {
                                final DiscussEntity localDiscuss = findDiscuss(discussId);
                                if (localDiscuss != null && localDiscuss.getVersion() == syncDiscussEntity.getDiscuss().getVersion()) {
                                    return syncDiscussEntity;
                                }
                                final DiscussEntityDao discussDao = NewDiscussManager.this.getDiscussDao();
                                final DiscussMemberEntityDao memberDao = NewDiscussManager.this.getMemberDao();
                                final DiscussSyncStateEntityDao syncStateDao = NewDiscussManager.this.getSyncStateDao();

                                // The discussion row is replaced, all stored members of this id
                                // are deleted, and the new members are inserted with disId set.
                                // Sync state is then marked true, so syncAllDiscuss2 will skip
                                // this id while the version stays the same.
                                discussDao.insertOrReplace(syncDiscussEntity.getDiscuss());
                                memberDao.deleteInTx(memberDao.queryBuilder()
                                        .where(DiscussMemberEntityDao.Properties.DisId.eq(discussId)).list());
                                for (DiscussMemberEntity memberEntity : syncDiscussEntity.getDiscussMemberList()) {
                                    memberEntity.setDisId(syncDiscussEntity.getDiscuss().getDiscussId());
                                }
                                memberDao.insertInTx(syncDiscussEntity.getDiscussMemberList());

                                DiscussSyncStateEntity syncStateEntity = new DiscussSyncStateEntity();
                                syncStateEntity.setDiscussId(syncDiscussEntity.getDiscuss().getDiscussId());
                                syncStateEntity.setSync(true);
                                syncStateDao.insertOrReplace(syncStateEntity);

                            }
                        }
                        return syncDiscussEntity;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }
    
    /**
     * Server call with the current user as the one quitting. The map step only reads the local row
     * and changes nothing, so local cleanup comes from a later sync.
     */
    public Observable<NoBodyEntity> quitDiscuss(final String discussId) {
        return PmApp.getInstance().getRetrofit().create(DiscussApi.class)
                .quit(discussId, PmApp.currentUserId())
                .compose(Transformers.sTransformer())
                .map(new Func1<NoBodyEntity, NoBodyEntity>() {
                    @Override
                    public NoBodyEntity call(NoBodyEntity noBodyEntity) {
                        findDiscuss(discussId);
                        return noBodyEntity;
                    }
                }).compose(Transformers.switchSchedulers());
    }

    /**
     * After the server confirms, the local row is flagged disabled 1 but not deleted. Queries that
     * filter only on the delete flag therefore still return it.
     */
    public Observable<NoBodyEntity> disband2(final String discussId) {
        return PmApp.getInstance().getRetrofit().create(DiscussApi.class)
                .disband(discussId, PmApp.currentUserId())
                .compose(Transformers.sTransformer())
                .map(new Func1<NoBodyEntity, NoBodyEntity>() {
                    @Override
                    public NoBodyEntity call(NoBodyEntity noBodyEntity) {
                        DiscussEntity discussEntity = findDiscuss(discussId);
                        if (discussEntity != null) {
                            discussEntity.setDisabled(1);
                            getDiscussDao().update(discussEntity);
                        }
                        return noBodyEntity;
                    }
                }).compose(Transformers.switchSchedulers());
    }

    /**
     * The user ids are joined with commas into one parameter, so an empty list is sent as an empty
     * string.
     */
    public Observable<DiscussAddUsersResult> addUsers2(final String discussId, String remark, List<String> userIds,
                                                       String by, int source) {
        return PmApp.getInstance().getRetrofit().create(DiscussApi.class)
                .addUsers(remark, discussId, TextUtils.join(",", userIds), by, source)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    /**
     * The current user is sent as the one removing. Local member rows are left for the next sync
     * to rewrite.
     */
    public Observable<NoBodyEntity> removeUser2(String discussId, String userId) {
        return PmApp.getInstance().getRetrofit().create(DiscussApi.class)
                .removeUser(discussId, userId, PmApp.currentUserId())
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    /**
     * Member speak flags used here are 1 (allowed), 0 (default) and -1 (forbidden). For example,
     * with discussion flag 1 and member flag 0 the user may speak, and with discussion flag 0 and
     * member flag 0 the user may not, unless the user is the owner. The discussion must be stored
     * locally, because its row is read without a null check.
     */
    public boolean canSpeak(String discussId) {
        final DiscussEntity discuss = findDiscuss(discussId);
        final DiscussMemberEntity member = findMember(discussId, PmApp.currentUserId());

        // When the discussion flag is 0, the owner may always speak, and this holds even without a
        // member row for the owner.
        if (discuss.getIsSpeak() == 0 && TextUtils.equals(discuss.getOwner(), PmApp.currentUserId())) {
            return true;
        }

        if (member == null) {
            return false;
        }

        if (discuss.getIsSpeak() == 0 && member.getIsSpeak() == 1) {
            return true;
        }

        if (discuss.getIsSpeak() == 1 && member.getIsSpeak() != -1) {
            return true;
        }

        return false;
    }

    /**
     * Only the server call. The local flags and notices are written by updateSpeakPermission when
     * that change arrives.
     */
    public Observable<NoBodyEntity> setSpeak2(String discussId, String memberIds, int isSpeak) {
        return PmApp.getInstance().getRetrofit().create(DiscussApi.class)
                .setSpeak(discussId, PmApp.currentUserId(), isSpeak, memberIds)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    /**
     * type "all" sets the discuss-wide flag from target; "default" resets the listed members,
     * "add" / "remove" allow or forbid speaking for the listed members.
     */
    public void updateSpeakPermission(String id, String type, String target) {
        DiscussEntity discuss = findDiscuss(id);
        // Nothing happens for an id without a stored row: no write, no notice and no callback.
        if (discuss == null)
            return;

        final int value;
        Contact contact = Contact.create(String.valueOf(discuss.getDiscussId()), Contact.Type.discuss);
        if ("all".equals(type)) {
            // With "all" the discuss-wide flag is written, and the notice picks the muted-all
            // wording for 0 (only the owner and members at 1 speak), the unmuted one for 1.
            value = NumberUtils.parseInt(target, 0);
            discuss.setIsSpeak(value);
            getDiscussDao().update(discuss);
            MessageManager.insertNotice(contact,
                    ResourcesUtil.getString(value == 1 ? R.string.discuss_speak_off : R.string.discuss_speak_on),
                    PmApp.currentUserId());
            notifySpeakChanged(discuss);
        } else if ("default".equals(type)) {
            // Every listed member who is found is reset to 0. Names are grouped by their previous
            // flag: former 1 into the open list and former -1 into the forbidden list. Members
            // already at 0 are reset without being named, and unknown ids are skipped.
            String[] users = target.split(",");
            StringBuilder openNameBuilder = new StringBuilder();
            StringBuilder offNameBuilder = new StringBuilder();
            List<String> openNames = new ArrayList<>();
            List<String> offNames = new ArrayList<>();
            for (String userId : users) {
                DiscussMemberEntity memberEntity = findMember(id, userId);
                if (memberEntity != null) {
                    if (memberEntity.getIsSpeak() == 1) {
                        openNames.add(memberEntity.getName());
                    } else if (memberEntity.getIsSpeak() == -1) {
                        offNames.add(memberEntity.getName());
                    }
                    memberEntity.setIsSpeak(0);
                    getMemberDao().update(memberEntity);
                }
            }
            // One name is shown on its own. Two or more are comma-joined with a count suffix, so A
            // and B become "A,B(2人)".
            if (openNames.size() == 1) {
                openNameBuilder.append(openNames.get(0));
            } else if (openNames.size() > 1){
                openNameBuilder.append(TextUtils.join(",", openNames));
                openNameBuilder.append("(");
                openNameBuilder.append(openNames.size());
                openNameBuilder.append("人)");
            }

            if (offNames.size() == 1) {
                offNameBuilder.append(offNames.get(0));
            } else if (offNames.size() > 1) {
                offNameBuilder.append(TextUtils.join(",", offNames));
                offNameBuilder.append("(");
                offNameBuilder.append(offNames.size());
                offNameBuilder.append("人)");
            }

            // Each notice is inserted only when its list has names, but listeners are notified in
            // every case, even when nothing was written.
            if (openNames.size() > 0) {
                MessageManager.insertNotice(contact,
                        ResourcesUtil.getString(R.string.discuss_group_speak_on,
                                openNameBuilder.toString()),
                        PmApp.currentUserId());
            }

            if (offNames.size() > 0) {
                MessageManager.insertNotice(contact,
                        ResourcesUtil.getString(R.string.discuss_group_speak_off,
                                offNameBuilder.toString()),
                        PmApp.currentUserId());
            }
            notifySpeakChanged(discuss);
        } else {
            // Any type other than "all" or "default" sets found members to 1 for "add" and to -1
            // otherwise. Only "add" and "remove" then post a notice and notify listeners.
            String[] users = target.split(",");
            StringBuilder nameBuilder = new StringBuilder();
            int count = 0;
            for (int i = 0; i < users.length; i++) {
                String userId = users[i];
                DiscussMemberEntity memberEntity = findMember(id, userId);
                if (memberEntity != null) {
                    memberEntity.setIsSpeak("add".equals(type) ? 1 : -1);
                    getMemberDao().update(memberEntity);
                    nameBuilder.append(memberEntity.getName());
                    ++count;
                    // The comma depends on the position in the requested id list, not on the found
                    // count. The count suffix appears only above three, so four found members give
                    // "A,B,C,D(4人)".
                    if (i != users.length - 1) {
                        nameBuilder.append(",");
                    }
                }
            }
            if (count > 3) {
                nameBuilder.append("(");
                nameBuilder.append(count);
                nameBuilder.append("人)");
            }
            if ("add".equals(type)) {
                MessageManager.insertNotice(contact,
                        ResourcesUtil.getString(R.string.discuss_set_member_speak_on, nameBuilder.toString()),
                        PmApp.currentUserId());
                notifySpeakChanged(discuss);
            } else if ("remove".equals(type)) {
                MessageManager.insertNotice(contact,
                        ResourcesUtil.getString(R.string.discuss_set_member_speak_off, nameBuilder.toString()),
                        PmApp.currentUserId());
                notifySpeakChanged(discuss);
            }
        }
    }

    /**
     * The current user's id and login name are sent with the request. Nothing is written locally.
     */
    public Observable<NoBodyEntity> applyJoin2(String discussId) {
        return PmApp.getInstance().getRetrofit().create(DiscussApi.class).
                applyJoin(discussId, PmApp.currentUserId(), PmApp.getInstance().getLoginUserName())
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    /**
     * Server-side search. The results are returned to the caller and not stored.
     */
    public Observable<SyncDiscussListEntity> searchDiscuss(final String keyword) {
        return PmApp.getInstance().getRetrofit().create(DiscussApi.class)
                .search(PmApp.currentUserId(), keyword)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    /** Turns an application down: it is marked as handled (read) on the server without being approved. */
    public Observable<NoBodyEntity> rejectApply(final String id, final String applyId) {
        // Long.parseLong runs when the method is called, so a non-numeric id throws
        // NumberFormatException before any Observable exists. sendApplyNotices calls the same
        // applyRead endpoint.
        return PmApp.getInstance().getRetrofit().create(DiscussApi.class)
                .applyRead(Long.parseLong(id), applyId, PmApp.currentUserId())
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    /**
     * The id is passed as a string here, unlike rejectApply, which parses it to a long first.
     */
    public Observable<NoBodyEntity> approveJoin2(final String id, final String applyId) {
        return PmApp.getInstance().getRetrofit().create(DiscussApi.class)
                .approveJoin(id, applyId, PmApp.currentUserId())
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    /**
     * With no view holder, the result is not checked against a recycled row.
     */
    public void loadNineAvatar(String id, int width, int height, DiscussNineAvatarListener nineAvatarListener) {
        bindNineAvatar(id, width, height, nineAvatarListener, null);
    }

    public void bindNineAvatar(final String id, final int width, final int height,
                               final DiscussNineAvatarListener nineAvatarListener, final CacheViewHolder viewHolder) {
        if (viewHolder != null) {
            // The tag is set before the async work so that the callbacks can compare it later and
            // drop results meant for a row that now shows another discussion.
            viewHolder.itemView.setTag(id);
        }
        // A cached key is served synchronously, with a null value reported as missing. Without a
        // listener the cache is bypassed, and the built avatar is then neither reported nor
        // cached.
        if (nineAvatarListener != null && avatarCache.containsKey(id)) {
            NineAvatar nineAvatar = avatarCache.get(id);
            if (nineAvatar == null) {
                nineAvatarListener.onAvatarMissing(id, viewHolder);
            } else {
                nineAvatarListener.onAvatarReady(nineAvatar, viewHolder);
            }
            return;
        }
        Observable<NineAvatar> avatarObservable = Observable.just(id)
                .subscribeOn(CommonExecutor.executorScheduler)
                .map(new Func1<String, NineAvatar>() {
                    @Override
                    public NineAvatar call(String id) {
                        NineAvatar nineAvatar = null;

                        // Runs on the shared executor. The discussion must be stored locally,
                        // because its row is read without a null check. A logo version of 1 or
                        // less means a grid is built from at most nine member avatar URLs.
                        DiscussEntity discuss = findDiscuss(id);
                        if (discuss.getLogoVersion() <= 1) {
                            List<DiscussMemberEntity> discussMembers = discuss.getMembers();
                            List<String> urls = new ArrayList<>();
                            for (DiscussMemberEntity discussMemberEntity : discussMembers) {
                                String url = ApiUrlBuilder.buildApiUrl(1,
                                        discussMemberEntity.getUserId());
                                urls.add(url);
                                if (urls.size() >= 9) {
                                    break;
                                }
                            }

                            // The grid uses a light grey background and the icon_none placeholder
                            // for cells whose image cannot be shown.
                            nineAvatar = NineAvatarManager.getInstance().create(urls, width, height,
                                    Color.parseColor("#eeeeee"), R.drawable.icon_none);
                        } else {
                            // a custom logo is used, so no nine-grid avatar is built
                            avatarCache.put(id, nineAvatar);
                        }

                        return nineAvatar;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .compose(PmRxLifecycleSubject.bindUntilLogout());
        // Runs on the main thread and stops after logout. Only a non-null avatar is cached, tagged
        // with the id, so the cache check above can return it next time.
        avatarObservable.subscribe(new SimpleSubscriber<NineAvatar>() {
            @Override
            public void onNext(NineAvatar nineAvatar) {
                super.onNext(nineAvatar);
                // the holder may have been recycled for another discuss meanwhile
                if (viewHolder != null && !TextUtils.equals(id, (String) viewHolder.itemView.getTag())) {
                    return;
                }
                if (nineAvatarListener != null) {
                    if (nineAvatar == null) {
                        nineAvatarListener.onAvatarMissing(id, viewHolder);
                    } else {
                        nineAvatar.setTag(id);
                        avatarCache.put(id, nineAvatar);
                        nineAvatarListener.onAvatarReady(nineAvatar, viewHolder);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Errors use the same recycling check, and a failure is never cached, so the next
                // bind tries again.
                if (viewHolder != null && !TextUtils.equals(id, (String) viewHolder.itemView.getTag())) {
                    return;
                }
                if (nineAvatarListener != null) {
                    nineAvatarListener.onAvatarFailed(id, viewHolder);
                }
            }
        });
    }

    /**
     * Builds from a sync payload rather than from the database, and never touches the cache.
     * Callbacks always get a null holder, and a logo version above 1 gives null, which is reported
     * as missing.
     */
    public void buildNineAvatar(final SyncDiscussEntity syncDiscussEntity, final int width, final int height, final DiscussNineAvatarListener nineAvatarListener) {
        Observable.just(syncDiscussEntity).subscribeOn(CommonExecutor.executorScheduler)
                .map(new Func1<SyncDiscussEntity, NineAvatar>() {
                    @Override
                    public NineAvatar call(SyncDiscussEntity syncDiscussEntity) {
                        DiscussEntity discuss = syncDiscussEntity.getDiscuss();
                        List<DiscussMemberEntity> discussMembers = syncDiscussEntity.getDiscussMemberList();
                        List<String> urls = new ArrayList<>();
                        if (discuss.getLogoVersion() <= 1) {
                            for (DiscussMemberEntity discussMemberEntity : discussMembers) {
                                String url = ApiUrlBuilder.buildApiUrl(1,
                                        discussMemberEntity.getUserId());
                                urls.add(url);
                                if (urls.size() >= 9) {
                                    break;
                                }
                            }

                            return NineAvatarManager.getInstance().create(urls, width, height, Color.parseColor("#eeeeee"),
                                    R.drawable.icon_none);
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(PmRxLifecycleSubject.bindUntilLogout())
                .subscribe(new SimpleSubscriber<NineAvatar>() {
                    @Override
                    public void onNext(NineAvatar nineAvatar) {
                        super.onNext(nineAvatar);
                        if (nineAvatarListener != null) {
                            if (nineAvatar == null) {
                                nineAvatarListener.onAvatarMissing(String.valueOf(syncDiscussEntity.getDiscuss().getDiscussId()), null);
                            } else {
                                nineAvatar.setTag(String.valueOf(syncDiscussEntity.getDiscuss().getDiscussId()));
                                nineAvatarListener.onAvatarReady(nineAvatar, null);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (nineAvatarListener != null) {
                            nineAvatarListener.onAvatarFailed(String.valueOf(syncDiscussEntity.getDiscuss().getDiscussId()), null);
                        }
                    }
                });
    }

    /**
     * Server creation followed by local writes: the discussion row, then its members with disId
     * set. After that come two notices: one for the creation and one naming every member except
     * the current user.
     */
    public Observable<SyncDiscussEntity> createDiscuss2(final String name, List<String> userIds) {
        return PmApp.getInstance().getRetrofit().create(DiscussApi.class)
                .createDiscuss(name, TextUtils.join(",", userIds), PmApp.currentUserId())
                .compose(Transformers.sTransformer())
                .map(new Func1<SyncDiscussEntity, SyncDiscussEntity>() {
                    @Override
                    public SyncDiscussEntity call(SyncDiscussEntity syncDiscussEntity) {
                        if (syncDiscussEntity == null || syncDiscussEntity.getDiscuss() == null) {
                            return syncDiscussEntity;
                        }
                        final DiscussEntity discussEntity = syncDiscussEntity.getDiscuss();
                        NewDiscussManager.this.getDiscussDao().insertOrReplace(discussEntity);
                        for (DiscussMemberEntity memberEntity : syncDiscussEntity.getDiscussMemberList()) {
                            memberEntity.setDisId(discussEntity.getDiscussId());
                        }
                        NewDiscussManager.this.getMemberDao().insertOrReplaceInTx(syncDiscussEntity.getDiscussMemberList());
                        List<DiscussMemberEntity> members = syncDiscussEntity.getDiscussMemberList();
                        List<String> names = new ArrayList<>();
                        for (DiscussMemberEntity memberEntity : members) {
                            if (TextUtils.equals(memberEntity.getUserId(), PmApp.currentUserId())) {
                                continue;
                            }
                            names.add(memberEntity.getName());
                        }
                        Contact contact = Contact.create(String.valueOf(syncDiscussEntity.getDiscuss().getDiscussId()), Contact.Type.discuss);
                        MessageManager.insertNotice(contact, ResourcesUtil.getString(R.string.create_discuss_body),
                                PmApp.currentUserId());
                        StringBuilder sb = new StringBuilder();
                        sb.append(TextUtils.join(",", names));
                        // Here all names are joined, with no limit, and the count suffix is added
                        // only above 30. 31 other members therefore show 31 names followed by
                        // "(31人)".
                        if (names.size() > 30) {
                            sb.append("(");
                            sb.append(names.size());
                            sb.append("人)");
                        }
                        MessageManager.insertNotice(contact,
                                ResourcesUtil.getString(R.string.create_discuss_members_body,
                                        sb.toString(),
                                        ContactNameHelper.getTypeName(Contact.Type.discuss)),
                                PmApp.currentUserId());

                        return syncDiscussEntity;
                    }
                })
                .compose(Transformers.switchSchedulers());
    }

    /**
     * transferOwner and the four setters below all send one field to the shared manage endpoint,
     * with the current user as by. Booleans are sent as "1" or "0". None of them changes local
     * rows, which are updated by the next sync.
     */
    public Observable<NoBodyEntity> transferOwner(final String id, final String owner) {
        Map<String, String> params = new HashMap<>();
        params.put("discussId", id);
        params.put("by", PmApp.currentUserId());
        params.put("owner", owner);
        return PmApp.getInstance().getRetrofit().create(DiscussApi.class)
                .manage(params)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    public Observable<NoBodyEntity> setSearchable(String id, boolean isSearchable) {
        Map<String, String> params = new HashMap<>();
        params.put("discussId", id);
        params.put("by", PmApp.currentUserId());
        params.put("searchable", isSearchable ? "1": "0");
        return PmApp.getInstance().getRetrofit().create(DiscussApi.class)
                .manage(params)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    public Observable<NoBodyEntity> setInvitable(String id, boolean isInvite) {
        Map<String, String> params = new HashMap<>();
        params.put("discussId", id);
        params.put("by", PmApp.currentUserId());
        params.put("invitable", isInvite ? "1": "0");
        return PmApp.getInstance().getRetrofit().create(DiscussApi.class)
                .manage(params)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    public Observable<NoBodyEntity> setQuitEnabled(String id, boolean isQuit) {
        Map<String, String> params = new HashMap<>();
        params.put("discussId", id);
        params.put("by", PmApp.currentUserId());
        params.put("isQuit", isQuit ? "1": "0");
        return PmApp.getInstance().getRetrofit().create(DiscussApi.class)
                .manage(params)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    public Observable<NoBodyEntity> setAnnouncement(String id, String annt) {
        Map<String, String> params = new HashMap<>();
        params.put("discussId", id);
        params.put("by", PmApp.currentUserId());
        params.put("annt", annt);
        return PmApp.getInstance().getRetrofit().create(DiscussApi.class)
                .manage(params)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    /**
     * Sets the current user's card name in this discussion on the server only.
     */
    public Observable<NoBodyEntity> modifyCardName2(final String discussId, String name) {
        return PmApp.getInstance().getRetrofit().create(DiscussApi.class)
                .modifyCardName(discussId, PmApp.currentUserId(), name)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    /**
     * Renames on the server only. The rename notice appears when a later sync sees the new name.
     */
    public Observable<NoBodyEntity> changeName2(final String discussId, final String name) {
        return PmApp.getInstance().getRetrofit().create(DiscussApi.class)
                .changeName(discussId, name, PmApp.currentUserId())
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }

    /**
     * Wraps one id for syncDiscusses. A non-numeric id is parsed to 0 and synced as id 0.
     */
    public void syncDiscuss(String source, String discussId) {
        List<Long> ids = new ArrayList<>();
        ids.add(Long.valueOf(NumberUtils.parseLong(discussId, 0L)));
        syncDiscusses(ids);
    }

    /**
     * Deferred: the queries run when the result is subscribed, on the subscribing thread. Both
     * lists leave out rows flagged deleted and are sorted by abbr.
     */
    public Observable<Map<String, List<DiscussEntity>>> queryDiscussGroupsByCreator() {
        return Observable.fromCallable(new Callable<Map<String, List<DiscussEntity>>>() {
            @Override
            public Map<String, List<DiscussEntity>> call() throws Exception {
                List<DiscussEntity> createDiscusses = NewDiscussManager.this.getDiscussDao().queryBuilder()
                        .where(DiscussEntityDao.Properties.Creator.eq(PmApp.currentUserId()),
                                DiscussEntityDao.Properties.Delete.eq(false))
                        .orderAsc(DiscussEntityDao.Properties.Abbr)
                        .list();
                Map<String, List<DiscussEntity>> result = new HashMap<>();
                result.put("create", createDiscusses);
                List<DiscussEntity> joinDiscusses = NewDiscussManager.this.getDiscussDao().queryBuilder()
                        .where(DiscussEntityDao.Properties.Delete.eq(false))
                        .whereOr(DiscussEntityDao.Properties.Creator.isNull(),
                                DiscussEntityDao.Properties.Creator.notEq(PmApp.currentUserId()))
                        .orderAsc(DiscussEntityDao.Properties.Abbr)
                        .list();
                // Every undeleted discussion falls into exactly one of the two keys, split on
                // whether the creator equals the current user.
                result.put("john", joinDiscusses);
                return result;
            }
        });
    }

    /**
     * Returns the first matching row or null. Deleted and disabled rows are returned too, because
     * there is no flag filter.
     */
    public DiscussEntity findDiscuss(String id) {
        List<DiscussEntity> discusses = getDiscussDao().queryBuilder()
                .where(DiscussEntityDao.Properties.DiscussId.eq(id)).list();
        if (CheckUtils.isEmpty(discusses)) {
            return null;
        }
        return discusses.get(0);
    }

    public DiscussEntity getDiscuss(String id) {
        return findDiscuss(id);
    }

    public DiscussEntity getDiscussById(String id) {
        return findDiscuss(id);
    }

    /** The version of the discussion's picture (0 when it is not stored), for the picture URL. */
    public int getPhotoVersion(String id) {
        DiscussEntity discuss = findDiscuss(id);
        return discuss == null ? 0 : discuss.getLogoVersion();
    }

    /** Members of the discussion matching the keyword (keyword first, as the callers pass it). */
    public List<DiscussMemberEntity> queryDiscussMembers(String keyword, String id) {
        return searchMembers(id, keyword);
    }

    /**
     * Returns the member row for the discussion and user, or null when either is unknown.
     */
    public DiscussMemberEntity findMember(String id, String userId) {
        List<DiscussMemberEntity> members = getMemberDao().queryBuilder()
                .where(DiscussMemberEntityDao.Properties.DisId.eq(id),
                        DiscussMemberEntityDao.Properties.UserId.eq(userId))
                .list();
        if (CheckUtils.isEmpty(members)) {
            return null;
        }
        return members.get(0);
    }


    /**
     * Returns the members in storage order; use queryMembersByAbbr for sorted order.
     */
    public List<DiscussMemberEntity> queryMembers(String id) {
        return getMemberDao().queryBuilder()
                .where(DiscussMemberEntityDao.Properties.DisId.eq(id)).list();
    }

    /**
     * The keyword is placed inside a LIKE pattern as it is, so % and _ in it act as wildcards. An
     * empty keyword matches every member with a non-null keyword.
     */
    public List<DiscussMemberEntity> searchMembers(String id, String keyword) {
        return getMemberDao().queryBuilder()
                .where(DiscussMemberEntityDao.Properties.DisId.eq(id),
                        DiscussMemberEntityDao.Properties.Keyword.like("%" + keyword + "%"))
                .list();
    }

    /**
     * Stops at nine ids in storage order, the same cap the avatar grid uses.
     */
    public List<String> queryMemberUserIds(String id) {
        List<DiscussMemberEntity> memberEntities = queryMembers(id);
        List<String> memberIds = new ArrayList<>();
        for (DiscussMemberEntity entity : memberEntities) {
            memberIds.add(entity.getUserId());
            if (memberIds.size() == 9) {
                break;
            }
        }
        return memberIds;
    }

    public List<DiscussMemberEntity> queryMembersByAbbr(String id) {
        return getMemberDao().queryBuilder()
                .where(DiscussMemberEntityDao.Properties.DisId.eq(id))
                .orderAsc(DiscussMemberEntityDao.Properties.Abbr).list();
    }

    /**
     * Matches the keyword built during sync (pinyin parts plus name) and skips deleted rows. Each
     * hit becomes a SearchInfo with type 4.
     */
    public List<SearchInfo> searchDiscussInfos(String keyword) {
        List<DiscussEntity> discusses = getDiscussDao().queryBuilder()
                .where(DiscussEntityDao.Properties.Keyword.like("%" + keyword + "%"),
                        DiscussEntityDao.Properties.Delete.eq(false)).list();
        List<SearchInfo> infos = new ArrayList<>();
        for (DiscussEntity entity : discusses) {
            SearchInfo info = new SearchInfo();
            info.id = String.valueOf(entity.getDiscussId());
            info.name = entity.getDiscussName();
            info.type = 4;
            infos.add(info);
        }
        return infos;
    }

    /**
     * A pageSize of 0 or less means no limit. Deleted rows are included, because only the keyword
     * is filtered.
     */
    public List<DiscussEntity> queryDiscussByKeyword(String keyword, int pageSize) {
        QueryBuilder<DiscussEntity> queryBuilder = getDiscussDao().queryBuilder()
                .where(DiscussEntityDao.Properties.Keyword.like("%" + keyword + "%"));
        if (pageSize > 0) {
            queryBuilder.limit(pageSize);
        }
        return queryBuilder.list();
    }

    /**
     * Matches the raw name only, with deleted rows included.
     */
    public List<DiscussEntity> queryDiscussByName(String keyword) {
        return getDiscussDao().queryBuilder()
                .where(DiscussEntityDao.Properties.DiscussName.like("%" + keyword + "%"))
                .list();
    }

    /**
     * Disabled rows are still returned when their delete flag is false, for example after
     * disband2.
     */
    public List<DiscussEntity> queryUndeletedDiscusses() {
        return getDiscussDao().queryBuilder()
                .where(DiscussEntityDao.Properties.Delete.eq(false))
                .list();
    }

    /**
     * The listener list is iterated while lock is held, so addListener and removeListener wait.
     * Callbacks run on the scheduler chosen by ThreadUtil.isMain().
     */
    public final void notifyListSynced(final List<DiscussEntity> entities) {
        synchronized (lock) {
            // On the main thread, Schedulers.immediate runs each callback inline while lock is
            // held. From other threads the items are posted to the main thread and run after the
            // lock is released.
            Observable.from(listeners).observeOn(ThreadUtil.isMain() ? Schedulers.immediate() : AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<NewDiscussListener>() {
                        @Override
                        public void onNext(NewDiscussListener newDiscussListener) {
                            super.onNext(newDiscussListener);
                            newDiscussListener.onDiscussListSync(entities);
                        }
                    });
        }
    }

    public final void notifyDiscussSynced(final SyncDiscussEntity syncDiscussEntity) {
        synchronized (lock) {
            Observable.from(listeners).observeOn(ThreadUtil.isMain() ? Schedulers.immediate() : AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<NewDiscussListener>() {
                        @Override
                        public void onNext(NewDiscussListener newDiscussListener) {
                            super.onNext(newDiscussListener);
                            newDiscussListener.onDiscussSync(syncDiscussEntity);
                        }
                    });
        }
    }

    public final void notifyNameChanged(final DiscussEntity entity,
                                        final String name,
                                        final String oldName) {
        synchronized (lock) {
            Observable.from(listeners).observeOn(ThreadUtil.isMain() ? Schedulers.immediate() : AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<NewDiscussListener>() {
                        @Override
                        public void onNext(NewDiscussListener newDiscussListener) {
                            super.onNext(newDiscussListener);
                            newDiscussListener.onDiscussNameChange(entity, name, oldName);
                        }
                    });
        }
    }

    public final void notifyDiscussDeleted(final DiscussEntity entity) {
        synchronized (lock) {
            Observable.from(listeners).observeOn(ThreadUtil.isMain() ? Schedulers.immediate() : AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<NewDiscussListener>() {
                        @Override
                        public void onNext(NewDiscussListener newDiscussListener) {
                            super.onNext(newDiscussListener);
                            newDiscussListener.onDiscussDelete(entity);
                        }
                    });
        }
    }

    public final void notifySpeakChanged(final DiscussEntity entity) {
        synchronized (lock) {
            Observable.from(listeners).observeOn(ThreadUtil.isMain() ? Schedulers.immediate() : AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<NewDiscussListener>() {
                        @Override
                        public void onNext(NewDiscussListener newDiscussListener) {
                            super.onNext(newDiscussListener);
                            newDiscussListener.onSpeakChanged(entity);
                        }
                    });
        }
    }

    /**
     * Duplicates by equals are ignored, so registering the same listener twice still gives one
     * callback per event.
     */
    public void addListener(NewDiscussListener listener) {
        synchronized (lock) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(NewDiscussListener listener) {
        synchronized (lock) {
            listeners.remove(listener);
        }
    }

    /**
     * Flags the row deleted, stores it with insertOrReplace so a missing row is created, posts the
     * delete notice and notifies listeners. markRemoved below differs only in the notice text.
     */
    public final void markDeleted(DiscussEntity discussEntity) {
        discussEntity.setDelete(true);
        getDiscussDao().insertOrReplace(discussEntity);
        MessageManager.insertNotice(Contact.create(String.valueOf(discussEntity.getDiscussId()), Contact.Type.discuss),
                ResourcesUtil.getString(R.string.delete_discuss_body),
                PmApp.currentUserId());
        notifyDiscussDeleted(discussEntity);
    }

    public final void markRemoved(DiscussEntity discussEntity) {
        discussEntity.setDelete(true);
        getDiscussDao().insertOrReplace(discussEntity);
        MessageManager.insertNotice(Contact.create(String.valueOf(discussEntity.getDiscussId()), Contact.Type.discuss),
                ResourcesUtil.getString(R.string.me_been_remove_body),
                PmApp.currentUserId());
        notifyDiscussDeleted(discussEntity);
    }

    /**
     * name is the old name. An empty nameBy uses the system wording (old, new); otherwise the
     * changer's display name is placed between them. Listeners receive (new, old).
     */
    public final void sendNameChangeMessage(DiscussEntity discuss, String name) {
        Contact contact = Contact.create(String.valueOf(discuss.getDiscussId()), Contact.Type.discuss);
        if (StringUtils.isEmpty(discuss.getNameBy())) {
            MessageManager.insertNotice(contact,
                    ResourcesUtil.getString(R.string.discuss_name_changed_by_system,
                            name,
                            discuss.getDiscussName()),
                    PmApp.currentUserId());
        } else {
            MessageManager.insertNotice(contact,
                    ResourcesUtil.getString(R.string.discuss_name_changed_other,
                            name,
                            ContactNameHelper.getUserDisplayName(discuss.getNameBy()),
                            discuss.getDiscussName()),
                    PmApp.currentUserId());
        }
        notifyNameChanged(discuss, discuss.getDiscussName(), name);
    }

    /**
     * Posts a fixed notice without the announcement text. The new text is read from the stored
     * row.
     */
    public final void sendAnnouncementChangedMessage(final DiscussEntity discuss) {
        MessageManager.insertNotice(Contact.create(String.valueOf(discuss.getDiscussId()), Contact.Type.discuss),
                ResourcesUtil.getString(R.string.set_discuss_group_announcement_body),
                PmApp.currentUserId());
    }

    public final void sendOwnerChangeMessage(final DiscussEntity discuss) {
        // The owner appears as the "me" string when it is the current user, and otherwise as a
        // display name resolved in this discussion's context.
        MessageManager.insertNotice(Contact.create(String.valueOf(discuss.getDiscussId()), Contact.Type.discuss),
                ResourcesUtil.getString(R.string.change_discuss_group_owner_body,
                        TextUtils.equals(discuss.getOwner(), PmApp.currentUserId())
                                ? ResourcesUtil.getString(R.string.me_string)
                                : ContactNameHelper.resolveDisplayName(discuss.getOwner(),
                                String.valueOf(discuss.getDiscussId()),
                                Contact.Type.discuss)),
                PmApp.currentUserId());
    }

    public final void sendCreatedMessage(DiscussEntity discuss) {
        MessageManager.insertNotice(Contact.create(String.valueOf(discuss.getDiscussId()), Contact.Type.discuss),
                ResourcesUtil.getString(R.string.create_discuss_body),
                PmApp.currentUserId());
    }

    public final void sendApplyNotices(final DiscussEntity discuss, List<DiscussApplyEntity> applies) {
        // Only the owner gets apply notices. For everyone else the applications are neither shown
        // nor marked read.
        if (!TextUtils.equals(discuss.getOwner(), PmApp.currentUserId())) {
            return;
        }
        DiscussApi discussApi = PmApp.getInstance().getRetrofit().create(DiscussApi.class);
        for (DiscussApplyEntity apply : applies) {
            HashMap<String, String> params = new HashMap<>();
            // Each application is serialized to JSON under the extra_type_discuss_apply key, so
            // the notice can carry it. The application is then marked read on the server in a
            // fire-and-forget call.
            params.put("extra_type_discuss_apply", GsonUtil.toJson2(apply));
            MessageManager.insertNoticeWithExtras(Contact.create(String.valueOf(discuss.getDiscussId()), Contact.Type.discuss),
                    String.format("%s申请加入讨论组", apply.getUserName()),
                    PmApp.currentUserId(),
                    params);
            discussApi.applyRead(discuss.getDiscussId(), apply.getId(), PmApp.currentUserId())
                    .compose(Transformers.sTransformer())
                    .compose(Transformers.switchSchedulers())
                    .subscribe(new RxHttpSubscriber<>());
        }
    }

    public final void sendMemberAddedMessages(final DiscussEntity discuss, List<DiscussMemberEntity> members) {
        // An empty or null list returns before any notice is built.
        if (CheckUtils.isEmpty(members)) {
            return;
        }
        Contact contact = Contact.create(String.valueOf(discuss.getDiscussId()), Contact.Type.discuss);
        StringBuilder joinNameBuilder = new StringBuilder();
        Map<String, List<DiscussMemberEntity>> users = new HashMap<>();
        Map<String, List<DiscussMemberEntity>> others = new HashMap<>();
        List<DiscussMemberEntity> selfInvited = new ArrayList<>();
        // Members added by the current user, or whose addUserId passes the StringUtils.isEmpty check,
        // share one notice. The rest are grouped per adder, into users when addSource is 1 and
        // into others otherwise, with one notice per adder.
        for (DiscussMemberEntity memberEntity : members) {
            if (StringUtils.isEmpty(memberEntity.getAddUserId()) ||
                    TextUtils.equals(memberEntity.getAddUserId(), PmApp.currentUserId())) {
                selfInvited.add(memberEntity);
            } else {
                if (memberEntity.getAddSource() == 1) {
                    List<DiscussMemberEntity> memberEntities = users.get(memberEntity.getAddUserId());
                    if (memberEntities == null) {
                        memberEntities = new ArrayList<>();
                        users.put(memberEntity.getAddUserId(), memberEntities);
                    }
                    memberEntities.add(memberEntity);
                } else {
                    List<DiscussMemberEntity> memberEntities = others.get(memberEntity.getAddUserId());
                    if (memberEntities == null) {
                        memberEntities = new ArrayList<>();
                        others.put(memberEntity.getAddUserId(), memberEntities);
                    }
                    memberEntities.add(memberEntity);
                }
            }
        }

        // The self group lists at most 30 names and appends the full count only above 30. 32
        // members show the first 30 names followed by "(32人)".
        if (!CheckUtils.isEmpty(selfInvited)) {
            int size = Math.min(30, selfInvited.size());
            for (int i = 0; i < size; ++i) {
                joinNameBuilder.append(selfInvited.get(i).getName());
                if (i != size - 1) {
                    joinNameBuilder.append(",");
                }
            }
            if (selfInvited.size() > 30) {
                joinNameBuilder.append("(");
                joinNameBuilder.append(selfInvited.size());
                joinNameBuilder.append("人)");
            }
            MessageManager.insertNotice(contact,
                    ResourcesUtil.getString(R.string.add_members_body,
                            joinNameBuilder.toString()),
                    PmApp.currentUserId());
        }
        // One notice per adder when addSource is 1, with names first and adder second. The group
        // below puts the adder first. HashMap iteration gives no fixed order when there are
        // several adders.
        if (!CheckUtils.isEmptyMap(users)) {
            for (Map.Entry<String, List<DiscussMemberEntity>> entry : users.entrySet()) {
                List<DiscussMemberEntity> entities = entry.getValue();
                StringBuilder nameBuilder = new StringBuilder();
                int size = Math.min(30, entities.size());
                for (int i = 0; i < size; ++i) {
                    nameBuilder.append(entities.get(i).getName());
                    if (i != size - 1) {
                        nameBuilder.append(",");
                    }
                }
                if (entities.size() > 30) {
                    nameBuilder.append("(");
                    nameBuilder.append(entities.size());
                    nameBuilder.append("人)");
                }
                String name = ContactNameHelper.resolveDisplayName(entry.getKey(),
                        contact.id, contact.type);
                MessageManager.insertNotice(contact,
                        ResourcesUtil.getString(R.string.add_members_with_user, nameBuilder.toString(), name),
                        PmApp.currentUserId());
            }
        }
        if (!CheckUtils.isEmptyMap(others)) {
            for (Map.Entry<String, List<DiscussMemberEntity>> entry : others.entrySet()) {
                List<DiscussMemberEntity> entities = entry.getValue();
                StringBuilder nameBuilder = new StringBuilder();
                int size = Math.min(30, entities.size());
                for (int i = 0; i < size; ++i) {
                    nameBuilder.append(entities.get(i).getName());
                    if (i != size - 1) {
                        nameBuilder.append(",");
                    }
                }
                if (entities.size() > 30) {
                    nameBuilder.append("(");
                    nameBuilder.append(entities.size());
                    nameBuilder.append("人)");
                }
                MessageManager.insertNotice(contact,
                        ResourcesUtil.getString(R.string.add_members_with_other,
                                ContactNameHelper.resolveDisplayName(entry.getKey(),
                                        contact.id, contact.type),
                                nameBuilder.toString()),
                        PmApp.currentUserId());
            }
        }
    }

    /**
     * Each id gets its own chain on io, so several discussions sync at the same time and finish in
     * no fixed order. An empty list starts nothing.
     */
    public final void syncDiscusses(final List<Long> discusses) {
        for (final Long id : discusses) {
            Observable.just(id)
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Func1<Long, Observable<SyncDiscussEntity>>() {
                        @Override
                        public Observable<SyncDiscussEntity> call(Long id) {
                            // Inside flatMap the thread is already an io thread, so isMain is
                            // false and Schedulers.immediate keeps the request on that thread.
                            return PmApp.getInstance().getRetrofit().create(DiscussApi.class)
                                    .syncDiscuss(id)
                                    .compose(Transformers.sTransformer())
                                    .subscribeOn(ThreadUtil.isMain() ? Schedulers.io() : Schedulers.immediate());
                        }
                    })
                    .map(new Func1<SyncDiscussEntity, SyncDiscussEntity>() {
                        @Override
                        public SyncDiscussEntity call(SyncDiscussEntity syncDiscussEntity) {
                            Timber.tag("NewDiscussManager").d("sync members main thread: " + ThreadUtil.isMain());
                            DiscussEntity entity = syncDiscussEntity.getDiscuss();
                            final DiscussEntityDao discussDao = NewDiscussManager.this.getDiscussDao();
                            // The snapshot is read before any write and includes deleted rows.
                            // Whether it is empty decides between the insert path and the diff
                            // path below.
                            final List<DiscussEntity> oldDiscusses = discussDao.queryBuilder().where(DiscussEntityDao.Properties.DiscussId.eq(id)).list();
                            // The avatar cache is cleared for every sync result, since members or
                            // logo may have changed.
                            if (id != null)
                                avatarCache.remove(String.valueOf(id));
                            if (entity == null) {
                                // A null discussion in the payload marks the stored row deleted,
                                // if one exists, with a notice and a callback.
                                if (!CheckUtils.isEmpty(oldDiscusses)) {
                                    markDeleted(oldDiscusses.get(0));
                                }
                            } else {
                                // For a disabled discussion the sync state is marked true and the
                                // local row is flagged deleted and disabled, or the server row is
                                // inserted. markDeleted then overwrites the row with the server
                                // object, flagged deleted, and posts the delete notice.
                                if (entity.getDisabled() == 1) {
                                    DiscussSyncStateEntity syncStateEntity = new DiscussSyncStateEntity();
                                    syncStateEntity.setDiscussId(entity.getDiscussId());
                                    syncStateEntity.setSync(true);
                                    DiscussEntity localDiscuss = findDiscuss(String.valueOf(entity.getDiscussId()));
                                    if (localDiscuss != null) {
                                        localDiscuss.setDelete(true);
                                        localDiscuss.setDisabled(entity.getDisabled());
                                        discussDao.update(localDiscuss);
                                    } else {
                                        discussDao.insertOrReplace(entity);
                                    }

                                    NewDiscussManager.this.getSyncStateDao().insertOrReplace(syncStateEntity);
                                    markDeleted(entity);
                                } else if (entity.getDelete()) {
                                    markRemoved(entity);
                                } else {
                                    final String[] pinyinTokens = PinyinUtil.toPinyinParts(entity.getDiscussName());
                                    final String keyword = pinyinTokens[1] + pinyinTokens[2] + entity.getDiscussName();
                                    entity.setKeyword(keyword);

                                    entity.setAbbr(pinyinTokens[2]);

                                    List<NameEntity> nameEntities = new ArrayList<>();
                                    nameEntities.add(ContactNameHelper.queryNameEntity(String.valueOf(entity.getDiscussId()),
                                            Contact.Type.discuss, entity.getDiscussName()));
                                    StringBuilder restrictAddBuilder = new StringBuilder();
                                    StringBuilder noRestrictBuilder = new StringBuilder();
                                    StringBuilder closeSpeakBuilder = new StringBuilder();
                                    StringBuilder openSpeakBuilder = new StringBuilder();

                                    // at most four names are listed per message, the count follows
                                    int noRestrictCount = 0, closeSpeakCount = 0, openSpeakCount = 0, restrictAddCount = 0;
                                    boolean selfExist = false;
                                    // For each member, disId is set, the current user is detected
                                    // and the stored row is read for a speak-flag comparison.
                                    // Members with no stored row produce no speak notice.
                                    for (DiscussMemberEntity discussMemberEntity : syncDiscussEntity.getDiscussMemberList()) {
                                        discussMemberEntity.setDisId(entity.getDiscussId());
                                        if (TextUtils.equals(discussMemberEntity.getUserId(), PmApp.currentUserId())) {
                                            selfExist = true;
                                        }
                                        // compare the member's speak flag with the stored one
                                        List<DiscussMemberEntity> oldMemberEntityList = memberDao.queryBuilder().
                                                where(DiscussMemberEntityDao.Properties.DisId.eq(entity.getDiscussId()),
                                                        DiscussMemberEntityDao.Properties.UserId.eq(discussMemberEntity.getUserId())).list();
                                        if (!CheckUtils.isEmpty(oldMemberEntityList)) {
                                            DiscussMemberEntity oldMemberEntity = oldMemberEntityList.get(0);

                                            if (oldMemberEntity.getIsSpeak() == 1 &&
                                                    discussMemberEntity.getIsSpeak() == 0) {
                                                // Only the first four names are written, separated
                                                // by commas. The counter
                                                // keeps counting, and the total is appended when the
                                                // notice is built. With six changes the text becomes
                                                // "A,B,C,D(6人)".
                                                if (closeSpeakCount < 4) {
                                                    if (closeSpeakCount > 0) {
                                                        closeSpeakBuilder.append(",");
                                                    }
                                                    closeSpeakBuilder.append(discussMemberEntity.getName());
                                                }
                                                ++closeSpeakCount;
                                            }
                                            else if (oldMemberEntity.getIsSpeak() == -1 &&
                                                    discussMemberEntity.getIsSpeak() == 0) {
                                                if (noRestrictCount < 4) {
                                                    if (noRestrictCount > 0) {
                                                        noRestrictBuilder.append(",");
                                                    }
                                                    noRestrictBuilder.append(discussMemberEntity.getName());
                                                }
                                                ++noRestrictCount;
                                            }
                                            else if ((oldMemberEntity.getIsSpeak() == -1 ||
                                                    oldMemberEntity.getIsSpeak() == 0) &&
                                                    discussMemberEntity.getIsSpeak() == 1) {
                                                if (openSpeakCount < 4) {
                                                    if (openSpeakCount > 0) {
                                                        openSpeakBuilder.append(",");
                                                    }
                                                    openSpeakBuilder.append(discussMemberEntity.getName());
                                                }
                                                ++openSpeakCount;
                                            }
                                            else if ((oldMemberEntity.getIsSpeak() == 1 ||
                                                    oldMemberEntity.getIsSpeak() == 0) &&
                                                    discussMemberEntity.getIsSpeak() == -1) {
                                                if (restrictAddCount < 4) {
                                                    if (restrictAddCount > 0) {
                                                        restrictAddBuilder.append(",");
                                                    }
                                                    restrictAddBuilder.append(discussMemberEntity.getName());
                                                }
                                                ++restrictAddCount;
                                            }
                                        }

                                        // The member keyword is built from userName, not from
                                        // name. Two name entries are queued per member: the user's
                                        // name and the member's card name in this discussion.
                                        final String[] discussMemberPinyinTokens = PinyinUtil.toPinyinParts(discussMemberEntity.getUserName());
                                        final String discussMemberKeyword = discussMemberPinyinTokens[1] + discussMemberPinyinTokens[2] + discussMemberEntity.getUserName();
                                        discussMemberEntity.setKeyword(discussMemberKeyword);
                                        discussMemberEntity.setAbbr(discussMemberPinyinTokens[2]);
                                        nameEntities.add(ContactNameHelper.queryNameEntity(discussMemberEntity.getUserId(),
                                                Contact.Type.user,
                                                discussMemberEntity.getUserName()));
                                        nameEntities.add(ContactNameHelper.saveNameEntity(String.valueOf(entity.getDiscussId()),
                                                Contact.Type.discuss,
                                                discussMemberEntity.getUserId(), discussMemberEntity.getCardName()));
                                    }
                                    ContactNameHelper.saveNameEntities(nameEntities);
                                    // When the current user is not in the list, the row is saved
                                    // flagged deleted. It stays stored but is left out of
                                    // undeleted queries, and this branch posts no removed notice.
                                    if (!selfExist) {
                                        entity.setDelete(true);
                                    }

                                    // With no local row, the row is inserted with plain insert.
                                    // Members, a created notice, apply notices and a true sync
                                    // state follow. No speak or member-change notices are sent,
                                    // because there is nothing to compare with.
                                    if (CheckUtils.isEmpty(oldDiscusses)) {
                                        discussDao.insert(entity);
                                        memberDao.insertInTx(syncDiscussEntity.getDiscussMemberList());
                                        sendCreatedMessage(entity);
                                        sendApplyNotices(entity, syncDiscussEntity.getApplyList());
                                        DiscussSyncStateEntity syncStateEntity = new DiscussSyncStateEntity();
                                        syncStateEntity.setDiscussId(entity.getDiscussId());
                                        syncStateEntity.setSync(true);
                                        NewDiscussManager.this.getSyncStateDao().insertOrReplace(syncStateEntity);
                                    } else {
                                        DiscussEntity oldDiscuss = oldDiscusses.get(0);
                                        List<DiscussMemberEntity> newMembers = new CopyOnWriteArrayList<>(syncDiscussEntity.getDiscussMemberList());
                                        List<DiscussMemberEntity> oldMembers = new CopyOnWriteArrayList<>(oldDiscuss.getMembers());
                                        // A stored discussion without members is filled in without
                                        // member-diff, name, announcement, owner or speak notices.
                                        if (CheckUtils.isEmpty(oldMembers)) {
                                            discussDao.insertOrReplace(entity);
                                            memberDao.insertOrReplaceInTx(syncDiscussEntity.getDiscussMemberList());
                                            // the stored row kept the empty list read above: its next getMembers reads the members stored here
                                            oldDiscuss.resetMembers();

                                            DiscussSyncStateEntity syncStateEntity = new DiscussSyncStateEntity();
                                            syncStateEntity.setDiscussId(entity.getDiscussId());
                                            syncStateEntity.setSync(true);
                                            sendApplyNotices(entity, syncDiscussEntity.getApplyList());
                                            NewDiscussManager.this.getSyncStateDao().insertOrReplace(syncStateEntity);
                                        } else {
                                            // added = new members minus old ones by equals, and
                                            // removed = old minus new, each rebuilt from fresh
                                            // copies. sendMemberRemovedMessages posts only when
                                            // the current user owns the discussion.
                                            newMembers.removeAll(oldMembers);
                                            sendMemberAddedMessages(entity, newMembers);

                                            newMembers = new CopyOnWriteArrayList<>(syncDiscussEntity.getDiscussMemberList());
                                            oldMembers = new CopyOnWriteArrayList<>(oldDiscuss.getMembers());
                                            oldMembers.removeAll(newMembers);
                                            sendMemberRemovedMessages(entity, oldMembers);

                                            sendApplyNotices(entity, syncDiscussEntity.getApplyList());

                                            // The payload's discussion object is the same as
                                            // entity, so the keyword and delete flag set above are
                                            // stored. Old members are deleted before the new ones
                                            // are written.
                                            discussDao.insertOrReplace(syncDiscussEntity.getDiscuss());
                                            memberDao.deleteInTx(oldDiscuss.getMembers());
                                            memberDao.insertOrReplaceInTx(syncDiscussEntity.getDiscussMemberList());

                                            // Name, announcement and owner are compared with the
                                            // pre-sync row, and each change adds its own notice.
                                            if (!TextUtils.equals(entity.getDiscussName(), oldDiscuss.getDiscussName())) {
                                                sendNameChangeMessage(entity, oldDiscuss.getDiscussName());
                                            }

                                            if (!TextUtils.equals(entity.getAnnt(), oldDiscuss.getAnnt())) {
                                                sendAnnouncementChangedMessage(entity);
                                            }

                                            if (!TextUtils.equals(entity.getOwner(), oldDiscuss.getOwner())) {
                                                sendOwnerChangeMessage(entity);
                                            }

                                            // Marking the sync state true lets syncAllDiscuss2
                                            // skip this id until the version changes.
                                            DiscussSyncStateEntity syncStateEntity = new DiscussSyncStateEntity();
                                            syncStateEntity.setDiscussId(entity.getDiscussId());
                                            syncStateEntity.setSync(true);
                                            NewDiscussManager.this.getSyncStateDao().insertOrReplace(syncStateEntity);

                                            Contact contact = Contact.create(String.valueOf(entity.getDiscussId()), Contact.Type.discuss);
                                            // Here the count suffix is always appended, so a
                                            // single change reads "A(1人)". A change from 1 to 0
                                            // uses discuss_group_speak_on and one from -1 to 0
                                            // uses discuss_group_speak_off, the same mapping as
                                            // updateSpeakPermission's "default" case.
                                            if (openSpeakBuilder.length() > 0) {
                                                openSpeakBuilder.append("(").append(openSpeakCount).append("人)");
                                                MessageManager.insertNotice(contact, ResourcesUtil.getString(R.string.discuss_set_member_speak_on,
                                                        openSpeakBuilder.toString()), PmApp.currentUserId());
                                            }
                                            if (restrictAddBuilder.length() > 0) {
                                                restrictAddBuilder.append("(").append(restrictAddCount).append("人)");
                                                MessageManager.insertNotice(contact, ResourcesUtil.getString(R.string.discuss_set_member_speak_off,
                                                        restrictAddBuilder.toString()), PmApp.currentUserId());
                                            }
                                            if (closeSpeakBuilder.length() > 0) {
                                                closeSpeakBuilder.append("(").append(closeSpeakCount).append("人)");
                                                MessageManager.insertNotice(contact, ResourcesUtil.getString(R.string.discuss_group_speak_on,
                                                        closeSpeakBuilder.toString()), PmApp.currentUserId());
                                            }
                                            if (noRestrictBuilder.length() > 0) {
                                                noRestrictBuilder.append("(").append(noRestrictCount).append("人)");
                                                MessageManager.insertNotice(contact, ResourcesUtil.getString(R.string.discuss_group_speak_off,
                                                        noRestrictBuilder.toString()), PmApp.currentUserId());
                                            }
                                        }
                                    }
                                }
                            }
                            return syncDiscussEntity;
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RxHttpSubscriber<SyncDiscussEntity>() {
                        @Override
                        public void onNext(SyncDiscussEntity syncDiscussEntity) {
                            super.onNext(syncDiscussEntity);
                            // Listeners get the raw payload on the main thread after all rows and
                            // notices for this id are written.
                            notifyDiscussSynced(syncDiscussEntity);
                        }

                        @Override
                        public void onApiError(int respcode, String respdes) {
                            // Only API error code 261004 changes local state: the row is flagged
                            // disabled and deleted, then passed to markDeleted for its notice and
                            // callback. Other error codes change nothing here.
                            if (respcode == 261004) {
                                DiscussEntity entity = findDiscuss(String.valueOf(id));
                                if (entity != null) {
                                    entity.setDisabled(1);
                                    entity.setDelete(true);
                                    getDiscussDao().update(entity);
                                    markDeleted(entity);
                                }
                            }
                        }

                        @Override
                        public boolean toastError() {
                            return false;
                        }
                    });
        }
    }

    public final void sendMemberRemovedMessages(final DiscussEntity discuss, List<DiscussMemberEntity> members) {
        // Only the owner gets removal notices. For other users this method does nothing, even when
        // the current user is among the removed.
        if (!TextUtils.equals(discuss.getOwner(), PmApp.currentUserId())) {
            return;
        }

        Contact contact = Contact.create(String.valueOf(discuss.getDiscussId()), Contact.Type.discuss);
        boolean removedSelf = false;
        for (DiscussMemberEntity memberEntity : members) {
            if (TextUtils.equals(memberEntity.getUserId(), PmApp.currentUserId())) {
                removedSelf = true;
            } else {
                MessageManager.insertNotice(contact,
                        ResourcesUtil.getString(R.string.remove_members_body,
                                memberEntity.getName()),
                        PmApp.currentUserId());
            }
        }
        // When the current user was removed, a removed notice and a delete callback are posted,
        // but the row itself is not flagged deleted here.
        if (removedSelf) {
            MessageManager.insertNotice(contact,
                    ResourcesUtil.getString(R.string.me_been_remove_body),
                    PmApp.currentUserId());
            notifyDiscussDeleted(discuss);
        }
    }
}
