/*
 * Declares the group file endpoints: a multipart upload, a query driven by a parameter map, and
 * rename and delete calls. The upload returns a Retrofit Call that the caller must execute or
 * enqueue, while the others return RxJava Observables of the raw Response.
 */
package cn.com.obmenix.pm.protocol.api;

import cn.com.obmenix.pm.protocol.bean.FileEntity;
import cn.com.obmenix.pm.protocol.bean.GroupFilePage;

import com.common.http.BaseModel;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.converter.gson.NoBodyEntity;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface GroupFileApi {
    @Multipart
    @POST("api/groupfile/upload")
    Call<BaseModel<FileEntity>> uploadFile(
            @Part("uploadUserId") RequestBody uploadUserId,
            @Part("gType") RequestBody gType,
            @Part("gId") RequestBody gId,
            @Part("size") RequestBody size,
            @Part MultipartBody.Part file);

    /**
     * Query parameters come only from the map; Retrofit throws on a null key or value.
     */
    @GET("api/groupfile/query")
    Observable<Response<BaseModel<GroupFilePage>>> queryFiles(@QueryMap Map<String, String> params);

    @GET("api/groupfile/rename")
    Observable<Response<BaseModel<NoBodyEntity>>> renameFile(@Query("userId") String userId, @Query("fileId") String fileId, @Query("name") String name);

    @GET("api/groupfile/delete")
    Observable<Response<BaseModel<NoBodyEntity>>> deleteFile(@Query("userId") String userId, @Query("fileId") String fileId);
}
