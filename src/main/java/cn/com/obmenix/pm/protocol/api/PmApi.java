/*
 * Declares the Retrofit endpoints the client uses for global configuration, update and
 * gray-release checks, QR login, message control, message deletion, receipts and read logs, push
 * registration, phone and device verification, log upload and several platform queries. Retrofit
 * builds each request from the annotations: @Path values fill the URL template, @Query and @Field
 * values become query or form parameters, and an @Url argument replaces the relative path. Most
 * methods return an RxJava 1 Observable, so the Retrofit instance needs an RxJava call adapter;
 * the ones returning Call are run by the caller with execute or enqueue. Where the type wraps the
 * body in Response, a non-2xx reply is emitted as a value and the subscriber must check the
 * status, while the message-deletion calls return BaseModel directly, so there a non-2xx reply
 * arrives as an HttpException error.
 */
package cn.com.obmenix.pm.protocol.api;

import cn.com.obmenix.pm.bean.GrayRelease;
import cn.com.obmenix.pm.bean.MessageCmd;
import cn.com.obmenix.pm.greendao.entity.ReceiptMsgStatusEntity;
import cn.com.obmenix.pm.leave.entity.LeaveUploadResult;
import cn.com.obmenix.pm.protocol.bean.AppsResult;
import cn.com.obmenix.pm.protocol.bean.DeviceInfo;
import cn.com.obmenix.pm.protocol.bean.FireMsgReadEntity;
import cn.com.obmenix.pm.protocol.bean.GlobalConfEntity;
import cn.com.obmenix.pm.protocol.bean.GlobalConfVer;
import cn.com.obmenix.pm.protocol.bean.NewsResult;
import cn.com.obmenix.pm.protocol.bean.NoticesPageResult;
import cn.com.obmenix.pm.protocol.bean.ScanLoginResult;
import cn.com.obmenix.pm.protocol.bean.UpdateInfoEntity;

import com.common.http.BaseModel;
import com.syrorix.sdk.lingtalk.oauth.LingTalkCodeResult;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.converter.gson.NoBodyEntity;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

public interface PmApi {

    /* -------------------------------------------------------------------------
     * Get global data
     */
    @GET("api/configuration/commons/{platform}/{version}")
    Call<BaseModel<List<GlobalConfEntity>>> getGlobalConfigValues(@Path("platform") String platform, @Path("version") String version);
    /**
     * Takes the same platform and version path values as getGlobalConfigValues but returns only
     * the version object, and as a Call the caller decides whether it runs on the current thread
     * or is enqueued.
     */
    @GET("api/configuration/cversion/{platform}/{version}")
    Call<BaseModel<GlobalConfVer>> getGlobalConfigVersion(@Path("platform") String platform, @Path("version") String version);
    /**
     * Path values are URL-encoded into single segments, so platform p and version 1.2.3 give
     * api/configuration/updateInfo/p/1.2.3, and a slash inside a value is encoded rather than
     * starting a new segment.
     */
    @GET("api/configuration/updateInfo/{platform}/{version}")
    Observable<Response<BaseModel<UpdateInfoEntity>>> queryUpdateInfo(@Path("platform") String platform, @Path("version") String version);

    /*
     * OAuth2 authorization
     *
     */
    @GET("api/oauth2/authorize")
    Observable<Response<BaseModel<LingTalkCodeResult>>> authorize(@Query("userId") String userId, @Query("appKey") String appKey, @Query("resType") String resType);

    /*
     * qr-login
     *
     */
    @GET("qrcodelogin/session")
    Observable<Response<BaseModel<Map<String, String>>>> qrcodeSession(@Query("userId") String userId);

    /**
     * The target comes from the caller: a relative value is resolved against the base URL and an
     * absolute one is used as given, then userId is appended as a query parameter after any query
     * the URL already carries.
     */
    @GET
    Observable<Response<BaseModel<NoBodyEntity>>> scanQrcodeLogin(@Url String url, @Query("userId") String userId);

    @GET
    Observable<Response<BaseModel<ScanLoginResult>>> scanLogin(@Url String url, @Query("userId") String userId, @Query("platform") String platform);

