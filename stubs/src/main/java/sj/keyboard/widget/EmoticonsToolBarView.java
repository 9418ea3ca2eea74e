/* Stand-in for the unserved library XhsEmoticonsKeyboard (package sj.keyboard): only the members this app calls. */
package sj.keyboard.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.data.PageSetEntity;
import sj.keyboard.utils.imageloader.ImageBase;

/** A scrolling row of page set icons; a tap selects that set. */
public class EmoticonsToolBarView extends RelativeLayout {
    public interface OnToolBarItemClickListener {
        void onToolBarItemClick(PageSetEntity pageSetEntity);
    }

    protected final LinearLayout toolBar;
    protected final List<View> toolBtnList = new ArrayList<>();
    protected OnToolBarItemClickListener itemClickListener;

    public EmoticonsToolBarView(Context context) {
        this(context, null);
    }

    public EmoticonsToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.setHorizontalScrollBarEnabled(false);
        toolBar = new LinearLayout(context);
        toolBar.setOrientation(LinearLayout.HORIZONTAL);
        scroll.addView(toolBar);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnToolBarItemClickListener(OnToolBarItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void addToolItemView(final PageSetEntity pageSetEntity) {
        int size = (int) (44 * getResources().getDisplayMetrics().density);
        ImageView item = new ImageView(getContext());
        int pad = size / 5;
        item.setPadding(pad, pad, pad, pad);
        item.setImageDrawable(ImageBase.loadDrawable(getContext(), pageSetEntity.getIconUri()));
        item.setTag(pageSetEntity.getUuid());
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) itemClickListener.onToolBarItemClick(pageSetEntity);
            }
        });
        toolBar.addView(item, new LinearLayout.LayoutParams(size, size));
        toolBtnList.add(item);
    }

    public void setToolBtnSelect(String uuid) {
        for (View btn : toolBtnList) {
            btn.setBackgroundColor(uuid != null && uuid.equals(btn.getTag()) ? Color.parseColor("#E0E0E0") : Color.TRANSPARENT);
        }
    }
}
