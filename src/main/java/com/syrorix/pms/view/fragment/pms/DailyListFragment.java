/*
 * Shows a month calendar and, under it, the work-hour entries of the selected day for one user.
 * Choosing a date in a new month asks the presenter to load that whole month; choosing a date in
 * the same month only calls showDailys, which reads the presenter's map of day lists keyed by
 * yyyy-MM-dd. setNcalendarPoint passes the calendar the list of marked days. initData loads only
 * when localDate is already set, so on a fresh view the first load comes from the calendar's
 * date-change callback. An empty day is shown as a single placeholder row whose id is empty.
 */
package com.syrorix.pms.view.fragment.pms;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.adapter.CommonRVViewHolder;
import com.syrorix.base.fragment.BaseFragment;
import com.syrorix.base.view.LoadingProgress;
import com.syrorix.pms.R;
import com.syrorix.pms.core.model.pms.DailyInfo;
import com.syrorix.pms.core.view.PmsCalendar;
import com.syrorix.pms.presenter.api.pms.IDailyListPresenter;
import com.syrorix.pms.presenter.compl.pms.DailyListPresenterCompl;
import com.syrorix.pms.view.api.pms.IDailyListView;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.SnackBarUtils;
import com.necer.entity.NDate;
import com.necer.listener.OnCalendarChangedListener;

import io.reactivex.disposables.Disposable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;

public class DailyListFragment extends BaseFragment implements IDailyListView {
    private PmsCalendar ncalendar;//日历组件
    private Button backTodayButton;
    private TextView showYearView;
    private TextView showMonthView;
    private RecyclerView recyclerView;
    private View mRoot;
    private String userId;//用户id
    /**
     * Null until the calendar first reports a date; showDailys and the year and month labels
     * depend on it being set.
     */
    private LocalDate localDate = null;//本地日期对象
    private CommonRVAdapter<DailyInfo> mAdapter = null;//适配器
    /**
     * Backing list shared with mAdapter; it is never left empty after showDailys, because a
     * placeholder entry is added instead.
     */
    private List<DailyInfo> datas = new ArrayList<>();//工时数据

    private IDailyListPresenter dailyPresenter = null;//工时列表逻辑处理对象

    /**
     * Kept so that showLoadingProgress does not open a second dialog while one is showing and
     * loadingProgressDismiss can close it.
     */
    private LoadingProgress lp=null;

    /**
     * 初始化日历
     */
    private void initCalendarView() {
        //日历日期选择事件
        ncalendar.setOnCalendarChangedListener(new OnCalendarChangedListener() {
            @Override
            public void onCalendarDateChanged(NDate ndate) {
                // Same year and month: only the cached day list is shown again. Any other month,
                // or the first callback while localDate is null, reloads. Moving between two days
                // of one month reuses the map; moving to a day in the next month calls loadData.
                if (localDate != null && localDate.getYear() == ndate.localDate.getYear() && localDate.getMonthOfYear() == ndate.localDate.getMonthOfYear()) {
                    //月份未改变
                    localDate = ndate.localDate;
                    showDailys();
                } else {
                    //月份改变，重新加载数据
                    localDate = ndate.localDate;
                    //加载数据
                    dailyPresenter.loadData(ndate.localDate.getYear(), ndate.localDate.getMonthOfYear(), userId);
                }

                //更换日志显示区域时间字段
                showYearView.setText(MessageFormat.format(getString(R.string.pms_year_d), String.valueOf(localDate.getYear())));
                showMonthView.setText(String.valueOf(localDate.getMonthOfYear()));
            }

            @Override
            public void onCalendarStateChanged(boolean isMonthSp) {
            }
        });

        //“返回今天”点击事件
        backTodayButton.setOnClickListener(v -> {

            // Taps within 500 ms of the last one are ignored.
            if(DoubleClickUtils.isDoubleClick(500))
                return;

            ncalendar.toToday();
        });
    }

    /**
     * The user id is stored under "data", the key onCreate reads.
     */
    public static DailyListFragment newInstance(String userId){
        Bundle b=new Bundle();
        b.putString("data",userId);
        DailyListFragment f=new DailyListFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dailyPresenter = new DailyListPresenterCompl(this);
        Bundle b=getArguments();
        if(b!=null)
            userId=b.getString("data");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the container attaches the returned view.
        mRoot=inflater.inflate(R.layout.pms_activity_daily_list,null);
        initView();
        initCalendarView();
        initData();

        ViewGroup parent=(ViewGroup)mRoot.getParent();
        if(parent!=null)
            parent.removeView(mRoot);
        return mRoot;
    }

    @Override
    public void addItem(DailyInfo s) {
        mAdapter.add(s);
    }

    @Override
    public void deleteItem(int pos) {

    }

    @Override
    public void clear() {
        mAdapter.clear();
    }

    @Override
    public void markDisposable(Disposable disposable) {
        super.markDisposable(disposable);
    }

    @Override
    public void showError(String msg) {
        SnackBarUtils.errorShort(recyclerView,msg);
    }

    /**
     * On a fresh view localDate is still null, so nothing is loaded here; the load comes from the
     * calendar's date-change callback.
     */
    public void initData() {
        if (localDate != null)
            dailyPresenter.loadData(localDate.getYear(), localDate.getMonthOfYear(), userId);
    }

