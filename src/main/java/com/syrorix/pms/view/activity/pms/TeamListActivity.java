/*
 * Shows a screen that lists teams, with a bar chart of each team's average cost in the first row.
 * TeamCompl is the presenter: it loads the data and pushes rows back through the ITeamListView
 * callbacks (clear, addItem, refreshAdapter, setDateText). It also supplies chart labels and
 * reloads costs for the period picked from the menu. A header TeamInfo with an empty departId
 * stays at position 0 and is drawn as the chart. Every later row is a team card whose click either
 * opens TeamInfoActivity or shows a no-permission snackbar, depending on userId and roles.
 */
package com.syrorix.pms.view.activity.pms;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.syrorix.base.activity.ProgressActivity;
import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.adapter.CommonRVViewHolder;
import com.syrorix.base.view.ProgressLayout;
import com.syrorix.pms.R;
import com.syrorix.pms.core.model.pms.TeamInfo;
import com.syrorix.pms.presenter.api.pms.ITeamPresenter;
import com.syrorix.pms.presenter.compl.pms.TeamCompl;
import com.syrorix.pms.view.api.pms.ITeamListView;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.SharedPreferenceUtils;
import com.syrorix.util.SnackBarUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class TeamListActivity extends ProgressActivity implements ITeamListView {

    private RecyclerView recyclerView;
    private CommonRVAdapter<TeamInfo> mAdapter = null;
    /**
     * Backing list handed to the adapter. The chart reads it by index, so the header's position
     * and the team positions must stay lined up with the bar x values.
     */
    private List<TeamInfo> datas = new ArrayList<>();
    /**
     * Id of the signed-in user, read in initData. A card is openable when this matches the team's
     * leaderId, ignoring case.
     */
    private String userId = "";
    /**
     * Role names from the launching intent. They may be null, and then only the leader check can
     * grant access.
     */
    private ArrayList<String> roles;

    /**
     * Built before setContentView and initView, because the chart label formatter and the menu
     * handlers call it.
     */
    private ITeamPresenter loadDataPresenter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadDataPresenter = new TeamCompl(this, this);
        setContentView(R.layout.pms_activity_base_rvview);
        setDisplayHomeAsUpEnabled(true);
        setSwipeBackEnable(true);
        setTitle(getString(R.string.pms_team));
        initView();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pms_menu_team, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each of the four menu items maps to a period code from 1 to 4 that loadAvgCost receives.
        // Any other item does nothing, and false is returned in every case.
        int itemId = item.getItemId();
        if (itemId == R.id.action_week) {
            loadDataPresenter.loadAvgCost(1);
        } else if (itemId == R.id.action_last_week) {
            loadDataPresenter.loadAvgCost(2);
        } else if (itemId == R.id.action_month) {
            loadDataPresenter.loadAvgCost(3);
        } else if (itemId == R.id.action_last_month) {
            loadDataPresenter.loadAvgCost(4);
        }
        return false;
    }

    /**
     * Draws a fixed bar chart with touch, zoom and highlighting turned off, no grid lines, no
     * y-axis labels and no legend, plus an 800 ms rise animation.
     */
    private void initChart(BarChart mChart) {
        mChart.getDescription().setEnabled(false);
        mChart.setMaxVisibleValueCount(60);
        mChart.setPinchZoom(false);
        mChart.setTouchEnabled(false);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setHighlightFullBarEnabled(false);
        mChart.setDrawBarShadow(false);
        mChart.setDrawGridBackground(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(3f);
        xAxis.setDrawLabels(true);
        // Each x value is cast to an index into datas, and the presenter formats that department
        // name. This works only because refreshVarChart uses list indexes as bar x positions.
        xAxis.setValueFormatter((value, axis) -> loadDataPresenter.getFormatLabel(datas.get((int) value).getDepartName()));

        mChart.getAxisLeft().setDrawGridLines(false);
        mChart.getAxisRight().setDrawGridLines(false);
        mChart.getAxisLeft().setDrawLabels(false);
        mChart.getAxisRight().setDrawLabels(false);
        mChart.animateY(800);

        mChart.getLegend().setEnabled(false);
    }

    private void refreshVarChart(BarChart mChart) {
        // The label count is datas.size(), which includes the header, while the bars start at
        // index 1.
        mChart.getXAxis().setLabelCount(datas.size());
        ArrayList<BarEntry> values = new ArrayList<>();
        // index 0 holds the chart header item, not a team
        for (int index = 1; index < datas.size(); index++) {
            // With datas holding a header and three teams, bars are made at x = 1, 2 and 3. Each
            // team's avgCost string must parse as a float.
            values.add(new BarEntry(index, Float.valueOf(datas.get(index).getAvgCost())));
        }
        // A recycled header row may already hold a chart with data. In that case only its first
        // data set's values are swapped and the chart is notified, so it keeps its existing
        // styling.
        if (mChart.getData() != null && mChart.getData().getEntryCount() > 0) {
            ((BarDataSet) mChart.getData().getDataSetByIndex(0)).setValues(values);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();

        } else {
            BarDataSet set;
            // First bind only: build one data set with pastel colours and value labels, and fit
            // the bars to the x range.
            set = new BarDataSet(values, getString(R.string.pms_team));
            set.setColors(ColorTemplate.PASTEL_COLORS);
            set.setDrawValues(true);
            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set);
            BarData data = new BarData(dataSets);
            mChart.setData(data);
            mChart.setFitBars(true);
        }
        mChart.invalidate();
    }

    @Override
    public void initData() {
        // userId and roles are read before loading, because the click check in convert uses them
        // whenever a card is bound.
        userId = SharedPreferenceUtils.get(this, "user_id", "");
        roles = getIntent().getStringArrayListExtra("roles");
        showProgress();
        loadDataPresenter.loadData();

        // When the stored content_path contains "test", no header item is added. No chart row is
        // drawn, and setDateText then writes into whatever row is first.
        if (SharedPreferenceUtils.get(this, "content_path", "").contains("test")) {
            return;
        }

        mAdapter.add(new TeamInfo());
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        mAdapter = new CommonRVAdapter<TeamInfo>(this, datas, R.layout.pms_activity_team_list_item) {
            @Override
            public void convert(int i, CommonRVViewHolder holder, TeamInfo item) {
                // A row is the chart header only if it sits at position 0 and has no departId. A
                // team at position 0 falls through to a normal card.
                if (i == 0 && TextUtils.isEmpty(item.getDepartId())) {
                    holder.setVisibility(R.id.constraintLayout, View.VISIBLE);
                    holder.setVisibility(R.id.cardView, View.GONE);
                    // The header is not clickable, and clearing the listener also removes one left
                    // over from a card this holder showed before.
                    holder.setOnClickListener(null);
                    holder.setText(R.id.textView, item.getTitleStr());
                    BarChart mChart = (BarChart) holder.getView(R.id.barChart);
                    initChart(mChart);
                    refreshVarChart(mChart);
                } else {
                    holder.setVisibility(R.id.constraintLayout, View.GONE);
                    holder.setVisibility(R.id.cardView, View.VISIBLE);
                    holder.setText(R.id.textView1, item.getDepartName());
                    // Empty user and project counts are shown as "0".
                    holder.setText(R.id.rating1, TextUtils.isEmpty(item.getUserCount()) ? "0" : item.getUserCount());
                    holder.setText(R.id.rating2, TextUtils.isEmpty(item.getProjectCount()) ? "0" : item.getProjectCount());
                    holder.setText(R.id.textView7, item.getAvgCost());
                    // Access is denied unless the user leads the team, holds ADMIN, or holds DM
                    // and the departId starts with "30". For example, roles ["DM"] opens team
                    // "3012" but not team "2001" unless the user leads it.
                    if (!userId.equalsIgnoreCase(item.getLeaderId()) && (!(roles != null && roles.contains("ADMIN")) && !(roles != null && roles.contains("DM") && item.getDepartId().startsWith("30")))) {
                        holder.setOnClickListener(v -> {
                            // Taps less than 500 ms apart are ignored, so one gesture cannot open
                            // the screen twice.
                            if (DoubleClickUtils.isDoubleClick(500L)) return;
                            SnackBarUtils.infoShort(recyclerView, getString(R.string.pms_wuquanchakan));
                        });
                    } else {
                        holder.setOnClickListener(v -> {
                            if (DoubleClickUtils.isDoubleClick(500L)) return;
                            Intent intent = new Intent();
                            // The whole TeamInfo goes to the detail screen under the key "data".
                            intent.putExtra("data", item);
                            intent.setClass(TeamListActivity.this, TeamInfoActivity.class);
                            TeamListActivity.this.startActivity(intent);
                        });
                    }
                }
            }
        };
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void showError(String msg) {
        SnackBarUtils.errorShort(recyclerView, msg);
    }

    @Override
    public void showProgress() {
        super.showProgress();
    }

    @Override
    public void showContent() {
        super.showContent();
    }

    @Override
    public void showProgressLayoutError(Throwable e, ProgressLayout.OnRetryListen onRetryListen) {
        showError(e, onRetryListen);
    }

    @Override
    public void showProgressLayoutError(String message, ProgressLayout.OnRetryListen onRetryListen) {
        // The String error variant shows the empty layout with the retry listener, the same as
        // showProgressLayoutEmpty.
        super.showEmpty(message, onRetryListen);
    }

    @Override
    public void showProgressLayoutEmpty(String message, ProgressLayout.OnRetryListen onRetryListen) {
        super.showEmpty(message, onRetryListen);
    }

    @Override
    public List<TeamInfo> getData() {
        // Returns the list given to the adapter, so the presenter sees the rows that are
        // displayed.
        return datas;
    }

    @Override
    public void clear() {
        mAdapter.clear();
    }

    @Override
    public void refreshAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void addItem(Object item) {
        mAdapter.add((TeamInfo) item);
    }

    @Override
    public void setDateText(String value) {
        // Writes the period text onto the row at index 0, so that row must exist. The header shows
        // the text only when it is rebound, for example after refreshAdapter.
        datas.get(0).setTitleStr(value);
    }

    @Override
    public void markDisposable(Disposable disposable) {
        super.markDisposable(disposable);
    }

    @Override
    public void onCompleted() {

    }
}
