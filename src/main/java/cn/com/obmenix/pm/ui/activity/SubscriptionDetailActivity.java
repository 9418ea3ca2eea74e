package cn.com.obmenix.pm.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.content.sub.LTSubMenuWrap;
import cn.com.obmenix.pm.content.sub.LTSubscriptionConversation;
import cn.com.obmenix.pm.content.sub.LTSubscriptionManager;
import cn.com.obmenix.pm.content.sub.LTSubscriptions;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.util.GlideUtil;
import cn.com.obmenix.pm.util.PmUtils;
import cn.com.obmenix.pmsdk.ToastUtil;

import com.androidquery.AQuery;
import com.common.http.RxHttpSubscriber;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Detail screen for the subscription passed in "extra_sub". It registers with the subscription
 * manager in onCreate and must unregister in onDestroy, or the manager keeps calling into a
 * destroyed activity.
 */
public class SubscriptionDetailActivity extends ToolbarActivity implements View.OnClickListener, LTSubscriptionManager.LTSubscriptionListener {
    public LTSubscriptions subscription;
    public AQuery query;
    public boolean subscribed;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_detail_activity);
        initUi();
        // Registered after initUi even when initUi has already called finish(); onDestroy still
        // runs and removes it, so the add/remove pair stays balanced.
        AppClient.getInstance().getLTSubscriptionManager().addSubscriptionListener(this);
    }

    public final void initUi() {
        subscription = getIntent().getParcelableExtra("extra_sub");
        if (subscription == null) {
            finish();
            return;
        }
        query = new AQuery(this);
        setTitle(subscription.getName());
        // "Subscribed" means the local manager already knows this id. The server is not asked
        // here; onSubscriptionsSync refreshes the value later.
        subscribed = AppClient.getInstance().getLTSubscriptionManager()
                .findSubscription(subscription.getId()) != null;
        GlideUtil.loadImage(subscription.getLogo(),
                query.find(R.id.logo_img).getImageView(), R.drawable.ic_sub_default);
        query.find(R.id.name_tv).text(subscription.getName());
        query.find(R.id.count_tv).text(ResourcesUtil.getString(R.string.subc_sub_count, subscription.getNum()));
        query.find(R.id.intro_tv)
                .text(subscription.getIntroduction());
        query.find(R.id.enter_msg_bt).clicked(this);
        // The same button either subscribes or opens the chat, so its label must follow
        // `subscribed` (see onAction).
        query.find(R.id.sub_unsub_tv).clicked(this)
                .text(subscribed ? R.string.subc_enter : R.string.subc_subscribe);
        query.find(R.id.empty_bt).clicked(this);
    }

    public final void subscribe() {
        AppClient.getInstance().getLTSubscriptionManager()
                .requestSubscribe(subscription.getId())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<LTSubscriptions>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog();
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideWaitDialog();
                    }

                    @Override
                    public void onNext(LTSubscriptions ltSubscriptions) {
                        super.onNext(ltSubscriptions);
                        // Set the flag before supportInvalidateOptionsMenu, because
                        // onCreateOptionsMenu reads it to decide whether to inflate the menu.
                        subscribed = true;
                        query.find(R.id.sub_unsub_tv).text(R.string.subc_enter);
                        query.find(R.id.subscribed_layout).visible();
                        supportInvalidateOptionsMenu();
                        ToastUtil.showResourceWithDuration(
                                SubscriptionDetailActivity.this,
                                R.string.subc_subscription_success, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onOtherError(Throwable t) {
                        super.onOtherError(t);
                        ToastUtil.showResourceWithDuration(
                                SubscriptionDetailActivity.this,
                                R.string.subc_subscription_error, Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * Passes the same parcelable under the same "extra_sub" key that this screen reads.
     */
    public final void openMsgHistory() {
        Intent intent = new Intent(this, SubMsgHistoryActivity.class);
        intent.putExtra("extra_sub", subscription);
        startActivity(intent);
    }

    public final void onEmptyAction() {

    }

    /**
     * The server answers with a Boolean. Only true changes local state; false shows an error toast
     * and leaves the subscription as it was.
     */
    public final void cancelSubscription() {
        AppClient.getInstance().getLTSubscriptionManager().requestUnsubscribe(subscription.getId())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<Boolean>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog(getString(R.string.subc_progress_cancel_sub));
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideWaitDialog();
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        super.onNext(aBoolean);
                        if (aBoolean) {
                            subscribed = false;
                            query.find(R.id.sub_unsub_tv).text(R.string.subc_subscribe);
                            // Rebuilds the menu so the unsubscribe and clear items disappear now
                            // that `subscribed` is false.
                            supportInvalidateOptionsMenu();
                            ToastUtil.showResourceWithDuration(
                                    SubscriptionDetailActivity.this,
                                    R.string.subc_subscribe_canceled, Toast.LENGTH_SHORT);
                            // goto main viewPage
                            Intent intent = new Intent(SubscriptionDetailActivity.this, Main_Activity.class);
                            startActivity(intent);
                            // The shortcut is removed by the subscription's display name, so it
                            // has to match the name it was created with.
                            PmUtils.removeShortcut(SubscriptionDetailActivity.this, subscription.getName());
                            finish();
                        } else {
                            ToastUtil.showResourceWithDuration(
                                    SubscriptionDetailActivity.this,
                                    R.string.subc_canceling_error, Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * Subscribed: open the chat. Not subscribed: start the subscribe request.
     */
    public final void onAction() {
        if (subscribed) {
            // If a chat screen is already running, finish with RESULT_OK so the caller takes the
            // user back to it, instead of stacking a second chat activity.
            if (SubscriptionChatActivity.isActive) {
                setResult(RESULT_OK);
                finish();
            } else {
                Intent intent = new Intent(this, SubscriptionChatActivity.class);
                intent.putExtra("extra_sub", subscription);
                // Tells the chat screen it was opened from this detail screen.
                intent.putExtra("extra_from_detail", true);
                startActivity(intent);
            }
        } else
            subscribe();
    }

    /**
     * Unlike subscribe and cancel, this chain is not bound to the activity's DESTROY event.
     */
    public final void clearUnread() {
        AppClient.getInstance().getLTSubscriptionManager().clearUnreadMessages(subscription.getId())
                .subscribe(new SimpleSubscriber<Boolean>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog();
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideWaitDialog();
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        super.onNext(aBoolean);
                        ToastUtil.showLongResource(SubscriptionDetailActivity.this, R.string.subc_clear_unread_success);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enter_msg_bt:
                openMsgHistory();
                break;
            case R.id.sub_unsub_tv:
                onAction();
                break;
            case R.id.empty_bt:
                onEmptyAction();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only subscribers get a menu. When unsubscribed, nothing is inflated and only the base
        // class's items remain.
        if (subscribed) {
            getMenuInflater().inflate(R.menu.menu_subscription_detail, menu);
            // Subscriptions whose special value is 1 cannot be cancelled from here, so their
            // unsubscribe item is hidden.
            menu.findItem(R.id.action_unsubscribe).setVisible(subscription.getSpecial() != 1);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * These method will make icon and text all visible on action bar;
     */
    @Override
    @SuppressLint("RestrictedApi")
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Reflection is used because setOptionalIconsVisible is not public API. The class is
        // matched by simple name, so other Menu types are left alone.
        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass()
                            .getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    // Any failure is swallowed. The menu then opens without icons instead of
                    // crashing.
                    m.invoke(menu, true);
                } catch (Exception e) {
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_unsubscribe:
                cancelSubscription();
                break;
            case R.id.action_clear_unread:
                clearUnread();
                break;
        }
        // Every item counts as handled, including ids not listed above, so none reach the base
        // class.
        return true;
    }

    @Override
    public void onSubscriptionMenuLoad(List<LTSubMenuWrap.LTSubMenu> subMenus, long subId) {

    }

    @Override
    public void onSubscriptionsSync(List<LTSubscriptions> subscriptionsList) {
        // Called after a sync from the server. It recomputes the state the same way initUi does,
        // then refreshes both the button and the menu.
        subscribed = AppClient.getInstance().getLTSubscriptionManager()
                .findSubscription(subscription.getId()) != null;
        query.find(R.id.sub_unsub_tv).clicked(this)
                .text(subscribed ? R.string.subc_enter : R.string.subc_subscribe);
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onSubConversationChange(List<LTSubscriptionConversation> subConversations) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must mirror the addSubscriptionListener call in onCreate.
        AppClient.getInstance().getLTSubscriptionManager().removeSubscriptionListener(this);
    }
}
