/*
 * Declares the Retrofit endpoints for discussion groups: creating, syncing and searching them, and
 * changing membership, names, card names and speaking rights. Each method returns an RxJava
 * Observable of the raw Response, so an HTTP error status is emitted as a value and only transport
 * or decoding failures reach onError. Every POST here uses @FormUrlEncoded because it sends @Field
 * or @FieldMap values, while disband and syncAllDiscuss are GETs carrying query parameters.
 */
package cn.com.obmenix.pm.protocol.api;

import cn.com.obmenix.pm.protocol.bean.DiscussAddUsersResult;
import cn.com.obmenix.pm.protocol.bean.DiscussQRcodeResult;
import cn.com.obmenix.pm.protocol.bean.SyncDiscussEntity;
import cn.com.obmenix.pm.protocol.bean.SyncDiscussListEntity;

import com.common.http.BaseModel;

import java.util.Map;

import retrofit2.Response;
import retrofit2.converter.gson.NoBodyEntity;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public interface DiscussApi {

    @FormUrlEncoded
    @POST("api/discuss/apply")
    Observable<Response<BaseModel<NoBodyEntity>>> applyJoin(
            @Field("discussId") String discussId, @Field("userId") String userId,
            @Field("userName") String userName);

    /**
     * discussId is a long here but a String in applyJoin and approveJoin; Retrofit writes either
     * as plain text in the form, so a numeric id gives the same field value.
     */
    @FormUrlEncoded
    @POST("api/discuss/applyread")
    Observable<Response<BaseModel<NoBodyEntity>>> applyRead(
            @Field("discussId") long discussId, @Field("applyId") String applyId,
            @Field("by") String by);

    @FormUrlEncoded
    @POST("api/discuss/approve")
    Observable<Response<BaseModel<NoBodyEntity>>> approveJoin(
            @Field("discussId") String discussId, @Field("userId") String userId,
            @Field("by") String by);

    @GET("api/discuss/disband")
    Observable<Response<BaseModel<NoBodyEntity>>> disband(
            @Query("discussId") String discussId, @Query("by") String by);

    /**
     * Field names and values come only from the map, so the caller alone decides which settings
     * the request carries; Retrofit throws if the map holds a null key or value.
     */
    @FormUrlEncoded
    @POST("api/discuss/manage")
    Observable<Response<BaseModel<NoBodyEntity>>> manage(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("api/discuss/member/remove")
    Observable<Response<BaseModel<NoBodyEntity>>> removeUser(
            @Field("discussId") String discussId, @Field("userId") String userId,
            @Field("by") String by);

    @FormUrlEncoded
    @POST("api/discuss/quit")
    Observable<Response<BaseModel<NoBodyEntity>>> quit(
            @Field("discussId") String discussId, @Field("userId") String userId);

    /**
     * userList is a single form field, so several users must already be joined into one string by
     * the caller; addSource is sent as the decimal text of the int, and the reply decodes into
     * DiscussAddUsersResult.
     */
    @FormUrlEncoded
    @POST("api/discuss/addDiscussUsers")
    Observable<Response<BaseModel<DiscussAddUsersResult>>> addUsers(
            @Field("addUserId") String addUserId, @Field("discussId") String discussId,
            @Field("userList") String userList, @Field("token") String token,
            @Field("addSource") int addSource);

    /**
     * Posts userId to a URL the caller supplies, which replaces the base path; the reply decodes
     * as DiscussQRcodeResult, while scanQRCode below sends the same form but decodes a
     * SyncDiscussEntity.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<BaseModel<DiscussQRcodeResult>>> scanQRcode(
            @Url String url, @Field("userId") String userId);

    /**
     * 扫描讨论组二维码
     */
    @FormUrlEncoded
    @POST
    Observable<Response<BaseModel<SyncDiscussEntity>>> scanQRCode(
            @Url String url, @Field("userId") String userId);

    /**
     * A POST whose only form field is the numeric discussId; it decodes into SyncDiscussEntity,
     * the same type that createDiscuss and scanQRCode return.
     */
    @FormUrlEncoded
    @POST("api/discuss/sync/members")
    Observable<Response<BaseModel<SyncDiscussEntity>>> syncDiscuss(
            @Field("discussId") long discussId);

    @FormUrlEncoded
    @POST("api/discuss/changeName")
    Observable<Response<BaseModel<NoBodyEntity>>> changeName(
            @Field("discussId") String discussId, @Field("name") String name,
            @Field("by") String by);

    @FormUrlEncoded
    @POST("api/discuss/modifycardname")
    Observable<Response<BaseModel<NoBodyEntity>>> modifyCardName(
            @Field("discussId") String discussId, @Field("userId") String userId,
            @Field("cardName") String cardName);

    /**
     * One speakState int travels with one userList string, so a single request carries the same
     * state value for every user listed.
     */
    @FormUrlEncoded
    @POST("api/discuss/setSpeak")
    Observable<Response<BaseModel<NoBodyEntity>>> setSpeak(
            @Field("discussId") String discussId, @Field("by") String by,
            @Field("speakState") int speakState, @Field("userList") String userList);

    /**
     * Returns SyncDiscussListEntity, the same wrapper that search returns, so both can be handled
     * by the same code.
     */
    @GET("api/discuss/sync")
    Observable<Response<BaseModel<SyncDiscussListEntity>>> syncAllDiscuss(
            @Query("userId") String userId);

    @FormUrlEncoded
    @POST("api/discuss/search")
    Observable<Response<BaseModel<SyncDiscussListEntity>>> search(
            @Field("userId") String userId, @Field("keyword") String keyword);

    /**
     * Sends the name, the joined member list and the creator as form fields, and returns the
     * created group as a SyncDiscussEntity.
     */
    @FormUrlEncoded
    @POST("api/discuss/create")
    Observable<Response<BaseModel<SyncDiscussEntity>>> createDiscuss(
            @Field("name") String name, @Field("userList") String userList,
            @Field("creator") String creator);
}
