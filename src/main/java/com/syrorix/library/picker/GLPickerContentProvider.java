/*
 * Read-only content provider that lets other processes ask whether the picker's app is in the
 * foreground. A query on the "background" path of its authority returns a cursor with one row and
 * one column. Every other URI gets null, and insert, delete and update change nothing.
 */
package com.syrorix.library.picker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GLPickerContentProvider extends ContentProvider {
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("cn.com.grandly.library.imagepicker.provider", "background", 1);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // match returns 1 only for the registered path; NO_MATCH falls through to the null return.
        switch (uriMatcher.match(uri)) {
            case 1:
                return queryBackground(uri);
        }
        return null;
    }

    public final Cursor queryBackground(Uri uri) {
        String[] column = new String[1];
        column[0] = "background";
        MatrixCursor matrixCursor = new MatrixCursor(column);
        // The single cell holds the text of isAppForeground(), e.g. "true" while the app is in
        // front and also "true" before the picker was initialized.
        matrixCursor.addRow(new String[]{String.valueOf(GLPickerApp.getInstance().isAppForeground())});
        return matrixCursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Every URI, matched or not, reports text/plain.
        return "text/plain";
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
