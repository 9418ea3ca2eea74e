/*
 * Binds full-text search results to rows with a title, an optional HTML subtitle, an optional time
 * and an avatar whose source depends on the adapter-wide mode. User and group avatars load
 * directly by item id. Logo items load a URL with a placeholder. Discuss items go through
 * NewDiscussManager.bindNineAvatar, which reports back through nineAvatarListener with the row's
 * CacheViewHolder as the tag. Mode 5 and mode 7 decide per row by casting the item's tag to a
 * Contact and checking its type.
 */
package cn.com.obmenix.pm.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.bean.FTSSearchResult;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.NewDiscussManager;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.nineavatar.NineAvatar;
import cn.com.obmenix.pm.util.GlideUtil;

import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.yuyh.library.utils.DateUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.StringUtils;

import java.util.List;

/**
 * 搜索Item适配器
 */
public class FTSSearchItemAdapter extends BaseViewAdapter<FTSSearchResult.FTSEntity> {

    /**
     * Chosen once in the constructor and read on every bind to pick the avatar branch; a value not
     * matched by the switch leaves the avatar view untouched.
     */
    public int mode;
    /**
     * Shared by every row. Each callback casts its tag back to the CacheViewHolder passed to
     * bindNineAvatar, so it writes into the avatar_iv of the holder that requested it.
     */
    public NewDiscussManager.DiscussNineAvatarListener nineAvatarListener = new NewDiscussManager.DiscussNineAvatarListener() {
        @Override
        public void onAvatarMissing(String id, Object tag) {
            // The discuss id itself is handed to GlideUtil.loadImage as the image source.
            GlideUtil.loadImage(id, ((CacheViewHolder) tag).imageView(R.id.avatar_iv));
        }

        @Override
        public void onAvatarReady(NineAvatar nineAvatar, Object tag) {
            CacheViewHolder holder = (CacheViewHolder) tag;
            // The default_group drawable is the placeholder while the composed image at getPathUri
            // loads.
            GlideUtil.loadImageWithPlaceholder(nineAvatar.getPathUri(), holder.imageView(R.id.avatar_iv), R.drawable.default_group);
        }

        @Override
        public void onAvatarFailed(String id, Object tag) {
            ((CacheViewHolder) tag).imageView(R.id.avatar_iv).setImageResource(R.drawable.default_group);
        }
    };


    public FTSSearchItemAdapter(Context context, int mode, List<FTSSearchResult.FTSEntity> list) {
        super(context, list);
        this.mode = mode;
    }

    @Override
    public void onBindViewHolder(CacheViewHolder holder, int position) {
        FTSSearchResult.FTSEntity item = getItem(position);
        TextView title_tv = holder.textView(R.id.title_tv);
        TextView subTitle_tv = holder.textView(R.id.subTitle_tv);
        TextView time_tv = holder.textView(R.id.time_tv);
        ImageView avatar_iv = holder.imageView(R.id.avatar_iv);
        // Visibility is reset on every bind because holders are recycled, so an empty or null
        // subtitle always hides the view. The text below is only set when it is shown, and it is
        // parsed as HTML.
        subTitle_tv.setVisibility(StringUtils.isEmpty(item.getSubTitle()) ? View.GONE : View.VISIBLE);
        title_tv.setText(item.getTitle());
        if (!StringUtils.isEmpty(item.getSubTitle()))
            subTitle_tv.setText(Html.fromHtml(item.getSubTitle()));
        // A time of zero or less hides the time view, and its text is then not updated.
        time_tv.setVisibility(item.getTime() > 0 ? View.VISIBLE : View.GONE);
        // The tag is rewritten on each bind, so a recycled avatar view always carries the current
        // item's id.
        avatar_iv.setTag(R.id.item_id_tag, item.getId());
        if (item.getTime() > 0)
            time_tv.setText(DateUtils.formatListTime(item.getTime()));

        switch (mode) {
            case 1:
            case 2:
                avatar_iv.setVisibility(View.VISIBLE);
                GlideUtil.loadUserAvatar(item.getId(), avatar_iv);
                break;
            case 3:
                avatar_iv.setVisibility(View.VISIBLE);
                GlideUtil.loadGroupAvatar(item.getId(), avatar_iv);
                break;
            case 6:
                avatar_iv.setVisibility(View.VISIBLE);
                GlideUtil.loadImageWithPlaceholder(item.getLogoUrl(), avatar_iv, R.drawable.default_pub);
                break;
            // The tag must be a non-null Contact here. User and group types load directly, discuss
            // goes through the nine-avatar path, and any other type leaves the avatar as it was.
            case 5:
                Contact contact = (Contact) item.getTag();
                if (contact.type == Contact.Type.user) {
                    avatar_iv.setVisibility(View.VISIBLE);
                    GlideUtil.loadUserAvatar(item.getId(), avatar_iv);
                } else if (contact.type == Contact.Type.group) {
                    avatar_iv.setVisibility(View.VISIBLE);
                    GlideUtil.loadGroupAvatar(item.getId(), avatar_iv);
                } else if (contact.type == Contact.Type.discuss) {
                    AppClient.getInstance().getNewDiscussManager().bindNineAvatar(item.getId(), DimenUtils.dpToPx(45.0F), DimenUtils.dpToPx(2.0F), nineAvatarListener, holder);
                }
                break;
            case 4:
                // Every row is treated as a discuss, using the same size and spacing arguments as
                // the other nine-avatar calls.
                AppClient.getInstance().getNewDiscussManager().bindNineAvatar(item.getId(), DimenUtils.dpToPx(45.0F), DimenUtils.dpToPx(2.0F), nineAvatarListener, holder);
                break;
            case 7:
                // A null tag skips avatar loading. A group Contact loads the group avatar, and
                // every other type is sent to the nine-avatar path.
                if (item.getTag() != null) {
                    Contact tagContact = (Contact) item.getTag();
                    if (tagContact.type == Contact.Type.group) {
                        avatar_iv.setVisibility(View.VISIBLE);
                        GlideUtil.loadGroupAvatar(item.getId(), avatar_iv);
                    } else {
                        AppClient.getInstance().getNewDiscussManager().bindNineAvatar(item.getId(), DimenUtils.dpToPx(45.0F), DimenUtils.dpToPx(2.0F), nineAvatarListener, holder);
                    }
                }
                break;
        }
    }

    @Override
    public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CacheViewHolder(createView(parent, R.layout.item_fts_search));
    }
}
