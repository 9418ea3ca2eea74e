/*
 * Declares the Retrofit calls for red packets: creating one, viewing it, listing sent and received
 * records, setting a remark and reading its status. Each returns an RxJava 1 Observable of the
 * full Response, so the subscriber sees the HTTP status next to the BaseModel body and must handle
 * non-2xx codes itself. Calls after creation identify a packet by the long rid query value
 * together with the user's uid.
 */
package cn.com.obmenix.pm.protocol.api;

import cn.com.obmenix.pm.bean.RedPacketInfo;
import cn.com.obmenix.pm.bean.RedPacketRecord;
import cn.com.obmenix.pm.bean.RedPacketRemark;
import cn.com.obmenix.pm.bean.RedPacketSendResult;
import cn.com.obmenix.pm.bean.RedPacketStatus;

import com.common.http.BaseModel;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface RedPacketApi {
    /**
     * Form-encoded POST: amount is a String, so its decimal format is whatever the caller builds,
     * while number is an int and always sent; a null remark or receiver is simply left out of the
     * form.
     */
    @FormUrlEncoded
    @POST("api/fund/redpacket/create")
    Observable<Response<BaseModel<RedPacketSendResult>>> createRedPacket(@Field("uid") String uid,
                                                           @Field("rtype") String rtype,
                                                           @Field("remark") String remark,
                                                           @Field("number") int count,
                                                           @Field("amount") String amount,
                                                           @Field("receiver") String receiver,
                                                           @Field("receiverType") String receiverType);

    /**
     * needGet is written with its string form, so the same view endpoint receives get=true or
     * get=false.
     */
    @GET("api/fund/redpacket/view")
    Observable<Response<BaseModel<RedPacketInfo>>> getRedPacketInfo(@Query("uid") String uid,
                                                                          @Query("rid") long rid,
                                                                          @Query("get") boolean needGet);

    /**
     * Paged with int query values, e.g. page 1 and count 20 send page=1&count=20 along with uid
     * and year.
     */
    @GET("api/fund/redpacket/out")
    Observable<Response<BaseModel<RedPacketRecord>>> queryOutRedPacketRecord(@Query("uid") String uid,
                                                                             @Query("year") int year,
                                                                             @Query("page") int page,
                                                                             @Query("count") int count);

    /**
     * Same query shape as queryOutRedPacketRecord against the in path, and both map to
     * RedPacketRecord, so one model serves sent and received lists.
     */
    @GET("api/fund/redpacket/in")
    Observable<Response<BaseModel<RedPacketRecord>>> queryInRedPacketRecord(@Query("uid") String uid,
                                                                            @Query("year") int year,
                                                                            @Query("page") int page,
                                                                            @Query("count") int count);

    /**
     * Sent as a GET, so the remark text travels in the query string and Retrofit percent-encodes
     * spaces and non-ASCII characters.
     */
    @GET("api/fund/redpacket/remark")
    Observable<Response<BaseModel<RedPacketRemark>>> remark(@Query("uid") String uid,
                                                            @Query("rid") long rid,
                                                            @Query("remark") String remark);

    /**
     * Only uid and rid are sent; rid is a long, so ids above the int range pass through unchanged.
     */
    @GET("api/fund/redpacket/status")
    Observable<Response<BaseModel<RedPacketStatus>>> getRedPacketStatus(@Query("uid") String userId,
                                                                        @Query("rid") long redPacketId);

}
