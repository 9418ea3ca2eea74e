/*
 * Keeps a local copy of an organization tree of departments and users in two greenDAO tables,
 * fills it from OsApi, and builds RosterNode trees from it for address-book requests. Each
 * department row's status goes to 1 when its request starts, then to 2 when the reply is saved or
 * to 3 when it fails; the root "0" uses loadState instead. fetchRoster answers at once when data
 * is present. Otherwise it parks its callback in pendingCallbacks, and notifyDepartmentLoaded
 * answers it later on the main thread. Rows record their ancestry in DepartLevel, a "-"-joined id
 * path that the counting, contact and sub-department queries match by prefix.
 */
package cn.com.obmenix.pm.manager;

import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.bean.OsBean;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.IAddressBook;
import cn.com.obmenix.pm.content.UserSettingManager;
import cn.com.obmenix.pm.greendao.DaoMaster;
import cn.com.obmenix.pm.greendao.DaoSession;
import cn.com.obmenix.pm.greendao.PMOsDepartmentEntityDao;
import cn.com.obmenix.pm.greendao.PMOsUserEntityDao;
import cn.com.obmenix.pm.greendao.entity.NameEntity;
import cn.com.obmenix.pm.greendao.entity.PMOsDepartmentEntity;
import cn.com.obmenix.pm.greendao.entity.PMOsUserEntity;
import cn.com.obmenix.pm.protocol.api.OsApi;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.OsModel;
import cn.com.obmenix.pm.protocol.bean.RosterNode;
import cn.com.obmenix.pm.util.PinyinUtil;
import cn.com.obmenix.pm.util.PmRxLifecycleSubject;

import com.common.http.OkCode;
import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.michaelflisar.rxbus2.RxBus;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.data.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

