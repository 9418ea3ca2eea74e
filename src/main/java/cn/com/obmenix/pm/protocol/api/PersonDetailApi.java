/*
 * Declares the user profile endpoints: version lookup, detail fetch and change, photo upload, job
 * entries and the education dictionary. Every read decodes into BasePmModel while every write
 * decodes into BaseModel, so the two groups are unwrapped through different envelope types. All
 * return RxJava Observables of the raw Response.
 */
package cn.com.obmenix.pm.protocol.api;

import cn.com.obmenix.pm.greendao.entity.PersonDetailEntity;
import cn.com.obmenix.pm.protocol.bean.BasePmModel;
import cn.com.obmenix.pm.protocol.bean.Education;
import cn.com.obmenix.pm.protocol.bean.Job;
import cn.com.obmenix.pm.protocol.bean.PersonDetailVersion;

import com.common.http.BaseModel;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.converter.gson.NoBodyEntity;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface PersonDetailApi {

    /**
     * ids is a single query value, so several ids must be joined into one string by the caller.
     */
    @GET("api/pmuser/version/query")
    Observable<Response<BasePmModel<List<PersonDetailVersion>>>> queryVersion(
            @Query("ids") String ids);

    @GET("api/pmuser/detail/{userId}")
    Observable<Response<BasePmModel<PersonDetailEntity>>> queryDetail(
            @Path("userId") String userId);

    /**
     * The fields come only from the map; Retrofit throws on a null key or value.
     */
    @FormUrlEncoded
    @POST("api/pmuser/detail/change")
    Observable<Response<BaseModel<NoBodyEntity>>> changeDetail(@FieldMap Map<String, String> params);

    /**
     * userId travels as a named multipart part beside the photo part, whose own name and filename
     * come from the MultipartBody.Part.
     */
    @Multipart
    @POST("api/pmuser/uploadphoto")
    Observable<Response<BaseModel<NoBodyEntity>>> uploadPhoto(
            @Part("userId") RequestBody userId, @Part MultipartBody.Part photo);

    @GET("api/vcard/content/list/{userId}")
    Observable<Response<BasePmModel<List<Job>>>> getJobList(
                                                       @Path("userId") String userId);

    /**
     * Fields come only from the map, and the reply uses BaseModel, not the BasePmModel used by
     * getJobList.
     */
    @FormUrlEncoded
    @POST("api/vcard/content/save")
    Observable<Response<BaseModel<NoBodyEntity>>> addJob(@FieldMap Map<String, String> params);

    @GET("api/dictionary/education")
    Observable<Response<BasePmModel<List<Education>>>> getEducationDict();
}
