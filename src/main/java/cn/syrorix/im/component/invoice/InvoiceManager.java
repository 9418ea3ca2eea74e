/*
 * Wraps a Retrofit client for an invoice service shared through one process-wide instance.
 * updateBaseUrl must run before any request method, because it builds the retrofit field they all
 * call. login stores loginEntity: its token is added as the Receipt-token header by the HTTP
 * interceptor, and its user fills the query maps and image URLs. Network work subscribes on a
 * single-thread scheduler and delivers results on the Android main thread. uploadInvoice
 * compresses images before the OCR upload, sends other files as PDF, and converts the generic
 * specific part into the caller's class; saveInvoice announces success on RxBus.
 */
package cn.syrorix.im.component.invoice;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.com.obmenix.pm.PmApp;
import cn.syrorix.im.component.invoice.api.InvoiceApi;
import cn.syrorix.im.component.invoice.entity.InvoiceConsigneeEntity;
import cn.syrorix.im.component.invoice.entity.InvoiceLoginResEntity;
import cn.syrorix.im.component.invoice.entity.InvoiceOcrEntity;
import cn.syrorix.im.component.invoice.entity.InvoicePageEntity;
import cn.syrorix.im.component.invoice.entity.InvoiceType;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.common.http.Transformers;
import com.common.util.GsonUtil;
import com.google.gson.Gson;
import com.michaelflisar.rxbus2.RxBus;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.io.BitmapUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.gson.NoBodyEntity;
import retrofit2.converter.gson.NobodyConverterFactory;

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import top.zibin.luban.Luban;

public class InvoiceManager {

    /**
     * Static and shared: updateBaseUrl compares against it to skip rebuilding, addTokenHeader uses
     * it as a prefix, and image URLs append "img/pm/" directly to it. Retrofit rejects a base URL
     * whose path lacks a trailing '/', so it ends with one.
     */
    public static String baseUrl;
    public ExecutorService executor;
    /**
     * Wraps the single-thread executor, so work subscribed here runs one at a time, in order. The
     * synchronous Retrofit Rx adapter runs each HTTP call on this thread, which serializes all
     * requests.
     */
    public Scheduler scheduler;
    /**
     * Null until updateBaseUrl is called; every request method dereferences it.
     */
    public Retrofit retrofit;
    /**
     * Null until a login succeeds. The interceptor and addTokenHeader read it when a request is
     * sent, so a later login also affects clients built earlier.
     */
    public InvoiceLoginResEntity loginEntity;

    /**
     * Volatile so the double-checked lock in getInstance never hands another thread a partly
     * constructed object.
     */
    public static volatile InvoiceManager instance;

    public InvoiceManager() {
        executor = Executors.newSingleThreadExecutor();
        scheduler = Schedulers.from(executor);
    }

    /**
     * The first null check avoids locking once an instance exists; the second, inside the lock,
     * stops two racing threads from both creating one.
     */
    public static InvoiceManager getInstance() {
        if (instance == null) {
            synchronized (InvoiceManager.class) {
                if (instance == null) {
                    instance = new InvoiceManager();
                }
            }
        }
        return instance;
    }

