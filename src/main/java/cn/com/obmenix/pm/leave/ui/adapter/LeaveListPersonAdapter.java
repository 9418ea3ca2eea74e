/*
 * Shows a removable list of people, each held as a string, with a display name from
 * ContactNameHelper and an avatar loaded by Glide. Tapping a row's remove button takes that
 * person's string out of the adapter through removeNotify.
 */
package cn.com.obmenix.pm.leave.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obmenix.pm.content.ApiUrlBuilder;
import cn.com.obmenix.pm.content.ContactNameHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;

import java.util.List;

public class LeaveListPersonAdapter extends BaseViewAdapter<String> {

    /**
     * Used as the Glide context for avatar loads.
     */
    public Context context;

    public LeaveListPersonAdapter(Context context, List<String> list) {
        super(context, list);
        this.context = context;
    }

    @Override
    public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CacheViewHolder(createView(parent, R.layout.leave_person_item));
    }

    @Override
    public void onBindViewHolder(CacheViewHolder holder, int position) {
        ImageButton btnRemove = ((ImageButton) holder.view(R.id.leave_detail_btn_remove));
        ImageView userAvatar = holder.imageView(R.id.leave_detail_user_avatar);
        TextView tvName = holder.textView(R.id.leave_detail_user_name);
        tvName.setText(ContactNameHelper.getUserDisplayName(getItem(position)));

        // The avatar URL is built from the person string with ApiUrlBuilder, and the placeholder
        // drawable shows until the image is loaded.
        Glide.with(context)
                .load(ApiUrlBuilder.buildApiUrl(1, getItem(position)))
                .apply(new RequestOptions().placeholder(R.drawable.ic_person_placeholder))
                .into(userAvatar);
        // the remove button carries the item it removes
        btnRemove.setTag(getItem(position));
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by value, using the string stored in the tag during this bind, not by
                // position.
                removeNotify((String) v.getTag());
            }
        });
    }
}
