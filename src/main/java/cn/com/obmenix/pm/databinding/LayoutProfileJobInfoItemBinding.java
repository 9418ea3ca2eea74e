/*
 * Wraps one job row, a LinearLayout holding three TextViews. LayoutProfileBinding binds three such
 * rows through bind, while the inflate methods build a fresh row and then bind it. bind throws
 * NullPointerException naming the first absent child ID.
 */
package cn.com.obmenix.pm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.com.obmenix.pm.R;

public final class LayoutProfileJobInfoItemBinding implements ViewBinding {
    /**
     * From R.id.weight; titleText and valueText come from R.id.desc and R.id.importance, the order
     * in which bind looks them up.
     */
    @NonNull
    public final TextView detailText;
    @NonNull
    public final LinearLayout rootLayout;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView valueText;

    public LayoutProfileJobInfoItemBinding(@NonNull LinearLayout linearLayout, @NonNull TextView textView, @NonNull TextView textView2, @NonNull TextView textView3) {
        this.rootLayout = linearLayout;
        this.titleText = textView;
        this.valueText = textView2;
        this.detailText = textView3;
    }

    @NonNull
    public static LayoutProfileJobInfoItemBinding bind(@NonNull View view) {
        // On a null result i keeps that ID for the message; for example, with R.id.desc present
        // but R.id.importance missing, the throw names R.id.importance and R.id.weight is never
        // searched.
        int i = R.id.desc;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
        if (textView != null) {
            i = R.id.importance;
            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, i);
            if (textView2 != null) {
                i = R.id.weight;
                TextView textView3 = (TextView) ViewBindings.findChildViewById(view, i);
                if (textView3 != null) {
                    // The root cast comes last, after all three lookups succeed.
                    return new LayoutProfileJobInfoItemBinding((LinearLayout) view, textView, textView2, textView3);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @NonNull
    public static LayoutProfileJobInfoItemBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Delegates with no parent and no attach, so the row is returned detached.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static LayoutProfileJobInfoItemBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // attach is false so bind receives the row itself. The row is added to viewGroup below
        // only when attachToParent is true, which needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(2131493292, viewGroup, false);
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