import retrofit2.converter.gson.NoBodyEntity;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class NewOsManager extends AppBaseManager implements IAddressBook {

    /**
     * Opens a session on the writable database and keeps the two DAOs. Until this runs, getUserDao
     * and getDepartmentDao return null, so every query and load method in the class depends on it
     * having been called first.
     */
    @Override
    public void initialize() {
        DaoMaster daoMaster = new DaoMaster(getWritableDb());
        DaoSession daoSession = daoMaster.newSession();
        userDao = daoSession.getPMOsUserEntityDao();
        departmentDao = daoSession.getPMOsDepartmentEntityDao();
    }

    public NewOsManager(String nameKey) {
        super(nameKey);
    }

    /**
     * Holds waiting fetchRoster callbacks, one per department id. A second put for the same id
     * replaces the first, so only the latest caller is answered. The map is also the lock that
     * pairs the root check in fetchRoster with the root result in loadRootDepartments.
     */
    public final ConcurrentHashMap<String, IAddressBook.FetchCallback> pendingCallbacks = new ConcurrentHashMap<>();
    public PMOsUserEntityDao userDao;
    public PMOsDepartmentEntityDao departmentDao;
    public OsApi osApi;
    // Root load state: 0 loading, 1 loaded, -1 failed
    public int loadState = 0;
    /**
     * Every subscribeOn in this class uses this pool. With three threads, at most three of these
     * subscriptions do their upstream work at the same time.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(3);

    /**
     * Answers a roster request for one department. The callback first gets a pending reply (null
     * node, last flag true) and later the built node (last flag false), or it gets a single
     * failure. A null callback is ignored.
     */
    public void fetchRoster(final String departmentId, final IAddressBook.FetchCallback cb) {
        if (cb == null)
            return;
        // The root uses loadState rather than a department status. It is read under the same lock
        // that loadRootDepartments holds while setting loadState and notifying. So a callback
        // parked here is either answered by that notify or sees the final state.
        if (TextUtils.equals(departmentId, "0")) {
            synchronized (pendingCallbacks) {
            // Loaded: the whole root node is built off the main thread, and both tree depth and
            // per-department counts follow the user setting.
            if (loadState == 1) {
                cb.onFetched(true, departmentId, null, null, true);
                Observable.just(departmentId).subscribeOn(Schedulers.from(executor))
                        .compose(PmRxLifecycleSubject.bindUntilLogout())
                        .map(new Func1<String, RosterNode>() {
                            @Override
                            public RosterNode call(String s) {
                                return buildDepartmentNode(s, true,
                                        getUserSettingFlag(), getUserSettingFlag());
                            }
                        }).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SimpleSubscriber<RosterNode>() {
                            @Override
                            public void onNext(RosterNode rosterNode) {
                                super.onNext(rosterNode);
                                cb.onFetched(true, departmentId, null, rosterNode, false);
                            }
                        });
            } else if (loadState == 0) {
                // Still loading: the callback waits for notifyDepartmentLoaded("0", ...) from
                // loadRootDepartments.
                cb.onFetched(true, departmentId, null, null, true);
                pendingCallbacks.put(departmentId, cb);
            } else if (loadState == -1) {
                // Failed: nothing is retried here. syncGroup with an id that has no department row
                // starts a new root load.
                cb.onFetched(false, departmentId, null, null, false);
            }
            }
        } else {
            // getDepartmentStatus reports 2 for an id with no department row, so an unknown id
            // takes the build branch and can yield a null node.
            int deptStatus = getDepartmentStatus(departmentId);
            if (deptStatus == 0) {
                // The callback is stored before loadDepartment starts, so notifyDepartmentLoaded
                // can find it when the load ends.
                pendingCallbacks.put(departmentId, cb);
                loadDepartment(departmentId);
                cb.onFetched(true, departmentId, null, null, true);
            } else if (deptStatus == 2) {
                cb.onFetched(true, departmentId, null, null, true);
                // Already loaded: this department is built, with its descendants when the tree
                // setting is on. The node is delivered on the main thread, and then any waiter
                // stored for the id is dropped.
                Observable.just(departmentId)
                        .compose(PmRxLifecycleSubject.bindUntilLogout())
                        .subscribeOn(Schedulers.from(executor))
                        .map(new Func1<String, RosterNode>() {
                            @Override
                            public RosterNode call(String s) {
                                return buildDepartmentNode(s, TextUtils.equals(s, "0"), getUserSettingFlag(),
                                        getUserSettingFlag());
                            }
                        }).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SimpleSubscriber<RosterNode>() {
                            @Override
                            public void onNext(RosterNode rosterNode) {
                                super.onNext(rosterNode);
                                cb.onFetched(true, departmentId, null, rosterNode, false);
                                pendingCallbacks.remove(departmentId);
                            }
                        });
            } else if (deptStatus == 1) {
                // A load is already running for this department, so the callback joins it instead
                // of starting a second request.
                cb.onFetched(true, departmentId, null, null, true);
                pendingCallbacks.put(departmentId, cb);
            } else {
                // Status 3 (failed), or any other value, is reported as a failure without
                // retrying.
                cb.onFetched(false, departmentId, null, null, false);
            }
        }
    }

    /**
     * Builds the child nodes of deptId from the local tables: sub-departments ordered by Position,
     * then users ordered by Position and Spell. Each group node carries its status as tag and,
     * when displayCount is set, the number of users below it at any depth. With tree set, each
     * group is filled by recursion, so the call walks the whole subtree; otherwise only one level
     * is returned.
     */
    public final List<RosterNode> buildChildNodes(String deptId, boolean tree, boolean displayCount) {
        final List<RosterNode> childrenList = new ArrayList<>();
        final List<PMOsDepartmentEntity> deptList = getDepartmentDao().queryBuilder()
                .where(PMOsDepartmentEntityDao.Properties.ParentId.eq(deptId))
                .orderAsc(PMOsDepartmentEntityDao.Properties.Position).list();

        final List<PMOsUserEntity> userList = getUserDao().queryBuilder()
                .where(PMOsUserEntityDao.Properties.DepartmentId.eq(deptId))
                .orderAsc(PMOsUserEntityDao.Properties.Position, PMOsUserEntityDao.Properties.Spell)
                .list();
        if (!CheckUtils.isEmpty(deptList)) {
            for (PMOsDepartmentEntity deptEntity : deptList) {
                RosterNode deptNode = new RosterNode(deptEntity.getName(), true);
                deptNode.id(deptEntity.getId());
                deptNode.index = deptEntity.getPosition();
                deptNode.tag(Integer.valueOf(deptEntity.getStatus()));
                if (displayCount)
                    deptNode.userCount(countUsersInDepartment(deptEntity));
                childrenList.add(deptNode);
            }
        }
        if (!CheckUtils.isEmpty(userList)) {
            for (PMOsUserEntity userEntity : userList) {
                RosterNode userNode = toRosterNode(userEntity);
                // toRosterNode returns null for users without a name or abbreviation, and those
                // users are left out of the list.
                if (userNode == null)
                    continue;
                childrenList.add(userNode);
            }
        }
        for (RosterNode node : childrenList) {
            if (node.isGroup() && tree) {
                node.addAll(buildChildNodes(node.id(), tree, displayCount));
            }
        }
        return childrenList;
    }

    /**
     * Counts users anywhere under a department by matching DepartLevel against the department's
     * own level plus its id. For department B with level "0-A", the pattern "0-A-B%" matches users
     * directly in B (level "0-A-B") and users in its sub-department C (level "0-A-B-C").
     */
    public final int countUsersInDepartment(PMOsDepartmentEntity deptEntity) {
        return (int) getUserDao()
                .queryBuilder()
                .where(PMOsUserEntityDao.Properties.DepartLevel.like(deptEntity.getDepartLevel() + "-" + deptEntity.getId() + "%"))
                .count();
    }

    /**
     * Only drops the waiting callbacks; the stored tables are left as they are.
     */
    @Override
    public void release() {
        pendingCallbacks.clear();
    }

    /**
     * Returns the number of users at or below a department. For "0", the pattern "0%" matches
     * every user whose level starts with "0", which covers all rows this class writes. An id with
     * no department row gives 0.
     */
    public int getMemberCount(String id) {
        final AbstractDao<PMOsUserEntity, ?> dao = getUserDao();
        long count;
        if (TextUtils.equals(id, "0")) {
            count = dao.queryBuilder()
                    .where(PMOsUserEntityDao.Properties.DepartLevel.like(id + "%"))
                    .count();
        } else {
            PMOsDepartmentEntity deptEntity = findDepartment(id);
            if (deptEntity == null)
                return 0;
            count = dao.queryBuilder().where(PMOsUserEntityDao.Properties.DepartLevel.like(deptEntity.getDepartLevel() + "-" + id + "%")).count();
        }
        return (int) count;
    }

    /**
     * Removes only the users whose DepartmentId is departId; users in sub-departments keep their
     * rows.
     */
    public final void deleteUsersByDepartment(String departId) {
        List<PMOsUserEntity> list = getUserDao().queryBuilder().where(PMOsUserEntityDao.Properties.DepartmentId.eq(departId))
                .build().list();
        getUserDao().deleteInTx(list);
    }

    /**
     * Lists every user at or below the department as a user Contact with uid and name, using the
     * same level prefix as getMemberCount. An unknown id gives an empty list, not null.
     */
    public List<Contact> getContacts(String id) {
        PMOsDepartmentEntity deptEntity = findDepartment(id);
        final AbstractDao<PMOsUserEntity, ?> dao = getUserDao();
        List<PMOsUserEntity> list = null;

        if (TextUtils.equals(id, "0")) {
            list = dao.queryBuilder()
                    .where(PMOsUserEntityDao.Properties.DepartLevel.like(id + "%"))
                    .list();
        } else if (deptEntity != null) {
            list = dao.queryBuilder()
                    .where(PMOsUserEntityDao.Properties.DepartLevel.like(deptEntity.getDepartLevel() + "-" + deptEntity.getId() + "%"))
                    .list();
        }
        List<Contact> result = new ArrayList<>();
        if (!CheckUtils.isEmpty(list)) {
            for (PMOsUserEntity userEntity : list) {
                Contact c = Contact.create(userEntity.getUid(), Contact.Type.user);
                c.name = userEntity.getName();
                result.add(c);
            }
        }
        return result;
    }

    /**
     * Returns only the direct children of id, because tree is passed as false. A department with
     * no row gives an empty list. For "0", the root branch of buildDepartmentNode is taken.
     */
    public List<RosterNode> getChildNodes(String id, boolean count) {
        RosterNode node = buildDepartmentNode(id, TextUtils.equals(id, "0"),
                false, count);
        if (node == null)
            return new ArrayList<>();

        return node.children();
    }

    /**
     * Builds the full tree from the top without counts. departId is ignored here because recursive
     * is true.
     */
    public RosterNode getRootNode() {
        return buildDepartmentNode(null, true, true, false);
    }

    /**
     * recursive only chooses between two cases. True builds a node named "root" with id "0" from
     * the top-level rows and ignores departId. False looks up departId and returns null when it
     * has no row. tree and count are passed straight to buildChildNodes.
     */
    public final RosterNode buildDepartmentNode(String departId, boolean recursive,
                                                boolean tree, boolean count) {
        if (recursive) {
            RosterNode deptNode = new RosterNode("root", true);
            deptNode.id("0");
            deptNode.addAll(buildChildNodes("0", tree, count));
            return deptNode;
        } else {
            PMOsDepartmentEntity entity = findDepartment(departId);
            if (entity == null)
                return null;
            RosterNode deptNode = new RosterNode(entity.getName(), true);
            deptNode.id(entity.getId());
            deptNode.index = entity.getPosition();
            deptNode.addAll(buildChildNodes(departId, tree, count));
            return deptNode;
        }
    }

    /**
     * Answers from the local table only. The first row with that uid is used, and the node is null
     * when no row matches or when toRosterNode rejects the row. The callback's department id is
     * null.
     */
    public void fetchUserByUid(String q, IAddressBook.FetchCallback cb) {
        final AbstractDao<PMOsUserEntity, ?> dao = getUserDao();
        List<PMOsUserEntity> list = dao.queryBuilder().where(PMOsUserEntityDao.Properties.Uid.eq(q)).list();
        if (CheckUtils.isEmpty(list)) {
            cb.onFetched(true, null, null, null, false);
        } else {
            cb.onFetched(true, null, null, toRosterNode(list.get(0)), false);
        }
    }

    /**
     * Matches q anywhere inside the uid or inside the keyword that toUserEntity builds from name,
     * spell and abbreviation, sorted by spell. A limit of zero or less means no limit. Rejected
     * rows are skipped after the limit is applied, so fewer than limit nodes can come back.
     */
    public final ArrayList<RosterNode> searchUsers(String q, int limit) {
        AbstractDao<PMOsUserEntity, ?> dao = getUserDao();
        QueryBuilder<PMOsUserEntity> queryBuilder = dao.queryBuilder()
                .whereOr(PMOsUserEntityDao.Properties.Uid.like("%" + q + "%"),
                        PMOsUserEntityDao.Properties.Keword.like("%" + q + "%"))
                .orderAsc(PMOsUserEntityDao.Properties.Spell);
        if (limit > 0) {
            queryBuilder.limit(limit);
        }
        List<PMOsUserEntity> list = queryBuilder.list();
        if (CheckUtils.isEmpty(list)) {
            return new ArrayList<>();
        }
        ArrayList<RosterNode> nodes = new ArrayList<>();
        for (PMOsUserEntity entity : list) {
            RosterNode node = toRosterNode(entity);
            if (node == null)
                continue;
            nodes.add(node);
        }
        return nodes;
    }

    /**
     * Reads "q" and an optional "limit", which falls back to -1 (no limit), and answers on the
     * calling thread. An empty or missing q is reported as a failure with a message.
     */
    public void search(Map<String, String> parameters,
                       boolean sync,
                       final IAddressBook.SearchCallback cb) {
        String q = parameters.get("q");
        if (!TextUtils.isEmpty(q)) {
            int limit = NumberUtils.parseInt(parameters.get("limit"), -1);
            cb.onSearched(true, null, searchUsers(q, limit));
        } else {
            cb.onSearched(false, "arg q is empty.", null);
        }
    }

    /**
     * Fetches the top-level departments and users for the current user and rewrites the root level
     * of the tables. Top-level departments whose data is current keep their subtree; the others
     * are returned for loading. Afterwards loadState becomes 1 and waiters for "0" are answered,
     * or on error loadState becomes -1.
     */
    public void loadRootDepartments() {
        getOsApi().queryOsRoot(PmApp.currentUserId())
                .subscribeOn(Schedulers.from(executor))
                .compose(Transformers.sTransformer(OkCode.valueOf(220005)))
                .compose(PmRxLifecycleSubject.bindUntilLogout())
                .map(new Func1<List<OsModel>, List<PMOsDepartmentEntity>>() {
                    @Override
                    public List<PMOsDepartmentEntity> call(List<OsModel> list) {
                        if (list == null || list.isEmpty())
                            return new ArrayList<>();
                        List<PMOsDepartmentEntity> departmentList = new ArrayList<>();
                        List<PMOsDepartmentEntity> syncList = new ArrayList<>();
                        List<PMOsDepartmentEntity> noSyncList = new ArrayList<>();
                        List<PMOsUserEntity> users = new ArrayList<>();

                        for (OsModel model : list) {
                            // Items typed "d" are departments. Any other type is stored as a user
                            // in the root, with "0" as both its department id and its department
                            // name.
                            if (TextUtils.equals("d", model.getType())) {
                                PMOsDepartmentEntity department = toDepartmentEntity(model, "0");
                                department.setDepartLevel("0");
                                departmentList.add(department);

                                // A department is re-synced when its stored version differs from
                                // the server timestamp, when its status is not 2, or, under
                                // load-all, when a descendant is not loaded. getDepartmentVersion
                                // returns "" for an unknown id, so a new department is synced
                                // unless its timestamp is also empty.
                                String version = getDepartmentVersion(model.getId());
                                int status = getDepartmentStatus(model.getId());
                                if (version == null || !TextUtils.equals(version, model.getTimestamp())
                                        || status != 2 || hasLoadingSubDepartment(model.getId())) {
                                    syncList.add(department);
                                    // Status 0 lets fetchRoster or loadDepartments start this
                                    // department's load later.
                                    department.setStatus(0);
                                } else {
                                    noSyncList.add(department);
                                    department.setStatus(2);
                                }
                            } else {
                                PMOsUserEntity user = toUserEntity(model, "0", "0");
                                user.setDepartLevel("0");
                                users.add(user);
                            }
                        }
                        // Every root child not in noSyncList is deleted with its whole subtree.
                        // That covers departments gone from the server and also those about to be
                        // re-synced. The insert below restores the department rows themselves,
                        // with the status set above.
                        deleteStaleSubDepartments("0", noSyncList);
                        // Root users are replaced wholesale by the users in this reply.
                        deleteUsersByDepartment("0");

                        if (!CheckUtils.isEmpty(departmentList)) {
                            getDepartmentDao().insertOrReplaceInTx(departmentList);
                        }
                        if (!CheckUtils.isEmpty(users)) {
                            getUserDao().insertOrReplaceInTx(users);
                        }
                        return syncList;
                    }
                }).subscribe(new RxHttpSubscriber<List<PMOsDepartmentEntity>>() {
            @Override
            public void onNext(List<PMOsDepartmentEntity> deptList) {
                super.onNext(deptList);
                // With load-all on, the departments that need a sync are fetched right away.
                // Otherwise each one waits until fetchRoster finds it at status 0.
                if (!CheckUtils.isEmpty(deptList)) {
                    if (TextUtils.equals("1", PmApp.getInstance().getConfigValue("os_load_all"))) {
                        loadDepartments(deptList);
                    }
                }
                // loadState and the notify share the lock with fetchRoster's root check, so no
                // callback can be parked after the notify has run.
                synchronized (pendingCallbacks) {
                    loadState = 1;
                    notifyDepartmentLoaded("0", true);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                synchronized (pendingCallbacks) {
                    loadState = -1;
                    notifyDepartmentLoaded("0", false);
                }
            }

            @Override
            public boolean toastError() {
                return false;
            }

            // Runs when the request is subscribed, so every new load puts the root back into the
            // loading state.
            @Override
            public void onStart() {
                super.onStart();
                loadState = 0;
            }
        });
    }

    /**
     * Deletes the department row and its direct users, then finds the child departments by
     * ParentId and repeats for each, so the whole subtree goes. The children can still be found
     * after their parent row is deleted, because the lookup uses the children's own ParentId.
     */
    public final void deleteDepartmentTree(String id) {
        // {{ 删除当前部门
        final AbstractDao<PMOsDepartmentEntity, ?> deptDao = getDepartmentDao();
        final AbstractDao<PMOsUserEntity, ?> userDao = getUserDao();

        List<PMOsDepartmentEntity> deptList = getDepartmentDao().queryBuilder()
                .where(PMOsDepartmentEntityDao.Properties.Id.eq(id)).list();

        List<PMOsUserEntity> userList = getUserDao().queryBuilder()
                .where(PMOsUserEntityDao.Properties.DepartmentId.eq(id)).list();

        if (!CheckUtils.isEmpty(deptList))
            deptDao.deleteInTx(deptList);
        if (!CheckUtils.isEmpty(userList))
            userDao.deleteInTx(userList);
        // }}
        List<PMOsDepartmentEntity> children = getDepartmentDao().queryBuilder()
                .where(PMOsDepartmentEntityDao.Properties.ParentId.eq(id)).list();
        if (CheckUtils.isEmpty(children))
            return;
        for (PMOsDepartmentEntity entity : children)
            deleteDepartmentTree(entity.getId());
    }

    /**
     * Returns "" rather than null for an unknown id.
     */
    public final String getDepartmentVersion(String id) {
        PMOsDepartmentEntity depart = findDepartment(id);
        return depart == null ? "" : depart.getVersion();
    }

    // Department status: 0 not loaded, 1 loading, 2 loaded, 3 failed
    public final int getDepartmentStatus(String id) {
        // An unknown id reports 2, so callers treat it as loaded and never start a request for it.
        PMOsDepartmentEntity depart = findDepartment(id);
        return depart == null ? 2 : depart.getStatus();
    }

    public final boolean hasLoadingSubDepartment(String id) {
        // Without load-all this always answers false, because sub-departments are then loaded
        // lazily and may stay at status 0.
        if (!TextUtils.equals("1", PmApp.getInstance().getConfigValue("os_load_all")))
            return false;
        PMOsDepartmentEntity entity = findDepartment(id);
        if (entity == null)
            return false;
        // Counts descendants at any depth whose status is not 2, using the same level prefix as
        // countUsersInDepartment.
        return getDepartmentDao().queryBuilder()
                .where(PMOsDepartmentEntityDao.Properties.DepartLevel.like(entity.getDepartLevel() + "-" + id + "%"),
                        PMOsDepartmentEntityDao.Properties.Status.notEq(Integer.valueOf(2))).count() > 0;
    }

    /**
     * Deletes, with their subtrees, the direct children of parentId that are not in keepList,
     * matched by id. An empty or null keepList removes every child.
     */
    public final void deleteStaleSubDepartments(String parentId, List<PMOsDepartmentEntity> keepList) {
        Map<String, PMOsDepartmentEntity> indexMap = new HashMap<>();
        if (!CheckUtils.isEmpty(keepList)) {
            for (PMOsDepartmentEntity d : keepList) {
                indexMap.put(d.getId(), d);
            }
        }
        List<PMOsDepartmentEntity> existList = getDepartmentDao().queryBuilder()
                .where(PMOsDepartmentEntityDao.Properties.ParentId.eq(parentId)).list();
        if (CheckUtils.isEmpty(existList)) {
            return;
        }
        List<PMOsDepartmentEntity> delList = new ArrayList<>();
        for (PMOsDepartmentEntity dept : existList) {
            PMOsDepartmentEntity cache = indexMap.get(dept.getId());
            if (cache != null)
                continue;
            delList.add(dept);
        }
        if (!CheckUtils.isEmpty(delList)) {
            for (PMOsDepartmentEntity d : delList) {
                deleteDepartmentTree(d.getId());
            }
        }
    }

    /**
     * True while any department row has a status other than 2. That includes failed rows (3) and,
     * with load-all off, the 0 status that saveOsModels gives new sub-departments. The sync-end
     * event waits for this to become false.
     */
    public boolean hasPendingDepartments() {
        List<PMOsDepartmentEntity> loadingList = getDepartmentDao().queryBuilder()
                .where(PMOsDepartmentEntityDao.Properties.Status.notEq(2))
                .list();
        return !CheckUtils.isEmpty(loadingList);
    }

    /**
     * An id without a row fails at once through notifyDepartmentLoaded, which answers any waiter
     * for it.
     */
    public final void loadDepartment(String id) {
        List<PMOsDepartmentEntity> departmentList = new ArrayList<>();
        PMOsDepartmentEntity d = findDepartment(id);
        if (d != null)
            departmentList.add(d);
        else {
            notifyDepartmentLoaded(id, false);
            return;
        }
        loadDepartments(departmentList);
    }

    /**
     * Starts one independent request per department on the shared executor, so the order in which
     * they finish is not fixed. Status becomes 1 when the request is built, 2 inside saveOsModels
     * on success and 3 on error, and each outcome answers the department's waiter.
     */
    public final void loadDepartments(List<PMOsDepartmentEntity> deptList) {
        for (final PMOsDepartmentEntity department : deptList) {
            Observable.just(department).subscribeOn(Schedulers.from(executor)).flatMap(
                    new Func1<PMOsDepartmentEntity, Observable<List<OsModel>>>() {
                        @Override
                        public Observable<List<OsModel>> call(PMOsDepartmentEntity departmentEntity) {
                            // Written to the table before the request, so fetchRoster sees 1 and
                            // joins this load instead of requesting again.
                            setDepartmentStatus(departmentEntity.getId(), 1);
                            // The last argument is 1 under load-all, and saveOsModels then also
                            // recurses into any children nested in the reply.
                            return getOsApi().queryOs(PmApp.currentUserId(),
                                    departmentEntity.getId(),
                                    TextUtils.equals("1", PmApp.getInstance().getConfigValue("os_load_all")) ? 1 : 0)
                                    .compose(Transformers.sTransformer(OkCode.valueOf(220006)));
                        }
                    }).compose(PmRxLifecycleSubject.bindUntilLogout()).map(
                    new Func1<List<OsModel>, PMOsDepartmentEntity>() {
                        @Override
                        public PMOsDepartmentEntity call(List<OsModel> list) {
                            saveOsModels(list, department,
                                    TextUtils.equals("1", PmApp.getInstance().getConfigValue("os_load_all")));
                            // The sync-end event is sent after each save that leaves no department
                            // pending.
                            if (!hasPendingDepartments())
                                RxBus.get().withKey("tag_os_sync_end").send(Boolean.TRUE);
                            return department;
                        }
                    }
            ).subscribe(new RxHttpSubscriber<PMOsDepartmentEntity>() {
                @Override
                public void onError(Throwable e) {
                    // The failure status is written before notifying, so a later fetchRoster for
                    // this id reports failure at once.
                    setDepartmentStatus(department.getId(), 3);
                    notifyDepartmentLoaded(department.getId(), false);
                    super.onError(e);
                }

                @Override
                public void onCompleted() {
                    super.onCompleted();
                }

                @Override
                public boolean toastError() {
                    return false;
                }
            });
        }
    }

    /**
     * Refreshes one department from the server, or reloads the whole root level when the id has no
     * department row.
     */
    public void syncGroup(String departmentId) {
        final PMOsDepartmentEntity department = findDepartment(departmentId);
        if (department == null) {
            loadRootDepartments();
        } else {
            Observable.just(department)
                .subscribeOn(Schedulers.from(executor))
                .flatMap(entity -> fetchDepartmentOs(entity))
                .compose(PmRxLifecycleSubject.bindUntilLogout())
                .map((List<OsModel> modelList) -> onDepartmentSynced(department, modelList))
                .subscribe(new RxHttpSubscriber<PMOsDepartmentEntity>() {
                    @Override
                    public void onError(Throwable e) {
                        setDepartmentStatus(department.getId(), 3);
                        notifyDepartmentLoaded(department.getId(), false);
                        super.onError(e);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public boolean toastError() {
                        return false;
                    }
                });
        }
    }

    /**
     * The request half of syncGroup. It has the same status change and load-all flag as
     * loadDepartments.
     */
    private Observable<List<OsModel>> fetchDepartmentOs(PMOsDepartmentEntity department) {
        // Writing 1 first makes concurrent fetchRoster calls for this id wait instead of
        // requesting again.
        setDepartmentStatus(department.getId(), 1);
        int loadAll = TextUtils.equals("1", PmApp.getInstance()
                .getConfigValue("os_load_all")) ? 1 : 0;
        return getOsApi().queryOs(PmApp.currentUserId(), department.getId(), loadAll)
                .compose(Transformers.sTransformer(OkCode.valueOf(220006)));
    }

    /**
     * The save half of syncGroup. It writes the models, answers waiters and may post the
     * sync-end event.
     */
    private PMOsDepartmentEntity onDepartmentSynced(
            PMOsDepartmentEntity department,
            List<OsModel> models) {
        // The flag is read again here rather than carried over from the request, so a config
        // change between the two halves decides how the children are stored.
        boolean loadAll = TextUtils.equals("1", PmApp.getInstance()
                .getConfigValue("os_load_all"));
        saveOsModels(models, department, loadAll);
        if (!hasPendingDepartments())
            RxBus.get().withKey("tag_os_sync_end").send(Boolean.TRUE);
        return department;
    }

    /**
     * Creates the Retrofit service on first use and reuses it afterwards.
     */
    public final OsApi getOsApi() {
        if (osApi == null) {
            osApi = PmApp.getInstance().getRetrofit().create(OsApi.class);
        }
        return osApi;
    }

    /**
     * Writes straight to the table, so the next query sees the new status. An id without a row is
     * ignored.
     */
    public void setDepartmentStatus(String id, int status) {
        PMOsDepartmentEntity department = findDepartment(id);
        if (department == null)
            return;
        department.setStatus(status);
        getDepartmentDao().update(department);
    }

    /**
     * Posts the department id on the "tag_os_department_load" bus key for every outcome, even when
     * nobody is waiting, and then answers the waiter for the id. On success the node is built on
     * the executor with only direct children (tree false) and counts that follow the user setting.
     * It is delivered on the main thread, after which the waiter is removed.
     */
    public final void notifyDepartmentLoaded(String id, boolean ok) {
        IAddressBook.FetchCallback cb = pendingCallbacks.get(id);
        RxBus.get().withKey("tag_os_department_load").send(id);
        if (cb == null)
            return;
        if (!ok) {
            cb.onFetched(false, id, null, null, false);
        } else {
            Observable.just(id).subscribeOn(Schedulers.from(executor))
                    .compose(PmRxLifecycleSubject.bindUntilLogout())
                    .map(new Func1<String, RosterNode>() {
                        @Override
                        public RosterNode call(String s) {
                            return buildDepartmentNode(s, TextUtils.equals(s, "0"),
                                    false, getUserSettingFlag());
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<RosterNode>() {
                        @Override
                        public void onNext(RosterNode rosterNode) {
                            super.onNext(rosterNode);
                            cb.onFetched(true, id, null, rosterNode, false);
                            pendingCallbacks.remove(id);
                        }
                    });
        }
    }

    /**
     * Returns the first row with that id, or null when there is none.
     */
    public final PMOsDepartmentEntity findDepartment(String id) {
        List<PMOsDepartmentEntity> list = getDepartmentDao().queryBuilder()
                .where(PMOsDepartmentEntityDao.Properties.Id.eq(id)).list();
        if (CheckUtils.isEmpty(list)) {
            return null;
        } else {
            return list.get(0);
        }
    }

    /**
     * Stores one department's reply. The parent's direct users are deleted first, so users gone
     * from the server disappear even when the reply is empty. New sub-departments get status 2
     * under load-all and 0 otherwise. Their level is the parent's level plus "-" plus the parent's
     * id, so for parent A with level "0" a child gets "0-A". The parent is marked loaded and its
     * waiter answered before nested children are saved by recursion.
     */
    public final void saveOsModels(List<OsModel> data, PMOsDepartmentEntity parent,
                                   boolean isAllLoad) {
        List<PMOsDepartmentEntity> departmentList = new ArrayList<>();
        List<PMOsUserEntity> userList = new ArrayList<>();
        deleteUsersByDepartment(parent.getId());
        if (CheckUtils.isEmpty(data)) {
            setDepartmentStatus(parent.getId(), 2);
            notifyDepartmentLoaded(parent.getId(), true);
            return;
        }
        // Name entries for users are collected here and saved in one call after the tables are
        // written.
        List<NameEntity> nameList = new ArrayList<>();
        for (OsModel model : data) {
            if (TextUtils.equals("d", model.getType())) {
                PMOsDepartmentEntity department = toDepartmentEntity(model, parent.getId());
                department.setStatus(isAllLoad ? 2 : 0);
                department.setDepartLevel(parent.getDepartLevel() + "-" + parent.getId());
                departmentList.add(department);
            } else {
                // The parent's name is stored as the user's department name, which toRosterNode
                // later uses as the node tag.
                PMOsUserEntity user = toUserEntity(model, parent.getId(),
                        parent.getName());
                user.setDepartLevel(parent.getDepartLevel() + "-" + parent.getId());
                NameEntity nameEntity = ContactNameHelper.queryNameEntity(model.getId(),
                        Contact.Type.user,
                        model.getName());
                nameList.add(nameEntity);
                userList.add(user);
            }
        }
        if (!CheckUtils.isEmpty(departmentList)) {
            getDepartmentDao().insertOrReplaceInTx(departmentList);
        }
        if (!CheckUtils.isEmpty(userList)) {
            getUserDao().insertOrReplaceInTx(userList);
        }
        // The department is marked loaded before the notify, so a fetchRoster that arrives after
        // the event sees status 2 and builds the node directly.
        setDepartmentStatus(parent.getId(), 2);
        notifyDepartmentLoaded(parent.getId(), true);
        if (!CheckUtils.isEmpty(nameList)) {
            ContactNameHelper.saveNameEntities(nameList);
        }
        // A second pass over the reply saves children nested in a department model by recursion.
        // It uses a freshly built entity for that department with the same level it was given
        // above, and each nested department gets its own status update and notify.
        for (OsModel model : data) {
            if (!TextUtils.equals("d", model.getType()))
                continue;
            PMOsDepartmentEntity departmentEntity = toDepartmentEntity(model, parent.getId());
            departmentEntity.setStatus(isAllLoad ? 2 : 0);
            departmentEntity.setDepartLevel(parent.getDepartLevel() + "-" + parent.getId());
            if (!CheckUtils.isEmpty(model.getChildren()))
                saveOsModels(model.getChildren(), departmentEntity, isAllLoad);
        }
    }

    /**
     * Copies id, name, position and the server timestamp as version; the caller sets status and
     * level.
     */
    public final PMOsDepartmentEntity toDepartmentEntity(OsModel model, String parentId) {
        PMOsDepartmentEntity department = new PMOsDepartmentEntity();
        department.setId(model.getId());
        department.setName(model.getName());
        department.setPosition(model.getIndex());
        department.setParentId(parentId);
        department.setVersion(model.getTimestamp());
        return department;
    }

    /**
     * Builds the stored user row. The pinyin parts give the spell (index 1) and the abbreviation
     * (index 2). The search keyword is the name, spell and abbreviation joined and lower-cased.
     */
    public final PMOsUserEntity toUserEntity(OsModel model, String deptId, String deptName) {
        OsBean.User user = new OsBean.User();
        user.departmentId = deptId;
        user.index = model.getIndex();
        user.name = model.getName();
        RosterNode node = RosterNode.createUser(model.getId(), model.getName());
        node.index = model.getIndex();
        user.uid = model.getId();
        user.user = node;
        String name = model.getName();

        PMOsUserEntity userEntity = new PMOsUserEntity();
        userEntity.setUid(model.getId());
        userEntity.setDepartmentId(deptId);
        userEntity.setDepartmentName(deptName);
        userEntity.setPosition(model.getIndex());
        userEntity.setName(model.getName());
        // With an empty name, the abbreviation, spell and keyword stay unset, so the user can't be
        // matched by keyword and toRosterNode may reject it.
        if (!StringUtils.isEmpty(name)) {
            String[] pinyinWrapper = PinyinUtil.toPinyinParts(name);
            String keyword = new StringBuilder(64)
                    .append(model.getName())
                    .append(pinyinWrapper[1])
                    .append(pinyinWrapper[2]).toString().toLowerCase();
            userEntity.setAbbr(pinyinWrapper[2]);
            userEntity.setSpell(pinyinWrapper[1]);
            userEntity.setKeword(keyword);
        }
        return userEntity;
    }

    /**
     * Logs each entity at debug level and returns null when the name or abbreviation is null.
     * Otherwise the first character of the abbreviation becomes the first-spell letter, and the
     * department name becomes the tag.
     */
    public final RosterNode toRosterNode(PMOsUserEntity userEntity) {
        RosterNode userNode = new RosterNode(userEntity.getName(), false);
        Timber.tag(NewOsManager.class.getSimpleName()).d(userEntity.toString());
        if (userEntity.getName() == null || userEntity.getAbbr() == null)
            return null;
        userNode.id(userEntity.getUid());
        userNode.index = userEntity.getPosition();
        userNode.nameSpell(userEntity.getSpell());
        userNode.firstSpell(userEntity.getAbbr().charAt(0));
        userNode.allNameFirstSpell(userEntity.getAbbr());
        userNode.tag(userEntity.getDepartmentName());
        return userNode;
    }

    /**
     * This method and the three after it only return a request observable with the scheduler
     * switch applied. They do not touch the local tables, which change only on a later sync.
     */
    public Observable<NoBodyEntity> addSubGroup(String id, String name) {
        return getOsApi().addSubDept(id, name, PmApp.currentUserId())
                .compose(Transformers.sTransformer(OkCode.valueOf(220010)))
                .compose(Transformers.switchSchedulers());
    }

    /**
     * Uses department id "-1" with the load-all flag set; the reply goes to the caller and is not
     * saved.
     */
    public Observable<List<OsModel>> getUngroupedMembers() {
        return getOsApi().queryOs(PmApp.currentUserId(), "-1", 1)
                .compose(Transformers.sTransformer(OkCode.valueOf(220006)))
                .compose(Transformers.switchSchedulers());
    }

    public Observable<NoBodyEntity> addMembers(String uids, String id) {
        return getOsApi().addMembers(uids, id, PmApp.currentUserId())
                .compose(Transformers.sTransformer(OkCode.valueOf(220008)))
                .compose(Transformers.switchSchedulers());
    }

    public Observable<NoBodyEntity> renameGroup(String id, String name) {
        return getOsApi().modifyDeptName(id, name, PmApp.currentUserId())
                .compose(Transformers.sTransformer(OkCode.valueOf(220011)))
                .compose(Transformers.switchSchedulers());
    }

    public final PMOsDepartmentEntityDao getDepartmentDao() {
        return departmentDao;
    }

    public final PMOsUserEntityDao getUserDao() {
        return userDao;
    }

    /**
     * Read from settings on every call, so a changed display setting applies to the next node
     * build.
     */
    public boolean getUserSettingFlag() {
        return UserSettingManager
                .getInstance(PmApp.getInstance()).isOsDisplayTree();
    }
}
