/*
 * Keeps the current user's do-not-disturb list in a greenDAO table, with rows filtered by owner
 * uid, type and target uid. setDnd and removeDnd change one row, then send a "set" ConfigRequest
 * and a DndPushNotificationOut over the socket with silence 1 or 0. replaceDndList overwrites the
 * whole list from a text form and posts it on the "tag_dnd_change" bus key. getDndSettings writes
 * that same text form, and isDnd and isDndAsync answer lookups. initialize must run before any
 * other call, as it opens the DAO.
 */
package cn.com.obmenix.pm.manager;

import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.bean.DndEntity;
import cn.com.obmenix.pm.greendao.DaoMaster;
import cn.com.obmenix.pm.greendao.DaoSession;
import cn.com.obmenix.pm.greendao.DndEntityDao;
import cn.com.obmenix.pm.protocol.ConfigRequest;
import cn.com.obmenix.pm.protocol.DndPushNotificationOut;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.coretcp.LTIMPacketListener;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketManager;

import com.common.http.Transformers;
import com.michaelflisar.rxbus2.RxBus;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.greendao.query.QueryBuilder;

import rx.Observable;

public class DndManager extends AppBaseManager {

    public DndEntityDao dndEntityDao;

    public DndManager(String name) {
        super(name);
    }

    @Override
    public void initialize() {
        DaoSession daoSession = new DaoMaster(getWritableDb()).newSession();
        dndEntityDao = daoSession.getDndEntityDao();
    }

    @Override
    public void release() {

    }

    public void setDnd(String uid, String type) {
        DndEntity entity = new DndEntity();
        entity.setUid(uid);
        entity.setType(type);
        entity.setOwnUid(PmApp.currentUserId());

        dndEntityDao.insertOrReplace(entity);
        // detachAll clears greenDAO's identity scope so later queries load rows from the table
        // instead of returning cached entities.
        dndEntityDao.detachAll();

        sendDndConfig();

        sendDndPush(type, uid, 1);
    }

    /**
     * Returns null when the current user has no entries; otherwise "type:uid:1" entries joined by
     * ";". For example, two rows give "T1:U1:1;T2:U2:1" with no trailing separator, the format
     * replaceDndList parses.
     */
    public String getDndSettings() {
        QueryBuilder<DndEntity> queryBuilder = dndEntityDao
                .queryBuilder()
                .where(DndEntityDao.Properties.OwnUid.eq(PmApp.currentUserId()));
        List<DndEntity> entities = queryBuilder.list();
        if (CheckUtils.isEmpty(entities)) {
            return null;
        }
        StringBuilder dnds = new StringBuilder();
        for (int i = 0; i < entities.size(); i++) {
            DndEntity entity = entities.get(i);
            dnds.append(entity.getType())
                    .append(":")
                    .append(entity.getUid())
                    .append(":")
                    .append("1");
            if (i != entities.size() - 1) {
                dnds.append(";");
            }
        }
        return dnds.toString();
    }

    /**
     * Matches on uid, the type's toStringForDnd text and the current owner, and counts rows
     * instead of loading them; true when at least one row matches.
     */
    public boolean isDnd(String uid, Contact.Type type) {
        QueryBuilder<DndEntity> queryBuilder = dndEntityDao
                .queryBuilder()
                .where(DndEntityDao.Properties.Uid.eq(uid),
                        DndEntityDao.Properties.Type.eq(type.toStringForDnd()),
                        DndEntityDao.Properties.OwnUid.eq(PmApp.currentUserId())
                );
        long count = queryBuilder.count();
        return count > 0;
    }

    /**
     * The query is deferred until subscription; Transformers.switchSchedulers decides the threads.
     */
    public Observable<Boolean> isDndAsync(final String uid, final Contact.Type type) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return isDnd(uid, type);
            }
        }).compose(Transformers.switchSchedulers());
    }

    public void removeDnd(String uid, String type) {
        dndEntityDao
                .queryBuilder()
                .where(DndEntityDao.Properties.Uid.eq(uid),
                        DndEntityDao.Properties.Type.eq(type),
                        DndEntityDao.Properties.OwnUid.eq(PmApp.currentUserId()))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        // The delete above bypasses greenDAO's identity cache; this detachAll keeps stale entities
        // from being returned by later queries.
        dndEntityDao.detachAll();

        sendDndConfig();

        sendDndPush(type, uid, 0);
    }

    /**
     * All of the current user's rows are deleted before parsing, so an empty or unparsable list
     * clears the table and still posts an empty list on the bus.
     */
    public void replaceDndList(String dndList) {
        dndEntityDao
                .queryBuilder()
                .where(DndEntityDao.Properties.OwnUid.eq(PmApp.currentUserId()))
                .buildDelete().executeDeleteWithoutDetachingEntities();

        if (StringUtils.isEmpty(dndList)) {
            RxBus.get().withKey("tag_dnd_change").send(new ArrayList<DndEntity>());
            return;
        }
        String[] allDnds = dndList.split(";");
        if (CheckUtils.isEmptyArray(allDnds)) {
            RxBus.get().withKey("tag_dnd_change").send(new ArrayList<DndEntity>());
            return;
        }
        List<DndEntity> dndEntityList = new ArrayList<>();
        for (String dnd : allDnds) {
            String[] dndMsg = dnd.split(":");
            // Only three-part entries count, and a "0" flag means off. Example:
            // "T1:U1:1;T2:U2:0;junk" keeps just T1/U1.
            if (dndMsg.length == 3 && !TextUtils.equals("0", dndMsg[2])) {
                DndEntity dndEntity = new DndEntity();
                dndEntity.setType(dndMsg[0]);
                dndEntity.setUid(dndMsg[1]);
                dndEntity.setOwnUid(PmApp.currentUserId());
                dndEntityList.add(dndEntity);
            }
        }
        // The inserts run in one transaction; the bus receives the parsed list, which is empty if
        // every entry was filtered out.
        dndEntityDao.insertOrReplaceInTx(dndEntityList);
        dndEntityDao.detachAll();

        RxBus.get().withKey("tag_dnd_change").send(dndEntityList);
    }

    /**
     * silence is 1 when called from setDnd and 0 when called from removeDnd.
     */
    public final void sendDndPush(String type, String to, int silence) {
        DndPushNotificationOut packet = new DndPushNotificationOut(
                type,
                to,
                PmApp.currentUserId(),
                silence
        );
        LTSocketManager.getInstance().sendPacket(packet);
    }

    public void sendDndConfig() {
        ConfigRequest configRequest = new ConfigRequest(
                3,
                "set");
        LTSocketManager.getInstance().sendPacketWithListener(configRequest, new LTIMPacketListener.LTIMSimplePacketListener());
    }
}
