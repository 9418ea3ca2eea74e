/*
 * Full-screen popup that lists album groups, each row showing a cover, name, item count and a
 * check mark for the selected group. Covers, counts and the selected group are read from the
 * GroupCoverListener at bind time, so the window itself holds only the group names. Tapping a row
 * passes its group to changePicGroup and closes the popup. showAtLocation first rebinds every row,
 * so counts and the check mark follow the listener's current state.
 */
package com.syrorix.library.picker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.yuyh.library.utils.DimenUtils;

import java.util.List;

/**
 * 相册组窗口
 *
 */

public class GLPictureGroupWindows extends PopupWindow {
    public GroupCoverListener listener;
    public Context context;
    /**
     * Kept so showAtLocation can rebind rows and the click handler can map a position back to a
     * group name.
     */
    public CoverAdapter adapter;

    public interface GroupCoverListener {
        String getCoverPicture(String group);

        int getPicsInGroup(String group);

        void changePicGroup(String group);

        String getSelectedGroup();
    }


    public GLPictureGroupWindows(Context context, final GroupCoverListener listener, List<String> groups) {
        super(context);
        this.context = context;
        this.listener = listener;
        // Inflated without a parent; the popup's width and height set below decide its size.
        View view = LayoutInflater.from(context).inflate(R.layout.gl_pic_group, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Transparent, so only the inflated layout shows over the screen.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.MenuAnimation);
        adapter = new CoverAdapter(context, groups);
        // Focusable, so the popup takes key events, including back, while it is shown.
        setFocusable(true);

        RecyclerView pictureGroup = view.findViewById(R.id.group_list);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        pictureGroup.setLayoutManager(manager);

        SimpleItemDecoration itemDecoration = new SimpleItemDecoration();
        itemDecoration.setColorDrawable(Color.parseColor("#cecece"));
        itemDecoration.setDivideMode(0);
        // 0.5dp converted to pixels; the int cast drops any fraction.
        itemDecoration.setStrokeWidth((int) DimenUtils.dpToPxFloat(0.5f));
        itemDecoration.showHeaderDecoration(true);
        itemDecoration.showFooterDecoration(false);
        itemDecoration.setDivideVerticalPadding(DimenUtils.dpToPx(10f));
        pictureGroup.addItemDecoration(itemDecoration);

        // Wrapping the adapter in RecyclerAdapterWithHF supplies the item-click callback
        // overridden here.
        pictureGroup.setAdapter(new RecyclerAdapterWithHF(adapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                super.onItemClick(holder, position);
                // The host is told about the new group before the popup is dismissed.
                listener.changePicGroup(adapter.getItem(position));
                GLPictureGroupWindows.this.dismiss();
            }
        });
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Rebinds every row, because covers, counts and the selected group are read from the
        // listener only when a row is bound.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        super.showAtLocation(parent, gravity, x, y);
    }

    public class CoverAdapter extends BaseViewAdapter<String> {

        public CoverAdapter(Context context, List<String> mDatas) {
            super(context, mDatas);
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int position) {
            ImageView cover = holder.imageView(R.id.cover);
            TextView groupName = holder.textView(R.id.group_tv);
            TextView picNum = holder.textView(R.id.num_tv);
            AppCompatRadioButton radioButton = holder.view(R.id.check_rb);
            String group = getItem(position);
            Glide.with(context).load((Uri.parse(String.format("file://%s", listener.getCoverPicture(group))))).into(cover);
            groupName.setText(group);
            picNum.setText(String.valueOf(listener.getPicsInGroup(group)));
            // Only the selected group's row shows a checked button; every other row hides it with
            // GONE, so it takes no space.
            if (TextUtils.equals(group, listener.getSelectedGroup())) {
                radioButton.setChecked(true);
                radioButton.setVisibility(View.VISIBLE);

            } else {
                radioButton.setVisibility(View.GONE);
            }
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the same layout, whatever the viewType.
            CacheViewHolder holder = new CacheViewHolder(
                    createView(parent, R.layout.list_item_gl_pic_group));
            return holder;
        }
    }

}
