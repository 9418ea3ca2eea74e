/*
 * Exposes app state to other apps through content URIs under the cn.com.obmenix.pm.provider
 * authority. query, insert and update match the URI against the static UriMatcher and hand off to
 * a helper. Most helpers build an in-memory MatrixCursor from the app's managers, and the badge
 * helpers read or write an integer in preferences. Badge reads and writes share the key that
 * badgeKey builds from the last path segment, so a value written by insert or update is the one
 * queryBadge returns. Unmatched URIs yield null from query and insert and 0 from update, and
 * delete changes nothing.
 */
package cn.com.obmenix.pm.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.bean.FriendEntity;
import cn.com.obmenix.pm.bean.LTUser;
import cn.com.obmenix.pm.greendao.entity.DiscussEntity;
import cn.com.obmenix.pm.greendao.entity.GroupEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.LTAuthorizeManager;
import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.util.PrefUtil;

import java.util.List;

public class PmContentProvider extends ContentProvider {

    private static final int BADGE_NOTIFY = 1;
    private static final int WHOAMI = 2;
    private static final int CONTACT_QUERY = 3;
    private static final int CONTACT_QUERY2 = 4;
    private static final int GROUP_QUERY = 5;
    private static final int DISCUSSION_QUERY = 6;
    private static final int AUTHORIZE_QUERY = 7;
    /**
     * Maps each path pattern to one of the codes above, where * matches one segment of any text.
     * The two contact patterns separate the whole friend list from the single-contact case.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("cn.com.obmenix.pm.provider", "extension/badge/*", BADGE_NOTIFY);
        uriMatcher.addURI("cn.com.obmenix.pm.provider", "whoami", WHOAMI);
        uriMatcher.addURI("cn.com.obmenix.pm.provider", "contact/*", CONTACT_QUERY);
        uriMatcher.addURI("cn.com.obmenix.pm.provider", "contact", CONTACT_QUERY2);
        uriMatcher.addURI("cn.com.obmenix.pm.provider", "group", GROUP_QUERY);
        uriMatcher.addURI("cn.com.obmenix.pm.provider", "discuss", DISCUSSION_QUERY);
        uriMatcher.addURI("cn.com.obmenix.pm.provider", "authorize/*", AUTHORIZE_QUERY);
    }

    /**
     * Answers authorize/<uid> with one row and one column, holding 1 when LTAuthorizeManager
     * reports the uid as authorized and 0 otherwise.
     */
    public final Cursor queryAuthorize(Uri uri) {
        String uid = uri.getLastPathSegment();

        String columns[] = {"result"};
        MatrixCursor cursor = new MatrixCursor(columns);

        Integer[] row = new Integer[1];
        row[0] = LTAuthorizeManager.getInstance().isAuthorized(uid) ? 1 : 0;
        cursor.addRow(row);
        return cursor;
    }

    /**
     * Returns the stored badge count as a single string row, and an extension that never set a
     * badge reads 0. For example, after badge 5 is inserted at extension/badge/abc, this returns
     * "5" from the key extension_badge_abc.
     */
    public final Cursor queryBadge(Uri uri) {
        String extId = uri.getLastPathSegment();
        String key = badgeKey(extId);
        int cnt = PrefUtil.getIntWithDefault(getContext(), key, 0);
        String columns[] = {"badge"};
        MatrixCursor cursor = new MatrixCursor(columns);
        String row[] = new String[1];
        row[0] = Integer.toString(cnt);
        cursor.addRow(row);
        return cursor;
    }

    /**
     * Serves both contact patterns by counting path segments. A single contact segment lists every
     * friend, contact/user:<uid> returns one friend, and any other shape leaves the cursor empty.
     */
    public final Cursor queryContacts(Uri uri) {
        List<String> paths = uri.getPathSegments();
        String columns[] = {"uid", "nickname"};
        MatrixCursor cursor = new MatrixCursor(columns);
        boolean bad = false;
        if (paths.size() == 1) {
            List<FriendEntity> contacts = AppClient.getInstance().getMyContactsManager().getAllFriends();
            for (FriendEntity contact : contacts) {
                String row[] = new String[2];
                row[0] = contact.getFriendId();
                row[1] = contact.getFriendName();
                cursor.addRow(row);
            }
        } else if (paths.size() == 2) {
            String last = paths.get(1);
            // The segment must split into exactly two parts on colons. So user:42 gives type user
            // and uid 42, while user:42:x or a bare 42 is treated as a bad query.
            String parts0[] = last.split(":");
            if (parts0.length == 2) {
                String type = parts0[0];
                String uid = parts0[1];
                // Only the user type is handled, and any other type is logged and marked bad.
                if (TextUtils.equals(type, Contact.Type.user.toString())) {
                    FriendEntity contact = AppClient.getInstance().getMyContactsManager().getFriendById(uid);
                    String row[] = new String[2];
                    row[0] = contact.getFriendId();
                    row[1] = contact.getFriendName();
                    cursor.addRow(row);
                } else {
                    Log.w("PmContentProvider", "querying contact of type " + type + " is not implemented");
                    bad = true;
                }
            } else {
                bad = true;
            }
        } else {
            bad = true;
        }
        // A bad query still returns the empty cursor rather than null, so callers simply see no
        // rows.
        if (bad) {
            Log.w("PmContentProvider", "bad query: " + uri);
        }
        return cursor;
    }

