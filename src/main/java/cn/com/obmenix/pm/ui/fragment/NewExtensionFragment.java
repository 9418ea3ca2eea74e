/*
 * Shows a vertical, drag-to-reorder list of extension entries and opens the matching screen,
 * subscription chat or external app when a row is tapped. The presenter loads the entries, and
 * setData rebuilds the adapter and wires the divider, drag and click handling. After a drag, the
 * new order goes back to the presenter. Badge counts arrive as RxBus events and are written into
 * the matching row. A package broadcast receiver, registered the first time the fragment becomes
 * visible, reloads the list when apps are installed or removed. External-app rows that need a
 * download drive a FileDownloader task, and the row's view holder moves through progress, status
 * and idle states.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.LazyLceFragment;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.bean.LTUser;
import cn.com.obmenix.pm.bean.MenuEntity;
import cn.com.obmenix.pm.bean.NewGirdExtensionEntity;
import cn.com.obmenix.pm.content.ApiUrlBuilder;
import cn.com.obmenix.pm.content.sub.LTSubscriptions;
import cn.com.obmenix.pm.leave.ui.LeaveHomeActivity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.manager.NewExtensionManager;
import cn.com.obmenix.pm.meeting.ui.MeetingHomeActivity;
import cn.com.obmenix.pm.moments.ui.MomentsListActivity;
import cn.com.obmenix.pm.ui.activity.MsgMassActivity;
import cn.com.obmenix.pm.ui.activity.MultiTalkPreCreateActivity;
import cn.com.obmenix.pm.ui.activity.PmFlutterActivity;
import cn.com.obmenix.pm.ui.activity.SAPreActivity;
import cn.com.obmenix.pm.ui.activity.SubscriptionChatActivity;
import cn.com.obmenix.pm.ui.activity.VoteListActivity;
import cn.com.obmenix.pm.ui.activity.WebAppOauthActivity;
import cn.com.obmenix.pm.ui.mvpview.GirdExtensionView;
import cn.com.obmenix.pm.ui.presenter.GirdExtensionPresenter;
import cn.com.obmenix.pm.ui.view.ExtensionComponent;
import cn.com.obmenix.pm.util.ExtensionApp;
import cn.com.obmenix.pm.util.FinestWebViewUtils;
import cn.com.obmenix.pm.util.GlideUtil;
import cn.com.obmenix.pm.util.PackageUtils;
import cn.com.obmenix.pm.util.PmUtils;
import cn.syrorix.im.component.invoice.ui.InvoiceHomeActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.binioter.guideview.Guide;
import com.binioter.guideview.GuideBuilder;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.DragRecyclerView;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.callback.OnDragItemEnableListener;
import com.ldzs.recyclerlibrary.callback.OnItemClickListener;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ContextUtil;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.StringUtils;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

/**
 * Lazy-loading LCE fragment that acts as its own GirdExtensionView. Each entry's getData() payload
 * is a MenuEntity, LTSubscriptions or ExtensionApp, and the click handling, binding and badge code
 * all branch on that type.
 */
public class NewExtensionFragment extends LazyLceFragment<List<NewGirdExtensionEntity>, GirdExtensionView, GirdExtensionPresenter> implements GirdExtensionView {

    /**
     * Filled by NewExtensionFragment_ViewBinding from R.id.recycler_view, so it can only be used
     * after the view is bound.
     */
    @BindView(com.syrorix.pms.R.id.recycler_view)
    public DragRecyclerView recyclerView;

    /**
     * Null until the first setData call and replaced with a new adapter on every later call, which
     * is why updateBadge checks it for null.
     */
    public NewExtensionAdapter adapter;

    /**
     * Stops packageReceiver from being registered twice, because setUserVisibleHint can be called
     * many times. onDestroy reads it so that it only unregisters a receiver that was registered.
     */
    public boolean receiverRegistered;

