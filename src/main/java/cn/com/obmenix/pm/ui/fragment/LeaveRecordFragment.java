/*
 * Shows one user's leave requests for a single calendar year as a list headed by their avatar,
 * name, total approved days and a horizontal per-type breakdown. validateArguments reads the user
 * and year passed to newInstance and turns the year into its first and last date. onViewCreated
 * builds the list, header and type adapter, then calls loadData, which sends the user, both dates
 * and 1000 to the presenter. Each result comes back through setData, which recomputes the
 * approved-day summary and then either replaces or appends list rows. Leave types start from
 * LeaveManager and can later be replaced by a bus event keyed "tag_leave_type_dict".
 */
package cn.com.obmenix.pm.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.com.obmenix.pm.base.BaseLceFragment;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.leave.LeaveManager;
import cn.com.obmenix.pm.leave.entity.LeaveListEntity;
import cn.com.obmenix.pm.leave.entity.LeaveListType;
import cn.com.obmenix.pm.leave.entity.LeaveStatus;
import cn.com.obmenix.pm.leave.entity.Type;
import cn.com.obmenix.pm.leave.ui.LeaveDetailActivity;
import cn.com.obmenix.pm.leave.ui.adapter.LeaveListAdapter;
import cn.com.obmenix.pm.leave.ui.mvp.LeaveListPresenter;
import cn.com.obmenix.pm.leave.ui.mvp.LeaveListView;
import cn.com.obmenix.pm.ui.util.ColorPhrase;
import cn.com.obmenix.pm.ui.view.PmLoadMoreViewFooter;
import cn.com.obmenix.pm.util.GlideUtil;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.syrorix.im.component.conference.R;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.DateUtils;
import com.yuyh.library.utils.DimenUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.stream.Collectors;

public class LeaveRecordFragment extends BaseLceFragment<LeaveListEntity, LeaveListView, LeaveListPresenter> implements LeaveListView {

    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;

    @BindView(R.id.ptr_frame_layout)
    public PtrFrameLayout ptrFrameLayout;

    public LeaveListAdapter leaveAdapter;
    public String userId;
    public String startDate, endDate;

    public TextView totalView;
    public double totalDays = 0;

    public LeaveTypeRecordsAdapter typeAdapter;

    public DecimalFormat dayFormat = new DecimalFormat("#.#");

