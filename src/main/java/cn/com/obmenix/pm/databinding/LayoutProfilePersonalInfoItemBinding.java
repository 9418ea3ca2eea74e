/*
 * Wraps one personal-info row, a LinearLayout with an ImageView and two TextViews, and
 * LayoutProfileBinding uses it for each of its eight rows. It offers only bind, so the row must
 * already be inflated; bind throws NullPointerException naming the first absent child ID.
 */
package cn.com.obmenix.pm.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syrorix.pms.R;

public final class LayoutProfilePersonalInfoItemBinding implements ViewBinding {
    /**
     * From R.id.arrow; titleText and valueText come from R.id.label and R.id.value.
     */
    @NonNull
    public final ImageView editIcon;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final LinearLayout rootLayout;
    @NonNull
    public final TextView valueText;

    public LayoutProfilePersonalInfoItemBinding(@NonNull LinearLayout linearLayout, @NonNull ImageView imageView, @NonNull TextView textView, @NonNull TextView textView2) {
        this.rootLayout = linearLayout;
        this.editIcon = imageView;
        this.titleText = textView;
        this.valueText = textView2;
    }

    @NonNull
    public static LayoutProfilePersonalInfoItemBinding bind(@NonNull View view) {
        // Lookups run arrow, label, value; with R.id.arrow found and R.id.label absent, i is
        // R.id.label at the throw and R.id.value is never searched.
        int i = R.id.arrow;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, i);
        if (imageView != null) {
            i = R.id.label;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
            if (textView != null) {
                i = R.id.value;
                TextView textView2 = (TextView) ViewBindings.findChildViewById(view, i);
                if (textView2 != null) {
                    // The root is cast to LinearLayout only after all three children are found.
                    return new LayoutProfilePersonalInfoItemBinding((LinearLayout) view, imageView, textView, textView2);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public LinearLayout getRoot() {
        return this.rootLayout;
    }
}
