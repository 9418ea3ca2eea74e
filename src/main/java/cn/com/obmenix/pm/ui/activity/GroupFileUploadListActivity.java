/*
 * Shows the upload records of one group's files in a list and keeps each row in step with uploads
 * run by the group file manager. The presenter is built from the id and type intent extras, loads
 * the records and hands them to setData, which swaps them into the row adapter. Every row bind
 * registers a fresh callback with the manager under the record's id. That callback rewrites the
 * record's status and the row's views as progress, error, success or cancel events arrive.
 * Long-pressing a failed or canceled row opens a retry-or-delete menu, and destroying the activity
 * clears the manager's callbacks.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.com.obmenix.pm.base.ToolbarMvpLceActivity;
import cn.com.obmenix.pm.greendao.entity.GroupFileUploadInfo;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.ui.mvpview.GroupFileUploadListView;
import cn.com.obmenix.pm.ui.presenter.GroupFileUploadPresenter;
import cn.com.obmenix.pm.ui.view.NumberProgressBar;
import cn.com.obmenix.pm.util.FileOperation;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.upload.ProgressRequestBody;
import com.common.util.FuzzyDateTimeFormatter;
import com.syrorix.im.component.conference.R;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.liulishuo.filedownloader.util.Utils;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.io.FileUtils;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * 上传列表
 *
 */
public class GroupFileUploadListActivity extends ToolbarMvpLceActivity<List<GroupFileUploadInfo>, GroupFileUploadListView, GroupFileUploadPresenter> implements GroupFileUploadListView {
    /**
     * Both fields are read from the intent in injectDependencies and passed on by createPresenter,
     * so they must be set before the presenter is created or it receives nulls.
     */
    public String extraId;
    public String extraType;
    @BindView(R.id.ptr_frame_layout)
    public PtrFrameLayout ptrFrameLayout;
    @BindView(R.id.recyclerView)
    public RecyclerView mRecyclerView;
    /**
     * This wrapper, not adapter itself, is what the RecyclerView uses; the position it passes to
     * onItemLongClick goes straight to adapter.getItem.
     */
    public RecyclerAdapterWithHF headerAdapter;
    public GroupFileUploadListAdapter adapter;

