/*
 * Declares the invoice HTTP endpoints as a Retrofit service. Each method maps to one request
 * resolved against the base URL of the Retrofit instance that creates the service. Each returns an
 * RxJava Observable that emits the raw Response wrapping a BaseModel envelope, so callers can read
 * both the HTTP status and the payload. Login yields the token, roles and permission flags. The
 * other calls list invoices, total their amounts, update and delete them by uuid in the path, and
 * upload images or PDFs as multipart parts. Update and delete expect no data back, which is typed
 * as NoBodyEntity.
 */
package cn.syrorix.im.component.invoice.api;

import cn.syrorix.im.component.invoice.entity.InvoiceConsigneeEntity;
import cn.syrorix.im.component.invoice.entity.InvoiceLoginResEntity;
import cn.syrorix.im.component.invoice.entity.InvoiceOcrEntity;
import cn.syrorix.im.component.invoice.entity.InvoicePageEntity;

import com.common.http.BaseModel;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.converter.gson.NoBodyEntity;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * Invoice module api service
 */
public interface InvoiceApi {

    /**
     * Sends app, user and code only as query strings, so all three end up in the request URL.
     */
    @GET("phone_login")
    Observable<Response<BaseModel<InvoiceLoginResEntity>>> login(@Query("app") String app, @Query("user") String user, @Query("code") String code);

    //查询发票收件人
    @GET("api/{app}/receipt_info")
    Observable<Response<BaseModel<List<InvoiceConsigneeEntity>>>> queryConsignees(@Path("app") String app);

    //发票列表
    @GET("api/receipt")
    Observable<Response<BaseModel<InvoicePageEntity>>> queryInvoices(@QueryMap Map<String, String> queryParams);

    //查询发票金额
    @GET("api/amount")
    Observable<Response<BaseModel<Map<String, String>>>> queryTotalAmounts(@QueryMap Map<String, String> queryParams);

    //更新数据
    @PUT("api/receipt/{uuid}")
    Observable<Response<BaseModel<NoBodyEntity>>> saveInvoice(@Path("uuid") String uuid, @Body RequestBody param);

    //删除发票
    @DELETE("api/receipt/{uuid}")
    Observable<Response<BaseModel<NoBodyEntity>>> delete(@Path("uuid") String uuid);

    //上传图片
    @Multipart
    @POST("api/img")
    Observable<Response<BaseModel<InvoiceOcrEntity<Map<String, String>>>>> uploadImage(@Part("type") RequestBody type,
                                                                                       @Part MultipartBody.Part part);

    //上传pdf
    @Multipart
    @POST(" api/pdf")
    Observable<Response<BaseModel<InvoiceOcrEntity<Map<String, String>>>>> uploadPdf(@Part("type") RequestBody type,
                                                                                     @Part MultipartBody.Part part);
}
