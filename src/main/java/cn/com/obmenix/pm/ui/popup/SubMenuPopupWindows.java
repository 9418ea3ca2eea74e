/*
 * Builds a bubble-shaped popup that holds a vertical list of sub-menu entries, and passes a tapped
 * entry to the listener given at construction. The constructor inflates the layout once and sets
 * up the RecyclerView with an empty adapter. showPopup creates the BubblePopupWindow on its first
 * call, hands the entries to the adapter and shows the window against the parent view. A tap first
 * dismisses the popup and then calls the listener with the row view, whose tag carries the tapped
 * LTSubMenu.
 */
package cn.com.obmenix.pm.ui.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.content.sub.LTSubMenuWrap;

import com.cpiz.android.bubbleview.BubbleLinearLayout;
import com.cpiz.android.bubbleview.BubblePopupWindow;
import com.cpiz.android.bubbleview.RelativePos;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class SubMenuPopupWindows {

    public BubbleLinearLayout bubbleLayout;

    public BubblePopupWindow popupWindow;

    public SubMenuAdapter adapter;


    public View.OnClickListener itemClickListener;
    public SubMenuPopupWindows(Context context, View.OnClickListener listener) {
        // Inflated without a parent, because this same layout is later passed to BubblePopupWindow
        // as both its content and its bubble view.
        bubbleLayout = (BubbleLinearLayout) LayoutInflater.from(context).inflate(R.layout.pm_window_sub_menu, null);
        itemClickListener = listener;
        RecyclerView recyclerView = (RecyclerView) bubbleLayout.findViewById(R.id.rv_menu);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        SimpleItemDecoration divider = new SimpleItemDecoration();
        divider.setColorDrawable(ResourcesUtil.getColor(R.color.common_divider_color));
        divider.setDivideMode(0);
        // The 0.2 dp width is converted to pixels, so the divider keeps the same thin size across
        // screen densities.
        divider.setStrokeWidth(DimenUtils.dpToPx(0.2f));
        divider.showHeaderDecoration(true);
        divider.showFooterDecoration(false);
        recyclerView.addItemDecoration(divider);

        // The adapter starts empty, so no rows exist until showPopup supplies entries.
        adapter = new SubMenuAdapter(context, new ArrayList<LTSubMenuWrap.LTSubMenu>());
        recyclerView.setAdapter(adapter);
    }


    /**
     * Does nothing until showPopup has created the window.
     */
    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void showPopup(View parent, View anchor, List<LTSubMenuWrap.LTSubMenu> subMenus) {
        // The window is created lazily and then reused, so later calls keep the same window and
        // its cancel-on-touch settings.
        if(popupWindow == null) {
            popupWindow = new BubblePopupWindow(bubbleLayout, bubbleLayout);
            popupWindow.setCancelOnTouch(true);
            popupWindow.setCancelOnTouchOutside(true);
        }
        // This call's entries go to the adapter before the window is shown, so a reused window
        // displays the current menu.
        adapter.swapItemsNotify(subMenus);

        RelativePos relativePos = new RelativePos(0, 1);
        // The bubble is positioned against parent with zero x and y offsets.
        popupWindow.showArrowTo(parent, relativePos, 0, 0);
    }

    public class SubMenuAdapter extends BaseViewAdapter<LTSubMenuWrap.LTSubMenu> {

        public SubMenuAdapter(Context mContext, List<LTSubMenuWrap.LTSubMenu> mItems) {
            super(mContext, mItems);
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int position) {
            holder.textView(R.id.tv_menu)
                    .setText(getItem(position).getName());
            // The item is stored as the row's tag, so itemClickListener can get the tapped
            // LTSubMenu back from v.getTag().
            holder.itemView.setTag(getItem(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed first, so it is already closed when the listener
                    // runs.
                    dismissPopup();
                    itemClickListener.onClick(v);
                }
            });
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = createView(parent, R.layout.pm_item_sub_menu);
            return new CacheViewHolder(view);
        }
    }

}
