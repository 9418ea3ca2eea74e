package com.syrorix.net.http.retorfit;

import android.content.Context;

import com.syrorix.net.model.Parameter;
import com.syrorix.net.model.Result;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The shared Retrofit of the pms, sa and sign modules. init gives the base URL
 * (http://ip:port/content_path/, ending in "/"); setClient replaces the OkHttpClient (timeouts,
 * token header, logging) and takes effect at once. Services come back as RxJava 2 Observables with
 * Gson bodies.
 */
public class RetrofitClient {

    /**
     * Progress of an upload: bytes written so far, the whole length, and done on the last call.
     */
    public interface ProgressListener {
        void onProgress(long bytesWritten, long contentLength, boolean done);
    }

    interface CommonService {
        @POST
        Observable<Result> upload(@Url String url, @Body RequestBody body);

        @GET
        Observable<ResponseBody> get(@Url String url);
    }

    private static volatile RetrofitClient instance;

    private OkHttpClient client;
    private String baseUrl;
    private Context context;
    private Retrofit retrofit;
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    private RetrofitClient() {
    }

    public static RetrofitClient getInstance() {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    instance = new RetrofitClient();
                }
            }
        }
        return instance;
    }

    /**
     * Sets the base URL; a missing trailing "/" is added. Services made before are dropped.
     */
    public synchronized void init(Context context, String baseUrl) {
        if (baseUrl == null || baseUrl.length() == 0) {
            throw new IllegalArgumentException("baseUrl is empty");
        }
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        this.context = context.getApplicationContext();
        rebuild();
    }

    public synchronized void setClient(OkHttpClient client) {
        this.client = client;
        if (baseUrl != null) {
            rebuild();
        }
    }

    private void rebuild() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client.newBuilder().addInterceptor(this::districtServer).build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        services.clear();
    }

    /**
     * The district lookups PmsApiService names by fixed address (restapi.amap.com, 203.0.113.10:48888)
     * go to the server the setting "district_server" (http://host:port/) names, when it is set.
     */
    private okhttp3.Response districtServer(okhttp3.Interceptor.Chain chain) throws IOException {
        okhttp3.Request request = chain.request();
        String server = context == null ? null : context.getSharedPreferences("syrorix_share_data", Context.MODE_PRIVATE).getString("district_server", null);
        okhttp3.HttpUrl to = server == null ? null : okhttp3.HttpUrl.parse(server);
        String host = request.url().host();
        if (to != null && (host.equals("restapi.amap.com") || host.equals("203.0.113.10"))) {
            request = request.newBuilder().url(request.url().newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build()).build();
        }
        return chain.proceed(request);
    }

    /**
     * One instance per service class until the next init or setClient.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T create(Class<T> service) {
        if (retrofit == null) {
            throw new IllegalStateException("RetrofitClient.init has not been called");
        }
        Object s = services.get(service);
        if (s == null) {
            s = retrofit.create(service);
            services.put(service, s);
        }
        return (T) s;
    }

    /**
     * Multipart POST to url (relative to the base URL): every field of parameter as a text part,
     * then every existing file as a part named "files". listener, when given, hears the bytes
     * written.
     */
    public Observable<Result> upload(String url, File[] files, Parameter parameter, ProgressListener listener) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        boolean empty = true;
        if (parameter != null) {
            for (Map.Entry<String, String> e : parameter.toMap().entrySet()) {
                builder.addFormDataPart(e.getKey(), e.getValue());
                empty = false;
            }
        }
        if (files != null) {
            for (File file : files) {
                if (file == null || !file.exists()) {
                    continue;
                }
                String type = URLConnection.guessContentTypeFromName(file.getName());
                MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
                builder.addFormDataPart("files", file.getName(), RequestBody.create(mediaType, file));
                empty = false;
            }
        }
        if (empty) {
            // A multipart body needs at least one part.
            builder.addFormDataPart("pageIndex", "0");
        }
        RequestBody body = builder.build();
        if (listener != null) {
            body = new ProgressRequestBody(body, listener);
        }
        return create(CommonService.class).upload(url, body);
    }

    /**
     * GET of a full URL, giving the raw body.
     */
    public Observable<ResponseBody> _get(String url) {
        return create(CommonService.class).get(url);
    }

    static final class ProgressRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final ProgressListener listener;

        ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                long written = 0L;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    listener.onProgress(written, total, total >= 0 && written >= total);
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            delegate.writeTo(buffered);
            buffered.flush();
        }
    }
}
