/*
 * Builds a Retrofit instance whose OkHttp client answers locally, then checks which converter
 * reads each declared return type.
 */
package retrofit2.converter.gson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.junit.Test;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** An empty reply of the server is a NoBodyEntity, while a JSON reply still goes to Gson. */
public class NobodyConverterFactoryTest {
    /**
     * Both methods call the same path. Only the declared return type decides which converter reads
     * the reply.
     */
    interface Api {
        @GET("api/x")
        Call<NoBodyEntity> empty(@Query("body") String body);

        @GET("api/x")
        Call<Map<String, Object>> json(@Query("body") String body);
    }

    private static Api api() {
        // Answers every request with the text of its "body" query parameter, without a network.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"),
                        chain.request().url().queryParameter("body")))
                .build()).build();
        // Retrofit uses the first factory that offers a converter for a type.
        // NobodyConverterFactory therefore goes ahead of Gson, and it must decline types other
        // than NoBodyEntity so that Map replies still reach Gson.
        return new Retrofit.Builder().baseUrl("http://localhost/").client(client)
                .addConverterFactory(NobodyConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(Api.class);
    }

    @Test
    public void emptyBodyGivesNoBodyEntity() throws Exception {
        // An empty string is sent as the body, so the reply has zero bytes of content.
        assertNotNull(api().empty("").execute().body());
    }

    @Test
    public void jsonBodyIsStillReadByGson() throws Exception {
        // Gson reads untyped JSON numbers as Double, hence 200.0 rather than 200.
        assertEquals(200.0, api().json("{\"ret\":200}").execute().body().get("ret"));
    }
}
