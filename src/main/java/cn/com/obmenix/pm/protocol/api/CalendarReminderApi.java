/*
 * Declares one Retrofit GET that loads a user's reminder events for a month, sending the month
 * string exactly as the caller formats it.
 */
package cn.com.obmenix.pm.protocol.api;

import cn.com.obmenix.pm.bean.CalReminderEventEntity;

import com.common.http.BaseModel;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface CalendarReminderApi {

    @GET("api/reminder/query")
    Observable<Response<BaseModel<List<CalReminderEventEntity>>>> query(
            @Query("userId") String userId, @Query("month") String month);
}
