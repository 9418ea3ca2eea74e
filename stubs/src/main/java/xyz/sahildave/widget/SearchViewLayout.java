/* Stand-in for the unserved library SearchViewLayout (package xyz.sahildave.widget): only the members this app calls. */
package xyz.sahildave.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * A search box that is a one-line hint while collapsed; a tap expands it into an edit field (the
 * toolbar hides) with the expanded-content fragment shown below, and back collapses it again.
 * Members the app calls: handleToolbarAnimation = toolbar to hide while expanded,
 * setExpandedContentSupportFragment = expanded-content fragment,
 * setTransitionDrawables = backgrounds of the collapsed and expanded box.
 */
public class SearchViewLayout extends LinearLayout {
    public interface SearchListener {
        /** Called with the query when the search key is pressed. */
        void onFinished(String query);
    }

    public interface SearchBoxListener extends TextWatcher {
    }

    private final TextView collapsedView;
    private final LinearLayout expandedBox;
    private final EditText editText;
    private final ImageView searchIcon;
    private final FrameLayout contentView;
    private Toolbar toolbar;
    private FragmentActivity activity;
    private Fragment contentFragment;
    private SearchListener searchListener;
    private Drawable collapsedBackground;
    private Drawable expandedBackground;
    private boolean expanded;

    public SearchViewLayout(Context context) {
        this(context, null);
    }

    public SearchViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        collapsedView = new TextView(context);
        collapsedView.setPadding(pad, pad, pad, pad);
        collapsedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expand();
            }
        });
        addView(collapsedView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        expandedBox = new LinearLayout(context);
        expandedBox.setOrientation(HORIZONTAL);
        expandedBox.setGravity(Gravity.CENTER_VERTICAL);
        ImageView back = new ImageView(context);
        back.setImageResource(android.R.drawable.ic_menu_revert);
        back.setPadding(pad, pad, pad, pad);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse();
            }
        });
        expandedBox.addView(back);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH && searchListener != null) {
                    searchListener.onFinished(editText.getText().toString());
                    return true;
                }
                return false;
            }
        });
        expandedBox.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        searchIcon = new ImageView(context);
        searchIcon.setPadding(pad, pad, pad, pad);
        expandedBox.addView(searchIcon);
        addView(expandedBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        contentView = new FrameLayout(context);
        contentView.setId(View.generateViewId());
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        show(false);
    }

    public void handleToolbarAnimation(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    public void setExpandedContentSupportFragment(FragmentActivity activity, Fragment fragment) {
        this.activity = activity;
        this.contentFragment = fragment;
    }

    public void setTransitionDrawables(Drawable collapsed, Drawable expanded) {
        this.collapsedBackground = collapsed;
        this.expandedBackground = expanded;
        setBackground(this.expanded ? expandedBackground : collapsedBackground);
    }

    public void setCollapsedHint(String hint) {
        collapsedView.setHint(hint);
    }

    public void setExpandedHint(String hint) {
        editText.setHint(hint);
    }

    public void setExpandedText(String text) {
        editText.setText(text);
        editText.setSelection(editText.length());
    }

    public void setExpandedSearchIcon(int iconRes) {
        searchIcon.setImageResource(iconRes);
    }

    public void setExpandedSearchOnclickListener(OnClickListener listener) {
        searchIcon.setOnClickListener(listener);
    }

    public void setSearchListener(SearchListener listener) {
        this.searchListener = listener;
    }

    public void setSearchBoxListener(final SearchBoxListener listener) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                listener.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                listener.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                listener.afterTextChanged(s);
            }
        });
    }

    public void expand() {
        show(true);
        if (activity != null && contentFragment != null && !contentFragment.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction().replace(contentView.getId(), contentFragment).commit();
        }
        editText.requestFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
    }

    public void collapse() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(editText.getWindowToken(), 0);
        show(false);
    }

    /**
     * Views, toolbar and background switch at once here with no animation, where the library's
     * SearchViewLayout animates expanding and collapsing, including the toolbar.
     */
    private void show(boolean expand) {
        expanded = expand;
        collapsedView.setVisibility(expand ? GONE : VISIBLE);
        expandedBox.setVisibility(expand ? VISIBLE : GONE);
        contentView.setVisibility(expand ? VISIBLE : GONE);
        if (toolbar != null) toolbar.setVisibility(expand ? GONE : VISIBLE);
        Drawable bg = expand ? expandedBackground : collapsedBackground;
        if (bg != null) setBackground(bg);
    }
}
