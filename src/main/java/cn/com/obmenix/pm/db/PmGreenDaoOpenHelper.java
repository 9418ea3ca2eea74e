/*
 * Creates and upgrades the greenDAO schema. onUpgrade applies version steps in order, each guarded
 * by the starting version, so an old database passes through every later step that applies to it.
 * The final createAllTables call, with ifNotExists true, recreates any table a step dropped and
 * leaves existing tables alone. Tables dropped during an upgrade come back empty.
 */
package cn.com.obmenix.pm.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.obmenix.pm.greendao.CommentDao;
import cn.com.obmenix.pm.greendao.DaoMaster;
import cn.com.obmenix.pm.greendao.DiscussEntityDao;
import cn.com.obmenix.pm.greendao.DiscussMemberEntityDao;
import cn.com.obmenix.pm.greendao.DiscussSyncStateEntityDao;
import cn.com.obmenix.pm.greendao.DndEntityDao;
import cn.com.obmenix.pm.greendao.LTFriendRequestDao;
import cn.com.obmenix.pm.greendao.LTSubscriptionsDao;
import cn.com.obmenix.pm.greendao.MomentDao;
import cn.com.obmenix.pm.greendao.PMOsDepartmentEntityDao;
import cn.com.obmenix.pm.greendao.PMOsUserEntityDao;
import cn.com.obmenix.pm.greendao.PersonDetailEntityDao;
import cn.com.obmenix.pm.greendao.ReceiptMsgStatusEntityDao;
import cn.com.obmenix.pm.greendao.ReceiptSetEntityDao;
import cn.com.obmenix.pm.greendao.ReceiptStatusDao;

import com.github.yuweiguocn.library.greendao.MigrationHelper;

import org.greenrobot.greendao.database.Database;

public class PmGreenDaoOpenHelper extends DaoMaster.OpenHelper {
    public PmGreenDaoOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onCreate(Database db) {
        DaoMaster.createAllTables(db, true);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Worked example: oldVersion 15 skips the <13 and <14 steps, creates the receipt tables at
        // <16, and drops and recreates them at <17. It then runs every later step except the two
        // exact-version ones.
        if (oldVersion < 13) {
            DndEntityDao.createTable(db, true);
            MomentDao.createTable(db, true);
            CommentDao.createTable(db, true);
        }
        if (oldVersion < 14) {
            ReceiptSetEntityDao.createTable(db, true);
        }

        if (oldVersion < 16) {
            ReceiptMsgStatusEntityDao.createTable(db, true);
            ReceiptStatusDao.createTable(db, true);
        }

        if (oldVersion < 17) {
            ReceiptMsgStatusEntityDao.dropTable(db, true);
            ReceiptStatusDao.dropTable(db, true);

            ReceiptMsgStatusEntityDao.createTable(db, true);
            ReceiptStatusDao.createTable(db, true);
        }

        if (oldVersion < 19) {
            ReceiptMsgStatusEntityDao.dropTable(db, true);
        }

        if (oldVersion < 20) {
            DiscussEntityDao.dropTable(db, true);
            DiscussMemberEntityDao.dropTable(db, true);
            DiscussSyncStateEntityDao.dropTable(db, true);
        }

        if (oldVersion < 23) {
            PMOsUserEntityDao.dropTable(db, true);
            PMOsDepartmentEntityDao.dropTable(db, true);
        }

        // Runs only when the upgrade starts at exactly 24 (and the next step only at exactly 25),
        // unlike the range checks around them.
        if (oldVersion == 24) {
            MigrationHelper.migrate(db, PMOsUserEntityDao.class);
        }

        if (oldVersion == 25) {
            MigrationHelper.migrate(db, ReceiptStatusDao.class);
        }

        // Databases at 28 or older may lack these columns. SQLite requires a DEFAULT when ALTER
        // TABLE adds a NOT NULL column, which also gives existing rows a value.
        if (oldVersion <= 28) {
            // Each check keeps ALTER TABLE from failing when the column is already present or the table is
            // gone (dropped above for versions below 20); createAllTables at the end makes a missing table anew.
            if (columnExists(db, "DISCUSS_ENTITY", "_id") && !columnExists(db, "DISCUSS_ENTITY", "IS_QUIT")) {
                db.execSQL("ALTER TABLE DISCUSS_ENTITY ADD IS_QUIT INTEGER NOT NULL DEFAULT 1");
            }
            if (columnExists(db, "GROUP_ENTITY", "GROUP_ID") && !columnExists(db, "GROUP_ENTITY", "IS_DELETE")) {
                db.execSQL("ALTER TABLE GROUP_ENTITY ADD IS_DELETE INTEGER NOT NULL DEFAULT 0");
            }
            if (columnExists(db, "DISCUSS_ENTITY", "_id") && !columnExists(db, "DISCUSS_ENTITY", "LOGO_VERSION")) {
                db.execSQL("ALTER TABLE DISCUSS_ENTITY ADD LOGO_VERSION INTEGER NOT NULL DEFAULT 0");
            }
        }

        if (oldVersion <= 31) {
            LTFriendRequestDao.dropTable(db, true);
        }

        // Keyed on the starting version, like the other steps.
        if (oldVersion < 37) {
            LTSubscriptionsDao.dropTable(db, true);
        }

        if (oldVersion < 40) {
            PersonDetailEntityDao.dropTable(db, true);
        }

        if (oldVersion < 41) {
            // For any start below 41, this discards receipt status rows, even in tables the
            // earlier steps just made; the final call recreates the table empty.
            ReceiptStatusDao.dropTable(db, true);
        }

        // Recreates every table dropped above and adds any table new in this schema, skipping
        // tables that already exist.
        DaoMaster.createAllTables(db, true);
    }

    /**
     * Reads only the result header: LIMIT 0 returns no rows but still reports column names, so
     * getColumnIndex shows whether the column is there. A missing table makes the query throw,
     * which is caught and gives false. tableName is concatenated into the SQL, so it must be a
     * known table name.
     */
    public final boolean columnExists(Database db, String tableName, String columnName) {
        String query = "SELECT * FROM " + tableName + " LIMIT 0";
        Cursor c = null;
        boolean exists = false;
        try {
            c = db.rawQuery(query, null);
            if (c != null && c.getColumnIndex(columnName) != -1) {
                exists = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return exists;

    }
}
