/* Stand-in for the unserved library LoadingLayout (package com.weavey.loading.lib): only the members this app calls. */
package com.weavey.loading.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Shows either its content (the child from the layout) or one of the state pages: empty (with an
 * optional no-data button), error, no network (both with a reload button) and loading.
 */
public class LoadingLayout extends FrameLayout {
    public static final int Success = 0;
    public static final int Empty = 1;
    public static final int Error = 2;
    public static final int No_Network = 3;
    public static final int Loading = 4;

    /** Called when the reload button of the error or no-network page is pressed. */
    public interface OnReloadListener {
        void onReload(View v);
    }

    /** Texts and colours shared by all loading layouts. */
    public static class Config {
        String emptyText = "暂无数据";
        String errorText = "加载失败";
        String reloadText = "重试";
        int backgroundColorRes;
        int textColorRes;
        int textSizeSp = 14;

        /** Page background colour (resource). */
        public Config setAllPageBackgroundColor(int colorRes) {
            backgroundColorRes = colorRes;
            return this;
        }

        /** Text colour (resource). */
        public Config setAllTipTextColor(int colorRes) {
            textColorRes = colorRes;
            return this;
        }

        /** Text size in sp. */
        public Config setAllTipTextSize(int sp) {
            textSizeSp = sp;
            return this;
        }

        public Config setEmptyText(String emptyText) {
            this.emptyText = emptyText;
            return this;
        }

        public Config setErrorText(String errorText) {
            this.errorText = errorText;
            return this;
        }

        public Config setReloadButtonText(String reloadText) {
            this.reloadText = reloadText;
            return this;
        }
    }

    private static final Config CONFIG = new Config();

    public static Config getConfig() {
        return CONFIG;
    }

    private View content;
    private final LinearLayout emptyPage;
    private final ImageView emptyImage;
    private final TextView emptyTextView;
    private final Button noDataButton;
    private final LinearLayout errorPage;
    private final ImageView errorImage;
    private final TextView errorTextView;
    private final LinearLayout noNetworkPage;
    private final LinearLayout loadingPage;
    private OnReloadListener listener;
    private int status = Success;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyPage = page();
        emptyImage = image(emptyPage);
        emptyTextView = text(emptyPage, CONFIG.emptyText);
        noDataButton = new Button(context);
        noDataButton.setVisibility(GONE);
        emptyPage.addView(noDataButton);
        errorPage = page();
        errorImage = image(errorPage);
        errorTextView = text(errorPage, CONFIG.errorText);
        reload(errorPage);
        noNetworkPage = page();
        image(noNetworkPage);
        // The no-network page reuses the shared error text here, whereas the library's Config also
        // offers a separate no-network text that this stub does not have.
        text(noNetworkPage, CONFIG.errorText);
        reload(noNetworkPage);
        loadingPage = page();
        loadingPage.addView(new ProgressBar(context));
        built = true;
        show();
    }

    private boolean built;

    /** Content added after inflation (a layout inflated into this one) counts as the content too. */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (built && content == null) {
            content = child;
            show();
        }
    }

    private LinearLayout page() {
        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        if (CONFIG.backgroundColorRes != 0) {
            page.setBackgroundColor(ContextCompat.getColor(getContext(), CONFIG.backgroundColorRes));
        }
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return page;
    }

    private ImageView image(LinearLayout page) {
        ImageView image = new ImageView(getContext());
        image.setVisibility(GONE);
        page.addView(image);
        return image;
    }

    private TextView text(LinearLayout page, String value) {
        TextView text = new TextView(getContext());
        text.setText(value);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, CONFIG.textSizeSp);
        if (CONFIG.textColorRes != 0) text.setTextColor(ContextCompat.getColor(getContext(), CONFIG.textColorRes));
        page.addView(text);
        return text;
    }

    private void reload(LinearLayout page) {
        Button button = new Button(getContext());
        button.setText(CONFIG.reloadText);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onReload(v);
            }
        });
        page.addView(button);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != emptyPage && child != errorPage && child != noNetworkPage && child != loadingPage) {
                content = child;
                break;
            }
        }
        show();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        show();
    }

    private void show() {
        if (content != null) content.setVisibility(status == Success ? VISIBLE : GONE);
        emptyPage.setVisibility(status == Empty ? VISIBLE : GONE);
        errorPage.setVisibility(status == Error ? VISIBLE : GONE);
        noNetworkPage.setVisibility(status == No_Network ? VISIBLE : GONE);
        loadingPage.setVisibility(status == Loading ? VISIBLE : GONE);
    }

    public void setEmptyImage(int imageRes) {
        emptyImage.setImageResource(imageRes);
        emptyImage.setVisibility(VISIBLE);
    }

    public void setEmptyImageVisible(boolean visible) {
        emptyImage.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setEmptyTextColor(int color) {
        emptyTextView.setTextColor(color);
    }

    public void setErrorImageVisible(boolean visible) {
        errorImage.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setErrorText(String text) {
        errorTextView.setText(text);
    }

    public void setEmptyText(String text) {
        emptyTextView.setText(text);
    }

    public void setNoDataBtnVisible(boolean visible) {
        noDataButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setNoDataBtnText(String text) {
        noDataButton.setText(text);
    }

    public void setButtonTextColor(int color) {
        noDataButton.setTextColor(color);
    }

    /** Background of the no-data button (a drawable resource). */
    public void setNoDataContent(int backgroundRes) {
        noDataButton.setBackgroundResource(backgroundRes);
    }

    /** Shows the given layout as the loading page instead of the spinner. */
    public void setLoadingPage(int layoutRes) {
        loadingPage.removeAllViews();
        android.view.LayoutInflater.from(getContext()).inflate(layoutRes, loadingPage, true);
    }

    public void setOnReloadListener(OnReloadListener listener) {
        this.listener = listener;
    }
}
