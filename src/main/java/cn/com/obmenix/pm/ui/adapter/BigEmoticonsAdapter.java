/*
 * Grid adapter for a page of large emoticons. Recycled cells keep their views in a tagged
 * ViewHolder. Each cell shows either the delete icon or the emoticon image, and a click reports
 * the entity, the big-image click type and the delete flag. After binding, each row's height is
 * set to the height available per line, clamped between a minimum and a maximum derived from the
 * base item height.
 */
package cn.com.obmenix.pm.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.util.GlideUtil;

import sj.keyboard.EmotionsConstants;
import sj.keyboard.adpater.EmoticonsAdapter;
import sj.keyboard.data.EmoticonEntity;
import sj.keyboard.data.EmoticonPageEntity;
import sj.keyboard.interfaces.EmoticonClickListener;

public class BigEmoticonsAdapter extends EmoticonsAdapter<EmoticonEntity> {
    /**
     * The maximum row height as a multiple of the base item height.
     */
    public final double DEF_HEIGHTMAXTATIO = 1.6;

    public BigEmoticonsAdapter(Context context, EmoticonPageEntity emoticonPageEntity, EmoticonClickListener onEmoticonClickListener) {
        super(context, emoticonPageEntity, onEmoticonClickListener);
        mItemHeight = (int) context.getResources().getDimension(2131165818);
        mItemHeightMaxRatio = DEF_HEIGHTMAXTATIO;
    }

    public void bindView(int position, ViewHolder holder) {
        boolean isDelete = isDelBtn(position);
        final EmoticonEntity entity = mData.get(position);
        if (isDelete) {
            GlideUtil.loadResource(2131233008, holder.icon);
            holder.icon.setBackgroundResource(2131230888);
        } else if (entity != null) {
            GlideUtil.loadImage(entity.getIconUri(), holder.icon);
            holder.icon.setBackgroundResource(2131230888);
        }

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEmoticonClickListener != null) {
                    mOnEmoticonClickListener.onEmoticonClick(entity, EmotionsConstants.EMOTICON_CLICK_BIGIMAGE, isDelete);
                }
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(2131493221, null);
            holder.root = convertView;
            holder.container = (LinearLayout) convertView.findViewById(R.id.ly_root);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_emoticon);
            holder.text = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindView(position, holder);
        updateUI(holder, parent);

        return convertView;
    }

    public void updateUI(final ViewHolder holder, final ViewGroup parent) {
        // The icon gets an explicit height only when the base height differs from the library
        // default.
        if (mDefalutItemHeight != mItemHeight) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight);
            holder.icon.setLayoutParams(params);
        }

        // Min and max are filled once, lazily, while they are still zero. With mItemHeight 100,
        // the max becomes 160 and the min 100.
        mItemHeightMax = mItemHeightMax == 0 ? (int) (mItemHeight * mItemHeightMaxRatio) : mItemHeightMax;
        mItemHeightMin = mItemHeightMin == 0 ? mItemHeight : mItemHeightMin;

        // The height is measured from the grid's parent, divided by the page's line count, then
        // clamped. Example: 600px over 3 lines gives 200, clamped to 160. Before layout, a
        // measured height of 0 gives 0, raised to the minimum of 100.
        int allH = ((View) parent.getParent()).getMeasuredHeight();
        int realH = allH / mEmoticonPageEntity.getLine();
        realH = Math.min(realH, mItemHeightMax);
        realH = Math.max(realH, mItemHeightMin);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, realH);
        holder.container.setLayoutParams(params2);
    }

    public static class ViewHolder {
        public View root;
        public LinearLayout container;
        public ImageView icon;
        public TextView text;
    }
}