    public void initView() {
        recyclerView = (RecyclerView) mRoot.findViewById(R.id.recyclerView);

        ncalendar = (PmsCalendar) mRoot.findViewById(R.id.ncalendar);
        showMonthView = (TextView) mRoot.findViewById(R.id.show_month_view);
        showYearView = (TextView) mRoot.findViewById(R.id.show_year_view);
        backTodayButton = (Button) mRoot.findViewById(R.id.back_today_button);
        // The sub button in this shared layout is hidden.
        mRoot.findViewById(R.id.subButton).setVisibility(View.GONE);
        mAdapter = new CommonRVAdapter<DailyInfo>(getContext(), datas, R.layout.pms_activity_daily_list_item) {
            @Override
            public void convert(int i, CommonRVViewHolder holder, DailyInfo dailyInfo) {

                // An empty id marks the placeholder that showDailys adds for a day with no
                // entries: only the message view is shown, and the click listener is cleared.
                if (TextUtils.isEmpty(dailyInfo.getId())) {
                    holder.setVisibility(R.id.cardView, View.GONE);
                    holder.setVisibility(R.id.title_tv, View.GONE);
                    holder.setVisibility(R.id.msg_tv, View.VISIBLE);
                    holder.setOnClickListener(null);
                    return;
                }

                // The header appears only on the first row and sums cost over all of datas,
                // counting distinct project ids. Entries costing 2, 3.5 and 1 on projects A, A and
                // B give 2 projects and 6.5 hours. Every entry must have a non-null cost at this
                // point.
                if(i==0){
                    double hourCount = 0;
                    //第一个标题统计小时数
                    List<String> projectList = new ArrayList();
                    for (DailyInfo info : datas) {
                        hourCount += info.getCost().doubleValue();
                        if (!projectList.contains(info.getProjectId())) {
                            projectList.add(info.getProjectId());
                        }
                    }

                    holder.setVisibility(R.id.title_tv, View.VISIBLE);
                    holder.setText(R.id.title_tv, String.format(DailyListFragment.this.getString(R.string.pms_project_hour_count),projectList.size(),hourCount));
                }
                else {
                    // Rows are reused, so any row other than the first hides the header
                    // explicitly.
                    holder.setVisibility(R.id.title_tv, View.GONE);
                }
                holder.setVisibility(R.id.cardView, View.VISIBLE);
                holder.setVisibility(R.id.msg_tv, View.GONE);

                if(!TextUtils.isEmpty(dailyInfo.getProjectName())) {
                    holder.setVisibility(R.id.textView1, View.VISIBLE);
                    holder.setText(R.id.textView1, dailyInfo.getProjectName());
                } else {
                  holder.setVisibility(R.id.textView1, View.GONE);
              }

              if(!TextUtils.isEmpty(dailyInfo.getModuleName())) {
                  holder.setVisibility(R.id.textView2,View.VISIBLE);
                  holder.setText(R.id.textView2, dailyInfo.getModuleName());
              } else {
                holder.setVisibility(R.id.textView2,View.GONE);
            }

            if(dailyInfo.getWorkDay() != null) {
                holder.setVisibility(R.id.textView3,View.VISIBLE);
                holder.setText(R.id.textView3,dailyInfo.getWorkDay());
            } else {
              holder.setVisibility(R.id.textView3,View.GONE);
          }

          if(!TextUtils.isEmpty(dailyInfo.getRemark())) {
              holder.setVisibility(R.id.textView4,View.VISIBLE);
              holder.setText(R.id.textView4,dailyInfo.getRemark());
          } else {
            holder.setVisibility(R.id.textView4,View.GONE);
        }

        // The hours line needs a non-null cost whose string form is not empty.
        if(dailyInfo.getCost() != null && !TextUtils.isEmpty(dailyInfo.getCost().toString())) {
            holder.setVisibility(R.id.textView5,View.VISIBLE);
            holder.setText(R.id.textView5, String.format(Locale.CHINA,
                    getString(R.string.pms_hour_s), dailyInfo.getCost().toString()));
        } else {
          holder.setVisibility(R.id.textView5,View.GONE);
      }

      holder.setOnClickListener(v -> {
          if (DoubleClickUtils.isDoubleClick(500))
              return;
      });
    }
        };
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Item changes do not alter the RecyclerView's size, so it can skip resizing on updates.
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void setNcalendarPoint(List<String> lists) {
        // The calendar receives the presenter's list of day strings to mark.
        ncalendar.setPointList(lists);
    }

    @Override
    public void showDailys() {
        mAdapter.clear();
        // The key format must match how the presenter fills its map; a missing day yields null and
        // leaves the list empty.
        ArrayList<DailyInfo> list = dailyPresenter.getMap().get(localDate.toString("yyyy-MM-dd"));
        if (list != null) {
            for (DailyInfo dailyInfo : list) {
                mAdapter.add(dailyInfo);
            }
        }

        // After loading, an empty list gets one blank DailyInfo so that convert shows the no-data
        // message.
        if (datas.size() == 0) {
            //无数据
            mAdapter.add(new DailyInfo());
        }
    }

    @Override
    public void showLoadingProgress() {
        // A new non-cancellable dialog is created only when none exists or the last one is hidden.
        if(lp==null || !lp.isShowing()){
            lp=new LoadingProgress(getContext());
            lp.setCancellable(false);
            lp.show();
        }
    }

    @Override
    public void loadingProgressDismiss() {
        if(lp!=null && lp.isShowing()){
            lp.dismiss();
        }
    }
}
