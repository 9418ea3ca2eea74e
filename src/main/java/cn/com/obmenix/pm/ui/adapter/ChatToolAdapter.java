/*
 * Grid adapter for chat tool menu entries. Each cell shows an icon and a title, sized to a quarter
 * of the screen width and a fixed height of 128dp. Clicks go to `onItemClick`, which does nothing
 * here, so a subclass overrides it to act on the chosen entry.
 */
package cn.com.obmenix.pm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.util.ChatToolMenu;

import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.ScreenUtils;

import java.util.List;

public class ChatToolAdapter extends BaseAdapter {

    public List<ChatToolMenu.MoreParam> items;
    public Context context;

    public ChatToolAdapter(Context context, List<ChatToolMenu.MoreParam> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are only stable while the list stays unchanged.
        return i;
    }

    /**
     * An empty hook called with the clicked entry, meant to be overridden.
     */
    public void onItemClick(ChatToolMenu.MoreParam item) {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(2131493079, null);
            vh = new ViewHolder();
            vh.icon = convertView.findViewById(R.id.child_image);
            vh.label = convertView.findViewById(R.id.child_text);
            // Layout params are set only when the cell is first inflated. With a 1080px-wide
            // screen, each cell is 270px wide, which gives four cells per row.
            convertView.setLayoutParams(new AbsListView.LayoutParams(ScreenUtils.getScreenWidth(viewGroup.getContext()) / 4, DimenUtils.dpToPx(128.0F)));
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        ChatToolMenu.MoreParam item = items.get(position);
        vh.icon.setImageResource(item.iconRes);
        // The title is capped at the cell width so long labels do not widen the cell.
        vh.label.setMaxWidth(ScreenUtils.getScreenWidth(viewGroup.getContext()) / 4);
        vh.label.setText(item.title);
        // The listener is rebound on each call, so a recycled view reports its current entry
        // rather than the one it was created for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(item);
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        public ImageView icon;
        public TextView label;

        /**
         * The private constructor limits creation to the enclosing adapter.
         */
        private ViewHolder() {
        }
    }
}
