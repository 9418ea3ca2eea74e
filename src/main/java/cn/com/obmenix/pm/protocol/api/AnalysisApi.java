/*
 * Declares two Retrofit calls whose URL comes entirely from the caller through @Url instead of a
 * path under the base URL. One fetches the AnalysisConfig list for a platform; the other posts a
 * caller-built body as a report.
 */
package cn.com.obmenix.pm.protocol.api;

import cn.com.obmenix.pm.protocol.bean.AnalysisConfig;

import com.common.http.BaseModel;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.converter.gson.NoBodyEntity;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface AnalysisApi {

    /**
     * 获取信息列表
     */
    @GET
    Call<BaseModel<List<AnalysisConfig>>> getAnalysisList(
            @Url String url, @Query("platform") String platform);

    /**
     * 信息分析上报
     */
    @POST
    Call<BaseModel<NoBodyEntity>> report(
            @Url String url, @Body RequestBody body);
}