    /**
     * Reloads the extension list when a package is installed or removed, so the installed state of
     * app rows follows the device.
     */
    public final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Timber.tag("NewExtensionFragment").i("receive broadcast: " + action);
            if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // Reloads only when the config enables store apps (the value must be exactly "1")
                // or lists built-in extensions. If neither is set, the broadcast is ignored, and
                // it is also ignored while presenter is null.
                boolean enablePStoreApp = TextUtils.equals("1", PmApp.getInstance().getConfigValue("enable_pstore_app"));
                String builtinExtensions = PmApp.getInstance().getConfigValue("builtin_extensions");
                boolean builtin = !StringUtils.isEmpty(builtinExtensions);
                if (presenter != null && (enablePStoreApp || builtin)) {
                    presenter.loadMenuEntities();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Receives badge events posted under the key tag_extension_count_change on the main
        // thread. The subscription is bound to this fragment and released in onDestroyView, so
        // each recreated view holds only one subscription.
        RxBusBuilder.create(NewExtensionManager.ExtensionBadge.class)
                .withBound(this)
                .withKey("tag_extension_count_change")
                .withMode(RxBusMode.Main)
                .subscribe(new Consumer<NewExtensionManager.ExtensionBadge>() {
                    @Override
                    public void accept(NewExtensionManager.ExtensionBadge badge) {
                        updateBadge(badge);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the badge subscription made in onViewCreated.
        RxDisposableManager.unsubscribe(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Registers the receiver the first time the fragment becomes visible. The package data
        // scheme is needed because package broadcasts carry a package: URI, and a filter without
        // that scheme does not match them.
        if (isVisibleToUser && !receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            intentFilter.addDataScheme("package");
            getActivity().registerReceiver(packageReceiver, intentFilter);
            receiverRegistered = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws, hence the flag check.
        if (receiverRegistered) {
            getActivity().unregisterReceiver(packageReceiver);
        }
    }

    @Override
    public void loadDataLazily() {
        // The package receiver makes this same call to refresh the list.
        presenter.loadMenuEntities();
    }


    @Override
    public void setData(List<NewGirdExtensionEntity> data) {
        super.setData(data);
        // A new adapter is built on every call. The listeners below read the adapter field when an
        // event happens, so they always use the current adapter.
        adapter = new NewExtensionAdapter(getContext(), data);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        SimpleItemDecoration itemDecoration = new SimpleItemDecoration();
        itemDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.gray_E0E0E0));
        // Divider settings: mode 0, a 0.2 dp stroke, also drawn under the header and footer, and
        // inset 60 dp on the left side only.
        itemDecoration.setDivideMode(0);
        itemDecoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));
        itemDecoration.showHeaderDecoration(true);
        itemDecoration.showFooterDecoration(true);
        itemDecoration.setDivideVerticalPadding(DimenUtils.dpToPx(60f));
        itemDecoration.setVerticalPaddingOnlyLeft(true);
        // setData can run more than once, and adding the decoration only when none exists keeps
        // dividers from stacking.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(itemDecoration);
        }
        recyclerView.setAdapter(adapter);
        // Every position can be dragged. After a move, a copy of the adapter's current order is
        // passed to the presenter to save, so later changes to the list do not alter what is
        // saved.
        recyclerView.setOnDragItemEnableListener(new OnDragItemEnableListener() {
            @Override
            public boolean itemEnable(int i) {
                return true;
            }

            @Override
            public void onItemMoved() {
                presenter.saveExtensionIndex(new CopyOnWriteArrayList<>(adapter.getItems()));
            }
        });
        // Turns off the change cross-fade, so rebinding a row for a badge or download update does
        // not flash.
        if (recyclerView.getItemAnimator() != null && recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        recyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Dispatches on the payload type, and a payload of any other type does nothing.
                NewGirdExtensionEntity entity = adapter.getItem(position);
                if (entity.getData() instanceof MenuEntity) {
                    // The menu id is cast to int to compare it with the resource id constants. An
                    // id with no matching case is ignored.
                    switch ((int) ((MenuEntity) entity.getData()).getMenuId()) {
                        case R.id.extension_muc:
                            new ActivityBuilder(MultiTalkPreCreateActivity.class).start();
                            break;
                        case R.id.extension_meeting:
                            new ActivityBuilder(MeetingHomeActivity.class).start();
                            break;
                        case R.id.extension_moments:
                            ContextUtil.startActivity(MomentsListActivity.class);
                            break;
                        case R.id.extension_mass:
                            new ActivityBuilder(MsgMassActivity.class).start();
                            break;
                        case R.id.extension_leave:
                            new ActivityBuilder(LeaveHomeActivity.class).start();
                            break;
                        case R.id.extension_invoice:
                            new ActivityBuilder(InvoiceHomeActivity.class).start();
                            break;
                        case R.id.extension_desk_menu_id:
                            FinestWebViewUtils.openWebView(getString(R.string.extension_desk_title), ApiUrlBuilder.buildApiUrl(38, PmApp.currentUserId()));
                            break;
                        case com.syrorix.pms.R.id.extension_sa:
                            new ActivityBuilder(SAPreActivity.class)
                                    .set("app_key", "YOUR_SA_APP_KEY")
                                    .start();
                            break;
                        case com.syrorix.pms.R.id.extension_oa:
                            FinestWebViewUtils.openWebView(getString(R.string.extension_oa_title), ApiUrlBuilder.buildApiUrl(34, PmApp.currentUserId()));
                            break;
                        case R.id.extension_vote:
                            new ActivityBuilder(VoteListActivity.class).start();
                            break;
                        case com.syrorix.pms.R.id.extension_survey_white:
                            AppUtils.getAppContext().startActivity((PmFlutterActivity.withNewEngine().build(getContext())));
                            break;
                        case R.id.extension_qiandao:
                            AppClient.getInstance().getLTSubscriptionManager().setExtraType("extra_type_sign");
                            PmUtils.openAttendance();
                            break;
                        case R.id.extension_complaint_menu_id:
                            new ActivityBuilder(WebAppOauthActivity.class)
                                    .set("extra_appkey", "YOUR_COMPLAINT_APP_KEY")
                                    .set("extra_name", getString(R.string.extension_complaint))
                                    .start();
                            break;
                    }
                } else if (entity.getData() instanceof LTSubscriptions) {
                    // Subscription rows open the chat screen, passing the whole LTSubscriptions
                    // object as the extra_sub extra.
                    LTSubscriptions subscriptions = (LTSubscriptions) entity.getData();
                    Intent subIntent = new Intent(getActivity(), SubscriptionChatActivity.class);
                    subIntent.putExtra("extra_sub", subscriptions);
                    startActivity(subIntent);
                } else if (entity.getData() instanceof ExtensionApp) {
                    // we have a application
                    ExtensionApp extensionApp = (ExtensionApp) entity.getData();
                    // let's check if we have this package installed
                    if (PackageUtils.isPackageInstalled(getActivity(), extensionApp.getPackageName())) {
                        // let's launch with the package name
                        Bundle bundle = new Bundle();
                        // Launching needs a logged-in user. With no user the tap does nothing;
                        // otherwise uid, password and username are passed to the launched app in a
                        // bundle.
                        LTUser ltUser = LTLoginManager.getInstance().getUser();
                        if (ltUser != null) {
                            String userId = ltUser.getUserId();
                            bundle.putString("uid", userId);
                            bundle.putString("password", LTLoginManager.getInstance().getLoginInfo().getPwd());
                            bundle.putString("username", ltUser.getUserName());
                            PackageUtils.launchApp(getActivity(), extensionApp.getPackageName(), bundle);
                        }
                    } else {
                        // otherwise, tell the user the app could not be opened.
                        new MaterialDialog.Builder(getActivity())
                                .title(R.string.failed_find_app)
                                .content(R.string.failed_open_app_reason)
                                .positiveText(R.string.ok)
                                .show();
                    }
                }
            }
        });
    }

    @Override
    public GirdExtensionPresenter createPresenter() {
        return new GirdExtensionPresenter(getContext());
    }

    @Override
    public int getLayoutRes() {
        return com.syrorix.pms.R.layout.recycler_view_no_fab;
    }


    /**
     * Finds the first DEFAULT-type menu row whose tag equals badge.name, stores the new count
     * there and redraws. Only one row is updated per event. Nothing happens before setData has
     * built the adapter, when the badge is null, or when no tag matches.
     */
    public final void updateBadge(NewExtensionManager.ExtensionBadge badge) {
        if (badge != null && adapter != null) {
            for (NewGirdExtensionEntity entity : adapter.getItems()) {
                if (entity.getType() == NewGirdExtensionEntity.ExtensionType.DEFAULT &&
                        entity.getData() instanceof MenuEntity &&
                        TextUtils.equals(((MenuEntity) entity.getData()).getTag(), badge.name)) {
                    entity.setBadge(badge.count);
                    // Refreshes the whole list, not just the matching row, and the loop stops at
                    // the first match.
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }


    /**
     * Binds each row according to its payload type. For external apps that need a download, it
     * also wires the row's download controls to FileDownloader.
     */
    public class NewExtensionAdapter extends BaseViewAdapter<NewGirdExtensionEntity> {

        public NewExtensionAdapter(Context context, List<NewGirdExtensionEntity> list) {
            super(context, list);
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int i) {
            // The cast holds because onCreateViewHolder creates only ExtensionCacheViewHolder
            // instances.
            ExtensionCacheViewHolder extensionCacheViewHolder = (ExtensionCacheViewHolder) holder;
            final NewGirdExtensionEntity entity = getItem(i);
            ImageView imageView = extensionCacheViewHolder.imageView(R.id.extension_item_icon);
            TextView nameView = extensionCacheViewHolder.textView(R.id.item_text_name);
            TextView badgeText = extensionCacheViewHolder.textView(R.id.item_text_badge);
            View downloadContainer = extensionCacheViewHolder.view(R.id.extension_item_download_container);
            View downloadButton = extensionCacheViewHolder.view(R.id.extension_download_btn);
            View downloadProgress = extensionCacheViewHolder.view(R.id.extension_progress_bar);
            View startButton = extensionCacheViewHolder.view(R.id.extension_start_btn);

            // Rows are recycled, so each branch sets the download container's visibility itself
            // instead of relying on its earlier state.
            if (entity.getData() instanceof MenuEntity) {
                MenuEntity data = (MenuEntity) entity.getData();
                imageView.setImageResource(data.getMenuIconRes());
                nameView.setText(data.getMenuTitleRes());
                // Visibility depends on the count alone, so a row flagged onlyShowNew still hides
                // its badge when the count is 0. For example, a count of 3 with the flag shows
                // "New", and a count of 3 without it shows "3".
                badgeText.setVisibility(entity.getBadge() == 0 ? View.GONE : View.VISIBLE);
                if (entity.isOnlyShowNew()) {
                    badgeText.setText("New");
                } else {
                    badgeText.setText(String.valueOf(entity.getBadge()));
                }

                downloadContainer.setVisibility(View.GONE);

            } else if (entity.getData() instanceof LTSubscriptions) {
                LTSubscriptions subscriptions = (LTSubscriptions) entity.getData();
                GlideUtil.loadImage(subscriptions.getLogo(), imageView, com.syrorix.pms.R.mipmap.mass_subsription_logo);
                nameView.setText(subscriptions.getName());
                downloadContainer.setVisibility(View.GONE);
            } else if (entity.getData() instanceof ExtensionApp) {
                final ExtensionApp extensionApp = (ExtensionApp) entity.getData();
                imageView.setImageDrawable(extensionApp.getIcon());
                badgeText.setVisibility(View.GONE);
                nameView.setText(extensionApp.getLabel());
                // An app row has three cases. If enabled, the download controls are hidden. If it
                // is a stub or has an update, the controls are shown and follow the download state
                // below. Otherwise they are hidden.
                if (extensionApp.enabled) {
                    // we won't show the extension download container for pstore enabled extension app
                    downloadContainer.setVisibility(View.GONE);
                } else if (extensionApp.stub || extensionApp.hasUpdate()) {
                    downloadContainer.setVisibility(View.VISIBLE);

                    // then we check if it has download task.
                    ExtensionCacheViewHolder cacheViewHolder = (ExtensionCacheViewHolder) holder;
                    // The holder's taskId is set to the same value that every FileDownloader call
                    // here uses as the download id. findHolder compares against it, so callbacks
                    // from a task only update a holder that is still bound to that id.
                    cacheViewHolder.setTaskId(extensionApp.getDownloadedLength());

                    // Active states (pending, started, connected) show live progress. Otherwise
                    // the row depends on what is on disk. With an apk or temp file present, a
                    // completed status shows the start button, a progress status shows progress,
                    // and any other status shows the download button. For example, a paused status
                    // with a temp file present shows the download button with empty text.
                    byte status = FileDownloader.getImpl().getStatus(extensionApp.getDownloadedLength(), extensionApp.getApkPath());
                    if (status == FileDownloadStatus.pending ||
                            status == FileDownloadStatus.started ||
                            status == FileDownloadStatus.connected) {
                        cacheViewHolder.showProgress(status,
                                FileDownloader.getImpl().getSoFar(extensionApp.getDownloadedLength()),
                                FileDownloader.getImpl().getTotal(extensionApp.getDownloadedLength()));
                    } else {
                        // if we don't have files, then just show button.
                        File apk = new File(extensionApp.getApkPath());
                        File tempApk = new File(FileDownloadUtils.getTempPath(extensionApp.getApkPath()));

                        if (apk.exists() || tempApk.exists()) {
                            if (status == FileDownloadStatus.completed) {
                                cacheViewHolder.showIdleState();
                            } else if (status == FileDownloadStatus.progress) {
                                cacheViewHolder.showProgress(status,
                                        FileDownloader.getImpl().getSoFar(extensionApp.getDownloadedLength()),
                                        FileDownloader.getImpl().getTotal(extensionApp.getDownloadedLength()));
                            } else {
                                cacheViewHolder.showStatus(status);
                            }
                        } else {
                            cacheViewHolder.showStatus(status);
                        }
                    }

                    // the buttons carry their view holder as tag.
                    downloadButton.setTag(cacheViewHolder);
                    startButton.setTag(cacheViewHolder);

                    // Tapping the progress bar pauses the download and then clears it for that id
                    // and path.
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FileDownloader.getImpl().pause(extensionApp.getDownloadedLength());
                            FileDownloader.getImpl().clear(extensionApp.getDownloadedLength(), extensionApp.getApkPath());

                        }
                    };

                    // Installs the apk if the file exists now. If the file has gone since the row
                    // was bound, it starts a new download instead.
                    View.OnClickListener startListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (new File(extensionApp.getApkPath()).exists()) {
                                // open the file.
                                com.yuyh.library.utils.PackageUtils.install(NewExtensionFragment.this.getContext(), new File(extensionApp.getApkPath()));
                            } else {
                                downloadFromHolder((ExtensionCacheViewHolder) v.getTag(), extensionApp);
                            }
                        }
                    };

                    View.OnClickListener onClickDownloadListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadFromHolder((ExtensionCacheViewHolder) v.getTag(), extensionApp);
                        }
                    };

                    downloadProgress.setOnClickListener(onClickListener);
                    startButton.setOnClickListener(startListener);
                    downloadButton.setOnClickListener(onClickDownloadListener);
                } else {
                    downloadContainer.setVisibility(View.GONE);
                }
            }

            // first time, let's show guide for extension.
            if (i == 0 && presenter.isGuideShown()) {
                showGuide(holder.itemView);
            }
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Every row inflates the same item layout, whatever the view type.
            return new ExtensionCacheViewHolder(createView(viewGroup, com.syrorix.pms.R.layout.new_gird_extension_item_layout));
        }

        /**
         * Downloads app.downloadUrl into the apk path with at most 300 progress callbacks. Each
         * callback looks up the holder through the task tag and skips the update if that holder
         * now belongs to another id. On completion, the row switches to the start button and the
         * installer opens right away.
         */
        public final void downloadFromHolder(final ExtensionCacheViewHolder holder, final ExtensionApp app) {
            BaseDownloadTask task = FileDownloader.getImpl()
                    .create(app.downloadUrl)
                    .setPath(app.getApkPath())
                    .setCallbackProgressTimes(300)
                    .setListener(new FileDownloadSampleListener() {
                        @Override
                        public void completed(BaseDownloadTask task) {
                            super.completed(task);
                            ExtensionCacheViewHolder element = findHolder(task);
                            if (element == null) {
                                return;
                            }
                            element.showIdleState();
                            com.yuyh.library.utils.PackageUtils.install(NewExtensionFragment.this.getContext(), new File(app.getApkPath()));
                        }

                        @Override
                        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                            ExtensionCacheViewHolder element = findHolder(task);
                            if (element == null) {
                                return;
                            }
                            element.showProgress(FileDownloadStatus.connected, soFarBytes, totalBytes);
                        }

                        @Override
                        public void error(BaseDownloadTask task, Throwable e) {
                            super.error(task, e);
                            ExtensionCacheViewHolder element = findHolder(task);
                            if (element == null) {
                                return;
                            }
                            element.showStatus(FileDownloadStatus.error);
                        }

                        @Override
                        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            super.paused(task, soFarBytes, totalBytes);
                            ExtensionCacheViewHolder element = findHolder(task);
                            if (element == null) {
                                return;
                            }
                            element.showStatus(FileDownloadStatus.paused);
                        }

                        @Override
                        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            super.pending(task, soFarBytes, totalBytes);
                            ExtensionCacheViewHolder element = findHolder(task);
                            if (element == null) {
                                return;
                            }
                            element.showProgress(FileDownloadStatus.pending, soFarBytes, totalBytes);
                        }

                        @Override
                        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            super.progress(task, soFarBytes, totalBytes);
                            ExtensionCacheViewHolder element = findHolder(task);
                            if (element == null) {
                                return;
                            }
                            element.showProgress(FileDownloadStatus.progress, soFarBytes, totalBytes);
                        }

                        @Override
                        public void started(BaseDownloadTask task) {
                            super.started(task);
                            ExtensionCacheViewHolder element = findHolder(task);
                            if (element == null) {
                                return;
                            }
                            // A started event carries no byte counts, so 0 and 0 are passed, and
                            // only the status label is used in this state.
                            element.showProgress(FileDownloadStatus.started, 0L, 0L);
                        }

                        // Returns the holder stored as the task's tag, or null when that holder
                        // has since been given a different taskId because its row was rebound.
                        public final ExtensionCacheViewHolder findHolder(BaseDownloadTask task) {
                            ExtensionCacheViewHolder element = (ExtensionCacheViewHolder) task.getTag();
                            if (element.taskId != task.getId()) {
                                return null;
                            }
                            return element;
                        }
                    });

            // The tag must be set before start so that the first callback can find the holder.
            task.setTag(holder);
            task.start();
        }

        /**
         * Calls disableGuide at once. After 100 ms, on the main thread, it shows an overlay
         * highlighting the given view with an ExtensionComponent, using alpha 150, corner 20,
         * padding 10, outside touch off, and a check of the target's location in the window.
         */
        public final void showGuide(final View view) {
            presenter.disableGuide();
            Observable.timer(100L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<Long>() {
                        @Override
                        public void onNext(Long aLong) {
                            super.onNext(aLong);
                            GuideBuilder builder = new GuideBuilder();
                            builder.setTargetView(view)
                                    .setAlpha(150)
                                    .setHighTargetCorner(20)
                                    .setHighTargetPadding(10)
                                    .setOverlayTarget(false)
                                    .setOutsideTouchable(false);
                            builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                                @Override
                                public void onShown() {
                                }

                                @Override
                                public void onDismiss() {
                                }
                            });
                            builder.addComponent(new ExtensionComponent());
                            final Guide guide = builder.createGuide();
                            guide.setShouldCheckLocInWindow(true);
                            guide.show(NewExtensionFragment.this.getActivity());
                        }
                    });
        }
    }

    /**
     * Row holder that remembers which download id it stands for. It switches the download area
     * between three states: progress, status with the download button, and idle with the start
     * button.
     */
    public static class ExtensionCacheViewHolder extends CacheViewHolder {

        /**
         * Set on every bind of a download row and compared in findHolder against each callback's
         * task id.
         */
        public int taskId;

        public ExtensionCacheViewHolder(View itemView) {
            super(itemView);
        }

        public void setTaskId(int taskId) {
            this.taskId = taskId;
        }

        public void showProgress(int status, long current, long total) {
            View downloadContainer = view(R.id.extension_item_download_container);
            TextView statusText = textView(R.id.extension_status_text);
            View downloadProgress = view(R.id.extension_progress_bar);
            View downloadButton = view(R.id.extension_download_btn);
            View startButton = view(R.id.extension_start_btn);
            downloadContainer.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            // The fraction of bytes received: 512 of 2048 gives 0.25, shown as "25%". With a total
            // of 0, as a started event passes, the result is not a number. Only the progress case
            // reads it, and there the int cast turns it into 0.
            float progress = current / (float) total;
            switch (status) {
                // The completed, error, paused and retry cases leave the status text unchanged.
                // Pending, started and connected write a fixed label, and progress writes the
                // percentage.
                case FileDownloadStatus.completed:
                    break;
                case FileDownloadStatus.error:
                    break;
                case FileDownloadStatus.paused:
                    break;
                case FileDownloadStatus.pending:
                    // init status, the task is just been added into the download queue and wait to be schedule
                    statusText.setText("等待下载");
                    break;
                case FileDownloadStatus.progress:
                    statusText.setText((int) (progress * 100) + "%");
                    break;
                case FileDownloadStatus.retry:
                    break;
                case FileDownloadStatus.started:
                    // start the task to download
                    statusText.setText("开始下载");
                    break;
                case FileDownloadStatus.connected:
                    // succeed connected to download server
                    statusText.setText("连接成功");
                    break;
            }
            // Whatever the status, the progress bar is shown and both buttons are hidden.
            downloadProgress.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
            startButton.setVisibility(View.GONE);
        }

        public void showStatus(int status) {
            View downloadContainer = view(R.id.extension_item_download_container);
            TextView statusText = textView(R.id.extension_status_text);
            View downloadProgress = view(R.id.extension_progress_bar);
            View downloadButton = view(R.id.extension_download_btn);
            View startButton = view(R.id.extension_start_btn);

            downloadContainer.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            // Only error gets a message. Paused and every other status clear the text, leaving the
            // download button visible to start the download again.
            switch (status) {
                case FileDownloadStatus.error:
                    // failed.
                    statusText.setText(R.string.extension_download_failed);
                    break;
                case FileDownloadStatus.paused:
                    // pause.
                    statusText.setText("");
                    break;
                default:
                    statusText.setText("");
                    break;
            }
            downloadProgress.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
        }

        /**
         * Download finished: the status text and progress bar are hidden, and only the start
         * button shows, which installs the apk.
         */
        public void showIdleState() {
            View downloadContainer = view(R.id.extension_item_download_container);
            TextView statusText = textView(R.id.extension_status_text);
            View downloadProgress = view(R.id.extension_progress_bar);
            View downloadButton = view(R.id.extension_download_btn);
            View startButton = view(R.id.extension_start_btn);

            downloadContainer.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
        }
    }
}
