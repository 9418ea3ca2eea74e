/*
 * Keeps a per-account table of blocked users in a greenDAO database. Every row pairs a blocked uid
 * with the owner uid from PmApp.currentUserId(), so each query filters by owner. initialize() must
 * run before any other method, because it creates blackListDao. Single adds and removals change
 * the local table first; only while the socket is connected do they send a config request whose
 * completion broadcasts the uid on the "tag_blacklist_change" RxBus key. replaceBlackList rewrites
 * the owner's rows from a comma-separated string and broadcasts on the same key.
 */
package cn.com.obmenix.pm.manager;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.greendao.BlackListEntityDao;
import cn.com.obmenix.pm.greendao.DaoMaster;
import cn.com.obmenix.pm.greendao.entity.BlackListEntity;
import cn.com.obmenix.pm.protocol.ConfigRequest;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.coretcp.LTIMPacketListener;
import cn.com.obmenix.pm.protocol.coretcp.LTRequestPacket;
import cn.com.obmenix.pm.protocol.coretcp.LTResponsePacket;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketManager;

import com.michaelflisar.rxbus2.RxBus;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NewBlackListManager extends AppBaseManager {

    /**
     * Null until initialize() runs, and every method below dereferences it.
     */
    public BlackListEntityDao blackListDao;

    public NewBlackListManager(String accountId) {
        super(accountId);
    }

    @Override
    public void initialize() {
        // Opens a new DAO session on the account's writable database; calling initialize again
        // swaps in a DAO from a fresh session.
        blackListDao = new DaoMaster(getWritableDb()).newSession().getBlackListEntityDao();
    }

    @Override
    public void release() {

    }

    /**
     * Joins the current owner's blocked uids with commas and no trailing comma, e.g. a, b, c gives
     * "a,b,c". Returns null, not "", when CheckUtils.isEmpty flags the list.
     */
    public String joinOwnUids() {
        List<BlackListEntity> blackListEntities = blackListDao.queryBuilder().where(BlackListEntityDao.Properties.OwnUid.eq(PmApp.currentUserId()))
                .list();
        if (CheckUtils.isEmpty(blackListEntities)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < blackListEntities.size(); i++) {
            builder.append(blackListEntities.get(i).getUid());
            if (i != blackListEntities.size() - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    public boolean isBlocked(Contact contact) {
        // Only contacts of type user are checked; any other type returns false without a database
        // query.
        if (contact.type != Contact.Type.user) {
            return false;
        }
        return isBlacklisted(contact.id);
    }

    public boolean isBlacklisted(String userId) {
        // unique() gives the one row matching both uid and owner, or null, so a uid blocked by a
        // different owner is not counted.
        BlackListEntity entity = blackListDao.queryBuilder()
                .where(BlackListEntityDao.Properties.Uid.eq(userId), BlackListEntityDao.Properties.OwnUid.eq(PmApp.currentUserId()))
                .unique();
        return entity != null;
    }

    public List<BlackListEntity> getBlackList() {
        return blackListDao.queryBuilder().where(BlackListEntityDao.Properties.OwnUid.eq(PmApp.currentUserId())).list();
    }



    /**
     * Returns true only when the sync request was sent; offline, the local row is still deleted
     * and false means only that the server was not told.
     */
    public boolean removeFromBlackList(String userId) {
        BlackListEntity entity = blackListDao.queryBuilder()
                .where(BlackListEntityDao.Properties.Uid.eq(userId), BlackListEntityDao.Properties.OwnUid.eq(PmApp.currentUserId()))
                .unique();
        if(entity != null){
            blackListDao.delete(entity);
        }
        if(PmApp.getInstance().isSocketConnected()){
            syncBlackList(userId);
            return true;
        }else{
            return false;
        }
    }

    public boolean addToBlackList(String userId) {
        BlackListEntity entity = new BlackListEntity();
        entity.setUid(userId);
        entity.setOwnUid(PmApp.currentUserId());
        // The row is written locally first, before the connection check, so an offline add still
        // blocks the user on this device.
        blackListDao.insertOrReplace(entity);
        // The return value reports only whether the sync was sent, not whether the local insert
        // happened.
        if(PmApp.getInstance().isSocketConnected()){
            syncBlackList(userId);
            return true;
        }else{
            return false;
        }
    }

    /**
     * Replaces the whole list for the current owner with the comma-separated ids given. Old rows
     * are deleted first, then "a,b" stores two rows. Listeners on "tag_blacklist_change" get the
     * raw string, or "" when StringUtils.isEmpty flags it, only after the table is updated.
     */
    public void replaceBlackList(String blackList) {
        // Old rows are loaded and deleted in one transaction before the new set is written, so ids
        // missing from the new string are dropped.
        List<BlackListEntity> blackListEntities = blackListDao.queryBuilder().where(BlackListEntityDao.Properties.OwnUid.eq(PmApp
                .currentUserId()))
                .list();
        if (!CheckUtils.isEmpty(blackListEntities)) {
            blackListDao.deleteInTx(blackListEntities);
        }
        if (StringUtils.isEmpty(blackList)) {
            RxBus.get().withKey("tag_blacklist_change").send("");
            return;
        }
        // split keeps inner empty pieces and drops trailing ones, and nothing is trimmed: "a,,b"
        // stores a, an empty uid and b, and "a, b" stores " b".
        String[] ids = blackList.split(",");
        List<BlackListEntity> list = new ArrayList<>();
        for (String id : ids) {
            BlackListEntity entity = new BlackListEntity();
            entity.setUid(id);
            entity.setOwnUid(PmApp.currentUserId());
            list.add(entity);
        }
        blackListDao.insertOrReplaceInTx(list);
        RxBus.get().withKey("tag_blacklist_change").send((blackList));
    }

    public final void syncBlackList(final String userId) {
        // The uid is not passed to the request; it is only captured for the broadcast in the
        // completion callback.
        ConfigRequest request = new ConfigRequest(2, "set");
        LTSocketManager.getInstance().sendPacketWithListener(request, new LTIMPacketListener.LTIMSimplePacketListener(){
            @Override
            public void onRequestComplete(LTRequestPacket requestPacket, LTResponsePacket responsePacket) {
                super.onRequestComplete(requestPacket, responsePacket);
                // Listeners hear about single changes only after onRequestComplete, whereas
                // replaceBlackList broadcasts right after its local write.
                RxBus.get().withKey("tag_blacklist_change").send(userId);
            }
        });
    }
}
