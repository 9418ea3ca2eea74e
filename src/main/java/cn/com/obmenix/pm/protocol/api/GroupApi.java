/*
 * Declares three Retrofit endpoints for groups: a form POST that changes a member's card name, and
 * two GETs that sync either every group of a user or the members of one group. Each returns an
 * RxJava Observable of the raw Response, so HTTP error statuses arrive as emitted values.
 */
package cn.com.obmenix.pm.protocol.api;

import cn.com.obmenix.pm.protocol.bean.SyncGroupEntity;
import cn.com.obmenix.pm.protocol.bean.SyncGroupListEntity;

import com.common.http.BaseModel;

import retrofit2.Response;
import retrofit2.converter.gson.NoBodyEntity;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface GroupApi {

    @FormUrlEncoded
    @POST("api/group/modifycardname")
    Observable<Response<BaseModel<NoBodyEntity>>> modifyCardName(
            @Field("groupId") String groupId, @Field("userId") String userId,
            @Field("cardName") String cardName);

    @GET("api/group/sync")
    Observable<Response<BaseModel<SyncGroupListEntity>>> syncAllGroup(
            @Query("userId") String userId);

    @GET("api/group/sync/members")
    Observable<Response<BaseModel<SyncGroupEntity>>> syncGroup(
            @Query("groupId") String groupId);
}
