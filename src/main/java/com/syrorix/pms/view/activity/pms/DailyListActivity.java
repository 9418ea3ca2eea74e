/*
 * Shows one user's daily work records on a calendar and lists the entries of the selected day.
 * Picking a date in a new month asks the presenter to load that month for the stored user id.
 * Picking another day of the same month only re-filters the presenter's map, which is keyed by
 * yyyy-MM-dd strings, through showDailys. addItem, clear, deleteItem, setNcalendarPoint and the
 * progress methods are the view side of the IDailyListView contract. localDate is the shared
 * selection that loading, filtering, deletion, the delete icons and the submit button all read,
 * and a REFRESH_COST_LIST string on RxBus reloads its month.
 */
package com.syrorix.pms.view.activity.pms;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.syrorix.base.activity.ToolbarActivity;
import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.adapter.CommonRVViewHolder;
import com.syrorix.base.manager.RxBus;
import com.syrorix.base.view.LoadingProgress;
import com.syrorix.pms.R;
import com.syrorix.pms.core.model.pms.DailyInfo;
import com.syrorix.pms.core.view.PmsCalendar;
import com.syrorix.pms.presenter.api.pms.IDailyListPresenter;
import com.syrorix.pms.presenter.compl.pms.DailyListPresenterCompl;
import com.syrorix.pms.view.api.pms.IDailyListView;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.SharedPreferenceUtils;
import com.syrorix.util.SnackBarUtils;
import com.necer.entity.NDate;
import com.necer.listener.OnCalendarChangedListener;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;

/**
 * 文件名：DailyListActivity
 * 描    述：日报列表
 */
public class DailyListActivity extends ToolbarActivity implements IDailyListView {
    /**
     * Message string on RxBus that makes this screen reload the selected month; it is compared
     * ignoring case.
     */
    public static final String REFRESH_COST_LIST="REFRESH_COST_LIST";
    private RecyclerView recyclerView;
    private PmsCalendar ncalendar;
    private TextView showMonthView;
    private TextView showYearView;
    private Button backTodayButton;
    //选择的时间
    private LocalDate localDate = null;
    private String userId;
    //适配器属性的设置
    private CommonRVAdapter<DailyInfo> mAdapter = null;
    /**
     * Backing list handed to the adapter; showDailys checks it for the empty day, and convert sums
     * it for the header row.
     */
    private List<DailyInfo> datas = new ArrayList<>();

    /**
     * mvp
     */
    private IDailyListPresenter dailyPresenter = null;

    /**
     * Current loading dialog; showLoadingProgress replaces it only when none is showing.
     */
    private LoadingProgress lp = null;
    private MaterialButton subButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the views so that every listener registered below already has a presenter
        // to call.
        dailyPresenter = new DailyListPresenterCompl(this);
        setContentView(R.layout.pms_activity_daily_list);
        setDisplayHomeAsUpEnabled(true);
        getSwipeBackLayout().setEdgeSize(100);
        setSwipeBackEnable(true);
        setTitle(getString(R.string.pms_my_record));
        initView();
        initCalendarView();
        // initData runs after the calendar listener is set, so its delayed jumpDate is seen by
        // onCalendarDateChanged like any other selection.
        initData();

        // Any String on RxBus arrives here; only REFRESH_COST_LIST acts, and other strings are
        // ignored.
        RxBus.get().toObservable(String.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        markDisposable(d);
                    }

