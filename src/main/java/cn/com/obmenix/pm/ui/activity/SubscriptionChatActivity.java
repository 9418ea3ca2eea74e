/*
 * Shows one subscription's message thread. initData reads the subscription and the navigation
 * flags from the launching intent, and initUi builds the list, the pull-to-refresh header and the
 * bottom menu bar, then loads the newest 20 messages. The activity registers on the shared
 * subscription manager in onCreate and unregisters in onDestroy; each callback drops events for
 * other subscription ids and patches the adapter in place. The fields loading and firstMessageId
 * together decide whether a load replaces the list with the latest page or prepends the 20
 * messages older than the oldest one shown. Menus from the server fill a bar of equal-width
 * buttons that open a web page, show a popup of sub items or send a click event.
 */
package cn.com.obmenix.pm.ui.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.content.sub.LTSubMenuType;
import cn.com.obmenix.pm.content.sub.LTSubMenuWrap;
import cn.com.obmenix.pm.content.sub.LTSubMessageDetail;
import cn.com.obmenix.pm.content.sub.LTSubMessageEntity;
import cn.com.obmenix.pm.content.sub.LTSubscriptionConversation;
import cn.com.obmenix.pm.content.sub.LTSubscriptionManager;
import cn.com.obmenix.pm.content.sub.LTSubscriptions;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.ui.adapter.SubscriptionChatAdapter;
import cn.com.obmenix.pm.ui.popup.SubMenuPopupWindows;
import cn.com.obmenix.pm.ui.view.GLLinearLayoutManager;
import cn.com.obmenix.pm.util.FileOperation;
import cn.com.obmenix.pm.util.FinestWebViewUtils;
import cn.com.obmenix.pmsdk.ToastUtil;
import cn.com.obmenix.util.Utils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.AQuery;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;
import com.chanven.lib.cptr.header.MaterialHeader;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.http.RxHttpSubscriber;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.thefinestartist.utils.ui.KeyboardUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DimenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;

import rx.Observable;

public class SubscriptionChatActivity extends ToolbarActivity implements View.OnClickListener, LTSubscriptionManager.LTSubscriptionListener, LTSubscriptionManager.LTSubscriptionMessageListener {
    public RecyclerView recyclerView;
    public GLLinearLayoutManager layoutManager;
    public SubscriptionChatAdapter adapter;
    public PtrFrameLayout refreshLayout;
    /**
     * While false, the next loadMessages shows the loading view and replaces the whole list with
     * the latest page. The first result sets it to true, so later loads (pulls) page backwards.
     * onNewIntent and onSubscriptionMessageChange reset it to force a full reload.
     */
    public boolean loading;
    public LTSubscriptions subscription;
    public SubMenuPopupWindows subMenuPopup;
    /**
     * True only while showMenus has built buttons; the keyboard button swaps back to the menu bar
     * only when it is set.
     */
    public boolean hasMenu;
    /**
     * Set from the intent extra "extra_from_detail"; onBackPressed checks it before fromDesktop to
     * choose where back navigation goes.
     */
    public boolean fromDetail;
    /**
     * Id of the oldest message in the list, used as the anchor for getMessagesBefore. It is -1
     * until a non-empty page arrives, and initUi resets it for each subscription shown.
     */
    public long firstMessageId = -1;
    public AQuery query;
    public boolean fromDesktop = false;
    /**
     * Static, so one flag covers every instance of this screen: it is set in onCreate and cleared
     * in onDestroy.
     */
    public static boolean isActive;

    @Override
    public boolean isLce() {
        return true;
    }

