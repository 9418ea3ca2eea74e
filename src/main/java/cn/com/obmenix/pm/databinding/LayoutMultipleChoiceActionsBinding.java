/*
 * Gives typed access to a LinearLayout and the three ImageButtons inside it, so calling code does
 * not repeat ID lookups. A caller either inflates the layout through one of the inflate methods,
 * which end in bind, or hands an already inflated view to bind directly. bind checks the children
 * in a fixed order and throws NullPointerException naming the first absent ID, so a returned
 * binding has all four fields set.
 */
package cn.com.obmenix.pm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.com.obmenix.pm.R;

public final class LayoutMultipleChoiceActionsBinding implements ViewBinding {
    /**
     * Taken from the child with ID R.id.delete; secondButton and thirdButton come from R.id.email
     * and R.id.forward, in that order.
     */
    @NonNull
    public final ImageButton firstButton;
    @NonNull
    public final LinearLayout rootLayout;
    @NonNull
    public final ImageButton secondButton;
    @NonNull
    public final ImageButton thirdButton;

    public LayoutMultipleChoiceActionsBinding(@NonNull LinearLayout linearLayout, @NonNull ImageButton imageButton, @NonNull ImageButton imageButton2, @NonNull ImageButton imageButton3) {
        this.rootLayout = linearLayout;
        this.firstButton = imageButton;
        this.secondButton = imageButton2;
        this.thirdButton = imageButton3;
    }

    @NonNull
    public static LayoutMultipleChoiceActionsBinding bind(@NonNull View view) {
        // i always holds the ID of the current lookup, so the message at the throw names the one
        // that failed: with R.id.delete and R.id.email found but R.id.forward absent, i is
        // R.id.forward there.
        int i = R.id.delete;
        ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(view, i);
        if (imageButton != null) {
            i = R.id.email;
            ImageButton imageButton2 = (ImageButton) ViewBindings.findChildViewById(view, i);
            if (imageButton2 != null) {
                i = R.id.forward;
                ImageButton imageButton3 = (ImageButton) ViewBindings.findChildViewById(view, i);
                if (imageButton3 != null) {
                    // The root is cast only after all three children are found; a root that is not
                    // a LinearLayout then fails with ClassCastException.
                    return new LayoutMultipleChoiceActionsBinding((LinearLayout) view, imageButton, imageButton2, imageButton3);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @NonNull
    public static LayoutMultipleChoiceActionsBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // With no parent, the root's layout attributes have no container to build LayoutParams
        // from.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static LayoutMultipleChoiceActionsBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // viewGroup is passed only so the inflater can build LayoutParams for it; attach stays
        // false so the returned view is the layout root that bind expects, not the parent.
        View inflate = layoutInflater.inflate(2131493290, viewGroup, false);
        if (attachToParent) {
            // When attachToParent is true, viewGroup must be non-null or this throws NullPointerException.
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
