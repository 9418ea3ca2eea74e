/*
 * Packs share details (image URL, title, summary) into a JSON string and reads them back, with
 * buildShareJson and parseShareInfo using the same three keys.
 */
package cn.com.obmenix.pm.util;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareUtil {

    /**
     * Returns {image URL, title, summary}; a missing key leaves its slot null, and text that is
     * not valid JSON leaves all three null.
     */
    public static String[] parseShareInfo(String shareObject) {
        String[] result = new String[3];
        try {
            JSONObject jsonObject = new JSONObject(shareObject);
            if (jsonObject.has("share_img_url")) {
                result[0] = jsonObject.getString("share_img_url");
            }
            if (jsonObject.has("share_title")) {
                result[1] = jsonObject.getString("share_title");
            }
            if (jsonObject.has("share_summary")) {
                result[2] = jsonObject.getString("share_summary");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String buildShareJson(String imgUrl, String title, String summary) {
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a null argument comes back from
            // parseShareInfo as a null slot.
            jsonObject.put("share_img_url", imgUrl);
            jsonObject.put("share_title", title);
            jsonObject.put("share_summary", summary);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
