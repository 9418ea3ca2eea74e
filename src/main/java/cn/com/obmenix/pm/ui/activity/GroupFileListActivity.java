/*
 * Shows one group's files in a pull-to-refresh list and lets the user open, rename, delete, search
 * and upload them. The group id and type come from the launching intent in injectDependencies.
 * Both are passed to the presenter and to every screen started from here. The presenter delivers
 * pages through setData and reports changes through onFileDeleteSuccess, onRenameSuccess and
 * notifyDataChanged. Two bus subscriptions bound to this activity react to download status changes
 * and group file events. The upload menu badge is recomputed on menu creation, on resume and on
 * each group file event, and does nothing until the menu item exists.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarMvpLceActivity;
import cn.com.obmenix.pm.event.GroupFileEvent;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.GroupFileManager;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.FileEntity;
import cn.com.obmenix.pm.ui.adapter.GroupFileAdapter;
import cn.com.obmenix.pm.ui.mvpview.GroupFileView;
import cn.com.obmenix.pm.ui.presenter.GroupFilePresenter;
import cn.com.obmenix.pm.ui.view.PmLoadMoreViewFooter;
import cn.com.obmenix.pm.util.FileOperation;
import cn.com.obmenix.util.Utils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.header.MaterialHeader;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.http.Transformers;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.data.NumberUtils;
import com.yuyh.library.utils.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

import sj.keyboard.utils.EmoticonsKeyboardUtils;

import timber.log.Timber;

/**
 * Loading, empty and error states use the inherited loadingLayout, whose retry action and empty
 * image and text are set in onCreate.
 */