    /**
     * Lists only the discussions the manager reports as not deleted, turning the discuss id into a
     * string for the uid column. The uri argument is not read.
     */
    public final Cursor queryDiscuss(Uri uri) {
        String columns[] = {"uid", "nickname"};
        MatrixCursor cursor = new MatrixCursor(columns);
        List<DiscussEntity> discussEntities = AppClient.getInstance().getNewDiscussManager().queryUndeletedDiscusses();
        for (DiscussEntity discussEntity : discussEntities) {
            String row[] = new String[2];
            row[0] = String.valueOf(discussEntity.getDiscussId());
            row[1] = discussEntity.getDiscussName();
            cursor.addRow(row);
        }
        return cursor;
    }

    /**
     * Lists groups from the group manager using the same uid and nickname columns as contacts. The
     * uri argument is not read.
     */
    public final Cursor queryGroups(Uri uri) {
        String columns[] = {"uid", "nickname"};
        MatrixCursor cursor = new MatrixCursor(columns);
        List<GroupEntity> groups = AppClient.getInstance().getNewGroupManager().loadGroupList();
        for (GroupEntity group : groups) {
            String row[] = new String[2];
            row[0] = group.getGroupId();
            row[1] = group.getName();
            cursor.addRow(row);
        }
        return cursor;
    }

    /**
     * Returns the logged-in user as one row only while the socket is connected and a user exists.
     * Otherwise the cursor has its columns but no rows.
     */
    public final Cursor queryWhoami() {
        String columns[] = {"uid", "nickname"};
        MatrixCursor cursor = new MatrixCursor(columns);
        if (PmApp.getInstance().isSocketConnected()) {
            LTUser user = LTLoginManager.getInstance().getUser();
            if (user != null) {
                String row[] = new String[2];
                row[0] = user.getUserId();
                row[1] = user.getUserName();
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    /**
     * Stores the badge under the key for the last path segment. The values argument is expected to
     * hold an integer under the name badge.
     */
    public final void updateBadge(Uri uri, ContentValues values) {
        String extId = uri.getLastPathSegment();
        int badge = values.getAsInteger("badge");
        String key = badgeKey(extId);
        PrefUtil.putInt(getContext(), key, badge);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing can be deleted, so every call reports zero rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI, matched or not, gets text/plain.
        uriMatcher.match(uri);
        return "text/plain";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only badge URIs accept inserts, and they return the same uri as the result. Any other
        // URI stores nothing and returns null.
        int opt = uriMatcher.match(uri);
        switch (opt) {
            case BADGE_NOTIFY:
                updateBadge(uri, values);
                return uri;
            default:
                break;
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        // No setup is needed, because each query reads its data from the app singletons at call
        // time.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection and sort order are ignored, so each branch returns its own fixed
        // columns. An unmatched URI returns null rather than an empty cursor.
        int opt = uriMatcher.match(uri);
        switch (opt) {
            case BADGE_NOTIFY:
                return queryBadge(uri);
            case WHOAMI:
                return queryWhoami();
            case CONTACT_QUERY:
                return queryContacts(uri);
            case CONTACT_QUERY2:
                return queryContacts(uri);
            case GROUP_QUERY:
                return queryGroups(uri);
            case DISCUSSION_QUERY:
                return queryDiscuss(uri);
            case AUTHORIZE_QUERY:
                return queryAuthorize(uri);
            default:
                break;
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // A badge update always counts as one row changed, whether or not the key existed before.
        // Other URIs report zero.
        int opt = uriMatcher.match(uri);
        switch (opt) {
            case BADGE_NOTIFY:
                updateBadge(uri, values);
                return 1;
            default:
                break;
        }
        return 0;
    }

    public final String badgeKey(String extId) {
        // The prefix keeps badge entries apart from other preferences. A null segment is appended
        // as the text null, giving extension_badge_null.
        return new StringBuilder().append("extension_badge_").append(extId).toString();
    }

}
