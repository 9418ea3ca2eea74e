package cn.com.obmenix.pm.moments;

import cn.com.obmenix.pm.moments.entity.Moment;
import cn.com.obmenix.pm.moments.entity.MomentsApiResult;

import com.common.http.BaseModel;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.converter.gson.NoBodyEntity;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * Retrofit endpoints for moments, with paths relative to the client's base URL. Every call returns
 * the raw Response, so callers see the HTTP status as well as the parsed body. In newMoment, each
 * map key becomes a part name and each array element becomes its own file part. QueryMap entries
 * become query parameters, and Retrofit rejects null keys or values. Deleting a moment or a
 * comment uses GET, with the ids sent in the query string. The like endpoint sends isLike as an
 * int form field, not a boolean.
 */
public interface MomentsApi {

   /**
    * 发布说说    /api/moments/add
    * @param params   multipart
    * @param files multipart
    */
   @Multipart
   @POST("api/moments/add")
   Observable<Response<MomentsApiResult<String>>> newMoment(
           @PartMap Map<String, RequestBody> params,
           @Part MultipartBody.Part[] files
   );

   /**
    * 获取可查看说说列表     /api/moments/query
    * @param params   查询参数
    */
   @GET("api/moments/query")
   Observable<Response<MomentsApiResult<List<Moment>>>> getMoments(
           @QueryMap Map<String, String> params
   );

   /**
    * 获取个人说说列表     /api/moments/my/query
    * @param params   查询参数
    */
   @GET("api/moments/my/query")
   Observable<Response<MomentsApiResult<List<Moment>>>> getUserMoments(
           @QueryMap Map<String, String> params
   );

   /**
    * 根据组织ID获取说说列表     /api/moments/group/{groupId}
    * @param groupId PathVariable
    * @param params  查询参数
    */
   @GET("api/moments/group/{groupId}")
   Observable<Response<MomentsApiResult<List<Moment>>>> getGroupMoments(
           @Path("groupId") String groupId,
           @QueryMap Map<String, String> params
   );

   /**
    * 获取说说详情信息     /api/moments/my/{authorUid}
    * @param authorUid PathVariable
    * @param momentId RequestParam
    */
   @GET("api/moments/my/{authorUid}")
   Observable<Response<MomentsApiResult<Moment>>> getMomentsDetail(
           @Path("authorUid") String authorUid,
           @Query("momentId") long momentId
   );

   /**
    * 删除说说     /api/moments/delete
    * @param momentId RequestParam
    */
   @GET("api/moments/delete")
   Observable<Response<BaseModel<NoBodyEntity>>> deleteMoment(
           @Query("momentId") long momentId
   );

   /**
    * 评论说说     /api/moments/comment/add
    * @param params 表单参数
    */
   @FormUrlEncoded
   @POST("api/moments/comment/add")
   Observable<Response<MomentsApiResult<Integer>>> comment(
           @FieldMap Map<String, String> params
   );

   /**
    * 删除评论     /api/moments/comment/delete
    * @param momentId RequestParam
    * @param commentId RequestParam
    */
   @GET("api/moments/comment/delete")
   Observable<Response<BaseModel<NoBodyEntity>>> deleteComment(
           @Query("momentId") long momentId,
           @Query("commentId") long commentId
   );

   /**
    * 点赞/取消点赞     /api/moments/like
    * @param userId 表单字段
    * @param momentId 表单字段
    * @param isLike 表单字段
    */
   @FormUrlEncoded
   @POST("api/moments/like")
   Observable<Response<MomentsApiResult<Integer>>> like(
           @Field("userId") String userId,
           @Field("momentId") long momentId,
           @Field("isLike") int isLike
   );
}
