/*
 * Declares contact directory endpoints under service/contact: loading the root list for a uid,
 * loading the entries under a did, adding members, renaming a department and adding a
 * sub-department. Every method returns an RxJava Observable of the raw Response.
 */
package cn.com.obmenix.pm.protocol.api;

import cn.com.obmenix.pm.protocol.bean.OsModel;

import com.common.http.BaseModel;

import java.util.List;

import retrofit2.Response;
import retrofit2.converter.gson.NoBodyEntity;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface OsApi {

    @GET("service/contact/{uid}")
    Observable<Response<BaseModel<List<OsModel>>>> queryOsRoot(@Path("uid") String uid);

    /**
     * A POST with no body fields: uid and did are placed in the path and queryAll goes into the
     * query string as the decimal text of the int.
     */
    @POST("service/contact/{uid}/{did}")
    Observable<Response<BaseModel<List<OsModel>>>> queryOs(
            @Path("uid") String uid, @Path("did") String did, @Query("queryAll") int queryAll);

    /**
     * uids is one form field, so several ids must be joined into a single string by the caller.
     */
    @FormUrlEncoded
    @POST("service/contact/manage/addcontacts")
    Observable<Response<BaseModel<NoBodyEntity>>> addMembers(
            @Field("uids") String uids, @Field("did") String did, @Field("by") String by);

    @FormUrlEncoded
    @POST("service/contact/manage/renamedepart")
    Observable<Response<BaseModel<NoBodyEntity>>> modifyDeptName(
            @Field("did") String did, @Field("name") String name, @Field("by") String by);

    @FormUrlEncoded
    @POST("service/contact/manage/adddepart")
    Observable<Response<BaseModel<NoBodyEntity>>> addSubDept(
            @Field("parent") String parent, @Field("name") String name,
            @Field("by") String by);
}
