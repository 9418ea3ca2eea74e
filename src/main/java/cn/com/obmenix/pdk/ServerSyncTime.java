/*
 * Reads server time from a content provider. getSyncTimeInfo copies the first row's time columns
 * into a map, and getSyncTimeMillis parses the millisecond value, falling back to 0.
 */
package cn.com.obmenix.pdk;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.com.obmenix.provider.PstoreContract;

import java.util.HashMap;
import java.util.Map;

/**
 * 时间查询
 */
public class ServerSyncTime {
    public static final  Map<String,String> getSyncTimeInfo(Context context){

        Cursor cursor = context.getContentResolver().query(PstoreContract.ServerSyncTime.serverSyncTimeUri,null,null,null,null);

        // Only the first row is read. When there is no cursor or no row, it returns null, and the
        // cursor is closed on both paths.
        if(cursor!=null && cursor.moveToFirst()){
            Map<String,String> locationInfo = new HashMap<String,String>();

            locationInfo.put("time_millis", cursor.getString(cursor.getColumnIndex("time_millis")));
            // "time_fromat" is used as the column name and map key exactly as spelled here.
            locationInfo.put("time_fromat", cursor.getString(cursor.getColumnIndex("time_fromat")));
            cursor.close();
            return locationInfo;
        }
        if(cursor!=null){
            cursor.close();
        }
        return null;
    }

    public static long getSyncTimeMillis(Context context){
        Map<String,String> map=getSyncTimeInfo(context);
        if (map!=null && map.containsKey("time_millis")){
            String value=map.get("time_millis");
            // A missing map, a missing key, an empty value or a non-numeric value all end in the 0
            // returned below. For example, "abc" is caught as a NumberFormatException.
            if (!TextUtils.isEmpty(value)){
                try {
                    long v=Long.parseLong(value);
                    return v;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

}
