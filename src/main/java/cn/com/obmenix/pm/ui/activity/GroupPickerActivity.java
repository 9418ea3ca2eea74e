/*
 * Lists the user's groups with avatar, name and member count, and returns the tapped one to the
 * caller. On create, a background task loads the group list and counts each group's members into
 * memberCounts. The list is then delivered on the main thread into groups, and the adapter binds
 * row i from groups[i] and memberCounts[i]. The lifecycle binding drops the load if the screen is
 * destroyed first. Tapping a row calls pick, which puts the result extras and closes the screen.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.greendao.entity.GroupEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.util.GlideUtil;

import com.common.util.CommonExecutor;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Lets the user pick one of his (not deleted) groups and returns its id and name under "id" and
 * "name"; getResultId and getResultName read them back. The counterpart of DiscussPickerActivity.
 */
public class GroupPickerActivity extends ToolbarActivity {

    /**
     * Rows shown by the adapter; only changed on the main thread, in onNext.
     */
    public final List<GroupEntity> groups = new ArrayList<>();
    /**
     * Member count per group, index-aligned with groups because it is built in the same order as
     * the loaded list. It is written on the worker thread and read while binding, so both sides
     * lock on this list.
     */
    public final List<Long> memberCounts = new ArrayList<>();
    public GroupAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_picker);
        setTitle(R.string.ui_choose_group);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.group_picker_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GroupAdapter();
        recyclerView.setAdapter(adapter);

        // Groups and their member counts are read off the main thread.
        Observable.fromCallable(new Callable<List<GroupEntity>>() {
            @Override
            public List<GroupEntity> call() throws Exception {
                // One count query per group. The counts go into a local list first and are swapped
                // in under the lock, so a bind never sees a half-filled list; they are in place
                // before onNext fills groups.
                List<GroupEntity> list = AppClient.getInstance().getNewGroupManager().loadGroupList();
                List<Long> counts = new ArrayList<>();
                for (GroupEntity group : list) {
                    counts.add(AppClient.getInstance().getNewGroupManager().countGroupMembers(group.getGroupId()));
                }
                synchronized (memberCounts) {
                    memberCounts.clear();
                    memberCounts.addAll(counts);
                }
                return list;
            }
        }).subscribeOn(Schedulers.from(CommonExecutor.executor))
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<List<GroupEntity>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Runs on the subscribing thread, the main thread in onCreate, before the
                        // worker starts.
                        showLoading();
                    }

                    @Override
                    public void onNext(List<GroupEntity> list) {
                        super.onNext(list);
                        // A null or empty list shows the empty state and leaves groups as they
                        // were.
                        if (list == null || list.isEmpty()) {
                            showEmpty();
                        } else {
                            groups.clear();
                            groups.addAll(list);
                            // The row count changes, so the whole list is rebound.
                            adapter.notifyDataSetChanged();
                            showContent();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failure while loading or counting on the worker thread ends up here.
                        showError();
                    }
                });
    }

    public final void pick(GroupEntity group) {
        Intent intent = new Intent();
        intent.putExtra("id", group.getGroupId());
        intent.putExtra("name", group.getName());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean isCenterToolbar() {
        return true;
    }

    @Override
    public boolean isLce() {
        return true;
    }

    /**
     * Reads back what pick stored; data must be the result intent of a RESULT_OK return.
     */
    public static String getResultId(Intent data) {
        return data.getStringExtra("id");
    }

    public static String getResultName(Intent data) {
        return data.getStringExtra("name");
    }

    public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_picker, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final GroupEntity group = groups.get(position);
            GlideUtil.loadGroupAvatar(group.getGroupId(), holder.avatar);
            holder.name.setText(group.getName());
            long count;
            synchronized (memberCounts) {
                // A position past the counts reads as 0, which, like a real count of 0, leaves the
                // count text blank.
                count = position < memberCounts.size() ? memberCounts.get(position) : 0;
            }
            // The long count is cast to int for the format argument.
            holder.count.setText(count > 0 ? getString(R.string.ui_group_member_count, (int) count) : "");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // group is the entity bound to this row, captured at bind time.
                    pick(group);
                }
            });
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }

        public class Holder extends RecyclerView.ViewHolder {
            public final ImageView avatar;
            public final TextView name;
            public final TextView count;

            public Holder(View itemView) {
                super(itemView);
                avatar = (ImageView) itemView.findViewById(R.id.group_picker_avatar);
                name = (TextView) itemView.findViewById(R.id.group_picker_name);
                count = (TextView) itemView.findViewById(R.id.group_picker_count);
            }
        }
    }
}