    @Override
    public boolean isCenterToolbar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData must run before initUi, which reads subscription. If no subscription arrived,
        // initUi returns early and adapter and layoutManager stay unset. Each listener callback
        // below tests subscription for null before it touches them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_chat);
        isActive = true;
        initData();
        initUi();
        AppClient.getInstance().getLTSubscriptionManager().addSubscriptionListener(this);
        AppClient.getInstance().getLTSubscriptionManager().addSubscriptionMessageListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_subscription_chat, menu);
        MenuItem item = menu.findItem(R.id.action_settings);
        item.setIcon(R.drawable.ic_more_horiz_black_24dp);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        ActionItemBadge.update(this, item, ResourcesUtil.getDrawable(R.drawable.ic_more_horiz_black_24dp),
                ActionItemBadge.BadgeStyles.RED_DOT, Integer.MIN_VALUE);

        // The subscriptions action from the shared menu resource is hidden on this screen; only
        // the settings item stays, and it opens the detail screen.
        menu.findItem(R.id.action_subscriptions).setVisible(false);

        return true;
    }

    @Override
    public void onDestroy() {
        // Unread messages are marked read on exit, using the id of whichever subscription is shown
        // last. This is skipped when the intent carried none.
        if (subscription != null) {
            AppClient.getInstance().getLTSubscriptionManager().markMessagesRead(subscription.getId());
        }
        super.onDestroy();
        isActive = false;
        // Without these removals the manager would keep calling into this destroyed activity and
        // keep it referenced.
        AppClient.getInstance().getLTSubscriptionManager().removeSubscriptionListener(this);
        AppClient.getInstance().getLTSubscriptionManager().removeSubscriptionMessageListener(this);

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, because initData reads getIntent(). Resetting loading makes
        // the load at the end of initUi replace the list with the new subscription's latest
        // messages instead of paging backwards from the old anchor.
        setIntent(intent);
        loading = false;
        initData();
        initUi();
    }

    @Override
    public void onNewSubscriptionMessage(LTSubMessageEntity entity) {
        // Events for other subscriptions, or arriving with no subscription shown, are ignored.
        if (subscription == null || entity.getSubscriptionId() != subscription.getId()) {
            return;
        }

        // Positions are read before the insert so the code can tell whether the user was already
        // at the bottom. Example: with 10 items and position 9 visible, the new row lands at 10
        // and the list scrolls to it. If the user had scrolled up to position 5, the list stays
        // where it is.
        int last = layoutManager.findLastVisibleItemPosition();
        int itemCount = adapter.getItemCount();
        adapter.addItemNotify(entity);
        if (last == itemCount - 1) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    @Override
    public void onOfflineSubscriptionMessage(List<LTSubMessageEntity> subMessageEntityList) {
    }

    @Override
    public void onSubscriptionMessageChange(long subscriptionId) {

        if (subscription == null || subscriptionId != subscription.getId()) {
            return;
        }
        // A change to this subscription's messages reloads the latest page from scratch, with the
        // loading view and a full list swap, instead of diffing the rows.
        loading = false;
        loadMessages();
    }

    @Override
    public void onAllSubscriptionMessageRead() {

    }

    @Override
    public void onSubscriptionsSync(List<LTSubscriptions> list) {
        if (subscription == null) {
            return;
        }

        // After a sync, the screen closes if the manager no longer knows the shown subscription.
        if (AppClient.getInstance().getLTSubscriptionManager().getSubscription(subscription.getId()) == null) {
            finish();
        }

    }

    @Override
    public void onSubscriptionMessageRead(long subscriptionId) {

    }

    @Override
    public void onSubscriptionMenuLoad(List<LTSubMenuWrap.LTSubMenu> ltSubMenuList, long subscriptionId) {
        if (subscription == null || subscription.getId() != subscriptionId) {
            return;
        }
        showMenus(ltSubMenuList);
    }

    @Override
    public void onSubConversationChange(List<LTSubscriptionConversation> ltSubscriptionConversationList) {

    }

    @Override
    public void onSubscriptionMessageDelete(LTSubMessageEntity entity) {
        if (subscription == null || entity.getSubscriptionId() != subscription.getId()) {
            return;
        }
        adapter.removeNotify(entity);
    }

    @Override
    public void onSubscriptionMessageStateChange(LTSubMessageEntity entity) {
        if (subscription == null || entity.getSubscriptionId() != subscription.getId()) {
            return;
        }
        adapter.updateItemNotify(entity);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for every item, so any selection counts as handled here; only the settings
        // item does anything.
        if (item.getItemId() == R.id.action_settings) {

            openDetail();
        }

        return true;
    }

    /**
     * Fetches one page of 20 messages through an Observable bound to the activity's destroy event,
     * so results that arrive after destroy are dropped. Callers are initUi, the pull-to-refresh
     * handler and onSubscriptionMessageChange.
     */
    public final void loadMessages() {
        Observable.fromCallable(new Callable<List<LTSubMessageEntity>>() {

            @Override

            public List<LTSubMessageEntity> call() throws Exception {

                // Paging backwards needs both flags. After an empty first load, firstMessageId is
                // still -1, so a pull runs getLatestMessages again rather than getMessagesBefore.
                if (loading && firstMessageId != -1) {
                    return AppClient.getInstance().getLTSubscriptionManager().getMessagesBefore(subscription.getId(), firstMessageId, 20);
                } else {
                    return AppClient.getInstance().getLTSubscriptionManager().getLatestMessages(subscription.getId(), 20);
                }

            }

        }).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new SimpleSubscriber<List<LTSubMessageEntity>>() {

            @Override
            public void onStart() {
                super.onStart();
                // The full-screen loading view appears only for a full reload; a pull relies on
                // the refresh header instead.
                if (!loading) {
                    showLoading();
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onNext(List<LTSubMessageEntity> ltSubMessageEntities) {
                super.onNext(ltSubMessageEntities);

                // Full reload branch. Element 0 is treated as the oldest message and becomes the
                // paging anchor, and the list then scrolls to its last row so the newest message
                // shows. Setting loading to true here is what switches later calls into paging.
                if (!loading) {
                    showContent();
                    if (!CheckUtils.isEmpty(ltSubMessageEntities)) {
                        firstMessageId = ltSubMessageEntities.get(0).getId();
                    }
                    adapter.swapItemsNotify(ltSubMessageEntities);
                    if (!CheckUtils.isEmpty(ltSubMessageEntities)) {
                        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    }
                    loading = true;
                } else {
                    // Paging branch. The refresh header is closed even when the page is empty; an
                    // empty page leaves the anchor and the list unchanged.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.refreshComplete();
                    }
                    if (!CheckUtils.isEmpty(ltSubMessageEntities)) {
                        // When the list was still empty, the page replaces it instead of being
                        // prepended.
                        if (firstMessageId == -1) {
                            adapter.swapItemsNotify(ltSubMessageEntities);
                        } else {
                            // Older messages go in at index 0. Scrolling to size - 1 keeps the
                            // view near the old top. Example: when 20 older messages are
                            // prepended, position 19 is the last of the new batch, just above the
                            // message that used to be first.
                            adapter.addItemsNotify(ltSubMessageEntities, 0);
                            recyclerView.scrollToPosition(ltSubMessageEntities.size() - 1);
                        }
                        firstMessageId = ltSubMessageEntities.get(0).getId();
                    }
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        KeyboardUtil.hide(this);
        // Only one branch runs, and fromDetail wins over fromDesktop. Both of those branches
        // restart the main activity before finishing (the desktop case in a new task), while a
        // plain entry simply finishes. All three use the same slide animation.
        if (fromDetail) {
            Intent intent = new Intent(this, Main_Activity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (fromDesktop) {
            Intent intent = new Intent();
            intent.setClass(SubscriptionChatActivity.this, Main_Activity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }


    public final void initData() {
        // The subscription is null when the extra is missing, and initUi then shows the blocking
        // dialog. Both flags default to false.
        subscription = getIntent().getParcelableExtra("extra_sub");
        fromDetail = getIntent().getBooleanExtra("extra_from_detail", false);
        fromDesktop = getIntent().getBooleanExtra("extra_from_desktop", false);
    }

    public final void initUi() {
        query = new AQuery(SubscriptionChatActivity.this);
        // A missing subscription shows a dialog that cannot be cancelled, whose only button
        // finishes the activity. The early return skips all list setup and both loads.
        if (subscription == null) {
            new MaterialDialog.Builder(this)
                    .title(R.string.tips)
                    .content(R.string.no_valid_item)
                    .positiveText(R.string.ensure)
                    .positiveColor(ContextCompat.getColor(this,
                            R.color.text_color_red))
                    .cancelable(false)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {

                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            finish();
                        }
                    }).build()
                    .show();
            return;
        }
        setTitle(subscription.getName());
        // The anchor is reset so the first load for this subscription starts from its latest
        // messages.
        firstMessageId = -1;
        query.find(R.id.btnSendMsg).clicked(this);
        recyclerView = (RecyclerView) query.find(R.id.list).getView();
        // A new intent runs this again on the same list and window, which keep the divider and the
        // listeners added the first time.
        boolean firstUi = recyclerView.getItemDecorationCount() == 0;
        refreshLayout = (PtrFrameLayout) query.find(R.id.refresh_layout_view).getView();
        MaterialHeader header = new MaterialHeader(this);
        header.setColorSchemeColors(new int[]{getResources().getColor(R.color.ptrrefresh_item_stroke)});
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, Utils.dip2px(this, 15), 0, Utils.dip2px(this, 10));
        header.setPtrFrameLayout(refreshLayout);

        refreshLayout.setLoadingMinTime(1000);
        refreshLayout.setDurationToCloseHeader(1500);
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        // Every pull calls loadMessages, which pages backwards once the first load has set
        // loading. A pull may start only when the list cannot scroll further up.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadMessages();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }
        });

        layoutManager = new GLLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        SimpleItemDecoration decoration = new SimpleItemDecoration();
        decoration.setColorDrawable(ResourcesUtil.getColor(R.color.divider_gray));
        decoration.setDivideMode(0);
        decoration.setStrokeWidth(DimenUtils.dpToPx(15f));
        decoration.setHeaderWidth(DimenUtils.dpToPx(20f));
        decoration.setFootWidth(DimenUtils.dpToPx(10f));
        decoration.showHeaderDecoration(true);
        decoration.showFooterDecoration(true);
        decoration.setDrawStartPos(true);
        decoration.setVerticalHeaderPadding(false);
        decoration.setFooterCount(1);
        // The divider is built on every call but attached only the first time, so a new intent
        // does not stack a second one.
        if (firstUi) recyclerView.addItemDecoration(decoration);


        // A fresh adapter with an empty list, and a fresh wrapper, are created on every call. A
        // new intent therefore never shows rows from the previous subscription while its own
        // messages load.
        adapter = new SubscriptionChatAdapter(this, new ArrayList<LTSubMessageEntity>(), subscription, false);
        if (firstUi) recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            public int scrollState;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                this.scrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // A long press passes the wrapper's position straight to the inner adapter's getItem and
        // opens the action dialog for that message.
        RecyclerAdapterWithHF adapterWithHF = new RecyclerAdapterWithHF(adapter) {

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh, int position) {
                super.onItemLongClick(vh, position);
                showActionDialog(adapter.getItem(position));

            }


        };
        recyclerView.setAdapter(adapterWithHF);

        final View activityRootView = getWindow().getDecorView();
        // Attached once, to the window's decor view. lastHeight holds the visible window height in
        // pixels, recorded on the first layout.
        if (firstUi) activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(

                new ViewTreeObserver.OnGlobalLayoutListener() {

                    public int lastHeight;

                    // When the visible area shrinks noticeably (keyboard shown), scroll to the last message
                    @Override
                    public void onGlobalLayout() {
                        Rect rect = new Rect();
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                        int visibleHeight = rect.height();
                        if (lastHeight == 0) {
                            lastHeight = visibleHeight;
                        } else {
                            // Only changes of more than 200 px move the baseline, so smaller
                            // changes keep being measured against the old value. Example: with a
                            // baseline of 1800, a drop to 1000 (difference 800) scrolls to the
                            // last item and sets the baseline to 1000. A later rise to 1800 only
                            // resets the baseline and does not scroll.
                            if (lastHeight == visibleHeight) {
                                return;
                            } else if (lastHeight - visibleHeight > 200) {
                                lastHeight = visibleHeight;
                                layoutManager.scrollToPosition(adapter.getItemCount() - 1);
                            } else if (visibleHeight - lastHeight > 200) {
                                lastHeight = visibleHeight;
                            }
                        }

                    }

                });
        // Hides the keyboard and, when menus exist, shows menuLayout again and hides subMenuLayout
        // with animations. Without menus it only hides the keyboard.
        query.find(R.id.keyboard_bt).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyboardUtil.hide(SubscriptionChatActivity.this);
                if (hasMenu) {
                    query.find(R.id.menuLayout).visible().animate(R.anim.activity_open_enter);
                    query.find(R.id.subMenuLayout).gone().animate(R.anim.activity_close_exit);
                }
            }
        });

        // At this point loading is false, either from the field default or reset by onNewIntent,
        // so this is a full reload.
        loadMessages();

        // Menus are fetched for the current subscription id. The same list can also arrive through
        // onSubscriptionMenuLoad; both paths go through showMenus, which clears the bar first, so
        // repeated deliveries do not duplicate buttons.
        AppClient.getInstance().getLTSubscriptionManager().loadMenus(subscription.getId()).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new RxHttpSubscriber<List<LTSubMenuWrap.LTSubMenu>>() {
            @Override
            public void onNext(List<LTSubMenuWrap.LTSubMenu> ltSubMenuList) {
                super.onNext(ltSubMenuList);
                showMenus(ltSubMenuList);
            }
        });

    }


    @Override
    public void onClick(View v) {

        int i = v.getId();
        if (i == R.id.btnSendMsg) {
            sendMsg();

        }

    }

    public final void openMenu(LTSubMenuWrap.LTSubMenu item) {
        // VIEW items open their URL in a web view, with the current user's id added as the query
        // parameter "pmuid". The early return means no click event is sent for them.
        if (TextUtils.equals(LTSubMenuType.VIEW.toString(), item.getType())) {
            Uri.Builder b = Uri.parse(item.getUrl()).buildUpon();
            b.appendQueryParameter("pmuid", PmApp.currentUserId());

            FinestWebViewUtils.openSubscription(b.toString(), subscription);
            return;
        }

        // Other menu types send a click through the manager. A null observable means there is
        // nothing to send, and the reply only reaches the base subscriber.
        Observable observable = AppClient.getInstance().getLTSubscriptionManager().sendMenuClick(item);

        if (observable == null) {
            return;
        }
        observable.compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new RxHttpSubscriber<Object>() {

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onNext(Object result) {
                super.onNext(result);
            }
        });
    }

    /**
     * Rebuilds the menu bar from scratch on each call. A null or empty list shows subMenuLayout,
     * hides the menu bar and the btnpluscontoller button, and clears hasMenu.
     */
    public final void showMenus(final List<LTSubMenuWrap.LTSubMenu> menuList) {

        LinearLayout selectionLayout = (LinearLayout) query.find(R.id.menu_selction_layout).getView();
        selectionLayout.removeAllViews();
        if (menuList == null || menuList.isEmpty()) {
            query.find(R.id.subMenuLayout).visible();
            query.find(R.id.menuLayout).gone();
            query.find(R.id.btnpluscontoller).gone();
            hasMenu = false;
            return;
        }
        query.find(R.id.btnpluscontoller).visible();
        hasMenu = true;
        query.find(R.id.imgMenuSwitch).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                query.find(R.id.menuLayout).gone().animate(R.anim.activity_close_exit);
                query.find(R.id.subMenuLayout).visible().animate(R.anim.activity_open_enter);
            }
        });
        // The popup is created once and reused for later menu lists. Its click handler reads the
        // tapped sub item from the view's tag and routes it through openMenu.
        if (subMenuPopup == null) {
            subMenuPopup = new SubMenuPopupWindows(SubscriptionChatActivity.this, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LTSubMenuWrap.LTSubMenu item = (LTSubMenuWrap.LTSubMenu) v.getTag();
                    openMenu(item);
                }
            });
        }
        query.find(R.id.subMenuLayout).gone();
        query.find(R.id.menuLayout).visible();
        // Each button gets width 0 and weight 1 against a weight sum equal to the item count, so
        // the buttons share the bar equally. With 3 items, each takes one third.
        selectionLayout.setWeightSum(menuList.size());
        for (final LTSubMenuWrap.LTSubMenu menuItem : menuList) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.submenu_layout, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            TextView menuText = (TextView) view.findViewById(R.id.menuTitleTextView);
            menuText.setText(menuItem.getName());
            // Items with sub items get a dropdown icon and open the popup anchored at the tapped
            // button. Items without sub items and with a null type get no click listener at all.
            if (!CheckUtils.isEmpty(menuItem.getMenuItems())) {
                menuText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_dropdown_ic, 0);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        subMenuPopup.showPopup(v, query.find(R.id.chat_root_view).getView(),
                                menuItem.getMenuItems());
                    }
                });
            } else {
                menuText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                if (menuItem.getType() != null) {
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            openMenu(menuItem);
                        }
                    });
                }
            }

            selectionLayout.addView(view);

        }

    }

    /**
     * Reports true unless the touch lies strictly inside the bounds of subtoptopLayout, so a point
     * exactly on an edge counts as outside. Example: for left 0 and width 1080, a rawX of 0 or
     * 1080 is outside.
     */
    public final boolean isTouchOutsideView(MotionEvent event) {
        View view = query.find(R.id.subtoptopLayout).getView();
        int[] leftTop = {0, 0};
        view.getLocationInWindow(leftTop);
        int left = leftTop[0];
        int top = leftTop[1];
        int bottom = top + view.getHeight();
        int right = left + view.getWidth();

        return !(event.getRawX() > left) || !(event.getRawX() < right) || !(event.getRawY() > top) || !(event.getRawY() < bottom);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked. The event is still dispatched normally, so a tap outside
        // hides the keyboard and also reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isTouchOutsideView(ev)) {
                KeyboardUtil.hide(this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public final void openDetail() {
        Intent intent = new Intent(this, SubscriptionDetailActivity.class);
        // The subscription is passed under "extra_sub", the same key that initData reads.
        intent.putExtra("extra_sub", subscription);
        startActivity(intent);
    }

    public final void sendMsg() {
        String text = query.find(R.id.etTermMsg).getText().toString();
        // Empty or whitespace-only text is ignored, and the field keeps its content. Otherwise the
        // field is cleared and the untrimmed text is sent. This method never touches the adapter.
        if (TextUtils.isEmpty(text) || text.trim().length() == 0) {

        } else {
            query.find(R.id.etTermMsg).text("");
            AppClient.getInstance().getLTSubscriptionManager().sendTextMessage(text, subscription.getId());

        }

    }


    /**
     * Builds the dialog entries from the message type. Type 1 offers copy. Type 4 offers file info
     * only if its first detail's saved file exists now. Delete is always offered, as the last
     * entry.
     */
    public void showActionDialog(final LTSubMessageEntity entity) {

        List<String> items = new ArrayList<>();
        if (entity.getType() == 1) {
            items.add(getString(R.string.chat_long_click_item_copy));

        } else if (entity.getType() == 4) {
            if (new File(entity.getDetails().get(0).getFileSavePath()).exists()) {
                items.add(getString(R.string.chat_long_click_item_file_info));
            }

        }

        items.add(getString(R.string.chat_long_click_item_delete));
        new MaterialDialog.Builder(this)
                .items(items.toArray(new String[items.size()]))
                .itemsCallback(new MaterialDialog.ListCallback() {

                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position,
                                            CharSequence text) {
                        // The selection is matched by label text rather than index, because the
                        // entry list varies by message type.
                        if (TextUtils.equals(items.get(position), getString(R.string.chat_long_click_item_copy))) {
                            // From Honeycomb on, the content ClipboardManager stores a plain-text
                            // clip; older systems use the text ClipboardManager. The toast shows
                            // in both cases.
                            if (Utils.hasHoneycomb()) {
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText("label", entity.getPreviewContent());
                                clipboard.setPrimaryClip(clip);
                            } else {
                                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                                clipboard.setText(entity.getPreviewContent());
                            }
                            ToastUtil.showLongResource(SubscriptionChatActivity.this, R.string.copy_success);
                        } else if (TextUtils.equals(items.get(position), getString(R.string.chat_long_click_item_delete))) {
                            // Deletion goes through the manager; the row is removed in
                            // onSubscriptionMessageDelete, not here.
                            AppClient.getInstance().getLTSubscriptionManager().deleteMessage(entity);
                        } else if (TextUtils.equals(items.get(position), getString(R.string.chat_long_click_item_file_info))) {
                            showFileInfo(entity);
                        }

                    }
                })
                .show();
    }


    public final void showFileInfo(LTSubMessageEntity entity) {

        // Lists the file name, formatted size and path, separated by blank lines, all from the
        // first detail. This is reached only after showActionDialog found the file present.
        // FileUtils.sizeOf throws if the file is gone by then.
        StringBuilder builder = new StringBuilder(getString(R.string.file_name)).append(entity.getDetails().get(0).getName())
                .append("\n").append("\n").append(getString(R.string.file_size)).append(FileOperation.formatSize(FileUtils.sizeOf(new File(entity.getDetails().get(0).getFileSavePath())))).append("\n").append("\n")
                .append(getString(R.string.file_path)).append(entity.getDetails().get(0).getFileSavePath());

        new AlertDialog.Builder(SubscriptionChatActivity.this).setTitle(R.string.fileinfo)
                .setMessage(builder.toString())
                .setPositiveButton(
                        R.string.confirm, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        }).show();
    }
}
