/*
 * Declares the Retrofit calls for votes: creating one from a prebuilt request body, uploading an
 * attachment, listing, reading detail and voters, casting and deleting. Each returns an RxJava 1
 * Observable of Response<BaseModel<...>>, leaving status checks to the subscriber. createVote's
 * body is a Long, and the other vote calls take a long voteId.
 */
package cn.com.obmenix.pm.protocol.api;

import cn.com.obmenix.pm.protocol.bean.FileUploadResult;
import cn.com.obmenix.pm.protocol.bean.VoteDetailEntity;
import cn.com.obmenix.pm.protocol.bean.VoteListEntity;
import cn.com.obmenix.pm.protocol.bean.VoteUser;

import com.common.http.BaseModel;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.converter.gson.NoBodyEntity;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * castVote's optionIds list becomes one optionIds form field per element, e.g. [4, 7] sends
 * optionIds=4&optionIds=7; getVoteList sends each map entry via toString, and a null key or value
 * fails the call.
 */
public interface VoteApi {

    // cast vote
    @FormUrlEncoded
    @POST("api/vote/cast")
    Observable<Response<BaseModel<NoBodyEntity>>> castVote(@Field("userId") String userId, @Field("optionIds") List<Long> selectedOptionIds, @Field("voteId") long voteId);

    // get vote detail
    @GET("api/vote/detail")
    Observable<Response<BaseModel<VoteDetailEntity>>> getVoteDetail(@Query("userId") String userId, @Query("voteId") long voteId);

    // get vote list
    @GET("api/vote/list")
    Observable<Response<BaseModel<VoteListEntity>>> getVoteList(@QueryMap Map<String, Object> queryParams);

    // delete vote record
    @GET("api/vote/delete")
    Observable<Response<BaseModel<NoBodyEntity>>> deleteVote(@Query("voteId") long voteId, @Query("userId") String userId);

    // create vote record
    @POST("api/vote/create")
    Observable<Response<BaseModel<Long>>> createVote(@Body RequestBody requestBody);

    // upload file
    @Multipart
    @POST("api/vote/annex")
    Observable<Response<BaseModel<FileUploadResult>>> uploadFile(@Part MultipartBody.Part file);

    // get user list
    @GET("api/vote/users")
    Observable<Response<BaseModel<List<VoteUser>>>> getVoteUsers(@Query("voteId") long voteId);

}
