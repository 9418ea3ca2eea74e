/*
 * Lazily opens one greenDAO database per logged-in user, named pm_gd_ followed by the uid and .db,
 * and reopens it when the current user id changes, closing the previous helper first.
 */
package cn.com.obmenix.pm.manager;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.db.PmGreenDaoOpenHelper;
import cn.com.obmenix.pm.greendao.DaoMaster;

import com.yuyh.library.AppUtils;

public class GDBaseManager {

    private DaoMaster.OpenHelper openHelper;
    private String currentUid; // 用于标先前缓存的数据库(对应用户ID)

    /**
     * Synchronized so that concurrent callers cannot open two helpers; currentUid records which
     * user the open helper belongs to.
     */
    private synchronized void ensureOpenHelper() {
        if (openHelper == null || !TextUtils.equals(currentUid, PmApp.currentUserId())) {
            if (openHelper != null) {
                openHelper.close();
            }
            String dbName = String.format("pm_gd_%s.db", PmApp.currentUserId());
            openHelper = new PmGreenDaoOpenHelper(AppUtils.getContext(), dbName, null);
            currentUid = PmApp.currentUserId();
        }
    }

    protected SQLiteDatabase getWritableDb() {
        ensureOpenHelper();
        return openHelper.getWritableDatabase();
    }

}
