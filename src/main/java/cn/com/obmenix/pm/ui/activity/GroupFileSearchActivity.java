/*
 * Searches one group's files by the keyword typed into a search box in the toolbar, and lists the
 * results with pull-up paging. Every text change calls loadData. With an empty keyword it shows
 * the hint state; otherwise it asks the presenter for the first page. The presenter answers
 * through setData, where isLoadMore chooses between replacing and appending the list and hasMore
 * switches paging on or off. A tap opens the file's detail screen. A long press by the uploader
 * opens rename or delete dialogs, whose results return through onRenameSuccess and
 * onFileDeleteSuccess. A download-status RxBus subscription bound in onCreate is released in
 * onDestroy.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.ToolbarMvpLceActivity;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.FileEntity;
import cn.com.obmenix.pm.ui.adapter.GroupFileAdapter;
import cn.com.obmenix.pm.ui.mvpview.GroupFileView;
import cn.com.obmenix.pm.ui.presenter.GroupFilePresenter;
import cn.com.obmenix.pm.ui.view.PmLoadMoreViewFooter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.thefinestartist.utils.ui.KeyboardUtil;
import com.weavey.loading.lib.LoadingLayout;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.utils.io.FileUtils;
import com.yuyh.library.view.text.ClearableEditText;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.utils.EmoticonsKeyboardUtils;

public class GroupFileSearchActivity extends ToolbarMvpLceActivity<List<FileEntity>, GroupFileView, GroupFilePresenter>
        implements GroupFileView {

    /**
     * Filled from the intent in injectDependencies and handed to the presenter in createPresenter,
     * so the presenter only gets real values if injectDependencies has run first.
     */
    public String groupId;
    public Contact.Type contactType;
    /**
     * Not bound by BindView: it is looked up in onCreateCustomToolBar from the layout inflated
     * into the toolbar, and loadData and the load-more listener both read its current text.
     */
    public ClearableEditText searchEditText;
    /**
     * Holds the result items; recyclerAdapter wraps it to supply the click callbacks, which pass
     * their position straight to fileAdapter.getItem.
     */
    public GroupFileAdapter fileAdapter;
    @BindView(R.id.recyclerview) public RecyclerView mRecyclerView;
    public RecyclerAdapterWithHF recyclerAdapter;
    @BindView(R.id.ptr_container) public PtrFrameLayout ptrFrameLayout;

    @Override public void injectDependencies(Intent intent) {
        super.injectDependencies(intent);
        groupId = intent.getStringExtra("extra_id");
        contactType = Contact.Type.fromText(intent.getStringExtra("extra_type"));
    }

    @Override public GroupFilePresenter createPresenter() {
        return new GroupFilePresenter(groupId, contactType);
    }

    /**
     * Treats the list as a complete first page with nothing more to load: it replaces the items
     * and turns paging off.
     */
    @Override public void setData(List<FileEntity> data) {
        setData(data, false, false);
    }

    /**
     * A first page (isLoadMore false) stops the refresh indicator and replaces all items; a later
     * page is appended and the footer is told whether more follow. Example: page one with hasMore
     * true enables paging; page two with hasMore false is appended and paging is turned off.
     */
    @Override public void setData(List<FileEntity> fileEntities, boolean isLoadMore, boolean hasMore) {
        ptrFrameLayout.setLoadMoreEnable(hasMore);
        if (!isLoadMore) {
            ptrFrameLayout.refreshComplete();
            fileAdapter.swapItemsNotify(fileEntities);
        } else {
            fileAdapter.addItemsNotify(fileEntities);
            ptrFrameLayout.loadMoreComplete(hasMore);
        }
    }

    /**
     * An empty keyword sends no request and only switches to the hint state; the adapter's current
     * items are not cleared here. Any other keyword requests the first page, because false marks
     * it as not a load-more.
     */
    @Override public void loadData() {
        String keyword = searchEditText.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            showLoadingState();
            return;
        }
        presenter.loadFiles(keyword, false);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recycler_view);
        //RecyclerView设置为列表格式
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        //设置分割线
        SimpleItemDecoration itemDecoration = new SimpleItemDecoration();
        itemDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.grey_divider));
        itemDecoration.setDivideMode(0);
        itemDecoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));
        itemDecoration.showHeaderDecoration(false);
        itemDecoration.showFooterDecoration(false);
        mRecyclerView.addItemDecoration(itemDecoration);

        //设置adapter
        fileAdapter = new GroupFileAdapter(this, new ArrayList<FileEntity>());
        // Wraps fileAdapter so that row taps and long presses can be handled here.
        recyclerAdapter = new RecyclerAdapterWithHF(fileAdapter) {

            @Override public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                super.onItemClick(vh, position);
                FileEntity fileEntity = fileAdapter.getItem(position);
                // Opens the detail screen with the tapped entity passed under "extra_file_entity".
                new ActivityBuilder(GroupFileDetailActivity.class).set("extra_file_entity", fileEntity).start();
            }

            @Override public void onItemLongClick(RecyclerView.ViewHolder vh, int position) {
                super.onItemLongClick(vh, position);
                FileEntity fileEntity = fileAdapter.getItem(position);
                // Only the user whose id equals the file's uploader id gets the actions dialog; a
                // long press from anyone else does nothing.
                if (!TextUtils.equals(PmApp.getCurrentUserId(), fileEntity.getUploadUserId())) {
                    return;
                }
                showFileActionsDialog(fileEntity);
            }
        };
        mRecyclerView.setAdapter(recyclerAdapter);

        //设置加载更多
        ptrFrameLayout.setLoadMoreEnable(false);
        PmLoadMoreViewFooter loadMoreViewFooter = new PmLoadMoreViewFooter();
        ptrFrameLayout.setFooterView(loadMoreViewFooter);
        ptrFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override public void loadMore() {
                presenter.loadFiles(searchEditText.getText().toString(), true);
            }
        });

        //设置初始显示状态
        showLoadingState();
        loadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override public void onReload(View v) {
                loadData();
            }
        });

        //下载状态发生变化
        RxBusBuilder.create(String.class)
                .withBound(this).withKey("tag_group_file_download_status_change")

                .withMode(RxBusMode.Main).subscribe(new Consumer<String>() {
            // This runs in RxBusMode.Main. Only the first item whose id matches is
            // refreshed. Ids that are not in the current results are ignored.
            @Override public void accept(String id) throws Exception {
                for (FileEntity fileEntity : fileAdapter.getItems()) {
                    if (TextUtils.equals(fileEntity.getId(), id)) {
                        presenter.refreshStatusAsync(fileEntity);
                        break;
                    }
                }
            }
        });
    }

    @Override public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        // 设置toolbar
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        toolbar.collapseActionView();
        toolbar.setNavigationIcon(R.drawable.ic_action_return);
        // The two-argument inflate attaches the search layout to the toolbar, which is why the
        // next findViewById on the toolbar can find et_search.
        getLayoutInflater().inflate(R.layout.layout_et_search_toolbar, toolbar);
        // 设置搜索框
        searchEditText = (ClearableEditText) toolbar.findViewById(R.id.et_search);
        // The keyboard's search action is consumed and triggers nothing extra, since a search
        // already runs on every text change.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    return true;
                }
                return false;
            }
        });
        // 显示输入键盘
        searchEditText.requestFocus();
        // Focuses the box and opens the soft keyboard so the user can type straight away.
        KeyboardUtil.show(searchEditText);
        // 设置搜索框的监听器
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Each edit starts a new first-page request, with no delay or merging: typing "abc"
            // requests "a", then "ab", then "abc".
            @Override public void afterTextChanged(Editable s) {
                loadData();
            }
        });
    }

    @Override public void onDestroy() {
        super.onDestroy();
        RxDisposableManager.unsubscribe(this);
    }

    /**
     * Redraws every row, for example after the presenter refreshes an item's download status.
     */
    @Override public void notifyDataChanged() {
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * Tells the footer that a page finished and that more may still follow.
     */
    @Override public void onLoadMoreComplete() {
        ptrFrameLayout.loadMoreComplete(true);
    }

    /**
     * Lets the base class run first, then replaces the empty image and text with the ones for a
     * search that found no files.
     */
    @Override public void showEmpty() {
        super.showEmpty();
        loadingLayout.setEmptyImage(R.mipmap.img_status_group_file_empty);
        loadingLayout.setEmptyText(getString(R.string.load_error_group_file_search_empty));
        loadingLayout.setStatus(1);
    }

    /**
     * Uses the same empty-state view and status value as showEmpty, but with the search hint text.
     */
    public final void showLoadingState() {
        loadingLayout.setEmptyImage(2131233540);
        loadingLayout.setEmptyText(getString(R.string.group_file_search_hint_load_fail));
        loadingLayout.setStatus(1);
    }

    @Override public void onFileDeleteSuccess(FileEntity fileEntity) {
        // Removes the entity from the adapter's list, then redraws the whole list.
        fileAdapter.remove(fileEntity);
        fileAdapter.notifyDataSetChanged();
    }

    @Override public void onRenameSuccess(FileEntity fileEntity) {
        // Only redraws the list; each row shows whatever name its entity now holds.
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * 重命名dialog
     */
    public final void showRenameDialog(final FileEntity fileEntity) {
        View dialogLayout = LayoutInflater.from(GroupFileSearchActivity.this).inflate(R.layout.dialog_file_rename, null);
        EditText renameEt = (EditText) dialogLayout.findViewById(R.id.et_name);
        TextView typeTv = (TextView) dialogLayout.findViewById(R.id.tv_type);
        // The extension is shown in its own label as "." plus the extension; when it is empty, the
        // label is left unchanged.
        String fileType = FileUtils.getExtension(fileEntity.getFileName());
        if (!StringUtils.isEmpty(fileType)) {
            typeTv.setText("." + fileType);
        }
        // Only a trailing "." + fileType is removed. With fileType "txt", "notes.txt" leaves "notes".
        String remain = fileEntity.getFileName();
        if (!StringUtils.isEmpty(fileType) && remain.endsWith("." + fileType)) {
            remain = remain.substring(0, remain.length() - fileType.length() - 1);
        }
        // Prefills at most 50 characters, so a 60-character base name shows only its first 50.
        if (!StringUtils.isEmpty(remain) && remain.length() > 50) {
            renameEt.setText(remain.substring(0, 50));
        } else {
            renameEt.setText(remain);
        }
        // Puts the cursor after the prefilled text.
        renameEt.setSelection(renameEt.length());
        new MaterialDialog.Builder(GroupFileSearchActivity.this)
                .title(R.string.dialog_title_rename)
                .customView(dialogLayout, false)
                .positiveText(R.string.text_ok)
                .negativeText(R.string.text_cancel)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override public void onDismiss(DialogInterface dialog) {
                        // Closes the soft keyboard that editing the name opened, whichever way the
                        // dialog is dismissed.
                        EmoticonsKeyboardUtils.closeSoftKeyboard(renameEt);
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // If the name fails the StringUtils.isEmpty check, the dialog is shown again
                        // with a toast and no rename is sent. The text passed on never includes
                        // the extension.
                        if (StringUtils.isEmpty(renameEt.getText().toString())) {
                            dialog.show();
                            toastMessage(R.string.text_folder_name_empty);
                            return;
                        }
                        presenter.renameFile(fileEntity, renameEt.getText().toString());
                    }
                }).show();
    }

    /**
     * 删除确认对话框
     */
    public final void showDeleteConfirmDialog(final FileEntity fileEntity) {
        new MaterialDialog.Builder(GroupFileSearchActivity.this)
                .title(R.string.dialog_title_confirm_delete)
                .content(R.string.dialog_content_confirm_delete_file, fileEntity.getFileName())
                .positiveText(R.string.text_delete)
                .positiveColor(ResourcesUtil.getColor(R.color.red))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The delete is sent only after confirmation; success is reported back
                        // through onFileDeleteSuccess.
                        presenter.deleteFile(fileEntity);
                    }
                }).negativeText(R.string.text_cancel)
                .show();
    }

    /**
     * 文件操作对话框
     */
    public final void showFileActionsDialog(final FileEntity fileEntity) {
        new MaterialDialog
                .Builder(GroupFileSearchActivity.this)
                .items("重命名", "删除")
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Position 0 is rename; any other position, which here can only be 1, is
                        // delete.
                        if (position == 0) {
                            showRenameDialog(fileEntity);
                        } else {
                            showDeleteConfirmDialog(fileEntity);
                        }
                    }
                })
                .show();
    }
}
