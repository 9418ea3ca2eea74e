/*
 * Declares the account endpoints: company login, SMS-coded user registration, password change and
 * reset, a phone status lookup, and joining or registering a company. Every method but loginSync
 * returns an RxJava Observable of the raw Response; loginSync posts the same form to the same path
 * but returns a Call, which the caller runs with execute() or enqueue(). Password values are
 * placed in the form body exactly as they are passed in.
 */
package cn.com.obmenix.pm.protocol.api;

import cn.com.obmenix.pm.bean.LTLoginInfo;

import com.common.http.BaseModel;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.converter.gson.NoBodyEntity;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface LoginApi {

    @FormUrlEncoded
    @POST("api/company/login")
    Observable<Response<BaseModel<LTLoginInfo>>> login(
            @Field("phone") String phone, @Field("password") String password,
            @Field("deviceId") String deviceId, @Field("platform") String platform);

    /**
     * 同步
     */
    @FormUrlEncoded
    @POST("api/company/login")
    Call<BaseModel<LTLoginInfo>> loginSync(
            @Field("phone") String phone, @Field("password") String password,
            @Field("deviceId") String deviceId, @Field("platform") String platform);

    /**
     * Sends only the phone number; register then carries a code field alongside the password and
     * device details.
     */
    @FormUrlEncoded
    @POST("api/registerUser/sms")
    Observable<Response<BaseModel<NoBodyEntity>>> registerSmsCode(
            @Field("phone") String phone);

    @FormUrlEncoded
    @POST("api/registerUser/register")
    Observable<Response<BaseModel<NoBodyEntity>>> register(
            @Field("phone") String phone, @Field("code") String code,
            @Field("password") String password, @Field("deviceName") String deviceName,
            @Field("deviceModel") String deviceModel, @Field("deviceId") String deviceId,
            @Field("deviceType") String deviceType);

    /**
     * The form carries both oldpassword and password, so the current password travels together
     * with the new one.
     */
    @FormUrlEncoded
    @POST("api/company/password/modify")
    Observable<Response<BaseModel<NoBodyEntity>>> changePwd(
            @Field("phone") String phone, @Field("oldpassword") String oldpassword,
            @Field("password") String password);

    /**
     * Sends only the phone number; setPwd below sends a code field where changePwd sends the old
     * password.
     */
    @FormUrlEncoded
    @POST("api/company/password/sms/send")
    Observable<Response<BaseModel<NoBodyEntity>>> pwdSmsCode(
            @Field("phone") String phone);

    @FormUrlEncoded
    @POST("api/company/setpwd")
    Observable<Response<BaseModel<NoBodyEntity>>> setPwd(
            @Field("phone") String phone, @Field("code") String code,
            @Field("password") String password);

    /**
     * The reply decodes into a String-to-String map rather than a bean, so its keys are read by
     * name.
     */
    @GET("api/company/phone/status")
    Observable<Response<BaseModel<Map<String, String>>>> queryPhoneStatus(
            @Query("phone") String phone);

    /**
     * companyCode and applyCode are separate form fields, both sent with the phone and user name.
     */
    @FormUrlEncoded
    @POST("api/company/applyadd")
    Observable<Response<BaseModel<NoBodyEntity>>> joinCompany(
            @Field("phone") String phone, @Field("userName") String userName,
            @Field("companyCode") String companyCode, @Field("applyCode") String applyCode);

    /**
     * The path includes a v3 segment unlike the others in this interface, and the reply body
     * decodes as a plain String.
     */
    @FormUrlEncoded
    @POST("api/v3/company/register")
    Observable<Response<BaseModel<String>>> registerCompany(
            @Field("phone") String phone, @Field("nickName") String nickName,
            @Field("companyName") String companyName, @Field("email") String email);
}
