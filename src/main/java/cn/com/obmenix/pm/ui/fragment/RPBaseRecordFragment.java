/*
 * Abstract lazy-loading fragment that lists red packet records for one year, chosen from the
 * current year and the three before it. onViewCreated builds a vertical RecyclerView with dividers
 * and wraps the subclass adapter so that it can hold a subclass header. Tapping a row opens
 * RPDetailsActivity, and load-more paging is configured on the PtrFrameLayout. loadDataLazily and
 * the load-more listener ask the presenter for records by selected year and getRecordType(). A
 * first page comes back through setData, and setRecords handles both first and later pages.
 * Picking a different year resets the presenter and the list, then reloads.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.base.LazyLceFragment;
import cn.com.obmenix.pm.bean.RedPacketRecord;
import cn.com.obmenix.pm.ui.activity.RPDetailsActivity;
import cn.com.obmenix.pm.ui.mvpview.RPRecordView;
import cn.com.obmenix.pm.ui.presenter.RPRecordPresenter;
import cn.com.obmenix.pm.ui.view.PmLoadMoreViewFooter;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.data.NumberUtils;

import java.util.Calendar;

public abstract class RPBaseRecordFragment extends LazyLceFragment<RedPacketRecord, RPRecordView, RPRecordPresenter> implements RPRecordView {

	public RecyclerView recyclerView;
	public PtrFrameLayout refreshLayout;
	public BaseViewAdapter<RedPacketRecord.RPItem> recordAdapter;
	public RecyclerAdapterWithHF headerAdapter;

	public String[] yearOptions;
	public int selectedIndex;


	@Override
	public void setRecords(RedPacketRecord records, boolean loadMore, boolean addAll) {
		// Calls super.setData because this class's setData calls back into setRecords and would
		// recurse.
		super.setData(records);
		if (!loadMore) {
			// Only first pages reach onRecordsLoaded, so subclass header data is refreshed per
			// year and not per page.
			onRecordsLoaded(records);
		}
		refreshLayout.setLoadMoreEnable(addAll);
		if (!loadMore) {
			refreshLayout.refreshComplete();
			// A first page replaces the whole list, while a later page is appended and reports
			// through addAll whether paging can continue.
			recordAdapter.swapItemsNotify(records.getList());
		} else {
			recordAdapter.addItemsNotify(records.getList());
			refreshLayout.loadMoreComplete(addAll);
		}
	}

	public abstract void onRecordsLoaded(RedPacketRecord records);

	public final void showYearPicker() {
		new MaterialDialog.Builder(getActivity())
				.items(yearOptions)
				.itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
					@Override
					public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
						// Picking the year that is already selected just closes the list, with no
						// reload. Returning true lets the dialog accept the choice.
						if (selectedIndex == which) {
							return true;
						}
						selectedIndex = which;
						// Order matters: paging state is reset and the list cleared before
						// loadData, so the new year's first page does not mix with old rows.
						presenter.reset();
						recordAdapter.clearNotify();
						loadData();
						onYearSelected(yearOptions[selectedIndex]);
						return true;
					}
				})
				.show();
	}

	public abstract void onYearSelected(String year);


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		recyclerView = (RecyclerView) view.findViewById(R.id.rv);
		refreshLayout = (PtrFrameLayout) view.findViewById(R.id.ptr_frame_layout);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);

		SimpleItemDecoration itemDecoration = new SimpleItemDecoration();
		itemDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.rp_divider_color));
		itemDecoration.setDivideMode(0);
		itemDecoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));// 分隔线的高度
		itemDecoration.showHeaderDecoration(false);// 是否显示头部分隔线
		itemDecoration.showFooterDecoration(false);// 是否显示尾部分隔线
		recyclerView.addItemDecoration(itemDecoration);

		recordAdapter = createAdapter();
		headerAdapter = new RecyclerAdapterWithHF(recordAdapter) {
			@Override
			public void onItemClick(RecyclerView.ViewHolder holder, int position) {
				super.onItemClick(holder, position);
				RedPacketRecord.RPItem rpItem = recordAdapter.getItem(position);
				new ActivityBuilder(RPDetailsActivity.class)
						.set("extra_rtype", rpItem.getRtype().toString())
						.set("extra_rid", rpItem.getRid())
						.start();
			}
		};
		// Load more stays off until a page arrives with addAll true.
		refreshLayout.setLoadMoreEnable(false);
		refreshLayout.setFooterView(new PmLoadMoreViewFooter());
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void loadMore() {
				// If the year string fails to parse, the current calendar year is used instead.
				// For example, "2023" gives 2023.
				presenter.loadRecords(NumberUtils.parseInt(yearOptions[selectedIndex], Calendar.getInstance().get(Calendar.YEAR)), getRecordType());
			}
		});
		refreshLayout.setPullToRefresh(false);
		headerAdapter.addHeader(createHeaderView());
		recyclerView.setAdapter(headerAdapter);

		Calendar calendar = Calendar.getInstance();
		// In 2024 this yields {"2024","2023","2022","2021"}. loadDataLazily and the load-more
		// listener read this array, which stays null until it is filled here.
		yearOptions = new String[4];
		yearOptions[0] = String.valueOf(calendar.get(Calendar.YEAR));
		calendar.add(Calendar.YEAR, -1);
		yearOptions[1] = String.valueOf(calendar.get(Calendar.YEAR));
		calendar.add(Calendar.YEAR, -1);
		yearOptions[2] = String.valueOf(calendar.get(Calendar.YEAR));
		calendar.add(Calendar.YEAR, -1);
		yearOptions[3] = String.valueOf(calendar.get(Calendar.YEAR));

		selectedIndex = 0;
		// The subclass learns the initial year before any records are requested.
		onYearSelected(yearOptions[selectedIndex]);

		if (getYearSelectorView() != null) {
			getYearSelectorView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showYearPicker();
				}
			});
		}
	}

	public abstract View createHeaderView();

	public abstract BaseViewAdapter<RedPacketRecord.RPItem> createAdapter();

	public abstract View getYearSelectorView();

	@Override
	public int getLayoutRes() {
		return 2131493158;
	}

	@Override
	public void setData(RedPacketRecord records) {
		// Direct setData calls are treated as a fresh first page with load more disabled.
		setRecords(records, false, false);
	}


	@Override
	public void loadDataLazily() {
		presenter.loadRecords(NumberUtils.parseInt(yearOptions[selectedIndex], Calendar.getInstance().get(Calendar.YEAR)), getRecordType());
	}

	@Override
	public RPRecordPresenter createPresenter() {
		return new RPRecordPresenter();
	}

	/**
	 * 红包记录类型
	 */
	public abstract int getRecordType();


	/**
	 * 加载更多数据时加载完成之后需要调用这个方法
	 */
	@Override
	public void onLoadMoreComplete() {
		// Re-enables more loading after a page finishes.
		refreshLayout.loadMoreComplete(true);
	}
}