    /**
     * The "year" and "uid" keys must match those read in validateArguments; if the arguments are
     * missing, userId and both dates stay null.
     */
    public static Fragment newInstance(int year, String uid) {
        Fragment fragment = new LeaveRecordFragment();
        Bundle args = new Bundle();
        args.putInt("year", year);
        args.putString("uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_leave_record;
    }

    @Override
    public void validateArguments() {
        super.validateArguments();
        Bundle args = getArguments();
        if (args != null) {
            userId = args.getString("uid");
            // 查询范围为该年的第一天到最后一天
            int year = args.getInt("year");
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, 0);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            startDate = DateUtils.formatDate(calendar.getTimeInMillis(), "yyyy-MM-dd");
            // Adding one year and then taking away one day from 1 January lands on 31 December of
            // the same year, leap years included, so year Y gives Y-01-01 to Y-12-31.
            calendar.add(Calendar.YEAR, 1);
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            endDate = DateUtils.formatDate(calendar.getTimeInMillis(), "yyyy-MM-dd");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // withBound ties the subscription to this fragment's lifecycle, and RxBusMode.Main
        // delivers each posted type list on the main thread.
        RxBusBuilder.create(ArrayList.class).withBound(this)
                .withKey("tag_leave_type_dict")
                .withMode(RxBusMode.Main)
                .subscribe(this::setLeaveTypes);
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        loadingLayout.setEmptyImage(R.drawable.ic_empty_leave_list);

        SimpleItemDecoration simpleItemDecoration = new SimpleItemDecoration();
        simpleItemDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.colorDivideBG));
        simpleItemDecoration.setDivideMode(LinearLayout.HORIZONTAL);
        simpleItemDecoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));
        simpleItemDecoration.showHeaderDecoration(false);
        simpleItemDecoration.showFooterDecoration(false);
        // The header count of 1 matches the single header view added to recyclerAdapter below, and
        // the header and footer are drawn without dividers.
        simpleItemDecoration.setHeaderCount(1);
        simpleItemDecoration.setDivideVerticalPadding(DimenUtils.dpToPx(15));
        mRecyclerView.addItemDecoration(simpleItemDecoration);
        leaveAdapter = new LeaveListAdapter(getActivity(), LeaveListType.APPLY, new ArrayList<>());
        RecyclerAdapterWithHF recyclerAdapter = new RecyclerAdapterWithHF(leaveAdapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                super.onItemClick(holder, position);
                // Opens the detail screen for the tapped leave and passes its id under
                // "extra_leave_id".
                LeaveListEntity.LeaveItem leaveItem = leaveAdapter.getItem(position);
                new ActivityBuilder(LeaveDetailActivity.class)
                        .set("extra_leave_id", leaveItem.getId())
                        .start();
            }
        };

        //header
        View header = getLayoutInflater().inflate(R.layout.widget_po_header, null, false);
        ImageView photo = header.findViewById(R.id.img_photo);
        TextView nameView = header.findViewById(R.id.txt_name);
        // Kept as a field so that showSummary can rewrite the total text each time data arrives.
        totalView = header.findViewById(R.id.txt_leave_days);
        RecyclerView recyclerView = header.findViewById(R.id.recycler_leave_type_records);
        GlideUtil.loadAvatar(userId, photo);
        nameView.setText(ContactNameHelper.getUserDisplayName(userId));
        LinearLayoutManager typeLayoutManager = new LinearLayoutManager(getContext());
        typeLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(typeLayoutManager);
        // The header goes in before setAdapter, so the first layout already shows it above the
        // rows.
        recyclerAdapter.addHeader(header);

        mRecyclerView.setAdapter(recyclerAdapter);
        //加载更多
        PmLoadMoreViewFooter moreViewFooter = new PmLoadMoreViewFooter();
        ptrFrameLayout.setFooterView(moreViewFooter);
        // Load-more calls loadData with the same user, dates and 1000 as the first load.
        ptrFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                loadData();
            }
        });

        // typeAdapter must exist before loadData runs, because setData calls showSummary, which
        // passes the grouped days to typeAdapter.
        typeAdapter = new LeaveTypeRecordsAdapter(requireContext(), LeaveManager.getInstance().getLeaveTypes());
        recyclerView.setAdapter(typeAdapter);
        loadData();
    }

    /**
     * The list is taken as a raw ArrayList because the bus subscription is typed on
     * ArrayList.class. A null or empty event is ignored, so the current types stay on screen.
     */
    private void setLeaveTypes(ArrayList types) throws Exception {
        if (types != null && !types.isEmpty()) {
            typeAdapter.replaceItems(types);
        }

    }

    @Override
    public void loadData() {
        presenter.loadList(userId, startDate, endDate, 1000);
    }

    @Override
    public LeaveListPresenter createPresenter() {
        return new LeaveListPresenter(LeaveListType.APPLY);
    }

    /**
     * Switches off the load-more footer so that scrolling to the end triggers no further requests.
     */
    @Override
    public void showAllLoaded() {
        ptrFrameLayout.setLoadMoreEnable(false);
    }

    @Override
    public void setData(LeaveListEntity leaveItems) {
        super.setData(leaveItems);
        showSummary(leaveItems);
        if (ptrFrameLayout.isRefreshing()) {
            ptrFrameLayout.refreshComplete();
            leaveAdapter.swapItemsNotify(leaveItems.getItems());
        } else if (ptrFrameLayout.isLoadingMore()) {
            ptrFrameLayout.loadMoreComplete(leaveItems.hasMore());
            leaveAdapter.addItemsNotify(leaveItems.getItems());
        } else {
            leaveAdapter.swapItemsNotify(leaveItems.getItems());
        }
        ptrFrameLayout.setLoadMoreEnable(leaveItems.hasMore());
    }

    /**
     * Groups the approved items by leave type code and adds up their days. For example, approved
     * type-1 items of 1.5 and 2 days and a type-3 item of 0.5 give {1=3.5, 3=0.5} and a total of
     * 4. The "#.#" pattern prints that total as "4" and the 3.5 as "3.5". The totals cover only
     * the items in the entity passed in.
     */
    public final void showSummary(LeaveListEntity leaveItems) {
        //请假类型汇总
        Map<Integer, Double> groups = leaveItems.getItems().stream().filter(this::isApproved).collect(Collectors.groupingBy(LeaveListEntity.LeaveItem::getLeaveTypeCode, Collectors.summingDouble(LeaveListEntity.LeaveItem::getDay)));
        totalDays = groups.values().stream().mapToDouble(Double::doubleValue).sum();
        String daysLabel = dayFormat.format(totalDays);
        // The text between the "{}" markers, here the day count, is drawn in colorPrimary and the
        // rest in grey.
        totalView.setText(ColorPhrase.from(ResourcesUtil.getString(R.string.leave_summary, daysLabel))
                .withSeparator("{}")
                .innerColor(ResourcesUtil.getColor(R.color.colorPrimary))
                .outerColor(Color.parseColor("#666666"))
                .format()
        );
        //类型数据
        typeAdapter.setRecordDays(groups);
    }

    /**
     * Only items whose state is APPROVED count toward the totals and the per-type bars.
     */
    private boolean isApproved(LeaveListEntity.LeaveItem item) {
        return item.getState() == LeaveStatus.APPROVED;
    }

    /**
     * This is an inner class rather than a static one, so each row reads the outer dayFormat and
     * totalDays.
     */
    public class LeaveTypeRecordsAdapter extends BaseViewAdapter<Type> {
        /**
         * Maps a leave type code to its approved days. It stays null until the first showSummary
         * call.
         */
        public Map<Integer, Double> dayRecords;

        public LeaveTypeRecordsAdapter(Context context, ArrayList<Type> items) {
            super(context, items);
        }

        /**
         * Clears the existing rows before adding the new ones so that types are not listed twice.
         */
        public void replaceItems(ArrayList<Type> types) {
            items.clear();
            addItems(types);
            notifyDataSetChanged();
        }

        public void setRecordDays(Map<Integer, Double> dayRecords) {
            this.dayRecords = dayRecords;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int position) {
            final Type type = getItem(position);
            // 汇总数据尚未加载时按 0 天显示
            Double days = dayRecords == null ? null : dayRecords.get(type.getCode());
            final double dayValue = days == null ? 0.0 : days;
            TextView dayView = (TextView) holder.view(R.id.txt_days);
            TextView nameView = (TextView) holder.view(R.id.txt_leave_type_name);
            ProgressBar progressBar = (ProgressBar) holder.view(R.id.progress_bar);

            dayView.setText(dayFormat.format(dayValue));
            nameView.setText(type.getName());
            // Both values are scaled by 100 because ProgressBar works in integers; without the
            // scaling, half days would be lost. A total of 4 with 3.5 days for this type gives max
            // 400 and progress 350, and when no days are approved the max is 0.
            progressBar.setMax((int) (totalDays * 100));
            progressBar.setProgress((int) (dayValue * 100));
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CacheViewHolder(createView(parent,R.layout.view_leave_type_record));
        }
    }
}
