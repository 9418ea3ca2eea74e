/*
 * Declares the subscription account endpoints: searching and listing accounts, subscribing and
 * unsubscribing, fetching messages and menus, sending text and menu clicks, and reporting a
 * sequence number. Several replies decode into loose Map or List of Map types rather than beans,
 * so callers read their fields by key and must cast the Object values. Every method returns an
 * RxJava Observable of the raw Response.
 */
package cn.com.obmenix.pm.protocol.api;

import cn.com.obmenix.pm.content.sub.LTSubMenuWrap;
import cn.com.obmenix.pm.content.sub.LTSubscriptionSearchResult;
import cn.com.obmenix.pm.content.sub.LTSubscriptions;

import com.common.http.BaseModel;

import java.util.List;
import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface LTSubscriptionApi {

    /**
     * 查询公共号列表和搜索公共号
     */

    @FormUrlEncoded
    @POST("api/subscription/query")
    Observable<Response<BaseModel<LTSubscriptionSearchResult>>> searchSubscriptions(
            @Field("keyword") String keyword, @Field("currentPage") int currentPage,
            @Field("pageSize") int pageSize);

    /**
     * 查询用户订阅列表
     */
    @GET("api/subscription/query/{userId}")
    Observable<Response<BaseModel<List<LTSubscriptions>>>> querySubscriptions(
            @Path("userId") String userId);

    /**
     * Each Object value is turned into text by Retrofit's string conversion, by default its
     * toString(); a null key or value in the map makes Retrofit throw while building the request.
     */
    @FormUrlEncoded
    @POST("api/subscription/messages")
    Observable<Response<BaseModel<List<Map<String, Object>>>>> querySubMessages(
            @FieldMap Map<String, Object> params);

    /**
     * createTime is a string the caller formats, not a number; the reply is a list of maps.
     */
    @FormUrlEncoded
    @POST("api/subscription/subscribe")
    Observable<Response<BaseModel<List<Map<String, Object>>>>> subscribe(
            @Field("subscriptionId") long subscriptionId, @Field("userId") String userId,
            @Field("createTime") String createTime);

    /**
     * Sends the same three fields as subscribe, but its reply body decodes as a plain String.
     */
    @FormUrlEncoded
    @POST("api/subscription/unsubscribe")
    Observable<Response<BaseModel<String>>> unsubscribe(
            @Field("subscriptionId") long subscriptionId, @Field("userId") String userId,
            @Field("createTime") String createTime);

    /**
     * msgId is chosen by the caller before sending; the reply decodes into a single map.
     */
    @FormUrlEncoded
    @POST("api/subscription/text/send")
    Observable<Response<BaseModel<Map<String, Object>>>> sendTextMessage(
            @Field("msgId") String msgId, @Field("userId") String userId,
            @Field("subscriptionId") long subscriptionId, @Field("content") String content,
            @Field("createTime") String createTime);

    /**
     * The long id is substituted into the path as its decimal digits.
     */
    @GET("api/subscription/detail/{id}")
    Observable<Response<BaseModel<LTSubscriptions>>> querySubscription(
            @Path("id") long id);

    @GET("api/subscription/menu/{subscriptionId}")
    Observable<Response<BaseModel<LTSubMenuWrap>>> getSubMenus(
            @Path("subscriptionId") long subscriptionId);

    /**
     * key is sent exactly as given together with the account and user ids, and the reply decodes
     * into a map.
     */
    @FormUrlEncoded
    @POST("api/subscription/menu/click")
    Observable<Response<BaseModel<Map<String, Object>>>> menuClick(
            @Field("subscriptionId") long subscriptionId, @Field("userId") String userId,
            @Field("key") String key);

    @FormUrlEncoded
    @POST("api/subscription/user/report")
    Observable<Response<BaseModel<String>>> report(
            @Field("userId") String userId, @Field("sequence") long sequence);

    /**
     * lastSequence is a String here, while report sends its sequence as a long; the reply maps
     * names to Integer values.
     */
    @GET("api/subscription/message/number")
    Observable<Response<BaseModel<Map<String, Integer>>>> querySubMessageNum(
            @Query("userId") String userId, @Query("lastSequence") String lastSequence);
}
