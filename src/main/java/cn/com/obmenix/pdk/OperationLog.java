/*
 * Writes exception logs to the operation log content provider. createContentValues maps each
 * argument to a column of the same name, and insertLog fills those columns for one crash report.
 * The three nested interfaces declare no members.
 */
package cn.com.obmenix.pdk;

import android.content.ContentValues;
import android.content.Context;

import cn.com.obmenix.provider.PstoreContract;

public class OperationLog {

    public static interface LogType{
    }

    public static interface OperationType{
    }

    public static interface OperationResult{
    }


    /**
     * Null String arguments are stored as null column values. The integer codes are stored as
     * given.
     */
    public static ContentValues createContentValues(String app_key,String package_name,String module,
                                                    int operate_type_code,int operate_result_code,String operate_condition,
                                                    int log_type_code,String details){
        ContentValues contentValues = new ContentValues();

        contentValues.put("app_key", app_key);
        contentValues.put("package_name", package_name);
        contentValues.put("module", module);
        contentValues.put("operate_type_code", operate_type_code);
        contentValues.put("operate_result_code", operate_result_code);
        contentValues.put("operate_condition", operate_condition);
        contentValues.put("log_type_code", log_type_code);
        contentValues.put("details",details);

        return contentValues;
    }

    /**
     * 记录异常日志
     * @param context
     * @param exMessage
     */
    public static void insertLog(final Context context, String exMessage){
        // Stores the package name and message with operate_type_code -1, result code 1 and log
        // type 1. app_key, module and operate_condition are null.
        ContentValues values = createContentValues(null, context.getPackageName(), null, -1,
                1,null,1,exMessage);

        // The insert goes through the caller's ContentResolver, so it needs the provider to be
        // present and accessible.
        context.getContentResolver().insert(PstoreContract.OperationLog.operationLogUri,values);
    }




}
