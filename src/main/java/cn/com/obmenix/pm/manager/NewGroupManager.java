/*
 * Keeps the local database copy of the user's groups and their members in step with the server,
 * and answers queries over that copy. initialize must run first to open the DAOs. syncAllGroups
 * fetches the group list on a single-thread executor and passes it to syncGroupList. That method
 * flags vanished groups deleted, stores the list and hands groups with stale members to
 * syncGroups. syncGroups fetches each group on a three-thread pool, and syncGroupMembers replaces
 * the stored member rows and sets the group's status; listeners registered under lock hear about
 * each step on the main thread.
 */
package cn.com.obmenix.pm.manager;

import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.bean.SearchInfo;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.greendao.DaoMaster;
import cn.com.obmenix.pm.greendao.DaoSession;
import cn.com.obmenix.pm.greendao.GroupEntityDao;
import cn.com.obmenix.pm.greendao.GroupMemberEntityDao;
import cn.com.obmenix.pm.greendao.entity.GroupEntity;
import cn.com.obmenix.pm.greendao.entity.GroupMemberEntity;
import cn.com.obmenix.pm.greendao.entity.NameEntity;
import cn.com.obmenix.pm.protocol.api.GroupApi;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.SyncGroupEntity;
import cn.com.obmenix.pm.protocol.bean.SyncGroupListEntity;
import cn.com.obmenix.pm.util.PinyinUtil;
import cn.com.obmenix.pm.util.PmRxLifecycleSubject;

import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.thefinestartist.utils.etc.ThreadUtil;
import com.yuyh.library.utils.CheckUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.greendao.query.QueryBuilder;

