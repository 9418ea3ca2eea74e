/*
 * Declares the Retrofit endpoints of the leave service. They create, audit, cancel and discard a
 * leave and upload an attachment. They read leave types, the default concern, details and paged
 * lists, and list, add and delete comments. Each method returns an RxJava Observable of the raw
 * Retrofit Response around a BaseModel envelope, except the type list, which uses BasePmModel.
 * LeaveManager supplies the argument values and composes the unwrapping.
 */
package cn.com.obmenix.pm.leave;

import cn.com.obmenix.pm.leave.entity.LeaveCommentEntity;
import cn.com.obmenix.pm.leave.entity.LeaveConcern;
import cn.com.obmenix.pm.leave.entity.LeaveDetail;
import cn.com.obmenix.pm.leave.entity.LeaveListEntity;
import cn.com.obmenix.pm.leave.entity.LeaveUploadResult;
import cn.com.obmenix.pm.leave.entity.Type;
import cn.com.obmenix.pm.protocol.bean.BasePmModel;

import com.common.http.BaseModel;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Response;
import retrofit2.converter.gson.NoBodyEntity;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import rx.Observable;

public interface LeaveApi {

    // 创建
    @FormUrlEncoded @POST("api/leave/create") Observable<Response<BaseModel<LeaveDetail>>> createLeave(
            @FieldMap Map<String, String> params);

    // 审核
    @FormUrlEncoded @POST("api/leave/audit") Observable<Response<BaseModel<LeaveDetail>>> auditLeave(
            @FieldMap Map<String, String> params);

    /**
     * Sends a single multipart part; LeaveManager names that part "file" and uses the file's own
     * name.
     */
    @Multipart @POST("api/leave/upload") Observable<Response<BaseModel<LeaveUploadResult>>> uploadLeaveFile(
            @Part MultipartBody.Part file);

    /**
     * The only endpoint whose reply is wrapped in BasePmModel rather than BaseModel.
     */
    @GET("api/leave/typeList") Observable<Response<BasePmModel<List<Type>>>> getLeaveTypeList();

    /**
     * Posts only the userId form field and returns the user's default concern.
     */
    @FormUrlEncoded @POST("api/leave/getDefultConcern")
    Observable<Response<BaseModel<LeaveConcern>>> getDefaultConcern(@Field("userId") String userId);

    /**
     * The leave is identified by its numeric id as a query parameter.
     */
    @GET("api/leave/detail") Observable<Response<BaseModel<LeaveDetail>>> getLeaveDetails(
            @Query("id") long id);

    @GET("api/leave/list") Observable<Response<BaseModel<LeaveListEntity>>> getLeaveList(
            @Query("type") String type, @Query("userId") String userId,
            @Query("currentPage") int currentPage, @Query("pageSize") int pageSize,
            @Query("startDate") String startDate, @Query("endDate") String endDate);

    // 取消
    @FormUrlEncoded @POST("api/leave/cancel")
    Observable<Response<BaseModel<Long>>> cancelLeave(@Field("id") long id,
                                                      @Field("userId") String userId,
                                                      @Field("remarks") String remark);

    // 获取评论列表
    @FormUrlEncoded @POST("api/leave/comment/list")
    Observable<Response<BaseModel<LeaveCommentEntity>>> getLeaveComment(
            @Field("leaveId") long leaveId, @Field("currentPage") int currentPage,
            @Field("pageSize") int pageSize);

    // 抛弃
    @FormUrlEncoded @POST("api/leave/discard") Observable<Response<BaseModel<NoBodyEntity>>> discardLeave(
            @Field("id") long id);

    @FormUrlEncoded @POST("api/leave/comment")
    Observable<Response<BaseModel<NoBodyEntity>>> comment(@Field("leaveId") long leaveId,
                                                          @Field("content") String content,
                                                          @Field("userId") String userId,
                                                          @Field("attachName") String attachName,
                                                          @Field("attachUrl") String attachUrl,
                                                          @Field("attachSize") String attachSize);

    /**
     * Deletion is keyed by both leaveId and commentId, plus the acting userId.
     */
    @FormUrlEncoded @POST("api/leave/comment/delete")
    Observable<Response<BaseModel<NoBodyEntity>>> deleteComment(@Field("leaveId") long leaveId,
                                                                @Field("commentId") int commentId,
                                                                @Field("userId") String userId);

}