    /**
     * Each argument becomes a query parameter, and Retrofit leaves out any parameter whose value
     * is null, so a null cmd sends only userId and sessionId.
     */
    @GET("qrcodelogin/login")
    Observable<Response<BaseModel<NoBodyEntity>>> qrcodeLogin(@Query("userId") String userId, @Query("sessionId") String sessionId, @Query("cmd") String cmd);


    /*
     * Message control commands
     * msg-control
     */
    @GET("messagecontrol/all")
    Observable<Response<BaseModel<List<MessageCmd>>>> messageCmds(@Query("userId") String userId, @Query("deviceId") String deviceId, @Query("platform") String platform);
    /**
     * Sent as an application/x-www-form-urlencoded body; count is an int and is therefore always
     * present, while any String field passed as null is left out of the form.
     */
    @FormUrlEncoded
    @POST("messagecontrol/commit")
    Observable<Response<BaseModel<NoBodyEntity>>> messageCmdCommit(@Field("userId") String userId, @Field("count") int count, @Field("cmdId") String cmdId, @Field("deviceId") String deviceId, @Field("platform") String platform);

    /**
     * No fixed path or parameters: the whole target is the argument, resolved against the base URL
     * when relative, and the reply is still converted into BaseModel<String>.
     */
    @GET
    Observable<Response<BaseModel<String>>> getHomeH5Url(@Url String url);

    /*
     * personal message
     *
     */
    @GET("message/delete")
    Observable<BaseModel<NoBodyEntity>> deleteMsg(@Query("msgFrom") String msgFrom, @Query("ts") String ts);

    /*
     * Group message
     *
     */
    @GET("message/group/delete")
    Observable<BaseModel<NoBodyEntity>> deleteGroupMsg(@Query("msgFrom") String msgFrom, @Query("groupId") String groupId, @Query("ts") String ts);

    /*
     * Discuss message
     *
     */
    @GET("message/discuss/delete")
    Observable<BaseModel<NoBodyEntity>> deleteDiscussMsg(@Query("msgFrom") String msgFrom, @Query("discussId") String discussId, @Query("ts") String ts);

    /**
     * Returns the raw ResponseBody rather than a converted model, so the caller parses it and must
     * read or close the body; msguuids is sent as one query value.
     */
    @GET("api/message/mergedetail")
    Observable<Response<ResponseBody>> getMessagesXml(@Query("msguuids") String msguuids);

    /*
     * Message receipt
     *
     */
    @GET("api/message/receipt/status")
    Observable<Response<BaseModel<List<ReceiptMsgStatusEntity>>>> msgReceiptStatus(@Query("messageIds") String encrypedIds);

    /*
     * Burn after reading
     *
     */
    @FormUrlEncoded
    @POST("api/message/readlog/get")
    Observable<Response<BaseModel<FireMsgReadEntity>>> getFireMsgState(@Field("ts") String ts,
                                                                    @Field("fromUid") String fromUid);

    /**
     * Uses the same ts and fromUid form fields as getFireMsgState and adds toUid, posting to the
     * add path instead of the get path.
     */
    @FormUrlEncoded
    @POST("api/message/readlog/add")
    Observable<Response<BaseModel<NoBodyEntity>>> setFireMsgRead(@Field("ts") String ts,
                                                                 @Field("fromUid") String fromUid,
                                                                 @Field("toUid") String toUid);

    /*
     * Leave
     *
     */
    @Multipart
    @POST("api/message/location/uploadimg")
    Observable<Response<BaseModel<LeaveUploadResult>>> uploadLocImage(@Part MultipartBody.Part image);

    /*
     * Offline push
     *
     */
    @FormUrlEncoded
    @POST("api/offlinepush/register")
    Observable<Response<BaseModel<String>>> sysPushRegister(@Field("userId") String userId, @Field("platform") String platform
            , @Field("apkName") String apkName, @Field("manufacture") String manufacure, @Field("deviceToken") String deviceToken);

    /**
     * Sends only userId, whereas sysPushRegister also sends platform, apkName, manufacture and
     * deviceToken.
     */
    @FormUrlEncoded
    @POST("api/offlinepush/unregister")
    Observable<Response<BaseModel<String>>> sysPushUnRegister(@Field("userId") String userId);

