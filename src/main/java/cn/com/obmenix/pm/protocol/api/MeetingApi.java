/*
 * Declares the meeting endpoints: listing, creating and operating on meetings, signing,
 * attachments, comments, details and room availability. Create, add-users and comment send a
 * RequestBody built by the caller, so the caller sets its format and content type; the other calls
 * use form fields, query strings or multipart. Each method returns an RxJava Observable of the raw
 * Response.
 */
package cn.com.obmenix.pm.protocol.api;

import cn.com.obmenix.pm.meeting.entity.MeetingCommentEntity;
import cn.com.obmenix.pm.meeting.entity.MeetingDetailEntity;
import cn.com.obmenix.pm.meeting.entity.MeetingListEntity;
import cn.com.obmenix.pm.meeting.entity.MeetingRoom;
import cn.com.obmenix.pm.meeting.entity.MeetingUsedEntity;
import cn.com.obmenix.pm.protocol.bean.FileUploadResult;

import com.common.http.BaseModel;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.converter.gson.NoBodyEntity;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import rx.Observable;

public interface MeetingApi {

    /**
     * Each Object value is written as text by Retrofit's string conversion; a null key or value in
     * the map makes Retrofit throw.
     */
    @FormUrlEncoded
    @POST("api/meeting/list")
    Observable<Response<BaseModel<MeetingListEntity>>> getMeetings(
            @FieldMap Map<String, Object> params);

    /**
     * Posts to the same path as addUsers; the two declarations differ only in the reply type,
     * Integer here and Long there, so the caller picks the one matching the number it expects.
     */
    @POST("api/meeting/save")
    Observable<Response<BaseModel<Integer>>> createMeeting(
            @Body RequestBody body);

    @POST("api/meeting/save")
    Observable<Response<BaseModel<Long>>> addUsers(
            @Body RequestBody body);

    /**
     * id and state go as the decimal text of their ints; remark is sent as given.
     */
    @FormUrlEncoded
    @POST("api/meeting/operate")
    Observable<Response<BaseModel<NoBodyEntity>>> operateMeeting(
            @Field("id") int id, @Field("userId") String userId,
            @Field("state") int state, @Field("remark") String remark);

    /**
     * The Java names differ from the wire names: the parameter id is sent as meetingId and state
     * as sign.
     */
    @FormUrlEncoded
    @POST("api/meeting/sign")
    Observable<Response<BaseModel<NoBodyEntity>>> signMeeting(
            @Field("meetingId") int id, @Field("userId") String userId,
            @Field("sign") int state);

    /**
     * Sends only the file part, whose name and filename come from the MultipartBody.Part; the
     * reply decodes into FileUploadResult.
     */
    @Multipart
    @POST("api/meeting/annex")
    Observable<Response<BaseModel<FileUploadResult>>> uploadFile(
            @Part MultipartBody.Part file);

    /**
     * Comments are fetched one page at a time, using currentPage and pageSize from the caller.
     */
    @GET("api/meeting/comment/list")
    Observable<Response<BaseModel<MeetingCommentEntity>>> getMeetingComment(
            @Query("meetingId") int meetingId, @Query("currentPage") int currentPage,
            @Query("pageSize") int pageSize);

    /**
     * Sends the meeting, the comment and the requesting user together as query values on a GET.
     */
    @GET("api/meeting/comment/delete")
    Observable<Response<BaseModel<NoBodyEntity>>> deleteComment(
            @Query("meetingId") int meetingId, @Query("commentId") int commentId,
            @Query("userId") String userId);

    @GET("api/meeting/detail")
    Observable<Response<BaseModel<MeetingDetailEntity>>> getMeetingDetail(
            @Query("id") int id, @Query("userId") String userId);

    @GET("api/meeting/room")
    Observable<Response<BaseModel<List<MeetingRoom>>>> getRooms();

    /**
     * date is a string the caller formats, sent as a query value with the room id.
     */
    @GET("api/meeting/room/used")
    Observable<Response<BaseModel<List<MeetingUsedEntity>>>> getRoomUsedTime(
            @Query("roomId") int roomId, @Query("date") String date);

    /**
     * Posts a caller-built body with no form encoding, like createMeeting.
     */
    @POST("api/meeting/comment")
    Observable<Response<BaseModel<NoBodyEntity>>> comment(@Body RequestBody body);
}
