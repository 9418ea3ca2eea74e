/* Stand-in for the unserved library GreenDaoUpgradeHelper (package com.github.yuweiguocn.library.greendao): only the member
 * this app calls. Migrates on greenDAO 3.3: each DAO's table is copied aside, recreated from the DAO's current schema, and
 * the columns both versions share are copied back. */
package com.github.yuweiguocn.library.greendao;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MigrationHelper {

    private static final String TEMP_SUFFIX = "_MIGRATION_TEMP";

    private MigrationHelper() {
    }

    @SafeVarargs
    public static void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<DaoConfig> configs = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> c : daoClasses) {
            configs.add(new DaoConfig(db, c));
        }
        for (DaoConfig config : configs) {
            String temp = config.tablename + TEMP_SUFFIX;
            db.execSQL("DROP TABLE IF EXISTS " + quoteIdentifier(temp));
            if (tableExists(db, config.tablename)) {
                db.execSQL("CREATE TABLE " + quoteIdentifier(temp) + " AS SELECT * FROM " + quoteIdentifier(config.tablename));
            }
        }
        for (Class<? extends AbstractDao<?, ?>> c : daoClasses) {
            schema(c, "dropTable", db);
            schema(c, "createTable", db);
        }
        for (DaoConfig config : configs) {
            String temp = config.tablename + TEMP_SUFFIX;
            if (!tableExists(db, temp)) {
                continue;
            }
            List<String> old = columns(db, temp);
            List<String> shared = new ArrayList<>();
            for (String col : config.allColumns) {
                if (old.contains(col)) {
                    shared.add(quoteIdentifier(col));
                }
            }
            if (!shared.isEmpty()) {
                String cols = String.join(",", shared);
                db.execSQL("INSERT INTO " + quoteIdentifier(config.tablename) + " (" + cols + ") SELECT " + cols + " FROM " + quoteIdentifier(temp));
            }
            db.execSQL("DROP TABLE " + quoteIdentifier(temp));
        }
    }

    private static String quoteIdentifier(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    private static boolean tableExists(Database db, String table) {
        try (Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?", new String[]{table})) {
            return c.moveToFirst();
        }
    }

    private static List<String> columns(Database db, String table) {
        try (Cursor c = db.rawQuery("SELECT * FROM " + quoteIdentifier(table) + " LIMIT 0", null)) {
            return Arrays.asList(c.getColumnNames());
        }
    }

    /** Calls the DAO's generated static dropTable/createTable(Database, boolean ifExists/ifNotExists). */
    private static void schema(Class<?> dao, String method, Database db) {
        try {
            Method m = dao.getMethod(method, Database.class, boolean.class);
            m.invoke(null, db, true);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalStateException(dao.getName() + " has no static " + method + "(Database, boolean)", e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(method + " failed for " + dao.getName(), e.getCause());
        }
    }
}