import retrofit2.converter.gson.NoBodyEntity;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NewGroupManager extends AppBaseManager {
    
    /**
     * Callbacks for sync results; the notify methods below always deliver them on the main thread.
     */
    public interface NewGroupListener{
        void onGroupSync(GroupEntity group);
        void onGroupListSync(List<GroupEntity> list);
        void onGroupDelete(GroupEntity group);
    }
    
    /**
     * Null until initialize runs; every query and sync method reads the DAOs through the getters,
     * so calling one earlier throws a NullPointerException.
     */
    public GroupEntityDao groupDao;
    public GroupMemberEntityDao groupMemberDao;
    /**
     * Guarded by lock: addListener, removeListener and the notify methods' walk over the list all
     * hold it.
     */
    public final List<NewGroupListener> groupListeners = new ArrayList<>();
    public final Object lock = new Object();
    public final AtomicBoolean flag = new AtomicBoolean(false);
    
    public NewGroupManager(String pathDatabase) {
        super(pathDatabase);
    }
    
    public final GroupEntityDao getGroupDao() {
        return groupDao;
    }
    
    public final GroupMemberEntityDao getGroupMemberDao() {
        return groupMemberDao;
    }
    
    @Override public void initialize() {
        // Both DAOs come from the same session, which syncGroupMembers reaches again through
        // dao.getSession() to run its delete and insert in one transaction.
        DaoMaster daoMaster = new DaoMaster(getWritableDb());
        DaoSession daoSession = daoMaster.newSession();
        groupDao = daoSession.getGroupEntityDao();
        groupMemberDao = daoSession.getGroupMemberEntityDao();
    }
    
    @Override public void release() {
        // shutdown lets tasks already queued finish but rejects new ones, so sync calls made after
        // release cannot run.
        groupListeners.clear();
        fetchExecutor.shutdown();
        syncExecutor.shutdown();
    }
    
    /**
     * Up to three group member fetches run at once, while group list syncs run one at a time on
     * their own thread.
     */
    public final ExecutorService fetchExecutor = Executors.newFixedThreadPool(3);
    public final ExecutorService syncExecutor = Executors.newSingleThreadExecutor();
    
    public void syncAllGroups() {
        GroupApi groupApi = PmApp.getInstance().getRetrofit().create(GroupApi.class);
        // Runs on syncExecutor, ends on logout and shows no error toast; each result's list goes
        // straight to syncGroupList.
        groupApi.syncAllGroup(PmApp.currentUserId())
                .subscribeOn(Schedulers.from(syncExecutor))
                .compose(Transformers.sTransformer())
                .compose(PmRxLifecycleSubject.bindUntilLogout())
                .subscribe(new RxHttpSubscriber<SyncGroupListEntity>() {
                    @Override public boolean toastError() {
                        return false;
                    }
                    
                    @Override public void onNext(SyncGroupListEntity entity) {
                        super.onNext(entity);
                        syncGroupList(entity.getResult());
                    }
                });
    }
    
    public long countGroupMembers(String groupId) {
        // Counts stored member rows for the group; 0 when none are stored yet or the id is
        // unknown.
        return getGroupMemberDao().queryBuilder().where(GroupMemberEntityDao.Properties.GroupId.eq(groupId)).count();
    }
    
    public final void syncGroupList(List<GroupEntity> list) {
        
        GroupEntityDao groupDao = getGroupDao();
        GroupMemberEntityDao groupMemberDao = getGroupMemberDao();
        
        // Only groups not already flagged deleted take part, so a group deleted earlier is not
        // flagged or announced again.
        List<GroupEntity> localGroups = groupDao.queryBuilder().where(GroupEntityDao.Properties.IsDelete.eq(false)).list();
        
        // removeAll keeps the local groups that equal no server entry by GroupEntity.equals; each
        // of those is flagged deleted, saved and announced. With local A, B, C and server A, C,
        // only B is flagged.
        CopyOnWriteArrayList<GroupEntity> favorList = new CopyOnWriteArrayList<>(list);
        List<GroupEntity> localList = new CopyOnWriteArrayList<>(localGroups);
        localList.removeAll(favorList);
        for (GroupEntity item : localList) {
            item.setIsDelete(true);
            item.update();
            notifyGroupDeleted(item);
        }
        
        // Indexed by group id so each server entry can find its stored status and version.
        Map<String, GroupEntity> localGroupMap = new HashMap<>();
        for (GroupEntity item : localGroups) {
            localGroupMap.put(item.getGroupId(), item);
        }
        
        List<String> needSyncGroupIds = new ArrayList<>();
        List<NameEntity> nameEntities = new ArrayList<>();
        for (GroupEntity item : list) {
            // Search fields come from the name's pinyin parts: part 2 is the abbreviation, part 1
            // lowercased is the spell, and the keyword joins spell and raw name so a LIKE search
            // hits either. With part 1 "AbcDef" and name N, the spell is "abcdef" and the keyword
            // "abcdefN".
            String[] py = PinyinUtil.toPinyinParts(item.getName());
            item.setAbbr(py[2]);
            item.setKeyword(py[1].toLowerCase() + item.getName());
            item.setSpell(py[1].toLowerCase());
            
            // Each group's name entity joins one batch that is saved after the loop.
            NameEntity nameEntity = ContactNameHelper.queryNameEntity(item.getGroupId(), Contact.Type.group, item.getName());
            nameEntities.add(nameEntity);
            
            GroupEntity localGroup = localGroupMap.get(item.getGroupId());
            // Members are fetched again when the group is new, its last member sync did not finish
            // (status 0 while running, -1 after an error) or the server version differs. With
            // local status 1, version 3 and server version 3 the group is skipped, and status 1 is
            // copied onto the server item because insertOrReplaceInTx replaces the whole stored
            // row with it.
            if (localGroup == null || localGroup.getStatus() != 1 || localGroup.getVersion() != item.getVersion()) {
                needSyncGroupIds.add(item.getGroupId());
            } else {
                item.setStatus(localGroup.getStatus());
            }
        }
        
        ContactNameHelper.saveNameEntities(nameEntities);
        
        // Stored before syncGroups starts, because onStart, onError and syncGroupMembers look each
        // group up with queryGroup and do nothing for an id with no row.
        groupDao.insertOrReplaceInTx(list);
        
        notifyGroupListSynced(list);
        
        syncGroups(needSyncGroupIds);
    }
    
    /**
     * Each id gets its own subscription on fetchExecutor, so one failing group does not stop the
     * others. onStart sets status 0 when subscribe is called, onError sets -1, and
     * syncGroupMembers sets 1 on success; any status other than 1 makes the next syncGroupList
     * fetch the group again.
     */
    public final void syncGroups(List<String> list) {
        GroupApi groupApi = PmApp.getInstance().getRetrofit().create(GroupApi.class);
        for (final String groupId : list) {
            Observable.just(groupId).flatMap(new Func1<String, Observable<SyncGroupEntity>>() {
                @Override public Observable<SyncGroupEntity> call(final String s) {
                    // The member rows are written inside map, on the fetch thread, before the
                    // subscriber's onNext is reached.
                    return groupApi.syncGroup(s).compose(Transformers.sTransformer()).map(new Func1<SyncGroupEntity, SyncGroupEntity>() {
                        @Override public SyncGroupEntity call(SyncGroupEntity entity) {
                            syncGroupMembers(s, entity);
                            return entity;
                        }
                    });
                }
            }).subscribeOn(Schedulers.from(fetchExecutor)).compose(PmRxLifecycleSubject.bindUntilLogout()).subscribe(new RxHttpSubscriber<SyncGroupEntity>() {
                @Override public void onError(Throwable ex) {
                    super.onError(ex);
                    GroupEntity group = queryGroup(groupId);
                    if (group != null) {
                        group.setStatus(-1);
                        group.update();
                    }
                }
                
                @Override public void onStart() {
                    super.onStart();
                    GroupEntity group = queryGroup(groupId);
                    if (group != null) {
                        group.setStatus(0);
                        group.update();
                    }
                }
                
                @Override public void onNext(SyncGroupEntity entity) {
                    super.onNext(entity);
                }
            });
        }
    }
    
    /**
     * Replaces every stored member of group s with the server's list; returns without writing when
     * the group has no stored row.
     */
    public final void syncGroupMembers(String s, SyncGroupEntity entity) {
        GroupEntity group = queryGroup(s);
        if (group == null) {
            return;
        }
        // Clears the entity's cached member list so the next read of it loads the rows written
        // below.
        group.resetMembers();
        
        // Read before the transaction so the delete removes exactly the rows that existed before
        // this sync.
        List<GroupMemberEntity> localMembers = loadGroupMembers(s);
        
        GroupMemberEntityDao dao = getGroupMemberDao();
        List<NameEntity> nameEntities = new ArrayList<>();
        for (GroupMemberEntity item : entity.getResult()) {
            // Each row is tagged with the group id so loadGroupMembers, searchGroupMembers and
            // countGroupMembers find it.
            item.setGroupId(s);
            
            String[] py = PinyinUtil.toPinyinParts(item.getName());
            item.setAbbr(py[2]);
            item.setKeyword(py[1].toLowerCase() + item.getName());
            item.setSpell(py[1].toLowerCase());
            
            NameEntity nameEntity = ContactNameHelper.queryNameEntity(item.getUserId(), Contact.Type.user, item.getName());
            nameEntities.add(nameEntity);
            
            // The member's card name is kept as its own name entity, keyed by this group and the
            // member's user id.
            NameEntity cardNameEntity = ContactNameHelper.saveNameEntity(group.getGroupId(), Contact.Type.group, item.getUserId(), item.getCardName());
            nameEntities.add(cardNameEntity);
            
        }
        
        ContactNameHelper.saveNameEntities(nameEntities);
        
        // Delete and insert run in one transaction, so a reader (the red packet form's member
        // count) never finds the group without its member rows.
        dao.getSession().runInTx(() -> {
            dao.deleteInTx(localMembers);
            dao.insertInTx(entity.getResult());
        });
        
        // Status 1 is set only after the rows are committed, so syncGroupList treats the group as
        // current only once its members are stored.
        group.setStatus(1);
        group.update();
        notifyGroupSynced(group);
    }
    
    public List<GroupEntity> searchGroups(String query, int limit) {
        
        final QueryBuilder<GroupEntity> queryBuilder = getGroupDao().queryBuilder();
        // The query goes into LIKE as given, so % and _ inside it act as wildcards, and groups
        // flagged deleted are not excluded here. A limit of 0 or less returns every match.
        queryBuilder.where(GroupEntityDao.Properties.Keyword.like("%" + query + "%")).orderAsc(GroupEntityDao.Properties.Index);
        if (limit > 0) {
            queryBuilder.limit(limit);
        }
        return queryBuilder.list();
    }
    
    public List<SearchInfo> searchGroupInfos(String query) {
        
        final QueryBuilder<GroupEntity> queryBuilder = getGroupDao().queryBuilder();
        // Unlike searchGroups, groups flagged deleted are left out and the results are not
        // ordered.
        queryBuilder.where(GroupEntityDao.Properties.Keyword.like("%" + query + "%"), GroupEntityDao.Properties.IsDelete.eq(false));
        final List<GroupEntity> list = queryBuilder.list();
        
        List<SearchInfo> searchInfoList = new ArrayList<>();
        for (GroupEntity item : list) {
            SearchInfo searchInfo = new SearchInfo();
            searchInfo.id = String.valueOf(item.getGroupId());
            searchInfo.name = item.getName();
            searchInfo.type = 5;
            searchInfoList.add(searchInfo);
        }
        return searchInfoList;
    }
    
    public List<GroupEntity> loadGroupList() {
        final QueryBuilder<GroupEntity> queryBuilder = getGroupDao().queryBuilder();
        queryBuilder.where(GroupEntityDao.Properties.IsDelete.eq(false));
        // Ordered by Index, then by pinyin abbreviation among groups with equal Index.
        queryBuilder.orderAsc(GroupEntityDao.Properties.Index, GroupEntityDao.Properties.Abbr);
        return queryBuilder.list();
    }
    
    public GroupEntity queryGroup(String groupId) {
        List<GroupEntity> list = getGroupDao().queryBuilder().where(GroupEntityDao.Properties.GroupId.eq(groupId)).list();
        // Returns the first row with the id, or null when none; groups flagged deleted are
        // returned too.
        return CheckUtils.isEmpty(list) ? null : list.get(0);
    }

    public GroupEntity getGroup(String groupId) {
        return queryGroup(groupId);
    }

    public GroupEntity getGroupById(String groupId) {
        return queryGroup(groupId);
    }

    /** Members of the group matching the keyword (keyword first, as the callers pass it). */
    public List<GroupMemberEntity> queryGroupMembers(String keyword, String groupId) {
        return searchGroupMembers(groupId, keyword);
    }
    
    /**
     * Sets the current user's card name in the group on the server, then in the local member row.
     */
    public Observable<NoBodyEntity> updateCardName(final String groupId, final String cardName) {
        return PmApp.getInstance().getRetrofit().create(GroupApi.class)
                .modifyCardName(groupId, PmApp.currentUserId(), cardName)
                .compose(Transformers.sTransformer())
                .map(new Func1<NoBodyEntity, NoBodyEntity>() {
                    @Override public NoBodyEntity call(NoBodyEntity body) {
                        // Runs only once the server call has produced a result; when the member
                        // row is not stored, nothing local changes.
                        GroupMemberEntity member = queryGroupMember(groupId, PmApp.currentUserId());
                        if (member != null) {
                            member.setCardName(cardName);
                            getGroupMemberDao().update(member);
                        }
                        return body;
                    }
                })
                .compose(Transformers.switchSchedulers());
    }

    public GroupMemberEntity queryGroupMember(String groupId, String userId) {
        final QueryBuilder<GroupMemberEntity> queryBuilder = getGroupMemberDao().queryBuilder();
        queryBuilder.where(GroupMemberEntityDao.Properties.GroupId.eq(groupId), GroupMemberEntityDao.Properties.UserId.eq(userId));
        List<GroupMemberEntity> list = queryBuilder.list();
        return CheckUtils.isEmpty(list) ? null : list.get(0);
    }
    
    public List<GroupMemberEntity> searchGroupMembers(String groupId, String query) {
        
        final QueryBuilder<GroupMemberEntity> queryBuilder = getGroupMemberDao().queryBuilder();
        // Same unescaped LIKE match on Keyword as searchGroups, limited to one group and
        // unordered.
        queryBuilder.where(GroupMemberEntityDao.Properties.GroupId.eq(groupId), GroupMemberEntityDao.Properties.Keyword.like("%" + query + "%"));
        return queryBuilder.list();
    }
    
    public List<GroupMemberEntity> loadGroupMembers(String groupId) {
        final QueryBuilder<GroupMemberEntity> queryBuilder = getGroupMemberDao().queryBuilder();
        queryBuilder.where(GroupMemberEntityDao.Properties.GroupId.eq(groupId));
        queryBuilder.orderAsc(GroupMemberEntityDao.Properties.Index, GroupMemberEntityDao.Properties.Abbr);
        return queryBuilder.list();
    }
    
    public void addListener(NewGroupListener listener) {
        synchronized (lock) {
            // A listener already present by equals is not added again, so it is never called twice
            // for one event.
            if (!groupListeners.contains(listener)) {
                groupListeners.add(listener);
            }
        }
    }
    
    public void removeListener(NewGroupListener listener) {
        synchronized (lock) {
            groupListeners.remove(listener);
        }
    }
    
    public final void notifyGroupSynced(final GroupEntity group) {
        synchronized (lock) {
            // The list is walked while lock is held. On the main thread each listener is called at
            // once; on any other thread the calls are queued to the main thread and may run after
            // this method returns.
            Observable.from(groupListeners).observeOn(ThreadUtil.isMainThread() ? Schedulers.immediate() : AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<NewGroupListener>() {
                @Override public void onNext(NewGroupListener listener) {
                    super.onNext(listener);
                    listener.onGroupSync(group);
                }
            });
        }
    }
    
    public final void notifyGroupListSynced(final List<GroupEntity> list) {
        synchronized (lock) {
            Observable.from(groupListeners).observeOn(ThreadUtil.isMainThread() ? Schedulers.immediate() : AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<NewGroupListener>() {
                @Override public void onNext(NewGroupListener listener) {
                    super.onNext(listener);
                    listener.onGroupListSync(list);
                }
            });
        }
    }
    
    public final void notifyGroupDeleted(final GroupEntity group) {
        synchronized (lock) {
            Observable.from(groupListeners).observeOn(ThreadUtil.isMainThread() ? Schedulers.immediate() : AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<NewGroupListener>() {
                @Override public void onNext(NewGroupListener listener) {
                    super.onNext(listener);
                    listener.onGroupDelete(group);
                }
            });
        }
    }
    
    public int getLogoVersion(String name) {
        final GroupEntity e = queryGroup(name);
        // 0 when no group with this id is stored.
        return e == null ? 0 : e.getLogoVersion();
    }
    
    public Observable<NoBodyEntity> modifyCardName(String groupId, String name) {
        // Same server call as updateCardName, but the stored member row is left unchanged.
        return PmApp
                .getInstance()
                .getRetrofit()
                .create(GroupApi.class)
                .modifyCardName(groupId, PmApp.currentUserId(), name)
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers());
    }
    
    public void handleGroupEvent(String groupId, String type) {
        // TextUtils.equals accepts a null type, which falls through to a full resync. A delete
        // only flags the stored group and notifies listeners; its member rows stay.
        if (TextUtils.equals("delete", type)) {
            GroupEntity group = queryGroup(groupId);
            if (group == null) {
                return;
            }
            group.setIsDelete(true);
            group.update();
            notifyGroupDeleted(group);
        } else if (TextUtils.equals("group_member_change", type)) {
            // A member change refetches just this group, whatever its stored version and status.
            List<String> list = new ArrayList<>();
            list.add(groupId);
            syncGroups(list);
        } else {
            syncAllGroups();
        }
    }
}