    @Override
    public void injectDependencies(Intent intent) {
        super.injectDependencies(intent);
        // getStringExtra yields null for a missing extra, so either field may stay null.
        extraId = intent.getStringExtra("extra_id");
        extraType = intent.getStringExtra("extra_type");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recyclerview);
        setTitle(R.string.pm_upload_record);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        // Draws 0.2dp lines in the line color between rows, with none for the header or footer;
        // dpToPx turns the width into pixels for this screen.
        SimpleItemDecoration itemDecoration = new SimpleItemDecoration();
        itemDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.line));
        itemDecoration.setDivideMode(0);
        itemDecoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));
        itemDecoration.showHeaderDecoration(false);
        itemDecoration.showFooterDecoration(false);
        mRecyclerView.addItemDecoration(itemDecoration);
        // The adapter starts empty, and rows appear only once the presenter calls setData.
        adapter = new GroupFileUploadListAdapter(this, new ArrayList());
        headerAdapter = new RecyclerAdapterWithHF(adapter) {

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder itemView, int pos) {
                super.onItemLongClick(itemView, pos);
                // pos indexes the inner adapter's items, and rows in any other state ignore the
                // long press.
                GroupFileUploadInfo item = adapter.getItem(pos);
                // failed (-1) or canceled (5) uploads can be retried or deleted
                if (item.getStatus() == -1 || item.getStatus() == 5) {
                    showItemMenu(item);
                }
            }
        };
        mRecyclerView.setAdapter(headerAdapter);
        // Runs last so that adapter already exists when the presenter delivers data to setData.
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each bound row registered a callback holding its view holder with this manager, and
        // clearCallbacks is called on it here when the activity goes away.
        AppClient.getInstance().getGroupFileManager().clearCallbacks();
    }

    /**
     * The first menu item (re-upload) asks the manager to retry this record, then rebinds every
     * row, which redraws the record from its current status and registers a fresh callback. The
     * second item hands the record to the presenter's saveUploadInfo and removes it from the list.
     */
    public final void showItemMenu(final GroupFileUploadInfo info) {
        new MaterialDialog.Builder(this).items("重新上传", "删除").itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                if (position == 0) {
                    AppClient.getInstance().getGroupFileManager().retryUpload(info);
                    adapter.notifyDataSetChanged();
                } else {
                    presenter.saveUploadInfo(info);
                    adapter.removeNotify(info);
                }
            }
        }).show();
    }

    @Override
    public GroupFileUploadPresenter createPresenter() {
        return new GroupFileUploadPresenter(extraId, extraType);
    }

    @Override
    public void setData(List<GroupFileUploadInfo> data) {
        // Replaces the adapter's items with the presenter's list; the records first shown after
        // onCreate arrive through here.
        adapter.swapItems(data);
    }

    @Override
    public void loadData() {
        presenter.loadUploadInfos();
    }

    /**
     * Binds one upload record per row from activity_upload_item. The item list is held by
     * BaseViewAdapter and reached through getItem, swapItems and removeNotify.
     */
    public class GroupFileUploadListAdapter extends BaseViewAdapter<GroupFileUploadInfo> {

        public GroupFileUploadListAdapter(Context context, List<GroupFileUploadInfo> items) {
            super(context, items);
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CacheViewHolder(GroupFileUploadListActivity.this.getLayoutInflater().inflate(R.layout.activity_upload_item, parent, false));
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int position) {
            final GroupFileUploadInfo item = getItem(position);
            TextView fileName = holder.textView(R.id.file_name);
            TextView fileSize = holder.textView(R.id.file_size);
            TextView statusView = holder.textView(R.id.status);
            holder.textView(R.id.time).setText(FuzzyDateTimeFormatter.formatFuzzyDateTime(AppUtils.getAppContext(), item.getTime()));
            ImageView iconView = holder.imageView(R.id.file_type_icon);
            iconView.setImageResource(FileOperation.getFileIconResId(FileUtils.getExtension(item.getFileName())));
            NumberProgressBar progressBar = (NumberProgressBar) holder.view(R.id.upload_pb);
            FancyButton cancelBtn = (FancyButton) holder.view(R.id.cancel);
            // The listener reads the id back from the tag at click time and asks the manager to
            // cancel that upload; the unboxing cast requires the id to be a non-null Long.
            cancelBtn.setTag(item.getId());
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long id = (Long) v.getTag();
                    AppClient.getInstance().getGroupFileManager().cancelCall(id);
                }
            });
            fileName.setText(item.getFileName());
            fileSize.setText(Utils.formatFileSize(item.getSize()));
            // A fresh callback is made on every bind and registered under the record id, so a
            // recycled holder gets a callback for its new record. Older callbacks still holding
            // this holder are filtered out by the id check in each callback method.
            SimpleUploadCallBack callBack = new SimpleUploadCallBack(holder);
            AppClient.getInstance().getGroupFileManager().putCallback(item.getId(), callBack);
            // status: 3 uploading, -1 failed, -3 uploaded, 5 canceled
            if (item.getStatus() == 3) {
                cancelBtn.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.GONE);
            } else if (item.getStatus() == -1) {
                cancelBtn.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(R.string.pf_upload_err);
                statusView.setTextColor(ResourcesUtil.getColor(R.color.red));
            } else if (item.getStatus() == -3) {
                cancelBtn.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(R.string.pm_waite);
                statusView.setTextColor(ResourcesUtil.getColor(R.color.colorPrimary));
            } else if (item.getStatus() == 5) {
                cancelBtn.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(R.string.pf_upload_cancel);
                statusView.setTextColor(ResourcesUtil.getColor(R.color.red));
            } else {
                cancelBtn.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                statusView.setVisibility(View.GONE);
                statusView.setText(R.string.pm_waite);
            }
        }

        /**
         * Updates one bound row from manager events. Each method first resolves the holder's
         * current adapter position and record, and does nothing when the holder is detached or now
         * shows a record whose id differs from the event's tag. The new status is also written
         * into the record, so a later rebind draws the same state.
         */
        public class SimpleUploadCallBack implements ProgressRequestBody.UploadCallback {

            public CacheViewHolder holder;

            public SimpleUploadCallBack(CacheViewHolder holder) {
                this.holder = holder;
            }

            @Override
            public void onProgress(Object tag, int percentage, long transfered, long size) {
                // NO_POSITION means the holder is not bound to a row at the moment, for example
                // after its item was removed.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                GroupFileUploadInfo item = getItem(position);
                // Example: if this holder was recycled from record 7 to record 9, an event tagged
                // 7 meets item id 9 and stops here.
                if (!item.getId().equals(tag)) {
                    return;
                }
                item.setStatus(3);
                TextView statusView = holder.textView(R.id.status);
                NumberProgressBar progressBar = (NumberProgressBar) holder.view(R.id.upload_pb);
                FancyButton cancelBtn = (FancyButton) holder.view(R.id.cancel);
                cancelBtn.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.GONE);
                // The percentage is kept on the record as well as drawn, so the record carries the
                // last reported value.
                item.setPercent(percentage);
                progressBar.setProgress(percentage);
            }

            @Override
            public void onError(Object tag) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                GroupFileUploadInfo item = getItem(position);
                if (!item.getId().equals(tag)) {
                    return;
                }
                // Status -1 also makes the row eligible for the long-press retry-or-delete menu.
                item.setStatus(-1);
                TextView statusView = holder.textView(R.id.status);
                NumberProgressBar progressBar = (NumberProgressBar) holder.view(R.id.upload_pb);
                FancyButton cancelBtn = (FancyButton) holder.view(R.id.cancel);
                cancelBtn.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
                statusView.setTextColor(ResourcesUtil.getColor(R.color.red));
                statusView.setText(R.string.pf_upload_err);
            }

            // The manager reports a finished upload (status -3) through onSuccess.
            @Override
            public void onSuccess(Object tag) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                final GroupFileUploadInfo item = getItem(position);
                if (!item.getId().equals(tag)) {
                    return;
                }
                // The status becomes -3, which a rebind shows with the same label.
                item.setStatus(-3);
                TextView statusView = holder.textView(R.id.status);
                NumberProgressBar progressBar = (NumberProgressBar) holder.view(R.id.upload_pb);
                FancyButton cancelBtn = (FancyButton) holder.view(R.id.cancel);
                cancelBtn.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
                statusView.setTextColor(ResourcesUtil.getColor(R.color.colorPrimary));
                statusView.setText(R.string.pm_waite);
            }

            @Override
            public void onCancel(Object tag) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                final GroupFileUploadInfo item = getItem(position);
                // Here the id check wraps the update instead of returning early, with the same
                // effect. Status 5 makes the row eligible for the long-press menu.
                if (item.getId().equals(tag)) {
                    item.setStatus(5);
                    TextView statusView = holder.textView(R.id.status);
                    NumberProgressBar progressBar = (NumberProgressBar) holder.view(R.id.upload_pb);
                    View cancelBtn = (FancyButton) holder.view(R.id.cancel);
                    cancelBtn.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setTextColor(ResourcesUtil.getColor(R.color.red));
                    statusView.setText(R.string.pf_upload_cancel);
                }
            }
        }
    }
}
