/*
 * Binds the introduction layout, rooted in a SwipeRefreshLayout, to typed fields for image
 * buttons, images, a title, a FrameLayout, a LinearLayout and a nested LayoutProfileBinding.
 * inflate builds the tree and hands the root to bind. bind finds ten children by ID in a fixed
 * order, wraps the share_head view in its own binding, and throws naming the first missing ID.
 */
package cn.com.obmenix.pm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.com.obmenix.pm.R;

public final class IntroductionBinding implements ViewBinding {
  @NonNull
  public final SwipeRefreshLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final FrameLayout introWeb;

  @NonNull
  public final LinearLayout linearContainer;

  @NonNull
  public final ImageButton menuButton;

  @NonNull
  public final ImageButton shareButton;

  /**
   * Holds a nested binding object rather than a view; the views inside it are reached through this
   * binding.
   */
  @NonNull
  public final LayoutProfileBinding infoLayout;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final TextView titleText;

  /**
   * Parameter names follow the layout IDs while the fields use other names: back becomes
   * backButton, close closeButton, icon iconImage, introduction linearContainer, more menuButton,
   * share shareButton, shareHead infoLayout, subDetailIcon avatarImage and titleView titleText.
   */
  public IntroductionBinding(@NonNull SwipeRefreshLayout rootView, @NonNull ImageButton back,
      @NonNull ImageButton close, @NonNull ImageView icon, @NonNull FrameLayout introWeb,
      @NonNull LinearLayout introduction, @NonNull ImageButton more, @NonNull ImageButton share,
      @NonNull LayoutProfileBinding shareHead, @NonNull ImageView subDetailIcon,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.backButton = back;
    this.closeButton = close;
    this.iconImage = icon;
    this.introWeb = introWeb;
    this.linearContainer = introduction;
    this.menuButton = more;
    this.shareButton = share;
    this.infoLayout = shareHead;
    this.avatarImage = subDetailIcon;
    this.titleText = titleView;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IntroductionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IntroductionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching LayoutParams. When
    // attachToParent is true, addView below needs a non-null parent.
    View root = inflater.inflate(R.layout.introduction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IntroductionBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    // id is updated before each lookup, so after a break it names the view that was not found, and
    // later lookups are skipped.
    missingId: {
      id = R.id.back;
      ImageButton back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.close;
      ImageButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.intro_web;
      FrameLayout introWeb = ViewBindings.findChildViewById(rootView, id);
      if (introWeb == null) {
        break missingId;
      }

      id = R.id.introduction;
      LinearLayout introduction = ViewBindings.findChildViewById(rootView, id);
      if (introduction == null) {
        break missingId;
      }

      id = R.id.more;
      ImageButton more = ViewBindings.findChildViewById(rootView, id);
      if (more == null) {
        break missingId;
      }

      id = R.id.share;
      ImageButton share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      id = R.id.share_head;
      // Looked up as a plain View because it is wrapped into its own binding next rather than
      // stored directly.
      View shareHead = ViewBindings.findChildViewById(rootView, id);
      if (shareHead == null) {
        break missingId;
      }
      // Any exception thrown inside LayoutProfileBinding.bind is not caught here. It propagates
      // out of this method instead of reaching the missing-ID message below.
      LayoutProfileBinding binding_shareHead = LayoutProfileBinding.bind(shareHead);

      id = R.id.sub_detail_icon;
      ImageView subDetailIcon = ViewBindings.findChildViewById(rootView, id);
      if (subDetailIcon == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // The root cast requires a SwipeRefreshLayout at the top of the layout, and the nested
      // binding is passed where the constructor expects shareHead.
      return new IntroductionBinding((SwipeRefreshLayout) rootView, back, close, icon, introWeb,
          introduction, more, share, binding_shareHead, subDetailIcon, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
