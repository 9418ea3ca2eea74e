/*
 * Holds server-provided configuration as a string map and loads it with two blocking HTTP calls
 * through the app's Retrofit instance. fetchConfigVersion asks for the current app and config
 * versions. It then reuses a map stored in SharedPreferences under a key built from the server
 * address and both versions, or calls fetchConfigValues to download the values and store them.
 * Both return the server's ret code, or a negative local code: -1 for an unsuccessful status, null
 * body or other IO error; -2 for a connection failure; -3 for a timeout; -4 when the login or
 * transfer address is missing. Call.execute blocks, so callers must stay off the main thread.
 */
package cn.com.obmenix.pm.content;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.protocol.api.PmApi;
import cn.com.obmenix.pm.protocol.bean.GlobalConfEntity;
import cn.com.obmenix.pm.protocol.bean.GlobalConfVer;

import com.common.http.BaseModel;
import com.common.util.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.yuyh.library.utils.PackageUtils;
import com.yuyh.library.utils.StringUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class GlobalConf {

    public Context context;
    /**
     * A cache hit replaces this with a new map instead of refilling it.
     */
    public Map<String, String> configs = new HashMap<>();

    public GlobalConf(Context context) {
        this.context = context;
    }

    public boolean hasConfigs() {
        return configs != null && !configs.isEmpty();
    }

    public int fetchConfigVersion() {
        Call<BaseModel<GlobalConfVer>> call = PmApp.getInstance().getRetrofit().create(PmApi.class).getGlobalConfigVersion("android", PackageUtils.getVersionName(this.context));

        try {
            Response<BaseModel<GlobalConfVer>> response = call.execute();

            if (response.isSuccessful()) {
                BaseModel<GlobalConfVer> bm = response.body();
                if (bm == null) {
                    return -1;
                }

                if (bm.getRet() == 0) {
                    // Cleared before refilling so entries from another server or version do not
                    // carry over. The two version entries go in first and are therefore part of
                    // any stored JSON.
                    this.configs.clear();
                    this.configs.put("pm_version", bm.getResponseData().getPmVersion());
                    this.configs.put("config_version", String.valueOf(bm.getResponseData().getConfigVersion()));

                    // For example, address "host:8080", pmVersion "2.1" and config version 7 give
                    // "host:8080#2.1#7". A change in the server or in either version misses the
                    // cache.
                    String storeKey = String.format("%s#%s#%s", ServerProfileManager.getInstance().getSelectedProfile().fullAddress, bm.getResponseData().getPmVersion(), bm.getResponseData().getConfigVersion());
                    SharedPreferences sperf = this.context.getSharedPreferences("cn.com.obmenix.pm.content.GlobalConf", Context.MODE_PRIVATE);
                    String json = sperf.getString(storeKey, null);
                    if (json != null) {
                        // On a hit the stored map replaces configs, no second request is made, and
                        // the server's ret of 0 is returned.
                        this.configs = GsonUtil.fromJsonType(json, new TypeToken<HashMap<String, String>>() {
                        }.getType());
                        return bm.getRet();
                    } else {
                        // A miss wipes every stored entry, so at most the newest key is kept once
                        // values are fetched.
                        sperf.edit().clear().commit();
                        return fetchConfigValues(bm.getResponseData().getPmVersion(),storeKey);
                    }
                } else {
                    return bm.getRet();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            e.printStackTrace();
            if (e instanceof ConnectException) return -2;
            if (e instanceof SocketTimeoutException) return -3;
        }

        return -1;
    }

    public final int fetchConfigValues(String pmVersoin, String storeKey) {
        Call<BaseModel<List<GlobalConfEntity>>> call = PmApp.getInstance().getRetrofit().create(PmApi.class).getGlobalConfigValues("android", pmVersoin);

        try {
            Response<BaseModel<List<GlobalConfEntity>>> response = call.execute();
            if (response.isSuccessful()) {
                BaseModel<List<GlobalConfEntity>> body = response.body();
                if (body == null) {
                    return -1;
                }

                if (body.getRet() == 0) {
                    SharedPreferences sperf = this.context.getSharedPreferences("cn.com.obmenix.pm.content.GlobalConf", Context.MODE_PRIVATE);
                    // Server entries are added on top of the two version entries, and a repeated
                    // key keeps its last value.
                    for (GlobalConfEntity entity : body.getResponseData()) {
                        this.configs.put(entity.getKey(), entity.getValue());
                    }

                    // Without both addresses the result is -4 and nothing is stored, even though
                    // configs already holds the fetched values.
                    if (StringUtils.isEmpty(this.configs.get("login_address"))) {
                        return -4;
                    }
                    if (StringUtils.isEmpty(this.configs.get("transfer_address"))) {
                        return -4;
                    }
                    // commit writes synchronously before the success code is returned.
                    sperf.edit().putString(storeKey, GsonUtil.toJson2(this.configs)).commit();

                    return body.getRet();
                } else {
                    return body.getRet();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (e instanceof ConnectException) return -2;
            if (e instanceof SocketTimeoutException) return -3;
        }

        return -1;
    }

    public String getConfig(String key) {
        return configs.get(key);
    }

    public void putConfig(String key, String value) { this.configs.put(key,value);}
}
