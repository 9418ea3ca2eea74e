/*
 * Binds the item_app_notice layout, a ConstraintLayout holding two text views. It inflates the
 * layout, looks up app_tip and content by ID, and throws with the resource name if either is
 * absent.
 */
package cn.com.obmenix.pm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.com.obmenix.pm.R;

public final class ItemAppNoticeBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView appTip;

  @NonNull
  public final TextView content;

  public ItemAppNoticeBinding(@NonNull ConstraintLayout rootView, @NonNull TextView appTip,
      @NonNull TextView content) {
    this.rootView = rootView;
    this.appTip = appTip;
    this.content = content;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAppNoticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater only for LayoutParams, with attachToRoot false. When
    // attachToParent is true, the parent must be non-null for addView.
    View root = inflater.inflate(R.layout.item_app_notice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAppNoticeBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    // app_tip is checked before content, so when both are missing the message names app_tip.
    missingId: {
      id = R.id.app_tip;
      TextView appTip = ViewBindings.findChildViewById(rootView, id);
      if (appTip == null) {
        break missingId;
      }

      id = R.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout makes this cast throw ClassCastException.
      return new ItemAppNoticeBinding((ConstraintLayout) rootView, appTip, content);
    }
    // getResourceName gives the ID's package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