    public Observable<NoBodyEntity> deleteInvoice(String id) {
        return retrofit.create(InvoiceApi.class)
                .delete(id)
                .compose(Transformers.sTransformer())
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The map stores the login result on the scheduler thread before the main thread sees it.
     * Later requests are serialized on that same thread, so they already carry the new token.
     */
    public Observable<InvoiceLoginResEntity> login(String token) {
        return retrofit.create(InvoiceApi.class)
                .login("pm", PmApp.currentUserId(), token)
                .compose(Transformers.sTransformer())
                .subscribeOn(scheduler)
                .map(s -> {
                    loginEntity = s;
                    return loginEntity;
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * queryConsignees is flat-mapped only after loginEntity is set, so the interceptor attaches
     * the fresh token to the consignee request.
     */
    public Observable<List<InvoiceConsigneeEntity>> loginAndQueryConsignees(String token) {
        return retrofit.create(InvoiceApi.class)
                .login("pm", PmApp.currentUserId(), token)
                .compose(Transformers.sTransformer())
                .subscribeOn(scheduler)
                .map(s -> {
                    loginEntity = s;
                    return loginEntity;
                })
                .flatMap(loginResEntity -> queryConsignees())
                .observeOn(AndroidSchedulers.mainThread());
    }


    public void addTokenHeader(String url, LazyHeaders.Builder builder) {
        if (baseUrl == null || !url.startsWith(baseUrl)) {
            return;
        }
        if (loginEntity != null) {
            builder.addHeader("Receipt-token", loginEntity.getToken());
        }
    }

    public Observable<List<InvoiceConsigneeEntity>> queryConsignees() {
        return retrofit.create(InvoiceApi.class)
                .queryConsignees("pm")
                .compose(Transformers.sTransformer())
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Needs a completed login, since loginEntity.getUser() is read directly. InvoiceType.ALL omits
     * "type", so the server applies no type filter. Paging numbers go as strings, e.g. pageSize
     * 20, page 2 gives page_size=20, page=2.
     */
    public Observable<InvoicePageEntity> queryInvoices(InvoiceType invoiceType, int pageSize, int page) {
        Map<String, String> map = new HashMap<>();
        map.put("app", "pm");
        map.put("user", loginEntity.getUser());
        if (invoiceType != InvoiceType.ALL) {
            map.put("type", invoiceType.getType());
        }
        map.put("page_size", String.valueOf(pageSize));
        map.put("page", String.valueOf(page));

        return retrofit.create(InvoiceApi.class)
                .queryInvoices(map)
                .compose(Transformers.sTransformer())
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same user and type filter as queryInvoices but without paging; the result is a map of
     * strings from the server.
     */
    public Observable<Map<String, String>> queryTotalAmounts(InvoiceType invoiceType) {
        Map<String, String> map = new HashMap<>();
        map.put("app", "pm");
        map.put("user", loginEntity.getUser());
        if (invoiceType != InvoiceType.ALL) {
            map.put("type", invoiceType.getType());
        }

        return retrofit.create(InvoiceApi.class)
                .queryTotalAmounts(map)
                .compose(Transformers.sTransformer())
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Builds a JSON body with "base" and "specific" objects, each produced by serializing with
     * Gson and reparsing with org.json. On a JSONException the trace is only printed, and the body
     * keeps whichever keys were added before it.
     */
    public <T> Observable<NoBodyEntity> saveInvoice(InvoiceOcrEntity<T> invoiceOcrEntity, InvoiceType invoiceType) {

        JSONObject json = new JSONObject();
        try {
            json.put("base", new JSONObject(GsonUtil.toJson(invoiceOcrEntity.getBase())));
            json.put("specific", new JSONObject(GsonUtil.toJson(invoiceOcrEntity.getSpecific())));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());
        return retrofit.create(InvoiceApi.class)
                .saveInvoice(invoiceOcrEntity.getUuid(), body)
                .compose(Transformers.sTransformer())
                .subscribeOn(scheduler)
                .map(entity -> {
                    // Runs on the scheduler thread, before observeOn, after the server accepted
                    // the save. Listeners keyed "tag_new_invoice" receive the type string.
                    RxBus.get().withKey("tag_new_invoice").send(invoiceType.getType());
                    return entity;
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * TextUtils.equals treats two nulls as equal, so calling this with the current URL keeps the
     * existing client and retrofit.
     */
    public void updateBaseUrl(String baseUrl) {
        if (TextUtils.equals(InvoiceManager.baseUrl, baseUrl)) {
            return;
        }
        InvoiceManager.baseUrl = baseUrl;

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Reads loginEntity on every request rather than at build time, so one client serves both
        // before and after login.
        builder.addInterceptor(chain -> {
            Request originalRequest = chain.request();
            Request.Builder requestBuilder = originalRequest.newBuilder();
            if (loginEntity != null) {
                requestBuilder.addHeader("Receipt-token", loginEntity.getToken());
            }

            requestBuilder.method(originalRequest.method(), originalRequest.body());
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });

        // Connect, read and write limits are each 30 seconds.
        builder.connectTimeout(30L, TimeUnit.SECONDS);
        builder.readTimeout(30L, TimeUnit.SECONDS);
        builder.writeTimeout(30L, TimeUnit.SECONDS);

        final OkHttpClient client = builder.build();

        // Retrofit consults converter factories in the order added, so NobodyConverterFactory gets
        // first chance at each type before Gson.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(NobodyConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .build();
    }

    public void loadImage(String picPath, ImageView iv) {
        // glide 请求附带 Receipt-token 头
        LazyHeaders.Builder builder = new LazyHeaders.Builder();
        // Sends an empty Receipt-token value when nobody is logged in.
        builder.addHeader("Receipt-token", loginEntity != null ? loginEntity.getToken() : "");
        LazyHeaders headers = builder.build();

        // Same layout as getImageUrl: for user "u1" and picPath "a.jpg" it loads baseUrl +
        // "img/pm/u1/a.jpg". It reads loginEntity.getUser() directly, so it requires a completed
        // login.
        GlideUrl glideUrl = new GlideUrl(baseUrl + "img/pm/" + loginEntity.getUser() + "/" + picPath, headers);
        Glide.with(AppUtils.getAppContext())
                .load(glideUrl)
                .listener(new RequestListener<Drawable>() {
                    // Both callbacks only log. Returning false lets Glide go on to set the
                    // drawable or the error state on the ImageView.
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource
                    ) {
                        Timber.tag("InvoiceManager").e("onResourceReady");
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource
                    ) {
                        Timber.tag("InvoiceManager").e(e);
                        return false;
                    }
                })
                .into(iv);
    }

    public String getImageUrl(String picPath) {
        return baseUrl + "img/pm/" + loginEntity.getUser() + "/" + picPath;
    }


    public <T> Observable<InvoiceOcrEntity<T>> uploadInvoice(String filePath, InvoiceType invoiceType, Class<T> clazz) {
        // Any path BitmapUtils does not recognise as an image takes the PDF branch.
        if (BitmapUtils.isImage(filePath)) {// 如果图片
            return Observable
                    .fromCallable(new Callable<File>() {
                        @Override
                        public File call() throws Exception {
                            try {
                                // Luban writes the compressed copy into the external cache dir and
                                // leaves files under 500 KB unchanged. On IOException the original
                                // file is uploaded instead.
                                return Luban.with(AppUtils.getAppContext())
                                        .setTargetDir(AppUtils
                                                .getAppContext()
                                                .getExternalCacheDir()
                                                .getAbsolutePath()
                                        )
                                        .ignoreBy(500)
                                        .get(filePath);
                            } catch (IOException e) {
                                e.printStackTrace();
                                return new File(filePath);
                            }
                        }
                    })
                    .subscribeOn(scheduler)
                    .flatMap(new Func1<File, Observable<InvoiceOcrEntity<Map<String, String>>>>() {
                        @Override
                        public Observable<InvoiceOcrEntity<Map<String, String>>> call(File file) {
                            // The image goes in form field "img" under its own file name, and the
                            // invoice type is sent as a separate form part.
                            MultipartBody.Part part = MultipartBody.Part.createFormData("img", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file));
                            RequestBody bodyFormType = RequestBody.create(MediaType.parse("multipart/form-data"), invoiceType.getType());
                            return retrofit
                                    .create(InvoiceApi.class)
                                    .uploadImage(bodyFormType, part)
                                    .compose(Transformers.sTransformer());
                        }
                    })
                    .map(s -> {
                        // specific 转为 json
                        String invoiceJson = GsonUtil.toJson(s.getSpecific());
                        // 按 clazz 转化为目标 entity
                        T t = new Gson().fromJson(invoiceJson, clazz);
                        // The specific part comes back as a string map; it is reserialized to JSON
                        // and parsed as clazz. uuid, base and local picture path are copied
                        // unchanged into the new typed entity.
                        InvoiceOcrEntity<T> t1 = new InvoiceOcrEntity<>();
                        t1.setUuid(s.getUuid());
                        t1.setBase(s.getBase());
                        t1.setLocPicPath(s.getLocPicPath());
                        t1.setSpecific(t);
                        return t1;
                    })
                    .observeOn(AndroidSchedulers.mainThread());
        } else {// 如果是pdf
            // Unlike the image branch, the file and multipart parts are built now, at call time,
            // not on subscription. The file goes in form field "pdf".
            File file = new File(filePath);
            MultipartBody.Part part = MultipartBody.Part.createFormData("pdf", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file));
            RequestBody bodyFormType = RequestBody.create(MediaType.parse("multipart/form-data"), invoiceType.getType());
            return retrofit
                    .create(InvoiceApi.class)
                    .uploadPdf(bodyFormType, part)
                    .subscribeOn(scheduler)
                    .compose(Transformers.sTransformer())
                    .map(s -> {
                        // specific 转为 json
                        String invoiceJson = GsonUtil.toJson(s.getSpecific());
                        // 按 clazz 转化为目标 entity
                        T t = new Gson().fromJson(invoiceJson, clazz);
                        // Same conversion as the image branch: the specific map is reparsed as
                        // clazz, and the other fields are copied across.
                        InvoiceOcrEntity<T> t1 = new InvoiceOcrEntity<>();
                        t1.setUuid(s.getUuid());
                        t1.setBase(s.getBase());
                        t1.setLocPicPath(s.getLocPicPath());
                        t1.setSpecific(t);
                        return t1;
                    })
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }
}
