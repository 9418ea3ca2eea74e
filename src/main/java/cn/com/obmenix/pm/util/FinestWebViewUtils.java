/*
 * Starts the in-app web screens, always through the activity builder with the new-task flag, so
 * callers do not need an Activity. openWebView, and openUrl through it, append the logged-in
 * user's request parameters when the URL is on the app's own server and is either the
 * questionnaire page or has needAuth=1; other URLs are passed on unchanged. The remaining methods
 * set extras for toolbar, menu, raw HTML text or a subscription.
 */
package cn.com.obmenix.pm.util;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.content.sub.LTSubscriptions;
import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.ui.activity.AgentWebActivity;
import cn.com.obmenix.pm.ui.activity.SubFinestWebViewActivity;

import com.thefinestartist.builders.ActivityBuilder;
import com.yuyh.library.utils.CheckUtils;

import java.util.Map;

import timber.log.Timber;

public class FinestWebViewUtils {

    /*跳转网页页面打开*/
    public static void openWebView(String title, String url) {
        //判断是否被问卷相关资源，被需要拼接用户信息用于校验（只拼接给自己的服务器）。
        Uri uri = Uri.parse(url);
        Timber.tag("FinestWebViewUtils").d("path: " + uri.getPath());
        Timber.tag("FinestWebViewUtils").d("queryParams: " + uri.getQueryParameterNames().toString());
        String needAuth = uri.getQueryParameter("needAuth");

        // The "/" after the server URL means a host that only begins with the same text does not
        // match; both the prefix test and the path or needAuth test must pass.
        if (url.startsWith(PmApp.getInstance().getServerUrl() + "/")
                && (TextUtils.equals(uri.getPath(), "/questionnaire_h5/") || TextUtils.equals("1", needAuth))) {
            //问卷链接，进行拼接用户校验信息
            Map<String, String> params = LTLoginManager.getInstance().buildRequestParams();
            StringBuilder sb = new StringBuilder();
            //url参数拼接
            int i = 0;
            // Keys and values are encoded and joined with "&", which is left out after the last
            // entry by counting with i, e.g. {a:1, b:2} gives "a=1&b=2"; an empty map gives "".
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(Uri.encode(entry.getKey())).append("=").append(Uri.encode(entry.getValue()));
                if (i != params.size() - 1) {
                    sb.append("&");
                }
                i++;
            }
            // Uses "?" when the URL has no query yet and "&" when it already has parameters.
            if (CheckUtils.isEmpty(uri.getQueryParameterNames())) {
                url = uri.toString() + "?" + sb.toString();
            } else {
                url = uri.toString() + "&" + sb.toString();
            }

            Timber.tag("FinestWebViewUtils").d("url: " + uri.toString());

        }

        // The possibly extended url is passed on as "extra_url"; the title is null when the call
        // came from openUrl.
        new ActivityBuilder(AgentWebActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .set("extra_url", url)
                .set("extra_title", title)
                .start();
    }

    /*跳转网页页面打开*/
    public static void openWebPage(String url, String title, boolean needHeader) {
        // Same screen as openWebView, with no parameter appending, plus an "extra_show_toolbar"
        // flag from needHeader.
        new ActivityBuilder(AgentWebActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .set("extra_url", url)
                .set("extra_title", title)
                .set("extra_show_toolbar", (needHeader ? true : false))
                .start();
    }


    public static void openWebPageWithMenu(String title, String url, boolean needHeader, boolean needMenu) {

        // Adds "extra_show_menu" from needMenu next to the toolbar flag.
        new ActivityBuilder(AgentWebActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .set("extra_url", url)
                .set("extra_title", title)
                .set("extra_show_toolbar", (needHeader ? true : false))
                .set("extra_show_menu", (needMenu ? true : false))
                .start();
    }

    public static void openSubscription(String url, LTSubscriptions sub) {

        // Opens the subscription web screen with the subscription's name as title and the object
        // itself as "extra_sub".
        new ActivityBuilder(SubFinestWebViewActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .set("extra_url", url)
                .set("extra_title", sub.getName())
                .set("extra_sub", sub)
                .start();
    }

    public static void openHtmlText(final String title, final String html){
        // The HTML markup travels in "extra_url" and is marked by "extra_html_text" set to true.
        new ActivityBuilder(AgentWebActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .set("extra_url", html)
                .set("extra_title", title)
                .set("extra_html_text", Boolean.TRUE)
                .start();
    }


    public static void openUrl(String url) {
        // Goes through openWebView with a null title, so the same parameter rule for the app's own
        // server applies.
        openWebView(null, url);
    }
}
