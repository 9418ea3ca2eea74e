/*
 * Binds a chat row that shows a shared location. It parses the message's location extra into a
 * LocInfo, caches it by message uuid, and fills a map thumbnail and two text lines from it.
 * bindBubble and the thumbnail's click handler both go through loadLocInfo, so the JSON is parsed
 * only once per uuid, as long as parsing succeeds. The thumbnail comes from a local PNG named
 * after the uuid when that file exists, and otherwise from a URL built from the map id. The uuid
 * kept as the title view's tag lets a rebind of the same message skip reloading the image and
 * text.
 */
package cn.com.obmenix.pm.content.chat;

import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.content.ApiUrlBuilder;
import cn.com.obmenix.pm.util.GlideUtil;
import cn.syrorix.im.component.map.LocationDetailActivity;

import com.luseen.autolinklibrary.AutoLinkTextView;
import com.thefinestartist.builders.ActivityBuilder;
import com.yuyh.library.utils.data.NumberUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatLocViewHandler extends ChatViewHandler {

    public ImageView locImage;
    public TextView titleView;
    public TextView addressView;

    /**
     * Keyed by message uuid. Entries are added only after a successful parse and are never removed
     * here, so the map grows with each distinct location message this handler binds.
     */
    public Map<String, LocInfo> locCache = new HashMap<>();

    public ChatLocViewHandler(View itemView, ChatCompatListener listener) {
        super(itemView, listener);

        locImage = (ImageView) itemView.findViewById(R.id.iv_imgMsg);
        titleView = (TextView) itemView.findViewById(R.id.main_desc);
        addressView = (TextView) itemView.findViewById(R.id.subname);

        locImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the message bound when the tap happens, so the detail screen gets the
                // current row's location. After a parse error the strings are null and both
                // coordinates are 0.0.
                final LocInfo locInfo = loadLocInfo();
                // desc is passed twice, under extra_loc and under extra_desc.
                new ActivityBuilder(LocationDetailActivity.class)
                        .set("extra_lat", locInfo.lat)
                        .set("extra_lng", locInfo.lng)
                        .set("extra_loc", locInfo.desc)
                        .set("extra_address", locInfo.address)
                        .set("extra_city", locInfo.city)
                        .set("extra_mid", message.id)
                        .set("extra_desc", locInfo.desc)
                        .start();
            }
        });
    }

    /**
     * Returns the cached entry for the current message and parses the location extra on first use.
     * On a JSON error nothing is cached and an empty entry is returned, so the next call parses again.
     */
    public final LocInfo loadLocInfo() {
        LocInfo locInfo = locCache.get(message.uuid);
        if (locInfo == null) {
            try {
                String extra = message.getExtra("extra_type_location");
                // An absent extra parses as empty text, so it fails like invalid JSON.
                JSONObject locJson = new JSONObject(extra != null ? extra : "");
                String desc = locJson.optString("desc");
                String lat = locJson.optString("lat");
                String lon = locJson.optString("lon");
                String address = locJson.optString("address");
                String city = locJson.optString("city");
                String mapId = locJson.optString("mapid");
                locInfo = new LocInfo();
                locInfo.address = address;
                locInfo.desc = desc;
                locInfo.city = city;
                // optString yields "" for a missing key, and 0.0 is the default handed to
                // parseDouble for that case.
                locInfo.lat = NumberUtils.parseDouble(lat, 0.0);
                locInfo.lng = NumberUtils.parseDouble(lon, 0.0);
                locInfo.mapId = mapId;
                locCache.put(message.uuid, locInfo);
            } catch (JSONException e) {
                e.printStackTrace();
                locInfo = new LocInfo();
            }
        }
        return locInfo;
    }

    /**
     * Holds the parsed fields. Its private constructor means only the enclosing handler creates
     * instances, through loadLocInfo.
     */
    public class LocInfo {
        public String desc;
        public String address;
        public String city;
        public double lat;
        public double lng;
        public String mapId;

        private LocInfo() {}
    }

    @Override
    public void bindBubble() {
        query.find(R.id.messageBackground).tag(R.id.tag_message, message).longClicked(this.listener.getDestroyLongClickListener());
        locImage.setTag(R.id.tag_message, message);
        locImage.setOnLongClickListener(this.listener.getDestroyLongClickListener());
        // Skips the reload when the view was last bound to this same uuid. A new or recycled row
        // has a different tag, so its image and text are bound again.
        if (!TextUtils.equals((String) titleView.getTag(), message.uuid)) {
            final LocInfo locInfo = loadLocInfo();
            // A local PNG at locationImageDir/uuid.png takes priority over the remote image built
            // from mapId.
            File locationImgFile = new File(PmApp.locationImageDir + "/" + message.uuid + ".png");
            if (locationImgFile.exists()) {
                GlideUtil.loadImage("file://" + PmApp.locationImageDir + "/" + message.uuid + ".png",
                        locImage, R.drawable.imageholder, R.drawable.imageholder);
            } else {
                GlideUtil.loadImage(ApiUrlBuilder.buildLocationImageUrl(locInfo.mapId), locImage, R.drawable.imageholder, R.drawable.imageholder);
            }
            titleView.setText(locInfo.address);
            addressView.setText(locInfo.desc);
        }
        // Set after binding so that the next call with the same message takes the skip path above.
        titleView.setTag(message.uuid);
    }

    @Override
    public void bindTextContent(AutoLinkTextView textView) {

    }

    @Override
    public Spannable createDestroyedText() {
        return null;
    }

    @Override
    public void setSelectionVisible(boolean selectionVisible) {

    }

    @Override
    public void updateCountdown() {

    }
}
