package cn.com.obmenix.pm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.syrorix.im.component.invoice.InvoiceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;
import java.util.Map;

/**
 * App-wide Glide module. Web address String models go through GlideHeaderLoader, so every image
 * request to the app's own server or its picture server carries the session headers (and the invoice
 * service's, its token);
 * local paths stay with Glide's own loaders.
 */
@GlideModule
public class PmGlideModule extends AppGlideModule
{
    /**
     * 配置glide加载库
     */
    @Override
    public void applyOptions(Context ctx , GlideBuilder builder) {
        super.applyOptions(ctx, builder);
        //只输出错误级别日志
        builder.setLogLevel(Log.ERROR);
    }

    @Override
    public void registerComponents(Context ctx, Glide glide, Registry registry) {
        //register the header loader factory
        registry.prepend(String.class, InputStream.class, new GlideHeaderLoader.Factory());
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Glide does not scan the manifest for module entries, so this class is the whole
        // configuration.
        return false;
    }

    /**
     * <p>自定义加载器</p>
     * 现阶段是为了添加request header , 加入会话token
     */
    public static class GlideHeaderLoader extends BaseGlideUrlLoader<String> {
        public GlideHeaderLoader(ModelLoader<GlideUrl, InputStream> concrete , ModelCache<String, GlideUrl> modelCache) {
            super(concrete , modelCache);
        }

        @Override
        public String getUrl(String model , int width , int height , Options options) {
            // The model string is used unchanged as the request URL.
            return model;
        }

        @Override
        public Headers getHeaders(String model , int width , int height , Options options) {
            //获取系统会话Token
            Map<String , String> header = LTLoginManager.getInstance().buildRequestParams();
            LazyHeaders.Builder builder = new LazyHeaders.Builder
                    ();
            // Session headers go in first, only for the app's own server and the picture server its
            // config names, then InvoiceManager may add more for this URL. The headers are rebuilt
            // on every load, so a changed token is picked up.
            String pictures = PmApp.getInstance().getConfigValue("thumb_baseurl");
            if (model.startsWith(PmApp.getInstance().getServerUrl() + "/")
                    || (!TextUtils.isEmpty(pictures) && model.startsWith(pictures))) {
                for (String key : header.keySet()) {
                    builder.addHeader(key, header.get(key));
                }
            }
            //追加invoice请求头
            InvoiceManager.getInstance().addTokenHeader(model, builder);
            return builder.build();
        }

        @Override
        public boolean handles(String model) {
            return model.startsWith("http://") || model.startsWith("https://");
        }

        /**
         * 添加请求头
         */
        public static class Factory implements ModelLoaderFactory<String, InputStream> {

            /**
             * A single cache of up to 500 URL entries, shared by every loader this factory builds.
             */
            public final ModelCache<String, GlideUrl> cache = new ModelCache<>(500);

            @Override
            public ModelLoader<String, InputStream> build(MultiModelLoaderFactory multiFactory) {
                // The real fetch is delegated to the loader registered for GlideUrl.
                ModelLoader<GlideUrl, InputStream> relate = multiFactory.build(GlideUrl.class, InputStream.class);
                return new GlideHeaderLoader(/*concrete=*/relate, /*cache=*/cache);
            }

            @Override
            public void teardown() {
                // Do nothing.
            }
        }
    }
}
