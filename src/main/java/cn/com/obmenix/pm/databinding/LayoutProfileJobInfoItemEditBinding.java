/*
 * Wraps an editable job row: a LinearLayout holding an EditText and two SeekBar and TextView
 * pairs. bind looks up five children in a fixed order and throws NullPointerException naming the
 * first absent ID; inflate builds the row and then calls bind. The field names do not say which ID
 * each view comes from, so the field comments give the mapping.
 */
package cn.com.obmenix.pm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.com.obmenix.pm.R;

public final class LayoutProfileJobInfoItemEditBinding implements ViewBinding {
    /**
     * From R.id.desc, the same ID that the read-only job row binds to a TextView.
     */
    @NonNull
    public final EditText editText;
    /**
     * From R.id.importance_seekBar, paired with firstLabel from R.id.importance_text.
     */
    @NonNull
    public final SeekBar firstSeekBar;
    @NonNull
    public final TextView firstLabel;
    @NonNull
    public final LinearLayout rootLayout;
    /**
     * From R.id.weight_seekBar, paired with secondLabel from R.id.weight_text.
     */
    @NonNull
    public final SeekBar secondSeekBar;
    @NonNull
    public final TextView secondLabel;

    public LayoutProfileJobInfoItemEditBinding(@NonNull LinearLayout linearLayout, @NonNull EditText editText, @NonNull SeekBar seekBar, @NonNull TextView textView, @NonNull SeekBar seekBar2, @NonNull TextView textView2) {
        this.rootLayout = linearLayout;
        this.editText = editText;
        this.firstSeekBar = seekBar;
        this.firstLabel = textView;
        this.secondSeekBar = seekBar2;
        this.secondLabel = textView2;
    }

    @NonNull
    public static LayoutProfileJobInfoItemEditBinding bind(@NonNull View view) {
        // i tracks the current ID; if R.id.desc, R.id.importance_seekBar and R.id.importance_text
        // are found but R.id.weight_seekBar is not, the message names R.id.weight_seekBar and
        // R.id.weight_text is never searched.
        int i = R.id.desc;
        EditText editText = (EditText) ViewBindings.findChildViewById(view, i);
        if (editText != null) {
            // The first pair's IDs are consecutive, R.id.importance_seekBar and R.id.importance_text, and so are the
            // second's, R.id.weight_seekBar and 2131299089. Each SeekBar is looked up just before its
            // TextView.
            i = R.id.importance_seekBar;
            SeekBar seekBar = (SeekBar) ViewBindings.findChildViewById(view, i);
            if (seekBar != null) {
                i = R.id.importance_text;
                TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
                if (textView != null) {
                    i = R.id.weight_seekBar;
                    SeekBar seekBar2 = (SeekBar) ViewBindings.findChildViewById(view, i);
                    if (seekBar2 != null) {
                        i = R.id.weight_text;
                        TextView textView2 = (TextView) ViewBindings.findChildViewById(view, i);
                        if (textView2 != null) {
                            // The constructor takes the views in lookup order, each SeekBar before
                            // its TextView, and stores them in the matching fields.
                            return new LayoutProfileJobInfoItemEditBinding((LinearLayout) view, editText, seekBar, textView, seekBar2, textView2);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @NonNull
    public static LayoutProfileJobInfoItemEditBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // No parent and no attach, so the row comes back detached, with no LayoutParams from a
        // container.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static LayoutProfileJobInfoItemEditBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflated detached so bind sees the row root. If attachToParent is true, a null viewGroup throws
        // NullPointerException at addView.
        View inflate = layoutInflater.inflate(2131493293, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public LinearLayout getRoot() {
        return this.rootLayout;
    }
}
