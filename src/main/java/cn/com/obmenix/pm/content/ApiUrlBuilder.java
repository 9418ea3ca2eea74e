/*
 * Builds HTTP URLs for the server API. buildApiUrl maps an operation code to a path template under
 * "lingtalk/". The first %s placeholder gets the text the default URL maker returns for that code,
 * and the second gets the dependency argument. Photo URLs get a "?version=" query taken from
 * person details, the group logo version or the discuss photo version, so a new picture version
 * gives a new URL. Unknown codes, and the case where no server profile is selected, both give
 * null.
 */
package cn.com.obmenix.pm.content;

import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.greendao.entity.PersonDetailEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.util.ApiUrlMakerFactory;

import com.yuyh.library.utils.StringUtils;

/**
 * api url生成
 */
public class ApiUrlBuilder {

    /**
     * Supplies, for an operation code, the text that buildApiUrl puts into the host placeholder.
     */
    public interface URLMaker {
        String makeUrl(int index);
    }

    public static String buildLocationImageUrl(String filename) {
        StringBuilder sb = new StringBuilder("http://%s/download/locationimg/%s");
        ServerProfile serverProfile = ServerProfileManager.getInstance().getSelectedProfile();
        if (serverProfile == null) return null;
        return String.format(sb.toString(), serverProfile.fullAddress, filename);
    }

    /**
     * Passes no dependency, so only the host placeholder is filled; use it for templates without a
     * path placeholder.
     */
    public static String buildUrl(int urlType) {
        return buildApiUrl(urlType, null);
    }

    /**
     * 构造API地址
     */
    public static String buildApiUrl(int operation, String dependency) {
        StringBuilder builder = new StringBuilder("http://%s/lingtalk/");
        int version;
        PersonDetailEntity personDetailEntity;
        switch (operation) {
            case 1:
                version = 0;
                if (!StringUtils.isEmpty(PmApp.currentUserId())) {
                    builder.append("api/pmuser/photo/%s");
                    personDetailEntity = AppClient.getInstance().getPersonDetailManager().getPersonDetail(dependency);
                    if (personDetailEntity != null) {
                        version = personDetailEntity.getVersion();
                    }
                }
                builder.append("?version=");
                builder.append(version);
                break;
            case 2:
                builder.append("api/pmuser/detail/%s");
                break;
            case 3:
                builder.append("api/pmuser/version/query?ids=%s");
                break;
            case 4:
                builder.append("feedback/service/advice/save/%s");
                break;
            case 5:
                builder.append("api/pmuser/search");
                break;
            case 6:
                builder.append("api/pmuser/rosteraction/add");
                break;
            case 7:
                builder.append("api/pmuser/rosteraction/query");
                break;
            case 8:
                builder.append("feedback/service/advice/history/%s");
                break;
            case 9:
                builder.append("feedback/service/advicetype/query");
                break;
            case 10:
                builder.append("api/pmuser/rosteraction/confirm");
                break;
            case 11:
                builder.append("api/pmuser/rosteraction/read");
                break;
            case 12:
                builder.append("api/subscription/query/%s");
                break;
            case 13:
                builder.append("api/subscription/query");
                break;
            case 14:
                builder.append("api/subscription/text/send");
                break;
            case 15:
                builder.append("api/subscription/detail/%s");
                break;
            case 16:
                builder.append("api/subscription/subscribe");
                break;
            case 17:
                builder.append("api/subscription/unsubscribe");
                break;
            case 18:
                builder.append("api/subscription/user/report");
                break;
            case 19:
                builder.append("api/subscription/messages");
                break;
            case 20:
                builder.append("api/subscription/message/number");
                break;
            case 21:
                builder.append("api/subscription/material/article/detail");
                break;
            case 25:
                builder.append("api/subscription/menu/%s");
                break;
            case 26:
                builder.append("api/subscription/menu/click");
                break;
            case 27:
                builder.append("api/pmuser/uploadphoto");
                break;
            case 28:
                // Unlike case 1, the path is always added, and the version query is only added
                // while a user is logged in.
                builder.append("api/pmuser/rawphoto/%s");
                if (!StringUtils.isEmpty(PmApp.currentUserId())) {
                    personDetailEntity = AppClient.getInstance().getPersonDetailManager().getPersonDetail(dependency);
                    version = 0;
                    if (personDetailEntity != null) {
                        version = personDetailEntity.getVersion();
                    }
                    builder.append("?version=");
                    builder.append(version);
                }
                break;
            case 29:
                builder.append("api/message/readlog/add");
                break;
            case 30:
                builder.append("api/message/readlog/get");
                break;
            case 31:
                builder.append("api/discuss/member/remove");
                break;
            case 32:
                builder.append("api/discuss/disband");
                break;
            case 33:
                builder.append("api/group/photo/%s");
                builder.append("?version=");
                // The group manager supplies the logo version for the group id in dependency, so a
                // new logo gives a new URL.
                builder.append(AppClient.getInstance().getNewGroupManager().getLogoVersion(dependency));
                break;
            case 34:
                builder.append("api/reminder/querypage/%s");
                break;
            case 35:
                builder.append("api/pmuser/pwd/%s");
                break;
            case 36:
                builder.append("api/pmuser/rosteraction/delete");
                break;
            case 37:
                builder.append("api/pmuser/roster/delete");
                break;
            case 38:
                builder.append("api/sign/querypage/%s");
                break;
            case 39:
                builder.append("api/groupfile/download");
                break;
            case 40:
                builder.append("api/discuss/qrcode");
                break;
            case 41:
                builder.append("api/discuss/photo/%s");
                builder.append("?version=");
                builder.append(AppClient.getInstance().getNewDiscussManager().getPhotoVersion(dependency));
                break;
            default:
                return null;
        }
        // Checked after the switch, so an unknown code returns null before the profile is looked
        // at.
        if (ServerProfileManager.getInstance().getSelectedProfile() == null)
            return null;
        // With an empty dependency, format gets only the host argument, so templates that contain
        // a second %s need a non-empty dependency. An extra dependency argument for a
        // one-placeholder template is ignored by String.format.
        if (TextUtils.isEmpty(dependency)) {
            return String.format(builder.toString(), ApiUrlMakerFactory.createDefaultUrlMaker().makeUrl(operation));
        }
        return String.format(builder.toString(), ApiUrlMakerFactory.createDefaultUrlMaker().makeUrl(operation), dependency);
    }

    /**
     * Adds the two query parameters to the operation-40 URL; for "d1" and "u2" this gives
     * ".../api/discuss/qrcode?discussId=d1&addUserId=u2".
     */
    public static String buildDiscussAddUrl(String discussId, String addUserId) {
        return buildUrl(40) + "?discussId=" + discussId + "&addUserId=" + addUserId;
    }
}
