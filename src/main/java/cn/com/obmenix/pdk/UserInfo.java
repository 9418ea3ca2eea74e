/*
 * Reads the current user's record from a content provider. queryUserInfo copies the first row,
 * getUserInfoWithoutToken removes the token entry, and getAccount returns the account value.
 */
package cn.com.obmenix.pdk;

import android.content.Context;
import android.database.Cursor;

import cn.com.obmenix.provider.PstoreContract;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserInfo {

    public static final  String getAccount(Context context){
        Map<String,String> userinfo=getUserInfoWithoutToken(context);
        // Returns null when the provider has no row or no account column.
        if (userinfo!=null && userinfo.containsKey("account")){
            return userinfo.get("account");
        }

        return null;
    }

    public static final Map<String,String> getUserInfoWithoutToken(Context context){
        Map<String,String> map =queryUserInfo(context);
        if(map!=null){
            // The map is a new copy, so removing "token" does not change the stored data.
            map.remove("token");
        }
        return map;
    }

    public static final Map<String,String> queryUserInfo(Context context){

        // All columns are requested, so the map's keys are whatever columns the provider returns.
        Cursor cursor = context.getContentResolver().query(PstoreContract.UserInfo.userInfoUri,null,null,null,null);
        if(cursor!=null && cursor.moveToFirst()){
            // LinkedHashMap keeps the provider's column order. Every value is read as a string
            // from the first row only.
            Map<String,String> userinfo = new LinkedHashMap<String,String>();

            String[] columns=cursor.getColumnNames();
            for (String column:columns){
                userinfo.put(column, cursor.getString(cursor.getColumnIndex(column)));
            }
            cursor.close();
            return userinfo;
        }
        if(cursor!=null){
            cursor.close();
        }
        return null;

    }


}