    /*
     * Mobile phone verification code
     *
     */
    @FormUrlEncoded
    @POST("service/client/v2/validatecode")
    Observable<Response<BaseModel<NoBodyEntity>>> validateCode(@Field("phone") String phone);
    @FormUrlEncoded
    @POST("service/client/v2/devicevalidate")
    Observable<Response<BaseModel<NoBodyEntity>>> deviceValidate(@FieldMap Map<String, String> params);

    /**
     * Sends an SMS code to the new phone number of the logged-in user (change of phone).
     */
    @FormUrlEncoded
    @POST("api/pmuser/phone/smscode")
    Observable<Response<BaseModel<NoBodyEntity>>> changePhoneCode(@Field("phone") String phone);

    /**
     * Moves the logged-in user's account from oldPhone to phone, proven by the SMS code.
     */
    @FormUrlEncoded
    @POST("api/pmuser/phone/change")
    Observable<Response<BaseModel<NoBodyEntity>>> changePhone(@Field("phone") String phone, @Field("code") String code,
                                                              @Field("oldPhone") String oldPhone);

    /**
     * Lists devices by phone as a GET query; deleteDevice below takes the same phone plus an int
     * id.
     */
    @GET("service/client/v2/deviceselect")
    Observable<Response<BaseModel<List<DeviceInfo>>>> getDeviceList(@Query("phone") String phone);
    /**
     * The int id is always written to the form, while a null phone would be left out.
     */
    @FormUrlEncoded
    @POST("service/client/v2/delDeviceUser")
    Observable<Response<BaseModel<NoBodyEntity>>> deleteDevice(@Field("phone") String phone, @Field("id") int deviceKeyId);

    /*
     * Device logs
     * log-upload
     */
    @Multipart
    @POST("api/deviceLog/upload")
    Observable<Response<BaseModel<NoBodyEntity>>> uploadDeviceLog(@Part("version") RequestBody version,
                                        @Part("platform") RequestBody platform,
                                        @Part("time") RequestBody time,
                                        @Part("system") RequestBody systemName,
                                        @Part("remark") RequestBody remark,
                                        @Part MultipartBody.Part logFile);


    /*
     * Grayscale release
     *
     */
    @GET("api/configuration/grayRelease/{userId}/{platform}/{version}")
    Observable<Response<BaseModel<GrayRelease>>> queryGrayReleaseVersion(@Path("userId") String userId
            ,@Path("platform") String platform, @Path("version") String version);

    /*
     * SMS delivery
     *
     */
    @FormUrlEncoded
    @POST("api/message/sendtophone")
    Observable<Response<BaseModel<NoBodyEntity>>> sendMsgToPhone(@FieldMap Map<String, String> params);


    /*
     * HTTP HEAD request to an arbitrary URL.
     */
    @HEAD
    Observable<Response<Void>> sendHeadRequest(@Url String url);

    /*
     * Plain GET request to an arbitrary URL.
     */
    @GET
    Call<ResponseBody> sendRequest(@Url String url);
    /**
     * Overload that appends each map entry to the given URL as a query parameter, using the
     * value's toString; a null key or value fails the call, and the raw body is left for the
     * caller to read and close.
     */
    @GET
    Call<ResponseBody> sendRequest(@Url String url, @QueryMap Map<String, String> apiArguments);

    /*
     * setPushState
     *
     */
    @POST("platform/pstore/externalpush/pushstateset/v2")
    Observable<Response<BaseModel<NoBodyEntity>>> setPushState(@Body RequestBody requestBody);

    /*
     * queryNewsList
     *
     */
    @POST("platform/pstore/server/service/news/list")
    Observable<Response<BaseModel<NewsResult>>> queryNews(@Body RequestBody requestBody);

    /**
     * Query the list of entities of the announcement
     */
    @POST("platform/pstore/externalpush/queryUserMsgListBus/v2")
    Observable<Response<BaseModel<NoticesPageResult>>> queryAppNotices(@Body RequestBody requestBody);


    /*
     * queryApps
     *
     */
    @POST("platform/pstore/server/service/app/h5s")
    Observable<Response<BaseModel<AppsResult>>> queryApps(@Body RequestBody requestBody);
}
