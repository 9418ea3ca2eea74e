/*
 * Binds the fragment_sign_splash layout, rooted in a ScrollView, to fields for a title, a top
 * icon, a FancyButton and two text views. inflate builds the view tree and passes its root to
 * bind, which finds the five children by ID in order and throws naming the first one missing.
 */
package cn.com.obmenix.pm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.com.obmenix.pm.R;

import mehdi.sakout.fancybuttons.FancyButton;

public final class FragmentSignSplashBinding implements ViewBinding {
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final ImageView topIcon;

  /**
   * Typed as a FancyButton from the fancybuttons library and bound from the tv_jump ID.
   */
  @NonNull
  public final FancyButton tvJump;

  @NonNull
  public final AppCompatTextView tvMessage;

  @NonNull
  public final AppCompatTextView tvVersion;

  public FragmentSignSplashBinding(@NonNull ScrollView rootView, @NonNull AppCompatTextView title,
      @NonNull ImageView topIcon, @NonNull FancyButton tvJump, @NonNull AppCompatTextView tvMessage,
      @NonNull AppCompatTextView tvVersion) {
    this.rootView = rootView;
    this.title = title;
    this.topIcon = topIcon;
    this.tvJump = tvJump;
    this.tvMessage = tvMessage;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSignSplashBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root's XML layout attributes are not
    // converted into LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSignSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the inflater derive LayoutParams from it.
    // Attaching happens separately and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_sign_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSignSplashBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    // Each lookup records its ID in id first, so a break leaves the ID of the missing view for the
    // message below.
    missingId: {
      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.top_icon;
      ImageView topIcon = ViewBindings.findChildViewById(rootView, id);
      if (topIcon == null) {
        break missingId;
      }

      id = R.id.tv_jump;
      FancyButton tvJump = ViewBindings.findChildViewById(rootView, id);
      if (tvJump == null) {
        break missingId;
      }

      id = R.id.tv_message;
      AppCompatTextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tv_version;
      AppCompatTextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ScrollView; otherwise ClassCastException is
      // thrown.
      return new FragmentSignSplashBinding((ScrollView) rootView, title, topIcon, tvJump, tvMessage,
          tvVersion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
