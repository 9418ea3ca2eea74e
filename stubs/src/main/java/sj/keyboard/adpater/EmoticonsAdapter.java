/* Stand-in for the unserved library XhsEmoticonsKeyboard (package sj.keyboard): only the members this app calls. */
package sj.keyboard.adpater;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import sj.keyboard.EmotionsConstants;
import sj.keyboard.data.EmoticonEntity;
import sj.keyboard.data.EmoticonPageEntity;
import sj.keyboard.interfaces.EmoticonClickListener;
import sj.keyboard.interfaces.EmoticonDisplayListener;
import sj.keyboard.utils.imageloader.ImageBase;

/**
 * The cells of one emoticon page (a GridView adapter). Cells are bound by the display listener
 * when one is set; otherwise an EmoticonEntity's icon is shown and a click reports it.
 */
public class EmoticonsAdapter<T> extends BaseAdapter {
    protected static final int DEF_HEIGHT_DP = 48;

    protected final Context mContext;
    protected final LayoutInflater mInflater;
    protected final ArrayList<T> mData = new ArrayList<>();
    protected final EmoticonPageEntity mEmoticonPageEntity;
    protected final EmoticonClickListener mOnEmoticonClickListener;
    protected EmoticonDisplayListener mOnDisPlayListener;
    protected int mDefalutItemHeight;
    protected int mItemHeight;
    protected double mItemHeightMaxRatio = 2;
    protected int mItemHeightMax;
    protected int mItemHeightMin;
    protected int mDelbtnPosition = -1;

    @SuppressWarnings("unchecked")
    public EmoticonsAdapter(Context context, EmoticonPageEntity emoticonPageEntity, EmoticonClickListener onEmoticonClickListener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mEmoticonPageEntity = emoticonPageEntity;
        mOnEmoticonClickListener = onEmoticonClickListener;
        mDefalutItemHeight = mItemHeight = (int) (DEF_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        if (emoticonPageEntity.getEmoticonList() != null) mData.addAll(emoticonPageEntity.getEmoticonList());
        EmoticonPageEntity.DelBtnStatus status = emoticonPageEntity.getDelBtnStatus();
        if (status == EmoticonPageEntity.DelBtnStatus.LAST) {
            mDelbtnPosition = emoticonPageEntity.getLine() * emoticonPageEntity.getRow() - 1;
        } else if (status == EmoticonPageEntity.DelBtnStatus.FOLLOW) {
            mDelbtnPosition = mData.size();
        }
    }

    public void setItemHeight(int height) {
        mItemHeight = height;
    }

    public void setOnDisPlayListener(EmoticonDisplayListener listener) {
        mOnDisPlayListener = listener;
    }

    public boolean isDelBtn(int position) {
        return position == mDelbtnPosition;
    }

    @Override
    public int getCount() {
        return mDelbtnPosition >= 0 ? Math.max(mData.size(), mDelbtnPosition + 1) : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER);
            root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
            ImageView icon = new ImageView(mContext);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int iconSize = mItemHeight * 2 / 3;
            root.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
            TextView text = new TextView(mContext);
            text.setGravity(Gravity.CENTER);
            text.setVisibility(View.GONE);
            root.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.rootView = root;
            holder.ly_root = root;
            holder.iv_emoticon = icon;
            holder.iv_content = text;
            root.setTag(holder);
            convertView = root;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final boolean isDel = isDelBtn(position);
        final Object item = getItem(position);
        if (mOnDisPlayListener != null) {
            mOnDisPlayListener.onBindView(position, parent, holder, item, isDel);
        } else {
            bindDefault(holder, item, isDel);
        }
        return convertView;
    }

    @SuppressWarnings("unchecked")
    private void bindDefault(ViewHolder holder, final Object item, final boolean isDel) {
        holder.iv_emoticon.setImageDrawable(item instanceof EmoticonEntity
                ? ImageBase.loadDrawable(mContext, ((EmoticonEntity) item).getIconUri()) : null);
        if (item == null && !isDel) {
            holder.rootView.setOnClickListener(null);
            return;
        }
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEmoticonClickListener != null) {
                    mOnEmoticonClickListener.onEmoticonClick(item, EmotionsConstants.EMOTICON_CLICK_EMOJI, isDel);
                }
            }
        });
    }

    public static class ViewHolder {
        public View rootView;
        public LinearLayout ly_root;
        public ImageView iv_emoticon;
        public TextView iv_content;
    }
}
