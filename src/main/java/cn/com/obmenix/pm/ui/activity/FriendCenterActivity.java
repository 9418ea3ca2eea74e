/*
 * Shows the current user's friend requests in a pull-to-refresh list, with loading, empty and
 * error screens around it. onCreate builds the views, loads the list from the contacts manager and
 * registers the activity as a roster listener; onDestroy unregisters it and marks the requests
 * read. Each load replaces the adapter's items. The loaded flag stops later loads and failures
 * from covering a list already shown with the loading or error screen. The roster callbacks
 * refresh the list from the manager's getAllRequests. The adapter groups rows by a day label and
 * shows the date header and divider only at group boundaries.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.bean.FriendEntity;
import cn.com.obmenix.pm.bean.LTFriendRequest;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.friend.MyContactsManager;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.view.FlexibleDividerDecoration;
import cn.com.obmenix.pm.ui.view.HorizontalDividerItemDecoration;
import cn.com.obmenix.pm.util.GlideUtil;
import cn.com.obmenix.pmsdk.ToastUtil;
import cn.com.obmenix.util.DateTimeUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;
import com.chanven.lib.cptr.header.MaterialHeader;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.http.RxHttpSubscriber;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.weavey.loading.lib.LoadingLayout;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DimenUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

import retrofit2.converter.gson.NoBodyEntity;

public class FriendCenterActivity extends ToolbarActivity implements MyContactsManager.LTRostersActionListener {

  @Override
  public boolean isLce() {
    return true;
  }

  @Override
  public void onBackPressed() {
    finish();
  }

  /**
   * Set after the first successful load and never reset. While it is false, onStart shows the
   * loading screen and onError shows the error screen.
   */
  public boolean loaded;

  public PtrClassicFrameLayout ptrLayout;
  public FriendReqAdapter friendAdapter;

  /**
   * Turns a millisecond timestamp into a day label. It gives the today string for the current
   * calendar day, a short month-day format for other days this year, and a year-month-day format
   * for earlier years. Example: a request from yesterday in the same year differs from now in
   * month or day, so it gets the month-day format. The label depends on the default time zone and
   * the current clock, so the same timestamp can get another label on a later day.
   */
  public static String formatRequestTime(long currentTimeMillis) {
    Calendar then;
    Calendar now;

    then = Calendar.getInstance();
    then.setTimeInMillis(currentTimeMillis);

    now = Calendar.getInstance();

    if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
      if (then.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
          then.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
        return ResourcesUtil.getString(R.string.today);
      } else {
        return DateTimeUtils.formatTime(currentTimeMillis, ResourcesUtil.getString(R.string.format_short_month_day));
      }
    } else {
      return DateTimeUtils.formatTime(currentTimeMillis, ResourcesUtil.getString(R.string.format_short_year_month_day));
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_friend_center);

    initViews();

    loadData();

    // Registered after the first load starts; onDestroy removes it, so the manager drops its
    // reference to this activity when the activity ends.
    AppClient.getInstance().getMyContactsManager().addRosterListener(this);
  }

  public final void initViews() {
    setTitle(R.string.new_friend_list);
    ptrLayout = findViewById(R.id.ptr_layout);
    RecyclerView recyclerView = findViewById(R.id.rv_main);
    friendAdapter = new FriendReqAdapter(this, new ArrayList<LTFriendRequest>());
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    // The adapter supplies the visibility, color, margin and size of each divider, so the divider
    // rules live in FriendReqAdapter.
    recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).visibilityProvider(friendAdapter).colorProvider(friendAdapter).marginProvider(friendAdapter).sizeProvider(friendAdapter).build());
    // Item clicks arrive through the wrapping adapter, and each position is looked up in
    // friendAdapter.
    recyclerView.setAdapter(new RecyclerAdapterWithHF(friendAdapter) {
      @Override
      public void onItemClick(RecyclerView.ViewHolder holder, int position) {
        super.onItemClick(holder, position);
        // A tap opens the detail screen and passes the whole request as the friendevent extra. For
        // putExtra to accept it, LTFriendRequest must be Serializable or Parcelable.
        final LTFriendRequest request = getFriendAdapter(FriendCenterActivity.this).getItem(position);
        Intent intent = new Intent(FriendCenterActivity.this, FriendReqDetailActivity.class);
        intent.putExtra("friendevent", request);
        startActivity(intent);
      }

      @Override
      public void onItemLongClick(RecyclerView.ViewHolder holder, int position) {
        // A long press asks for confirmation first, and only the positive button deletes the
        // request by its session id.
        final LTFriendRequest request = getFriendAdapter(FriendCenterActivity.this).getItem(position);
        new MaterialDialog.Builder(FriendCenterActivity.this).title(R.string.menu_option).content(R.string
            .delete_request).positiveText(R.string.confirm).negativeText(R.string.cancel).positiveColor(Color.RED).onPositive(new
                                                                                       MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(MaterialDialog dialog, DialogAction which) {
            removeFriendRequest(FriendCenterActivity.this, request.getSessionId());
          }
        }).show();
      }
    });

    // The Material header is both the header view and a UI handler of ptrLayout, so it animates
    // with the pull; its color is the primary color.
    MaterialHeader header = new MaterialHeader(this);
    int[] color = {getResources().getColor(R.color.colorPrimary)};
    header.setColorSchemeColors(color);
    header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
    header.setPadding(0, DimenUtils.dpToPx(15.0f), 0, DimenUtils.dpToPx(10.0f));
    header.setPtrFrameLayout(ptrLayout);
    // A pull starts reloadData only when the library's default handler finds the content scrolled
    // to its top.
    ptrLayout.setPtrHandler(new PtrHandler() {
      @Override
      public void onRefreshBegin(PtrFrameLayout frame) {
        reloadData();
      }

      @Override
      public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
      }
    });
    ptrLayout.setLoadingMinTime(1000);
    ptrLayout.setDurationToCloseHeader(200);
    ptrLayout.setHeaderView(header);
    ptrLayout.setEnabledNextPtrAtOnce(false);
    ptrLayout.addPtrUIHandler(header);

    // The error screen's reload takes the same path as a pull.
    loadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
      @Override
      public void onReload(View v) {
        reloadData();
      }
    });
  }

  private void reloadData() {
    loadData();
  }

  /**
   * Fetches the requests and fills the list; the subscription ends when the activity is destroyed.
   * Both onNext and onError complete a running pull refresh, so the header does not stay open
   * after either result.
   */
  public final void loadData() {
    AppClient.getInstance().getMyContactsManager().fetchRosterRequests().compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new
                                                                                                                        RxHttpSubscriber<List<LTFriendRequest>>() {
      @Override
      public void onNext(List<LTFriendRequest> requestList) {
        super.onNext(requestList);
        // When CheckUtils.isEmpty holds for the list, the empty screen is shown and the adapter's items
        // are cleared.
        if (CheckUtils.isEmpty(requestList)) {
          showEmpty();
          getFriendAdapter(FriendCenterActivity.this).swapItemsNotify(new ArrayList<LTFriendRequest>());
        } else {
          showContent();
          getFriendAdapter(FriendCenterActivity.this).swapItemsNotify(requestList);
        }
        if (getPtrLayout(FriendCenterActivity.this).isRefreshing()) {
          getPtrLayout(FriendCenterActivity.this).refreshComplete();
        }
        // Set only after a successful result, so a later failure keeps the list on screen instead
        // of the error page.
        loaded = true;
      }

      @Override
      public void onStart() {
        super.onStart();
        if (!isLoaded()) {
          showLoading();
        }
      }

      @Override
      public void onError(Throwable e) {
        super.onError(e);
        if (getPtrLayout(FriendCenterActivity.this).isRefreshing()) {
          getPtrLayout(FriendCenterActivity.this).refreshComplete();
        }
        if (!isLoaded()) {
          showError();
        }
      }
    });
  }

  private boolean isLoaded() {
    return loaded;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_friend, menu);
    // The delete-all entry gets the delete_not_added title and stays in the overflow menu.
    MenuItem item = menu.findItem(R.id.action_requests_delete_all);
    item.setTitle(R.string.delete_not_added);
    MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_requests_delete_all: {
        processPendingRequests();
        break;
      }
    }

    // Only the delete-all item has an action, but every selection returns true and so counts as
    // handled.
    return true;
  }

  /**
   * Sends the bulk delete only when at least one shown request was accepted or refused. With only
   * unanswered requests, or an empty list, the menu item does nothing. The result shows as the
   * operate_success or operate_fail toast, with a wait dialog while the call runs.
   */
  public final void processPendingRequests() {
    if (!friendAdapter.hasActionableRequests()) {
      return;
    }
    AppClient.getInstance().getMyContactsManager().deleteSentRequests().compose
        (bindUntilEvent(ActivityEvent.DESTROY))
        .subscribe(new RxHttpSubscriber<List<NoBodyEntity>>() {
      @Override
      public boolean toastError() {
        return false;
      }

      @Override
      public void onNext(List<NoBodyEntity> noBodyEntity) {
        super.onNext(noBodyEntity);
        ToastUtil.showShortResource(getApplicationContext(), R.string.operate_success);
      }

      @Override
      public void onError(Throwable e) {
        super.onError(e);
        ToastUtil.showShortResource(getApplicationContext(), R.string.operate_fail);
      }

      @Override
      public void onStart() {
        super.onStart();
        showWaitDialog(R.string.opearting_friend_request);
      }

      @Override
      public void onCompleted() {
        super.onCompleted();
        hideWaitDialog();
      }
    });
  }

  /**
   * Static accessors that the anonymous classes use to reach fields of the enclosing activity.
   */
  private static PtrClassicFrameLayout getPtrLayout(FriendCenterActivity activity) {
    return activity.ptrLayout;
  }

  private static FriendReqAdapter getFriendAdapter(FriendCenterActivity activity) {
    return activity.friendAdapter;
  }

  /**
   * Deletes one request by session id, with the same wait dialog and toasts as the bulk delete.
   */
  public final void deleteFriendRequest(String sessionId) {
    AppClient.getInstance().getMyContactsManager().deleteRosterRequest2(sessionId).compose(bindUntilEvent
                                                                                         (ActivityEvent.DESTROY)).subscribe(new
                                                                                                                        RxHttpSubscriber<NoBodyEntity>() {

      @Override
      public boolean toastError() {
        return false;
      }

      @Override
      public void onStart() {
        super.onStart();
        showWaitDialog(R.string.opearting_friend_request);
      }

      @Override
      public void onNext(NoBodyEntity noBodyEntity) {
        super.onNext(noBodyEntity);
        ToastUtil.showShortResource(getApplicationContext(), R.string.operate_success);
      }

      @Override
      public void onError(Throwable e) {
        super.onError(e);
        ToastUtil.showShortResource(getApplicationContext(), R.string.operate_fail);
      }

      @Override
      public void onCompleted() {
        super.onCompleted();
        hideWaitDialog();
      }
    });
  }

  private static void removeFriendRequest(FriendCenterActivity activity, String sessionId) {
    activity.deleteFriendRequest(sessionId);
  }

  @Override
  public void onDestroy() {
    // The listener is removed and the requests are marked read on every exit from the screen,
    // whether or not the list loaded.
    AppClient.getInstance().getMyContactsManager().removeRosterListener(this);
    AppClient.getInstance().getMyContactsManager().markRequestsRead();
    super.onDestroy();
  }

  /**
   * Friend additions and removals do not change this request list, so these callbacks do nothing.
   */
  @Override
  public void onRosterNew(FriendEntity friendEntity) {

  }

  @Override
  public void onRosterDelete(FriendEntity friendEntity) {

  }

  /**
   * The list adapter also serves as the divider provider. Items stay in the order they are set,
   * and date grouping compares each row only with its neighbours.
   */
  public class FriendReqAdapter extends BaseViewAdapter<LTFriendRequest> implements FlexibleDividerDecoration
      .VisibilityProvider, FlexibleDividerDecoration.ColorProvider, HorizontalDividerItemDecoration.MarginProvider,
      FlexibleDividerDecoration.SizeProvider {
    public FriendReqAdapter(Context context, List<LTFriendRequest> items) {
      super(context, items);
    }

    @Override
    public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new CacheViewHolder(createView(parent, R.layout.layout_item_friend_req));
    }

    @Override
    public void onBindViewHolder(CacheViewHolder holder, int position) {
      final LTFriendRequest request = getItem(position);
      String dateStr = formatTimeLabel(request.getTime());

      String prevDateStr;
      boolean showDate;
      // The date header shows for the first row and for any row whose day label differs from the
      // row above. Example: labels today, today, month-day put headers on rows 0 and 2 only.
      prevDateStr = position > 0 ? formatTimeLabel(getItem(position - 1).getTime()) : null;
      showDate = position > 0 ? !TextUtils.equals(dateStr, prevDateStr) : true;

      final TextView dateView = holder.textView(R.id.tv_date);
      final TextView contentView = holder.textView(R.id.tv_content);
      final TextView nickNameView = holder.textView(R.id.tv_member_name);
      final ImageView headerView = holder.imageView(R.id.img_header);
      final FancyButton button = holder.view(R.id.buttonAdd);
      final TextView actionTextView = holder.textView(R.id.tv_action_text);

      dateView.setVisibility(showDate ? View.VISIBLE : View.GONE);
      // isSelf means the current user received the request, so the other party is the sender;
      // otherwise the current user sent it, and the other party is the recipient. The name, the
      // avatar and the avatar tap all use that other party.
      final boolean isSelf = TextUtils.equals(PmApp.currentUserId(), request.getToId());
      dateView.setText(dateStr);
      contentView.setText(request.getMessage());
      if (isSelf) {
        ContactNameHelper.setContactNameView(request.getFromId(), Contact.Type.user, nickNameView);
        GlideUtil.loadAvatar(request.getFromId(), headerView);
      } else {
        GlideUtil.loadAvatar(request.getToId(), headerView);
        ContactNameHelper.setContactNameView(request.getToId(), Contact.Type.user, nickNameView);
      }
      headerView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          new ActivityBuilder(IntroductionActivity.class).addFlags
              (Intent.FLAG_ACTIVITY_NEW_TASK)
              .set("id", isSelf ? request.getFromId() : request.getToId()).start();
        }
      });
      // A sent request has no action control. Its message becomes the refused or accepted text,
      // and for any other action it stays the request's own message.
      if (!isSelf) {
        button.setVisibility(View.GONE);
        actionTextView.setVisibility(View.GONE);
        if (MyContactsManager.RosterAction.fromValue(request.getAction()) == MyContactsManager.RosterAction.REFUSE) {
          contentView.setText(R.string.did_refuse_you_request);
        } else if (MyContactsManager.RosterAction.fromValue(request.getAction()) == MyContactsManager.RosterAction.ACCEPT) {
          contentView.setText(R.string.did_accpet_you_request);
        }
      } else {
        // A received request shows a status text once it is refused or accepted. For any other
        // action it shows the add button, which opens AddFriendActivity with the sender's id and
        // the request.
        if (MyContactsManager.RosterAction.fromValue(request.getAction()) == MyContactsManager.RosterAction.REFUSE) {
          button.setVisibility(View.GONE);
          actionTextView.setVisibility(View.VISIBLE);
          actionTextView.setText(R.string.did_refuse);
        } else if (MyContactsManager.RosterAction.fromValue(request.getAction()) == MyContactsManager.RosterAction.ACCEPT) {
          button.setVisibility(View.GONE);
          actionTextView.setVisibility(View.VISIBLE);
          actionTextView.setText(R.string.did_accept);
        } else {
          button.setVisibility(View.VISIBLE);
          actionTextView.setVisibility(View.GONE);
          button.setFocusable(false);
          button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent = new Intent(FriendCenterActivity.this, AddFriendActivity.class);
              intent.putExtra("id", request.getFromId());
              intent.putExtra("extra_friend_event", request);
              startActivity(intent);
            }
          });
        }
      }
    }

    /**
     * Copies the items into a CopyOnWriteArrayList, iterates over that copy, and returns true at
     * the first accepted or refused request; an empty list gives false.
     */
    public boolean hasActionableRequests() {
      CopyOnWriteArrayList<LTFriendRequest> requests = new CopyOnWriteArrayList<>(getItems());
      for (LTFriendRequest req : requests) {
        if (MyContactsManager.RosterAction.fromValue(req.getAction()) == MyContactsManager.RosterAction.ACCEPT ||
            MyContactsManager.RosterAction.fromValue(req.getAction()) == MyContactsManager.RosterAction.REFUSE) {
          return true;
        }
      }

      return false;
    }

    @Override
    public boolean shouldHideDivider(int position, RecyclerView parent) {
      // The last row never gets a divider, and any other row hides it when the next row's day
      // label differs, so dividers appear only inside a day group. Example: for labels today,
      // today, month-day, only row 0 gets a divider.
      if (position == getItemCount() - 1) {
        return true;
      } else {
        return !TextUtils.equals(formatTimeLabel(getItem(position).getTime()), formatTimeLabel(getItem(position +
            1).getTime()));
      }
    }

    @Override
    public int dividerColor(int position, RecyclerView parent) {
      // Dividers use the split_line color, are inset 15 dp on the left only, and are 0.2 dp thick.
      return ResourcesUtil.getColor(R.color.split_line);
    }

    @Override
    public int dividerLeftMargin(int position, RecyclerView parent) {
      return DimenUtils.dpToPx(15.0f);
    }

    @Override
    public int dividerRightMargin(int position, RecyclerView parent) {
      return 0;
    }

    @Override
    public int dividerSize(int position, RecyclerView parent) {
      return DimenUtils.dpToPx(0.2f);
    }
  }

  /**
   * Accept and refuse both replace the whole list with the manager's getAllRequests instead of
   * editing one row.
   */
  @Override
  public void onRosterRequestRefuse(LTFriendRequest request) {
    friendAdapter.swapItemsNotify(AppClient.getInstance().getMyContactsManager().getAllRequests());
  }

  @Override
  public void onRosterRequestAccept(LTFriendRequest request) {
    friendAdapter.swapItemsNotify(AppClient.getInstance().getMyContactsManager().getAllRequests());
  }

  @Override
  public void onRosterRequestNew(LTFriendRequest request) {
    // A new request goes in at position 0, the top of the list, without a reload.
    friendAdapter.addItemNotify(request, 0);
  }

  @Override
  public void onRosterRequestsChanged(int requestCount) {
    List<LTFriendRequest> requests = AppClient.getInstance().getMyContactsManager().getAllRequests();
    friendAdapter.swapItemsNotify(requests);
    // One that arrives or is answered while the screen stood empty is shown.
    if (!CheckUtils.isEmpty(requests)) showContent();
  }

  /**
   * Date headers and dividers both use this one label function, so their grouping stays the same.
   */
  private static String formatTimeLabel(long time) {
    return formatRequestTime(time);
  }
}
