/*
 * Holds a LinearLayout and the two FancyButton views inside it. bind finds both buttons by ID and
 * throws NullPointerException naming the first absent one. The inflate methods build the layout
 * detached, optionally add it to a parent, and then call bind.
 */
package cn.com.obmenix.pm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.com.obmenix.pm.R;
import mehdi.sakout.fancybuttons.FancyButton;

public final class VcardMenuBinding implements ViewBinding {
    @NonNull
    public final LinearLayout buttonContainer;
    /**
     * From R.id.menu_move; secondButton comes from R.id.menu_remove.
     */
    @NonNull
    public final FancyButton firstButton;
    @NonNull
    public final LinearLayout rootLayout;
    @NonNull
    public final FancyButton secondButton;

    public VcardMenuBinding(@NonNull LinearLayout linearLayout, @NonNull FancyButton fancyButton, @NonNull FancyButton fancyButton2, @NonNull LinearLayout linearLayout2) {
        this.rootLayout = linearLayout;
        this.firstButton = fancyButton;
        this.secondButton = fancyButton2;
        this.buttonContainer = linearLayout2;
    }

    @NonNull
    public static VcardMenuBinding bind(@NonNull View view) {
        // If R.id.menu_move is found but R.id.menu_remove is not, i is R.id.menu_remove when the
        // exception is built.
        int i = R.id.menu_move;
        FancyButton fancyButton = (FancyButton) ViewBindings.findChildViewById(view, i);
        if (fancyButton != null) {
            i = R.id.menu_remove;
            FancyButton fancyButton2 = (FancyButton) ViewBindings.findChildViewById(view, i);
            if (fancyButton2 != null) {
                // Cast once and passed twice, so rootLayout and buttonContainer are one object,
                // and a change made through either field shows in both.
                LinearLayout linearLayout = (LinearLayout) view;
                return new VcardMenuBinding(linearLayout, fancyButton, fancyButton2, linearLayout);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @NonNull
    public static VcardMenuBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Returns a detached binding; the caller adds getRoot to a parent if needed.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static VcardMenuBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // The layout is inflated detached and added to viewGroup only when attachToParent is true. In that case
        // viewGroup must be non-null.
        View inflate = layoutInflater.inflate(2131493581, viewGroup, false);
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
