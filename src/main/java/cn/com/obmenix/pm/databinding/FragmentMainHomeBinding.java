/*
 * Binds the fragment_main_home layout, whose root is a SwipeRefreshLayout, to typed fields for the
 * loading layouts, the list, a banner with its indicator, a scroll view, a notice switcher and
 * header views. inflate builds the layout and passes the root to bind, which looks up thirteen
 * child views by ID in a fixed order and throws naming the first one that is absent. The root is
 * exposed twice, as rootView and as swipeContainer, and both fields reference the same object.
 */
package cn.com.obmenix.pm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.ui.view.HomeNestedScrollView;

import com.google.android.material.card.MaterialCardView;
import com.weavey.loading.lib.LoadingLayout;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.indicator.IndicatorView;

public final class FragmentMainHomeBinding implements ViewBinding {
  @NonNull
  public final SwipeRefreshLayout rootView;

  @NonNull
  public final LoadingLayout dataLayout;

  @NonNull
  public final RecyclerView dataView;

  @NonNull
  public final LoadingLayout emptyLayout;

  @NonNull
  public final BannerViewPager homeBanner;

  @NonNull
  public final Button homeBtnChangePassword;

  @NonNull
  public final IndicatorView homeIndicatorView;

  @NonNull
  public final HomeNestedScrollView homeScrollView;

  @NonNull
  public final MaterialCardView mainHomeTips;

  @NonNull
  public final ImageView mainIcon;

  @NonNull
  public final LoadingLayout notifyLayout;

  @NonNull
  public final TextSwitcher notifyText;

  /**
   * This is not a separate child: bind fills it with the root view itself.
   */
  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final LinearLayout topLayout;

  @NonNull
  public final TextView topTitle;

  /**
   * Takes the root twice, once as rootView and once as swipeContainer, and keeps the arguments
   * without checks; bind is what guarantees that none is null.
   */
  public FragmentMainHomeBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull LoadingLayout dataLayout, @NonNull RecyclerView dataView,
      @NonNull LoadingLayout emptyLayout, @NonNull BannerViewPager homeBanner,
      @NonNull Button homeBtnChangePassword, @NonNull IndicatorView homeIndicatorView,
      @NonNull HomeNestedScrollView homeScrollView, @NonNull MaterialCardView mainHomeTips,
      @NonNull ImageView mainIcon, @NonNull LoadingLayout notifyLayout,
      @NonNull TextSwitcher notifyText, @NonNull SwipeRefreshLayout swipeContainer,
      @NonNull LinearLayout topLayout, @NonNull TextView topTitle) {
    this.rootView = rootView;
    this.dataLayout = dataLayout;
    this.dataView = dataView;
    this.emptyLayout = emptyLayout;
    this.homeBanner = homeBanner;
    this.homeBtnChangePassword = homeBtnChangePassword;
    this.homeIndicatorView = homeIndicatorView;
    this.homeScrollView = homeScrollView;
    this.mainHomeTips = mainHomeTips;
    this.mainIcon = mainIcon;
    this.notifyLayout = notifyLayout;
    this.notifyText = notifyText;
    this.swipeContainer = swipeContainer;
    this.topLayout = topLayout;
    this.topTitle = topTitle;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  /**
   * Only this three-argument form exists here, so callers always choose a parent and whether to
   * attach. The parent goes to the inflater with attachToRoot false so LayoutParams are generated
   * from it, and attaching happens below only when asked. Passing true for attachToParent with a
   * null parent makes addView throw.
   */
  @NonNull
  public static FragmentMainHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_main_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainHomeBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing.
    int id;
    // id is set before every lookup so that, once a lookup breaks out, it still holds the ID of
    // the missing view. Views after that one are never searched.
    missingId: {
      id = R.id.data_layout;
      LoadingLayout dataLayout = ViewBindings.findChildViewById(rootView, id);
      if (dataLayout == null) {
        break missingId;
      }

      id = R.id.data_view;
      RecyclerView dataView = ViewBindings.findChildViewById(rootView, id);
      if (dataView == null) {
        break missingId;
      }

      id = R.id.empty_layout;
      LoadingLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.home_banner;
      BannerViewPager homeBanner = ViewBindings.findChildViewById(rootView, id);
      if (homeBanner == null) {
        break missingId;
      }

      id = R.id.home_btn_change_password;
      Button homeBtnChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (homeBtnChangePassword == null) {
        break missingId;
      }

      id = R.id.home_indicator_view;
      IndicatorView homeIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (homeIndicatorView == null) {
        break missingId;
      }

      // This ID is home_scrollView in mixed case, unlike the snake_case IDs around it, and must be
      // matched exactly.
      id = R.id.home_scrollView;
      HomeNestedScrollView homeScrollView = ViewBindings.findChildViewById(rootView, id);
      if (homeScrollView == null) {
        break missingId;
      }

      id = R.id.main_home_tips;
      MaterialCardView mainHomeTips = ViewBindings.findChildViewById(rootView, id);
      if (mainHomeTips == null) {
        break missingId;
      }

      id = R.id.main_icon;
      ImageView mainIcon = ViewBindings.findChildViewById(rootView, id);
      if (mainIcon == null) {
        break missingId;
      }

      id = R.id.notify_layout;
      LoadingLayout notifyLayout = ViewBindings.findChildViewById(rootView, id);
      if (notifyLayout == null) {
        break missingId;
      }

      id = R.id.notify_text;
      TextSwitcher notifyText = ViewBindings.findChildViewById(rootView, id);
      if (notifyText == null) {
        break missingId;
      }

      // The root is reused rather than searched for, so this entry can never take the missing-view
      // path. The cast throws ClassCastException if the layout root is not a SwipeRefreshLayout.
      SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) rootView;

      id = R.id.top_layout;
      LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      // The top title is found under the view_msg_num ID, so a layout change must keep that ID on
      // the text view meant for this field.
      id = R.id.view_msg_num;
      TextView topTitle = ViewBindings.findChildViewById(rootView, id);
      if (topTitle == null) {
        break missingId;
      }

      return new FragmentMainHomeBinding((SwipeRefreshLayout) rootView, dataLayout, dataView,
          emptyLayout, homeBanner, homeBtnChangePassword, homeIndicatorView, homeScrollView,
          mainHomeTips, mainIcon, notifyLayout, notifyText, swipeContainer, topLayout, topTitle);
    }
    // Reached only by a break. getResourceName renders the stored numeric ID as package:type/entry
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
