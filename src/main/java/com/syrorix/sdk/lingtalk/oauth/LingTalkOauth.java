/*
 * Starts an authorization screen in a separate, fixed package, and its outcome returns to the
 * calling activity's onActivityResult under requestCode. First it queries that package's content
 * provider, with appKey appended to the URI. Then it picks which of two intent actions to send,
 * based on the first column of the first row.
 */
package com.syrorix.sdk.lingtalk.oauth;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

public class LingTalkOauth {

    public static void requestOauthCode(String appKey,String appName, int iconResource, int requestCode,Activity context) {
        // A null cursor, which ContentResolver returns when the provider can't be reached, and an
        // empty cursor both go to the final branch. That branch sends the same request as the zero
        // case.
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://cn.com.obmenix.pm.provider/authorize/"+appKey), null, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            // A first column of zero sends the OAUTH action with the icon. Any other value sends
            // OAUTH_BACK, which never carries the icon id.
            if (cursor.getInt(0) == 0) {
                // The cursor is closed in every branch before the activity starts, because only
                // its first value is needed.
                cursor.close();
                Intent intent = new Intent("cn.com.obmenix.pm.OAUTH");
                intent.setPackage("cn.com.obmenix.pm");
                intent.putExtra("extra_appKey", appKey);
                intent.putExtra("extra_app_name", appName);
                // extra_pkg names the caller's own package, sent along with the key and the app
                // name.
                intent.putExtra("extra_pkg", context.getPackageName());
                // The icon id is added only when it is positive, so 0 or a negative value leaves
                // extra_icon_id out.
                if (iconResource > 0)
                    intent.putExtra("extra_icon_id", iconResource);
                context.startActivityForResult(intent, requestCode);
            } else {
                cursor.close();
                Intent intent = new Intent("cn.com.obmenix.pm.OAUTH_BACK");
                intent.setPackage("cn.com.obmenix.pm");
                intent.putExtra("extra_appKey", appKey);
                intent.putExtra("extra_app_name", appName);
                intent.putExtra("extra_pkg", context.getPackageName());
                context.startActivityForResult(intent, requestCode);
            }
        }else {
            if (cursor != null)
                cursor.close();
            Intent intent = new Intent("cn.com.obmenix.pm.OAUTH");
            intent.setPackage("cn.com.obmenix.pm");
            intent.putExtra("extra_appKey", appKey);
            intent.putExtra("extra_app_name", appName);
            intent.putExtra("extra_pkg", context.getPackageName());
            if (iconResource > 0)
                intent.putExtra("extra_icon_id", iconResource);
            context.startActivityForResult(intent, requestCode);
        }
    }
}
