/*
 * Retrofit interface that POSTs a CrashInfo as the request body and emits the server's Result.
 */
package com.syrorix.base.api;

import com.syrorix.base.model.CrashInfo;
import com.syrorix.net.model.Result;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CrashReporter {
    @POST("api/crash/client/report")
    Observable<Result> reportCrash(@Body CrashInfo crashInfo);
}
