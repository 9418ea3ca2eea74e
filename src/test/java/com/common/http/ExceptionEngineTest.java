/*
 * Checks ExceptionEngine.handleException on a Retrofit HttpException. The result must be an
 * LTHttpException whose code is the HTTP status. Its errorMsg must be the resource string
 * http_status_<code> when one exists (404 here). Otherwise it must be http_status_error, formatted
 * with the code as text (418 here).
 */
package com.common.http;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.common.http.exception.LTHttpException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The resource pipeline: the app's own error mapping reads strings under the first commit's ids. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the mapping needs only the resources, not PmApp's start-up
public class ExceptionEngineTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a failed Retrofit response with an empty text body. Response.error rejects codes
     * below 400, so only error statuses can be used here.
     */
    private static HttpException httpError(int code) {
        return new HttpException(Response.error(code, ResponseBody.create(MediaType.parse("text/plain"), "")));
    }

    @Test
    public void statusStringsKeepTheFirstCommitsIds() {
        // The ids are compared as literal values. Any resource change that shifts the generated
        // ids fails this test even when the strings are unchanged.
        assertEquals(0x7f11032f, com.yuyh.library.R.string.http_status_error);
        assertEquals(0x7f11032a, context.getResources().getIdentifier("http_status_404", "string", context.getPackageName()));
    }

    @Test
    public void knownStatusHasItsOwnMessageOthersTheGenericOne() {
        // The cast fails with ClassCastException if handleException returns any other Throwable
        // type.
        LTHttpException notFound = (LTHttpException) ExceptionEngine.handleException(context, httpError(404));
        assertEquals(404, notFound.code);
        assertEquals(context.getString(context.getResources().getIdentifier("http_status_404", "string", context.getPackageName())), notFound.errorMsg);
        LTHttpException teapot = (LTHttpException) ExceptionEngine.handleException(context, httpError(418));
        assertEquals(context.getString(com.yuyh.library.R.string.http_status_error, "418"), teapot.errorMsg);
    }
}
