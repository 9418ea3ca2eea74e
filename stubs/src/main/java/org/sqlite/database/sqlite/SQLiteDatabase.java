/* Stand-in for the unserved SQLite Android bindings (package org.sqlite.database.sqlite): only the members this app calls,
 * handed on to android.database.sqlite.SQLiteDatabase. The real bindings bring their own SQLite build with FTS5 and a
 * custom tokenizer; when the host's SQLite has no FTS5, a "USING fts5(...)" table is created as FTS4 with the built-in
 * unicode61 tokenizer, and fts5-style snippet(table, column, start, end, ellipsis, tokens) calls are reordered to FTS4's
 * snippet(table, start, end, ellipsis, column, tokens), in a subquery kept from being flattened into an outer join. */
package org.sqlite.database.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SQLiteDatabase {

    /** Makes cursors for queries; the host's default cursors are always used here. */
    public interface CursorFactory {
    }

    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
    public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;
    public static final int CREATE_IF_NECESSARY = android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY;

    private static final Pattern FTS5_TABLE = Pattern.compile(
            "USING\\s+fts5\\s*\\((.*?)(,\\s*tokenize\\s*=\\s*'[^']*')?\\s*\\)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern FTS5_SNIPPET = Pattern.compile(
            "snippet\\(\\s*(\\w+)\\s*,\\s*(\\d+)\\s*,\\s*('(?:[^']|'')*')\\s*,\\s*('(?:[^']|'')*')\\s*,\\s*('(?:[^']|'')*')\\s*,\\s*('?\\d+'?)\\s*\\)",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern SNIPPET_SUBQUERY = Pattern.compile(
            "(\\(\\s*SELECT\\s[^()]*snippet\\([^()]*\\)(?:(?!\\bLIMIT\\b)[^()])*)\\)", Pattern.CASE_INSENSITIVE);
    private static Boolean hostHasFts5;

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public static SQLiteDatabase openDatabase(String path, CursorFactory factory, int flags) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags));
    }

    public static SQLiteDatabase openOrCreateDatabase(String path, CursorFactory factory) {
        return openDatabase(path, factory, CREATE_IF_NECESSARY);
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, CursorFactory factory) {
        return openOrCreateDatabase(file.getPath(), factory);
    }

    private static synchronized boolean hostHasFts5() {
        if (hostHasFts5 == null) {
            android.database.sqlite.SQLiteDatabase probe = android.database.sqlite.SQLiteDatabase.create(null);
            try {
                probe.execSQL("CREATE VIRTUAL TABLE probe USING fts5(a)");
                hostHasFts5 = true;
            } catch (android.database.sqlite.SQLiteException e) {
                hostHasFts5 = false;
            } finally {
                probe.close();
            }
        }
        return hostHasFts5;
    }

    private static String adapt(String sql) {
        if (sql == null || hostHasFts5() || !sql.toLowerCase(java.util.Locale.ROOT).contains("fts")
                && !sql.toLowerCase(java.util.Locale.ROOT).contains("snippet")) {
            return sql;
        }
        Matcher t = FTS5_TABLE.matcher(sql);
        if (t.find()) {
            sql = t.replaceFirst(Matcher.quoteReplacement("USING fts4(" + t.group(1).trim() + ", tokenize=unicode61)"));
        }
        Matcher s = FTS5_SNIPPET.matcher(sql);
        StringBuffer out = new StringBuffer();
        while (s.find()) {
            String repl = "snippet(" + s.group(1) + ", " + s.group(3) + ", " + s.group(4) + ", " + s.group(5) + ", "
                    + s.group(2) + ", " + s.group(6).replace("'", "") + ")";
            s.appendReplacement(out, Matcher.quoteReplacement(repl));
        }
        s.appendTail(out);
        // FTS4 runs snippet() only on the FTS table's own cursor: a subquery holding it must not be
        // flattened into an outer join (LIMIT -1 keeps it apart; FTS5 has no such limit)
        return SNIPPET_SUBQUERY.matcher(out).replaceAll("$1 LIMIT -1)");
    }

    public void execSQL(String sql) {
        db.execSQL(adapt(sql));
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(adapt(sql), bindArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(adapt(sql), selectionArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public String getPath() {
        return db.getPath();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }
}
