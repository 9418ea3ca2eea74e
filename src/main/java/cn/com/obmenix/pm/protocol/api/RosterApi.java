/*
 * Declares the Retrofit calls for the friend roster: syncing by version, creating, renaming,
 * sorting and removing friend groups, moving and deleting friends, and handling friend requests
 * and user search. All return RxJava 1 Observables; most wrap BaseModel in Response,
 * getRosterRequest uses CustomFriendApiResult, and searchUsers emits LTSearchRosterResult
 * directly, so there an HTTP error status reaches the subscriber as an error rather than a value.
 * searchUsers and sendRosterRequest send each map entry as a query parameter via its toString, and
 * a null key or value fails the call.
 */
package cn.com.obmenix.pm.protocol.api;

import cn.com.obmenix.pm.bean.LTFriendRequest;
import cn.com.obmenix.pm.bean.LTSearchRosterResult;
import cn.com.obmenix.pm.protocol.bean.CustomFriendApiResult;
import cn.com.obmenix.pm.protocol.bean.SyncRosterResult;

import com.common.http.BaseModel;

import java.util.List;
import java.util.Map;

import retrofit2.Response;
import retrofit2.converter.gson.NoBodyEntity;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface RosterApi {

    @GET("api/pmuser/roster/sync")
    Observable<Response<BaseModel<SyncRosterResult>>> syncRoster(@Query("userId") String userId, @Query("version") String version);

    /**
     * The created group comes back as a string map rather than a typed model, so the caller reads
     * its keys.
     */
    @FormUrlEncoded
    @POST("api/pmuser/roster/group")
    Observable<Response<BaseModel<Map<String, String>>>> newGroup(@Field("groupName") String name, @Field("userId") String userId);

    @FormUrlEncoded
    @POST("api/pmuser/roster/group/remove")
    Observable<Response<BaseModel<NoBodyEntity>>> deleteGroup(@Field("groupId") int groupId, @Field("userId") String userId);

    @FormUrlEncoded
    @POST("api/pmuser/roster/group/modify")
    Observable<Response<BaseModel<NoBodyEntity>>> modifyGroupName(@Field("groupId") int groupId, @Field("groupName") String newGroupName, @Field("userId") String userId);

    /**
     * Unlike the group calls around it, this is a GET with query values; toGroupId is an int and
     * always sent.
     */
    @GET("api/pmuser/roster/modify")
    Observable<Response<BaseModel<NoBodyEntity>>> modifyGroup(@Query("fromId") String fromId, @Query("toId") String toId, @Query("toGroupId") int to);

    @FormUrlEncoded
    @POST("api/pmuser/roster/group/sort")
    Observable<Response<BaseModel<NoBodyEntity>>> sortGroup(@Field("userId") String userId, @Field("groups") List<Integer> groups);

    @FormUrlEncoded
    @POST("api/pmuser/roster/delete")
    Observable<Response<BaseModel<NoBodyEntity>>> deleteRoster(@Field("fromId") String id, @Field("toId") String remoteId);

    /**
     * Request entries arrive as a list inside CustomFriendApiResult instead of BaseModel, so they
     * are read through that wrapper.
     */
    @GET("api/pmuser/rosteraction/query")
    Observable<Response<CustomFriendApiResult<List<LTFriendRequest>>>> getRosterRequest(@Query("userId") String userId, @Query("sessionId") String sessionId);

    @GET("api/pmuser/rosteraction/read")
    Observable<Response<BaseModel<NoBodyEntity>>> setRosterRequestRead(@Query("sessionId")String sessionId);

    ///////////////////////////////////////////////////////////////////////////
    // Search friends
    ///////////////////////////////////////////////////////////////////////////

    @GET("api/pmuser/search")
    Observable<LTSearchRosterResult> searchUsers(@QueryMap Map<String, Object> searchParameter);

    ///////////////////////////////////////////////////////////////////////////
    // Add friend
    ///////////////////////////////////////////////////////////////////////////

    @GET("api/pmuser/rosteraction/add")
    Observable<Response<BaseModel<NoBodyEntity>>> sendRosterRequest(@QueryMap Map<String, Object> searchParameter);
    /**
     * Uses the confirm path and, like setRosterRequestRead, sends only sessionId.
     */
    @GET("api/pmuser/rosteraction/confirm")
    Observable<Response<BaseModel<NoBodyEntity>>> closeRosterRequest(@Query("sessionId")String sessionId);
    /**
     * Same sessionId key as the confirm and read calls, plus a by value.
     */
    @GET("api/pmuser/rosteraction/delete")
    Observable<Response<BaseModel<NoBodyEntity>>> deleteRosterRequest(@Query("sessionId")String sessionId, @Query("by") String by);

}
