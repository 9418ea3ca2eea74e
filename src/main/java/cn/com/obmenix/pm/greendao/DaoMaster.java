/*
 * Ties together one greenDAO schema at version 41: static helpers create or drop each of 33 tables
 * by delegating to each DAO's own createTable and dropTable, and the constructor registers the
 * same 33 DAO classes so their configs land in daoConfigMap. newSession hands that map and the
 * database to a DaoSession. OpenHelper builds all tables when the database is first created, and
 * DevOpenHelper answers a version change by dropping every table and building them again, which
 * discards stored data. The usual order is to open a helper, get a writable Database from it, wrap
 * it in a DaoMaster, then call newSession.
 */
package cn.com.obmenix.pm.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the base class and to OpenHelper. Raising it makes an existing database go through
     * onUpgrade on its next open, which under DevOpenHelper wipes all tables.
     */
    public static final int SCHEMA_VERSION = 41;
    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        DndEntityDao.createTable(db, ifNotExists);
        FriendEntityDao.createTable(db, ifNotExists);
        FriendGroupEntityDao.createTable(db, ifNotExists);
        LTFriendRequestDao.createTable(db, ifNotExists);
        RedPacketInfoDao.createTable(db, ifNotExists);
        RedPacketStatusDao.createTable(db, ifNotExists);
        FavoriteEmotionsDao.createTable(db, ifNotExists);
        LTSubMenuWrapDao.createTable(db, ifNotExists);
        LTSubMessageDetailDao.createTable(db, ifNotExists);
        LTSubMessageEntityDao.createTable(db, ifNotExists);
        LTSubscriptionConversationDao.createTable(db, ifNotExists);
        LTSubscriptionsDao.createTable(db, ifNotExists);
        BlackListEntityDao.createTable(db, ifNotExists);
        ChatDraftEntityDao.createTable(db, ifNotExists);
        DiscussEntityDao.createTable(db, ifNotExists);
        DiscussMemberEntityDao.createTable(db, ifNotExists);
        DiscussSyncStateEntityDao.createTable(db, ifNotExists);
        GroupEntityDao.createTable(db, ifNotExists);
        GroupFileBadgeDao.createTable(db, ifNotExists);
        GroupFileUploadInfoDao.createTable(db, ifNotExists);
        GroupMemberEntityDao.createTable(db, ifNotExists);
        InterFlowEntityDao.createTable(db, ifNotExists);
        NameEntityDao.createTable(db, ifNotExists);
        NoticeEntityDao.createTable(db, ifNotExists);
        PMOsDepartmentEntityDao.createTable(db, ifNotExists);
        PMOsUserEntityDao.createTable(db, ifNotExists);
        PersonDetailEntityDao.createTable(db, ifNotExists);
        ReceiptMsgStatusEntityDao.createTable(db, ifNotExists);
        ReceiptSetEntityDao.createTable(db, ifNotExists);
        ReceiptStatusDao.createTable(db, ifNotExists);
        CommentDao.createTable(db, ifNotExists);
        MomentDao.createTable(db, ifNotExists);
        ConversationDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        DndEntityDao.dropTable(db, ifExists);
        FriendEntityDao.dropTable(db, ifExists);
        FriendGroupEntityDao.dropTable(db, ifExists);
        LTFriendRequestDao.dropTable(db, ifExists);
        RedPacketInfoDao.dropTable(db, ifExists);
        RedPacketStatusDao.dropTable(db, ifExists);
        FavoriteEmotionsDao.dropTable(db, ifExists);
        LTSubMenuWrapDao.dropTable(db, ifExists);
        LTSubMessageDetailDao.dropTable(db, ifExists);
        LTSubMessageEntityDao.dropTable(db, ifExists);
        LTSubscriptionConversationDao.dropTable(db, ifExists);
        LTSubscriptionsDao.dropTable(db, ifExists);
        BlackListEntityDao.dropTable(db, ifExists);
        ChatDraftEntityDao.dropTable(db, ifExists);
        DiscussEntityDao.dropTable(db, ifExists);
        DiscussMemberEntityDao.dropTable(db, ifExists);
        DiscussSyncStateEntityDao.dropTable(db, ifExists);
        GroupEntityDao.dropTable(db, ifExists);
        GroupFileBadgeDao.dropTable(db, ifExists);
        GroupFileUploadInfoDao.dropTable(db, ifExists);
        GroupMemberEntityDao.dropTable(db, ifExists);
        InterFlowEntityDao.dropTable(db, ifExists);
        NameEntityDao.dropTable(db, ifExists);
        NoticeEntityDao.dropTable(db, ifExists);
        PMOsDepartmentEntityDao.dropTable(db, ifExists);
        PMOsUserEntityDao.dropTable(db, ifExists);
        PersonDetailEntityDao.dropTable(db, ifExists);
        ReceiptMsgStatusEntityDao.dropTable(db, ifExists);
        ReceiptSetEntityDao.dropTable(db, ifExists);
        ReceiptStatusDao.dropTable(db, ifExists);
        CommentDao.dropTable(db, ifExists);
        MomentDao.dropTable(db, ifExists);
        ConversationDao.dropTable(db, ifExists);
    }

    /**
     * Drops all tables on upgrade.
     * Convenience method using a {@link DevOpenHelper}.
     */
    public static DaoSession newDevSession(Context context, String name) {
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    /**
     * Wraps the raw Android database in greenDAO's Database abstraction and then registers DAOs
     * like the other constructor.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    /**
     * Each registerDaoClass adds a DaoConfig for that DAO to daoConfigMap. A new entity has to be
     * added here as well as to createAllTables and dropAllTables, or sessions would lack its DAO
     * or its table would not exist.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DndEntityDao.class);
        registerDaoClass(FriendEntityDao.class);
        registerDaoClass(FriendGroupEntityDao.class);
        registerDaoClass(LTFriendRequestDao.class);
        registerDaoClass(RedPacketInfoDao.class);
        registerDaoClass(RedPacketStatusDao.class);
        registerDaoClass(FavoriteEmotionsDao.class);
        registerDaoClass(LTSubMenuWrapDao.class);
        registerDaoClass(LTSubMessageDetailDao.class);
        registerDaoClass(LTSubMessageEntityDao.class);
        registerDaoClass(LTSubscriptionConversationDao.class);
        registerDaoClass(LTSubscriptionsDao.class);
        registerDaoClass(BlackListEntityDao.class);
        registerDaoClass(ChatDraftEntityDao.class);
        registerDaoClass(DiscussEntityDao.class);
        registerDaoClass(DiscussMemberEntityDao.class);
        registerDaoClass(DiscussSyncStateEntityDao.class);
        registerDaoClass(GroupEntityDao.class);
        registerDaoClass(GroupFileBadgeDao.class);
        registerDaoClass(GroupFileUploadInfoDao.class);
        registerDaoClass(GroupMemberEntityDao.class);
        registerDaoClass(InterFlowEntityDao.class);
        registerDaoClass(NameEntityDao.class);
        registerDaoClass(NoticeEntityDao.class);
        registerDaoClass(PMOsDepartmentEntityDao.class);
        registerDaoClass(PMOsUserEntityDao.class);
        registerDaoClass(PersonDetailEntityDao.class);
        registerDaoClass(ReceiptMsgStatusEntityDao.class);
        registerDaoClass(ReceiptSetEntityDao.class);
        registerDaoClass(ReceiptStatusDao.class);
        registerDaoClass(CommentDao.class);
        registerDaoClass(MomentDao.class);
        registerDaoClass(ConversationDao.class);
    }

    /**
     * Session identity scope caches loaded entities per session, so loading the same key twice
     * returns the same object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * Lets the caller choose the identity scope, for example IdentityScopeType.None to turn off
     * that caching.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is used because a freshly created database has no tables; an existing one
            // would make this fail.
            createAllTables(db, false);
        }
    }

    /** Drops all tables on upgrade and creates them again. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // All tables are dropped regardless of oldVersion and newVersion, so every stored row
            // is lost on any version change.
            dropAllTables(db, true);
            // Recreates the tables at the current schema version through the inherited onCreate.
            onCreate(db);
        }
    }

}
