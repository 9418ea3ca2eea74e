/*
 * Turns the text read from a scanned QR code into an app action. handleScanResult strips byte
 * order marks, then tests the text against fixed substrings in a set order, and the first match
 * wins: discussion invites, web login codes, vCard friend requests, third-party app validation and
 * the company download link. Query values come from parseQueryParams. Text that matches none of
 * these, or a vCard without a usable friend line, is offered to the system as a URI, and a plain
 * text screen is the fallback.
 */
package cn.com.obmenix.pm.util;

import android.content.Intent;
import android.net.Uri;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.content.msg.MessageManager;
import cn.com.obmenix.pm.greendao.entity.DiscussEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.api.PmApi;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.activity.ChatsActivity;
import cn.com.obmenix.pm.ui.activity.CompanyQrCodeActivity;
import cn.com.obmenix.pm.ui.activity.DiscussInvitActivity;
import cn.com.obmenix.pm.ui.activity.IntroductionActivity;
import cn.com.obmenix.pm.ui.activity.QRCodeLoginActivity;
import cn.com.obmenix.pm.ui.activity.ShowTextActivity;
import cn.com.obmenix.pm.ui.activity.ThirdAppQRCodeLoginActivity;

import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.common.util.CommonExecutor;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ContextUtil;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.converter.gson.NoBodyEntity;

import rx.android.schedulers.AndroidSchedulers;

public class QRCodeUtils {


    /**
     * Removes every U+FEFF byte order mark, not just a leading one, so a mark anywhere in the text
     * cannot break the substring tests in handleScanResult.
     */
    public static String stripBom(String str) {
        char[] chars = str.toCharArray();
        StringBuilder builder = new StringBuilder();
        for (char c : chars) {
            if (c != 65279) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Reads only the part between the first and second '?', splits it on '&' and then on '=', and
     * URL-decodes each side as UTF-8, so '+' becomes a space. For 'x?a=1&b=&a=2&c' the map is
     * {a=2, b="", c=""}: a later duplicate overwrites an earlier one, and a pair without a value
     * maps to an empty string. Text with no '?' gives an empty map.
     */
    public static Map<String, String> parseQueryParams(String urlString) {
        try {
            Map<String, String> queryMap = new HashMap<>();
            String[] params = urlString.split("\\?");
            if (params.length > 1) {
                String[] paramKeyValue = params[1].split("&");

                for (String str : paramKeyValue) {
                    // A value that contains '=' keeps only the part before its second '=', so
                    // 'k=a=b' stores 'a'.
                    String[] keyValue = str.split("=");
                    try {
                        String key = URLDecoder.decode(keyValue[0], "UTF-8");
                        String value = "";
                        if (keyValue.length > 1) value = URLDecoder.decode(keyValue[1], "UTF-8");
                        queryMap.put(key, value);
                    } catch (IllegalArgumentException e) {
                        // skip a pair whose escapes cannot be decoded
                    }
                }
            }
            return queryMap;
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this cannot happen in practice.
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the scanned text only for the company download link, so the caller can handle it.
     * Every other outcome returns null, including a handled match, empty input and a discussion
     * link without discussId.
     */
    public static String handleScanResult(String result) {
        if (StringUtils.isEmpty(result)) return null;
        String text = stripBom(result);

        // Discussion invite: if the discussion is known locally and not deleted, a local notice is
        // inserted and its chat opens; otherwise the invite screen gets the full scanned text.
        if (text.contains("api/discuss/qrcode")) {
            Map<String, String> query = parseQueryParams(text);
            String discussId = query.get("discussId");
            String addUserId = query.get("addUserId");
            if (StringUtils.isEmpty(discussId)) return null;
            DiscussEntity discuss = AppClient.getInstance().getNewDiscussManager().getDiscuss(discussId);
            if (discuss == null || discuss.getDelete()) {
                new ActivityBuilder(DiscussInvitActivity.class)
                        .set("extra_data", text)
                        .start();
            } else {
                MessageManager.insertLocalMessage(Contact.create(discussId, Contact.Type.discuss), ResourcesUtil.getString(R.string.message_not_reply_discuss), PmApp.currentUserId(), true);
                new ActivityBuilder(ChatsActivity.class)
                        .set("id", discussId)
                        .set("type", Contact.Type.discuss.toString())
                        .start();
            }
            return null;
        }
        // Web login code: the whole scanned text and the current user id go to the server, and
        // this method returns null before the reply arrives. The confirmation screen opens only on
        // a successful reply, and on the main thread.
        if (text.contains("qrcodelogin/code")) {
            PmApi pmApi = PmApp.getInstance().getRetrofit().create(PmApi.class);
            pmApi.scanQrcodeLogin(text, PmApp.currentUserId())
                    .subscribeOn(CommonExecutor.scheduler)
                    .compose(Transformers.sTransformer())
                    .compose(PmRxLifecycleSubject.bindUntilLogout())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onNext(NoBodyEntity noBodyEntity) {
                            super.onNext(noBodyEntity);
                            // sessionId is parsed from the scanned text, not from the reply; if
                            // the parameter is missing, null is passed to the screen.
                            Map<String, String> query = parseQueryParams(text);
                            String sessionId = query.get("sessionId");
                            new ActivityBuilder(QRCodeLoginActivity.class)
                                    .set("extra_session_id", sessionId)
                                    .start();

                        }

                        @Override
                        public boolean toastError() {
                            return true;
                        }
                    });
            return null;
        }
        // vCard: the regex needs 'ACTION:addfriend:' and takes the rest of that line, and
        // splitting on ':' makes part 2 the id, so 'ACTION:addfriend:12345' gives '12345' and an
        // id holding a colon is cut at it. A vCard without that line, or with nothing after the
        // last colon, falls through to the generic handling below.
        if (text.contains("BEGIN:VCARD")) {
            Pattern pattern = Pattern.compile("ACTION:addfriend:{1}.*");
            Matcher matcher = pattern.matcher(text);
            if (matcher.find()) {
                String s = matcher.group();
                String[] addres = s.split(":");
                if (addres.length >= 3) {
                    new ActivityBuilder(IntroductionActivity.class)
                            .set("id", addres[2])
                            .start();
                    return null;
                }
            }

        } else if (text.contains("/api/application/validate")) {
            new ActivityBuilder(ThirdAppQRCodeLoginActivity.class)
                    .set("extra_url", text)
                    .start();
            return null;
        } else if (text.contains(CompanyQrCodeActivity.DOWNLOAD_URL)) {
            // Returned rather than opened, so the caller decides how to show it.
            return text;
        }

        // Anything else is offered to the system as a viewable URI; if starting it throws, for
        // example when no app handles it, the raw text is shown instead.
        try {
            ContextUtil.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
        } catch (Exception e) {
            e.printStackTrace();
            new ActivityBuilder(ShowTextActivity.class)
                    .set("extra_text", text)
                    .start();
        }
        return null;
    }
}