public class GroupFileListActivity extends ToolbarMvpLceActivity<List<FileEntity>,
        GroupFileView, GroupFilePresenter> implements GroupFileView {

    @BindView(R.id.ptrFrameLayout)
    public PtrFrameLayout ptrFrameLayout;
    @BindView(R.id.recyclerView)
    public RecyclerView mRecyclerView;

    /**
     * getStringExtra returns null for a missing extra, so groupId can be null; it is compared with
     * TextUtils.equals wherever events are matched.
     */
    public String groupId;
    /**
     * Sent to other screens as its toString text and to the presenter as the value itself.
     */
    public Contact.Type groupType;

    public GroupFileAdapter adapter;
    public RecyclerAdapterWithHF adapterWithHeaderFooter;

    /**
     * Stays null until the options menu is inflated, and refreshMenuBadge returns early while it
     * is null.
     */
    public MenuItem menuItem;

    @Override
    public void injectDependencies(Intent intent) {
        super.injectDependencies(intent);
        groupId = intent.getStringExtra("extra_id");
        groupType = Contact.Type.fromText(intent.getStringExtra("extra_type"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not compared, so any OK result that carries a data Uri is handled as
        // a chosen file.
        if (resultCode != RESULT_OK) {
            return;
        }

        Uri uri = data.getData();
        if (uri == null) {
            return;
        }

        // Resolves the returned Uri to a local File through the file chooser library; the path is
        // then wrapped again and checked for existence before any size test.
        File file = com.ipaulpro.afilechooser.utils.FileUtils.getFile(this, uri);
        String filePath = file.getAbsolutePath();

        File choosedFile = new File(filePath);
        if (!choosedFile.exists()) {
            return;
        }

        // The configured limit is in megabytes
        long max_file_length = NumberUtils.parseLong(
                PmApp.getInstance().getConfigValue("group_file_max_length"), 500L);
        long fileLength = choosedFile.length();
        // The megabyte limit is converted to bytes. With a limit of 500 the cap is 500 * 1024 *
        // 1024 = 524288000 bytes, so a 600 MB file gets the size dialog and no upload screen. A
        // file exactly at the cap passes.
        if (fileLength > max_file_length * 1024 * 1024) {
            new MaterialDialog.Builder(this)
                    .title(R.string.title_confirmation)
                    .content(R.string.message_group_file_size_exceeded, max_file_length)
                    .positiveText(R.string.action_confirm).show();
            return;
        }

        // Hands the absolute path, group id and group type text to the upload screen; nothing is
        // uploaded from this activity.
        new ActivityBuilder(GroupFileUploadActivity.class)
                .set("extra_id", groupId)
                .set("extra_type", groupType.toString())
                .set("extra_file_path", filePath)
                .start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_file_list);
        setTitle(R.string.label_group_files);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        // Thin rows divider in the secondary text color, 0.2 dp converted to pixels, drawn neither
        // for the header nor for the footer.
        SimpleItemDecoration itemDecoration = new SimpleItemDecoration();
        itemDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.secondaryTextColor));
        itemDecoration.setDivideMode(0);
        itemDecoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));
        itemDecoration.showHeaderDecoration(false);
        itemDecoration.showFooterDecoration(false);

        mRecyclerView.addItemDecoration(itemDecoration);

        // Starts empty and is filled only through setData. The wrapper below supplies the
        // load-more footer and click callbacks, and the positions they pass are used directly as
        // indices into this adapter.
        adapter = new GroupFileAdapter(this, new ArrayList<>());

        adapterWithHeaderFooter = new RecyclerAdapterWithHF(adapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                super.onItemClick(vh, position);
                Timber.tag("GroupFileListActivity").d("onItemClick: %d", position);
                FileEntity fileEntity = adapter.getItem(position);

                // The expected local path is built from the file's id and name. If the entry's
                // status is -3 and that path exists on disk, the file is opened with a viewer;
                // otherwise the detail screen receives the whole entity.
                java.io.File savedFile = new java.io.File(GroupFileManager.buildFilePath(fileEntity.getId(),
                        fileEntity.getFileName()));
                // Open the local copy directly when it is already available
                if (fileEntity.getStatus() == -3 && savedFile.exists()) {
                    FileOperation.openFile(savedFile.getAbsolutePath(), GroupFileListActivity.this);
                } else {
                    new ActivityBuilder(GroupFileDetailActivity.class)
                            .set("extra_file_entity", fileEntity).start();
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh, int position) {
                super.onItemLongClick(vh, position);
                FileEntity fileEntity = adapter.getItem(position);

                // Only the uploader gets the rename and delete actions, and anyone else's long
                // press is ignored. TextUtils.equals also treats two nulls as equal.
                if (!TextUtils.equals(PmApp.currentUserId(), fileEntity.getUploadUserId())) {
                    return;
                }

                showFileActions(fileEntity);
            }
        };

        mRecyclerView.setAdapter(adapterWithHeaderFooter);

        ptrFrameLayout.setFooterView(new PmLoadMoreViewFooter());
        // Load-more starts off and is turned on only by setData when the presenter reports another
        // page. The footer asks for the next page with reload(true), while pull-down and retry
        // restart with reload(false).
        ptrFrameLayout.setLoadMoreEnable(false);
        ptrFrameLayout.setOnLoadMoreListener(() -> getPresenter().reload(true));

        ptrFrameLayout.setPullToRefresh(true);
        final MaterialHeader header = new MaterialHeader(this);
        header.setColorSchemeColors(new int[]{ResourcesUtil.getColor(R.color.primaryColor)});
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, Utils.dp2px(this, 15f), 0, Utils.dp2px(this, 10f));
        header.setPtrFrameLayout(ptrFrameLayout);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.setEnabledNextPtrAtOnce(false);
        // The header is registered both as the visible header view and as a UI handler, so it
        // receives the frame's pull and refresh callbacks.
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getPresenter().reload(false);
            }
        });

        // The first load is requested after the list, footer and header are wired, so its result
        // has an adapter and frame to update.
        loadData();

        // Retrying from the error view restarts from the first page, like a pull-down.
        loadingLayout.setOnReloadListener(v -> getPresenter().reload(false));
        loadingLayout.setEmptyImage(R.drawable.ic_group_file_list_empty);
        loadingLayout.setEmptyText(getString(R.string.hint_group_file_list_empty));


        // Status changes are taken on the main thread and carry only a file id. Only the first
        // matching entry is updated, and an unknown id changes nothing.
        RxBusBuilder.create(String.class)
                .withBound(this)
                .withKey("tag_group_file_download_status_change")
                .withMode(RxBusMode.Main)
                .subscribe(fileId -> {
                    Timber.tag("GroupFileListActivity").d("onGroupFileStatusChanged");
                    for (FileEntity fileEntity : adapter.getItems()) {
                        if (TextUtils.equals(fileEntity.getId(), fileId)) {
                            // The entity object from the adapter is handed over, so the presenter
                            // works on the same instance the row displays.
                            getPresenter().refreshStatusAsync(fileEntity);
                            break;
                        }
                    }
                });

        RxBusBuilder.create(GroupFileEvent.class)
                .withBound(this)
                .withKey("tag_group_file_event")
                .withMode(RxBusMode.Main)
                .subscribe(eventObj -> {
                    Timber.tag("GroupFileListActivity").d("onGroupFileEvent");
                    // An event updates the list only when both the group id and the type match
                    // this screen. Events for any other group skip the reload but still refresh
                    // the badge.
                    if (TextUtils.equals(eventObj.getGroupId(), groupId)
                            && eventObj.getGroupType() == groupType) {
                        getPresenter().reload(false);
                    }
                    refreshMenuBadge();
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_group_file_list, menu);
        // The item is captured before refreshMenuBadge so that the first badge pass can run.
        menuItem = menu.findItem(R.id.action_file_upload_status);
        refreshMenuBadge();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each case starts its screen and then still calls the superclass handler, whose result is
        // returned.
        switch (item.getItemId()) {
            case R.id.action_file_upload_status:
                new ActivityBuilder(GroupFileUploadListActivity.class)
                        .set("extra_id", groupId)
                        .set("extra_type", groupType.toString())
                        .start();
                break;
            case R.id.action_search:
                new ActivityBuilder(GroupFileSearchActivity.class)
                        .set("extra_id", groupId)
                        .set("extra_type", groupType.toString())
                        .start();
                break;
            case R.id.action_add_file:
                // The chosen file comes back through onActivityResult, which checks only the
                // result code and the Uri.
                new ActivityBuilder(FileChooserActivity.class)
                        .startForResult(this, 0x0a);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshMenuBadge();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases subscriptions registered for this activity, including the two bus listeners
        // bound with withBound(this) in onCreate.
        RxDisposableManager.unsubscribe(this);
    }

    /**
     * Runs two independent background queries, and Transformers.switchSchedulers sets the
     * schedulers on which their results are applied. The first decides visibility from this
     * group's stored upload records, and the second sets the badge count. The two results can
     * arrive in either order.
     */
    public final void refreshMenuBadge() {
        if (menuItem == null) {
            return;
        }

        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return AppClient.getInstance().getGroupFileManager()
                        .queryUploadInfos(groupId, groupType.toString())
                        .size();
            }
        }).compose(Transformers.switchSchedulers())
                .subscribe(new SimpleSubscriber<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                        super.onNext(integer);
                        // Example: three stored upload records give 3 > 0, so the item shows; zero
                        // records hide it whatever the badge says.
                        menuItem.setVisible(integer > 0);
                    }
                });

        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return AppClient.getInstance().getGroupFileManager().getActiveCallCount();
            }
        }).compose(Transformers.switchSchedulers())
                .subscribe(new SimpleSubscriber<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                        super.onNext(integer);
                        // Integer.MIN_VALUE hides the badge
                        ActionItemBadge.update(GroupFileListActivity.this, menuItem,
                                ResourcesUtil.getDrawable(R.drawable.ic_warning),
                                ActionItemBadge.BadgeStyles.RED,
                                integer == 0 ? Integer.MIN_VALUE : integer);
                    }
                });
    }

    @Override
    public void onFileDeleteSuccess(FileEntity fileEntity) {
        // Removes the reported entity and redraws the whole list rather than a single row.
        adapter.remove(fileEntity);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRenameSuccess(FileEntity fileEntity) {
        // Only redraws; the list is not replaced, so the new name appears only through the entity
        // the adapter already holds.
        adapter.notifyDataSetChanged();
    }

    public final void showFileActions(FileEntity fileEntity) {
        new MaterialDialog.Builder(this)
                .items(
                        ResourcesUtil.getString(R.string.action_file_rename),
                        ResourcesUtil.getString(R.string.action_file_delete))
                .itemsCallback((dialog, itemView, position, text) -> {
                    // Position 0 is rename; the only other item, position 1, opens the delete
                    // confirmation.
                    if (position == 0) {
                        showRenameDialog(fileEntity);
                    } else {
                        showDeleteConfirm(fileEntity);
                    }
                })
                .show();
    }

    public final void showDeleteConfirm(FileEntity fileEntity) {
        new MaterialDialog.Builder(this)
                .title(R.string.title_confirmation)
                .content(R.string.message_delete_group_file, fileEntity.getFileName())
                .positiveText(R.string.action_delete)
                .positiveColor(ResourcesUtil.getColor(R.color.M_red_600))
                .onPositive((dialog, which) -> {
                    // Deletion is requested only from the positive button, and the list changes
                    // only when onFileDeleteSuccess is called.
                    getPresenter().deleteFile(fileEntity);
                })
                .negativeText(R.string.action_cancel)
                .show();
    }

    public final void showRenameDialog(FileEntity fileEntity) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_input_rename, null);

        final EditText editText = view.findViewById(R.id.fileName);
        TextView tvSuffix = view.findViewById(R.id.suffix);

        // Splits the name into an editable base and a fixed suffix label. Example:
        // "report.final.pdf" with extension "pdf" shows ".pdf" and edits "report.final"; a name
        // without an extension is edited whole.
        String suffix = FileUtils.getExtension(fileEntity.getFileName());
        if (!StringUtils.isEmpty(suffix)) {
            tvSuffix.setText("." + suffix);
        }

        String name = fileEntity.getFileName();
        if (!StringUtils.isEmpty(suffix) && name.endsWith("." + suffix)) {
            name = name.substring(0, name.length() - suffix.length() - 1);
        }
        // Base names longer than 50 characters are cut to their first 50, so confirming unchanged
        // sends the shortened text.
        if (!StringUtils.isEmpty(name) && name.length() > 50) {
            editText.setText(name.substring(0, 50));
        } else {
            editText.setText(name);
        }
        // Places the cursor after the prefilled text.
        editText.setSelection(editText.length());

        new MaterialDialog.Builder(this)
                .title(R.string.title_input_rename)
                .customView(view, false)
                .positiveText(R.string.action_ok)
                .negativeText(R.string.action_cancel)
                .dismissListener(dialog -> EmoticonsKeyboardUtils.closeSoftKeyboard(editText))
                .onPositive((dialog, which) -> {
                    // Sends only the text of the field; the suffix label is not appended here.
                    getPresenter().renameFile(fileEntity, editText.getText().toString());
                }).show();
    }

    @Override
    public GroupFilePresenter createPresenter() {
        // Reads groupId and groupType, so injectDependencies must have set them before the
        // presenter is created.
        return new GroupFilePresenter(groupId, groupType);
    }

    @Override
    public void setData(List<FileEntity> data) {
        // A plain setData counts as a first-page result with no further pages, which also turns
        // load-more off.
        setData(data, false, false);
    }

    @Override
    public void loadData() {
        getPresenter().reload(false);
    }

    @Override
    public void onLoadMoreComplete() {
        // Ends the footer's loading state with more pages still allowed, without adding any rows.
        ptrFrameLayout.loadMoreComplete(true);
    }

    @Override
    public void setData(List<FileEntity> data, boolean isLoadMore, boolean hasLoadMore) {
        ptrFrameLayout.setLoadMoreEnable(hasLoadMore);
        if (!isLoadMore) {
            ptrFrameLayout.refreshComplete();
            adapter.swapItemsNotify(data);
        } else {
            adapter.addItemsNotify(data);
            ptrFrameLayout.loadMoreComplete(hasLoadMore);
        }
    }

    @Override
    public void notifyDataChanged() {
        // Redraws every row from the current items without changing the list.
        adapter.notifyDataSetChanged();
    }
}
