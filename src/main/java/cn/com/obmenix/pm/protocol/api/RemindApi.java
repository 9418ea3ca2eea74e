/*
 * Declares one Retrofit GET that asks the server to send SMS reminders, passing the target user
 * ids as a single userlist string and the sender as by.
 */
package cn.com.obmenix.pm.protocol.api;

import cn.com.obmenix.pm.protocol.bean.SMSRemindResultEntity;

import com.common.http.BaseModel;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface RemindApi {
    /**
     * Send SMS for users who are not online
     */
    @GET("api/sms/remindonline")
    Observable<Response<BaseModel<SMSRemindResultEntity>>> smsRemind(@Query("userlist") String unLineUserIds, @Query("by") String fromUserId);

}