                    @Override
                    public void onNext(String message) {
                        if (REFRESH_COST_LIST.equalsIgnoreCase(message)) {
                            // Reloads using the year and month of localDate, which must already
                            // have been set by a calendar selection.
                            dailyPresenter.loadData(localDate.getYear(),localDate.getMonthOfYear(),userId);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
    public void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        ncalendar = findViewById(R.id.ncalendar);
        showMonthView = findViewById(R.id.show_month_view);
        showYearView = findViewById(R.id.show_year_view);
        backTodayButton =  findViewById(R.id.back_today_button);
        subButton = findViewById(R.id.subButton);
        // Posts the selected date on RxBus as a java.util.Date and closes; showDailys shows this
        // button only for dates in the allowed range.
        subButton.setOnClickListener( v->{
            RxBus.get().post(localDate.toDate());
            finish();
        });
        mAdapter = new CommonRVAdapter<DailyInfo>(this, datas, R.layout.pms_activity_daily_list_item) {
            @Override
            public void convert(int i,final CommonRVViewHolder holder, final DailyInfo dailyInfo) {
                // An item with an empty id is the placeholder that showDailys adds for a day
                // without records: only the message row shows, and item clicks are cleared.
                if(TextUtils.isEmpty(dailyInfo.getId())){
                    holder.setVisibility(R.id.cardView, View.GONE);
                    holder.setVisibility(R.id.title_tv, View.GONE);
                    holder.setVisibility(R.id.msg_tv, View.VISIBLE);
                    holder.setOnClickListener(null);
                    return;
                }
                // The first row also carries a summary over all of datas: the count of distinct
                // project ids and the summed cost. Example: costs 2, 3.5 and 1 on projects A, A
                // and B give 2 projects and 6.5.
                if(i==0){
                    double c = 0;
                    List projects = new ArrayList();
                    for(DailyInfo d:datas){
                        // Each item's cost must be non-null here, because it is read as a double
                        // with no check.
                        c=c+d.getCost().doubleValue();
                        if(!projects.contains(d.getProjectId())){
                            projects.add(d.getProjectId());
                        }
                    }
                    holder.setVisibility(R.id.title_tv, View.VISIBLE);
                    holder.setText(R.id.title_tv,String.format(getString(R.string.pms_project_hour_count),projects.size(),c));
                }else{
                    holder.setVisibility(R.id.title_tv, View.GONE);
                }
                // Every view's visibility is set on each bind, in both branches, so a recycled
                // holder never keeps the state of a placeholder or of a previous row.
                holder.setVisibility(R.id.cardView, View.VISIBLE);
                holder.setVisibility(R.id.msg_tv, View.GONE);
                //填充日报内容
                if (!TextUtils.isEmpty(dailyInfo.getProjectName())) {
                    holder.setVisibility(R.id.textView1, View.VISIBLE);
                    holder.setText(R.id.textView1, dailyInfo.getProjectName());
                }else {
                    holder.setVisibility(R.id.textView1, View.GONE);
                }

                if (!TextUtils.isEmpty(dailyInfo.getModuleName())) {
                    holder.setVisibility(R.id.textView2, View.VISIBLE);
                    holder.setText(R.id.textView2, dailyInfo.getModuleName());
                }else {
                    holder.setVisibility(R.id.textView2, View.GONE);
                }

                if (dailyInfo.getWorkDay() != null) {
                    holder.setVisibility(R.id.textView3, View.VISIBLE);
                    holder.setText(R.id.textView3, dailyInfo.getWorkDay());
                }else {
                    holder.setVisibility(R.id.textView3, View.GONE);
                }

                if (!TextUtils.isEmpty(dailyInfo.getRemark())) {
                    holder.setVisibility(R.id.textView4, View.VISIBLE);
                    holder.setText(R.id.textView4, dailyInfo.getRemark());
                }else {
                    holder.setVisibility(R.id.textView4, View.GONE);
                }

                if (dailyInfo.getCost() != null&&!TextUtils.isEmpty(dailyInfo.getCost().toString())) {
                    holder.setVisibility(R.id.textView5, View.VISIBLE);
                    // The cost text is formatted into the hours string with the China locale.
                    holder.setText(R.id.textView5, String.format(Locale.CHINA,getString(R.string.pms_hour_s),dailyInfo.getCost().toString()));
                }else {
                    holder.setVisibility(R.id.textView5, View.GONE);
                }

                // The delete icon depends on the year only: with today in year Y, any date in Y-1
                // or later shows it, and a date in Y-2 hides it.
                LocalDate limitDate = LocalDate.now().minusYears(1);
                if(localDate.getYear()>=limitDate.getYear()) {
                    holder.setVisibility(R.id.closeImageView, View.VISIBLE);
                }else {
                    holder.setVisibility(R.id.closeImageView, View.GONE);
                }
                //删除
                holder.setOnClickListener(R.id.closeImageView,v -> {
                            new AlertDialog.Builder(DailyListActivity.this)
                                    .setTitle(getString(R.string.pms_delete_w))
                                    .setPositiveButton(getString(R.string.pms_yes), (dialog1, which) -> {
                                        // Passes the holder's current adapter position, which
                                        // deleteItem later uses as the index into that day's list
                                        // in the presenter map.
                                        dailyPresenter.delete(dailyInfo,holder.getAdapterPosition());
                                    })
                                    .setNegativeButton(getString(R.string.pms_no), null)
                                    .show();
                        }
                );
                //打开日报进行编辑
                holder.setOnClickListener(v -> {
                    // A click within 500 ms of the previous one is dropped, so the editor is not
                    // opened twice.
                    if(DoubleClickUtils.isDoubleClick(500)){
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(DailyListActivity.this, DailyActivity.class);
                    Bundle bundle = new Bundle();
                    // The whole record goes to DailyActivity serialized under the key data.
                    bundle.putSerializable("data",dailyInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                });
            }
        };



        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
    }


    /**
     * 初始化日历
     */
    private void initCalendarView() {
        ncalendar.setOnCalendarChangedListener(new OnCalendarChangedListener() {
            @Override
            public void onCalendarDateChanged(NDate date) {
                // With the same year and month as the previous selection, the loaded map already
                // covers this day, so only the list is rebuilt. Otherwise, including the first
                // selection while localDate is null, the month is fetched for userId.
                if (localDate != null && localDate.getYear() == date.localDate.getYear()
                        && localDate.getMonthOfYear() == date.localDate.getMonthOfYear()) {
                    localDate = date.localDate;
                    showDailys();
                } else {
                    localDate = date.localDate;
                    dailyPresenter.loadData(date.localDate.getYear(), date.localDate.getMonthOfYear(),userId);
                }
                //显示年月
                showYearView.setText(MessageFormat.format("{0}"+getString(R.string.sign_year), String.valueOf(localDate.getYear())));
                showMonthView.setText(String.valueOf(localDate.getMonthOfYear()));
            }

            @Override
            public void onCalendarStateChanged(boolean isMonthSate) {
            }
        });
        backTodayButton.setOnClickListener(v -> {
            // Taps within 500 ms of the previous one are ignored.
            if(DoubleClickUtils.isDoubleClick(500)){
                return;
            }
            ncalendar.toToday();
        });
    }
    @Override
    public void initData() {
        // userId falls back to an empty string when nothing is stored.
        userId = SharedPreferenceUtils.get(this,"user_id","");
        Intent intent = getIntent();
        String date = intent.getStringExtra("localDate");
        if (date != null) {
            // The optional localDate extra is applied by posting jumpDate on the calendar view
            // with a 200 ms delay instead of calling it at once.
            ncalendar.postDelayed(() -> ncalendar.jumpDate(date), 200);
        }
    }

    @Override
    public void showError(String msg) {
        SnackBarUtils.errorShort(this.recyclerView,msg);
    }

    @Override
    public void setNcalendarPoint(List<String> dates) {
        ncalendar.setPointList(dates);
    }

    /**
     * 根据日期展示内容
     */
    public void showDailys(){
        // Rebuilds the list for localDate from the presenter's map, looking it up by its
        // yyyy-MM-dd string.
        mAdapter.clear();
        if (localDate == null) {
            subButton.setVisibility(View.GONE);
            return;
        }
        ArrayList<DailyInfo> select = dailyPresenter.getMap().get(localDate.toString("yyyy-MM-dd"));
        if (select != null) {
            for (DailyInfo d:select){
                mAdapter.add(d);
            }
        }
        // A day with no records gets one blank DailyInfo, so the adapter renders the no-record
        // message instead of an empty list.
        if(datas.size()==0){
            mAdapter.add(new DailyInfo());
        }

        // The submit button needs a selection that is not after today and whose year is at least
        // last year. With today in year Y, a past date in Y-1 shows it, while a date in Y-2 or
        // tomorrow hides it.
        LocalDate limitDate = LocalDate.now().minusYears(1);
        LocalDate now = LocalDate.now();

        if(localDate.getYear()>=limitDate.getYear()&&!localDate.isAfter(now)) {
            subButton.setVisibility(View.VISIBLE);
        }else {
            subButton.setVisibility(View.GONE);
        }

    }



    @Override
    public void loadingProgressDismiss() {
        if(lp!=null&&lp.isShowing()){
            lp.dismiss();
        }
    }

    @Override
    public void showLoadingProgress() {
        // A new non-cancellable dialog is made only when none is showing, so repeated calls do not
        // stack dialogs.
        if(lp == null || !lp.isShowing()){
            lp = new LoadingProgress(this);
            lp.setCancellable(false);
            lp.show();
        }
    }

    @Override
    public void addItem(DailyInfo dailyInfo) {
        mAdapter.add(dailyInfo);
    }

    @Override
    public void clear() {
        mAdapter.clear();
    }

    @Override
    public void deleteItem(int position) {
        // The position is checked against the day's list before removal; a missing list or an
        // out-of-range index leaves the map as it was, but the view still refreshes.
        ArrayList<DailyInfo> select = dailyPresenter.getMap().get(localDate.toString("yyyy-MM-dd"));
        if (select != null&&position<select.size()&&position>=0) {
            select.remove(position);
            if(select.size()==0){
                // Removing a day's last record drops its date key, so that day's calendar mark
                // disappears when the marks are rebuilt from the remaining keys.
                dailyPresenter.getMap().remove(localDate.toString("yyyy-MM-dd"));
            }
        }
        List<String> marks = new ArrayList<>(dailyPresenter.getMap().keySet());
        setNcalendarPoint(marks);
        showDailys();
    }

}
