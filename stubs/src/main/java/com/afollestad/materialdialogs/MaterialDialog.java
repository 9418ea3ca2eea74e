/* Stand-in for the unserved library material-dialogs (package com.afollestad.materialdialogs): only the members this app calls.
 * The served 0.9.6 build is on the old support library; this one is a plain android.app.Dialog whose view is built in code
 * (title, content, custom view, list, input, progress, three buttons). */
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Builds a plain Android Dialog whose whole view is a vertical LinearLayout assembled in code from
 * the Builder's settings: title, content, custom view, list, text input, progress bar and a
 * right-aligned bar of up to three buttons in neutral, negative, positive order. The Builder only
 * collects values, and the constructor reads them once through buildView, so Builder changes made
 * after build do not rebuild the view. List taps go to onItem and button taps to onButton, which
 * call the registered callbacks and dismiss when autoDismiss is set and, for choice lists, the
 * callback returns true. The items list is the Builder's own list, so edits made through getItems
 * show after a notify call.
 */
public class MaterialDialog extends Dialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text);
    }

    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public interface ListCallbackMultiChoice {
        boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text);
    }

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    private final Builder builder;
    private final ArrayList<CharSequence> items;
    private TextView contentView;
    private TextView titleView;
    private EditText inputView;
    private ProgressBar progressBar;
    private TextView progressLabel;
    private ListView listView;
    private ArrayAdapter<CharSequence> adapter;
    private final Button[] buttons = new Button[3];

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        this.items = builder.items;
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.cancelable);
        if (builder.dismissListener != null) {
            setOnDismissListener(builder.dismissListener);
        }
        setContentView(buildView());
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                builder.context.getResources().getDisplayMetrics());
    }

    private View buildView() {
        Context ctx = builder.context;
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(24), dp(20), dp(24), dp(8));
        // The background is fixed to white, unlike the library, which takes the dialog's colours
        // from its light or dark theme.
        root.setBackgroundColor(Color.WHITE);
        if (builder.title != null) {
            titleView = new TextView(ctx);
            titleView.setText(builder.title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setTextColor(builder.titleColor != 0 ? builder.titleColor : Color.BLACK);
            titleView.setGravity(builder.titleGravity.gravity);
            titleView.setPadding(0, 0, 0, dp(12));
            root.addView(titleView, new LinearLayout.LayoutParams(-1, -2));
        }
        if (builder.content != null) {
            contentView = new TextView(ctx);
            contentView.setText(builder.content);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            contentView.setPadding(0, 0, 0, dp(12));
            root.addView(contentView, new LinearLayout.LayoutParams(-1, -2));
        }
        if (builder.customView != null) {
            View custom = builder.customView;
            if (custom.getParent() != null) {   // a view reused from an earlier dialog leaves it first
                ((ViewGroup) custom.getParent()).removeView(custom);
            }
            if (builder.wrapCustomInScroll) {
                ScrollView scroll = new ScrollView(ctx);
                scroll.addView(custom);
                custom = scroll;
            }
            root.addView(custom, new LinearLayout.LayoutParams(-1, 0, 1f));
        }
        if (!items.isEmpty() || builder.listCallback != null || builder.singleChoiceCallback != null
                || builder.multiChoiceCallback != null) {
            buildList(ctx);
            root.addView(listView, new LinearLayout.LayoutParams(-1, -2, 1f));
        }
        if (builder.inputCallback != null) {
            buildInput(ctx);
            root.addView(inputView, new LinearLayout.LayoutParams(-1, -2));
        }
        if (builder.showProgress) {
            progressBar = new ProgressBar(ctx, null, builder.indeterminate
                    ? android.R.attr.progressBarStyle : android.R.attr.progressBarStyleHorizontal);
            progressBar.setIndeterminate(builder.indeterminate);
            progressBar.setMax(builder.progressMax);
            root.addView(progressBar, new LinearLayout.LayoutParams(-1, -2));
            if (!builder.indeterminate) {
                // Only a percentage label is shown here; the library also shows a
                // current-over-maximum count beside the percentage.
                progressLabel = new TextView(ctx);
                progressLabel.setGravity(Gravity.END);
                root.addView(progressLabel, new LinearLayout.LayoutParams(-1, -2));
                updateProgressLabel();
            }
        }
        LinearLayout bar = new LinearLayout(ctx);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.END);
        DialogAction[] order = {DialogAction.NEUTRAL, DialogAction.NEGATIVE, DialogAction.POSITIVE};
        for (DialogAction action : order) {
            CharSequence text = builder.buttonText[action.ordinal()];
            if (text == null) {
                continue;
            }
            Button b = new Button(ctx);
            b.setText(text);
            if (builder.buttonColor[action.ordinal()] != 0) {
                b.setTextColor(builder.buttonColor[action.ordinal()]);
            }
            b.setBackgroundColor(Color.TRANSPARENT);
            b.setOnClickListener(v -> onButton(action));
            buttons[action.ordinal()] = b;
            bar.addView(b, new LinearLayout.LayoutParams(-2, -2));
        }
        root.addView(bar, new LinearLayout.LayoutParams(-1, -2));
        return root;
    }

    private void buildList(Context ctx) {
        listView = new ListView(ctx);
        int row;
        if (builder.singleChoiceCallback != null) {
            row = android.R.layout.simple_list_item_single_choice;
            listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        } else if (builder.multiChoiceCallback != null) {
            row = android.R.layout.simple_list_item_multiple_choice;
            listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        } else {
            row = android.R.layout.simple_list_item_1;
        }
        final int itemGravity = builder.itemsGravity.gravity;
        adapter = new ArrayAdapter<CharSequence>(ctx, row, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (v instanceof TextView) {
                    ((TextView) v).setGravity(itemGravity | Gravity.CENTER_VERTICAL);
                }
                return v;
            }
        };
        listView.setAdapter(adapter);
        if (builder.singleChoiceCallback != null && builder.selectedIndex >= 0
                && builder.selectedIndex < items.size()) {
            listView.setItemChecked(builder.selectedIndex, true);
        }
        if (builder.multiChoiceCallback != null && builder.selectedIndices != null) {
            for (Integer i : builder.selectedIndices) {
                if (i != null && i >= 0 && i < items.size()) {
                    listView.setItemChecked(i, true);
                }
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItem(view, position);
            }
        });
    }

    private void buildInput(Context ctx) {
        inputView = new EditText(ctx);
        inputView.setInputType(builder.inputType != -1 ? builder.inputType : InputType.TYPE_CLASS_TEXT);
        inputView.setHint(builder.inputHint);
        if (builder.inputPrefill != null) {
            inputView.setText(builder.inputPrefill);
            inputView.setSelection(inputView.length());
        }
        if (builder.inputMax > 0) {
            inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(builder.inputMax)});
        }
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInput();
            }
        });
    }

    private void checkInput() {
        if (inputView == null) {
            return;
        }
        int len = inputView.length();
        boolean ok = (builder.inputAllowEmpty || len > 0) && len >= builder.inputMin
                && (builder.inputMax <= 0 || len <= builder.inputMax);
        Button positive = buttons[DialogAction.POSITIVE.ordinal()];
        if (positive != null) {
            positive.setEnabled(ok);
        }
        if (builder.inputErrorColor != 0) {
            inputView.setTextColor(ok ? Color.BLACK : builder.inputErrorColor);
        }
    }

    @Override
    public void show() {
        super.show();
        checkInput();
    }

    private void onItem(View view, int position) {
        CharSequence text = items.get(position);
        if (builder.listCallback != null) {
            if (builder.autoDismiss) {
                dismiss();
            }
            builder.listCallback.onSelection(this, view, position, text);
        } else if (builder.singleChoiceCallback != null) {
            builder.selectedIndex = position;
            if (buttons[DialogAction.POSITIVE.ordinal()] == null) {
                // Without a confirming button a tap is the choice.
                if (builder.singleChoiceCallback.onSelection(this, view, position, text) && builder.autoDismiss) {
                    dismiss();
                }
            }
        }
    }

    private void onButton(DialogAction which) {
        SingleButtonCallback cb = builder.buttonCallback[which.ordinal()];
        if (cb != null) {
            cb.onClick(this, which);
        }
        boolean dismissIt = builder.autoDismiss;
        if (which == DialogAction.POSITIVE) {
            if (builder.singleChoiceCallback != null) {
                int sel = listView.getCheckedItemPosition();
                CharSequence text = sel >= 0 && sel < items.size() ? items.get(sel) : null;
                dismissIt &= builder.singleChoiceCallback.onSelection(this, null, sel, text);
            }
            if (builder.multiChoiceCallback != null) {
                ArrayList<Integer> idx = new ArrayList<>();
                ArrayList<CharSequence> texts = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    if (listView.isItemChecked(i)) {
                        idx.add(i);
                        texts.add(items.get(i));
                    }
                }
                dismissIt &= builder.multiChoiceCallback.onSelection(this, idx.toArray(new Integer[0]),
                        texts.toArray(new CharSequence[0]));
            }
            if (builder.inputCallback != null) {
                builder.inputCallback.onInput(this, inputView.getText());
            }
        }
        if (dismissIt) {
            dismiss();
        }
    }

    public final Builder getBuilder() {
        return builder;
    }

    public int getSelectedIndex() {
        return listView == null ? builder.selectedIndex : listView.getCheckedItemPosition();
    }

    public final EditText getInputEditText() {
        return inputView;
    }

    public final Button getActionButton(DialogAction which) {
        return buttons[which.ordinal()];
    }

    public View getCustomView() {
        return builder.customView;
    }

    public final TextView getContentView() {
        return contentView;
    }

    public final ListView getListView() {
        return listView;
    }

    public final ArrayList<CharSequence> getItems() {
        return items;
    }

    /** The list was changed through {@link #getItems()}: redraw it. */
    public final void notifyItemInserted(int index) {
        // The index is ignored here and the whole list is redrawn, unlike the library, whose
        // RecyclerView adapter is told of just the one inserted item.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public final void notifyItemsChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public final void setContent(CharSequence content) {
        // Text set here appears only if the Builder was given content, since no content view
        // exists otherwise; the library's dialog always has a content view and makes it visible
        // when text is set.
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public final int getCurrentProgress() {
        return progressBar == null ? -1 : progressBar.getProgress();
    }

    public final int getMaxProgress() {
        return progressBar == null ? -1 : progressBar.getMax();
    }

    public final void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
            updateProgressLabel();
        }
    }

    public final void incrementProgress(int by) {
        setProgress(getCurrentProgress() + by);
    }

    public final void setMaxProgress(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            updateProgressLabel();
        }
    }

    private void updateProgressLabel() {
        if (progressLabel != null && progressBar != null) {
            int max = Math.max(progressBar.getMax(), 1);
            progressLabel.setText(builder.progressPercentFormat.format(progressBar.getProgress() / (double) max));
        }
    }

    public static class Builder {
        protected final Context context;
        CharSequence title;
        int titleColor;
        GravityEnum titleGravity = GravityEnum.START;
        CharSequence content;
        final ArrayList<CharSequence> items = new ArrayList<>();
        GravityEnum itemsGravity = GravityEnum.START;
        ListCallback listCallback;
        ListCallbackSingleChoice singleChoiceCallback;
        int selectedIndex = -1;
        ListCallbackMultiChoice multiChoiceCallback;
        Integer[] selectedIndices;
        final CharSequence[] buttonText = new CharSequence[3];
        final int[] buttonColor = new int[3];
        final SingleButtonCallback[] buttonCallback = new SingleButtonCallback[3];
        View customView;
        boolean wrapCustomInScroll;
        DialogInterface.OnDismissListener dismissListener;
        boolean cancelable = true;
        boolean autoDismiss = true;
        boolean showProgress;
        boolean indeterminate;
        int progressMax;
        NumberFormat progressPercentFormat = NumberFormat.getPercentInstance();
        InputCallback inputCallback;
        CharSequence inputHint;
        CharSequence inputPrefill;
        boolean inputAllowEmpty = true;
        int inputType = -1;
        int inputMin;
        int inputMax = -1;
        int inputErrorColor;

        public Builder(Context context) {
            this.context = context;
        }

        private CharSequence text(int res) {
            return context.getText(res);
        }

        public final Context getContext() {
            return context;
        }

        public Builder title(int res) {
            return title(text(res));
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder titleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public Builder titleGravity(GravityEnum gravity) {
            this.titleGravity = gravity;
            return this;
        }

        public Builder content(int res) {
            return content(text(res));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder content(int res, Object... args) {
            return content(context.getString(res, args));
        }

        public Builder items(CharSequence... items) {
            this.items.clear();
            this.items.addAll(Arrays.asList(items));
            return this;
        }

        public Builder items(Collection<?> items) {
            this.items.clear();
            for (Object o : items) {
                this.items.add(String.valueOf(o));
            }
            return this;
        }

        public Builder items(int arrayRes) {
            return items(context.getResources().getTextArray(arrayRes));
        }

        public Builder itemsGravity(GravityEnum gravity) {
            this.itemsGravity = gravity;
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            this.listCallback = callback;
            return this;
        }

        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            this.singleChoiceCallback = callback;
            return this;
        }

        public Builder itemsCallbackMultiChoice(Integer[] selectedIndices, ListCallbackMultiChoice callback) {
            this.selectedIndices = selectedIndices;
            this.multiChoiceCallback = callback;
            return this;
        }

        private Builder button(DialogAction which, CharSequence text) {
            buttonText[which.ordinal()] = text;
            return this;
        }

        private Builder color(DialogAction which, int color) {
            buttonColor[which.ordinal()] = color;
            return this;
        }

        private Builder callback(DialogAction which, SingleButtonCallback cb) {
            buttonCallback[which.ordinal()] = cb;
            return this;
        }

        public Builder positiveText(int res) {
            return button(DialogAction.POSITIVE, text(res));
        }

        public Builder positiveText(CharSequence text) {
            return button(DialogAction.POSITIVE, text);
        }

        public Builder positiveColor(int color) {
            return color(DialogAction.POSITIVE, color);
        }

        public Builder negativeText(int res) {
            return button(DialogAction.NEGATIVE, text(res));
        }

        public Builder negativeText(CharSequence text) {
            return button(DialogAction.NEGATIVE, text);
        }

        public Builder negativeColor(int color) {
            return color(DialogAction.NEGATIVE, color);
        }

        public Builder neutralText(int res) {
            return button(DialogAction.NEUTRAL, text(res));
        }

        public Builder neutralColor(int color) {
            return color(DialogAction.NEUTRAL, color);
        }

        public Builder onPositive(SingleButtonCallback cb) {
            return callback(DialogAction.POSITIVE, cb);
        }

        public Builder onNegative(SingleButtonCallback cb) {
            return callback(DialogAction.NEGATIVE, cb);
        }

        public Builder onNeutral(SingleButtonCallback cb) {
            return callback(DialogAction.NEUTRAL, cb);
        }

        public Builder customView(View view, boolean wrapInScrollView) {
            this.customView = view;
            this.wrapCustomInScroll = wrapInScrollView;
            return this;
        }

        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            return customView(LayoutInflater.from(context).inflate(layoutRes, null), wrapInScrollView);
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder progress(boolean indeterminate, int max) {
            this.showProgress = true;
            this.indeterminate = indeterminate;
            this.progressMax = max;
            return this;
        }

        public Builder progressPercentFormat(NumberFormat format) {
            this.progressPercentFormat = format;
            return this;
        }

        public Builder inputType(int type) {
            this.inputType = type;
            return this;
        }

        public Builder input(CharSequence hint, CharSequence prefill, boolean allowEmpty, InputCallback callback) {
            this.inputHint = hint;
            this.inputPrefill = prefill;
            this.inputAllowEmpty = allowEmpty;
            this.inputCallback = callback;
            return this;
        }

        public Builder input(CharSequence hint, CharSequence prefill, InputCallback callback) {
            return input(hint, prefill, true, callback);
        }

        public Builder input(int hint, int prefill, boolean allowEmpty, InputCallback callback) {
            return input(hint == 0 ? null : text(hint), prefill == 0 ? null : text(prefill), allowEmpty, callback);
        }

        public Builder input(int hint, int prefill, InputCallback callback) {
            return input(hint, prefill, true, callback);
        }

        public Builder inputRange(int min, int max) {
            return inputRange(min, max, Color.RED);
        }

        public Builder inputRange(int min, int max, int errorColor) {
            this.inputMin = min;
            this.inputMax = max;
            this.inputErrorColor = errorColor;
            if (min > 0) {
                this.inputAllowEmpty = false;
            }
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
