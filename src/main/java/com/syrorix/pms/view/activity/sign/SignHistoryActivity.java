/*
 * Shows one user's sign-in and sign-out records day by day under a calendar. initData points the
 * HTTP client at a base URL taken from AppComponent extras. Each calendar date change either
 * fetches records for the selected month and the months on each side, or only refilters records
 * already held. Fetched records are grouped into map by day; showDailys copies the selected day's
 * group into the adapter and adds a placeholder row when there is none. A REFRESH_COST_LIST string
 * on RxBus reloads the current month.
 */
package com.syrorix.pms.view.activity.sign;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pmsdk.AppComponent;

import com.syrorix.base.activity.ProgressActivity;
import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.adapter.CommonRVViewHolder;
import com.syrorix.base.manager.RxBus;
import com.syrorix.base.view.LoadingProgress;
import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.photo.activity.ImageActivity;
import com.syrorix.pms.R;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.sign.SignInfo;
import com.syrorix.pms.core.view.PmsCalendar;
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
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;

public class SignHistoryActivity extends ProgressActivity {
    /**
     * Built at field initialisation, so it posts to the looper of the thread that creates the
     * activity; onStart uses it for a delayed date jump.
     */
    private final Handler handler = new Handler();

    private RecyclerView recyclerView;
    private String userId;

    /**
     * Keys are "yyyy-MM-dd" day strings and values are that day's records. The map is cleared and
     * rebuilt on each response from loadData.
     */
    private ArrayMap<String, ArrayList<SignInfo>> map = new ArrayMap<>();
    private PmsCalendar nCalendar;
    /**
     * The day currently selected on the calendar. It stays null until the first date-change
     * callback, and showDailys and the RxBus refresh both read it.
     */
    private LocalDate localDate = null;
    private TextView showMonthView;
    private TextView showYearView;
    private Button backTodayButton;
    public static final String REFRESH_COST_LIST = "REFRESH_COST_LIST";
    private CommonRVAdapter<SignInfo> mAdapter = null;
    /**
     * Backs the adapter. showDailys tests its size after filling the adapter, so that check relies
     * on this being the list the adapter adds to.
     */
    private List<SignInfo> datas = new ArrayList<>();
    private LoadingProgress lp = null;
    /**
     * The request currently in flight; onSubscribe disposes any earlier one, so only the newest
     * response fills the list.
     */
    private Disposable disposable;

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        nCalendar = findViewById(R.id.ncalendar);
        showMonthView = (TextView) findViewById(R.id.show_month_view);
        showYearView = (TextView) findViewById(R.id.show_year_view);
        backTodayButton = (Button) findViewById(R.id.back_today_button);

        mAdapter = new CommonRVAdapter<SignInfo>(this, datas, R.layout.pms_sign_activity_sign_list_item) {
            @Override
            public void convert(int position, CommonRVViewHolder holder, SignInfo data) {
                // A SignInfo with no user id is a placeholder, added by showDailys or onError. It
                // shows only msg_tv and has no click action.
                if (TextUtils.isEmpty(data.getUserId())) {
                    holder.setVisibility(R.id.cardView, View.GONE);
                    holder.setVisibility(R.id.title_tv, View.GONE);
                    holder.setVisibility(R.id.iv_tag, View.GONE);
                    holder.setVisibility(R.id.msg_tv, View.VISIBLE);
                    holder.setOnClickListener(null);
                    return;
                }

                // Holders are recycled, so views hidden for a placeholder must be made visible
                // again here.
                holder.setVisibility(R.id.iv_tag, View.VISIBLE);
                holder.setVisibility(R.id.title_tv, View.VISIBLE);
                holder.setVisibility(R.id.cardView, View.VISIBLE);
                holder.setVisibility(R.id.msg_tv, View.GONE);
                if (!TextUtils.isEmpty(data.getAddress())) {
                    holder.setText(R.id.text_address, data.getAddress());
                } else {
                    holder.setText(R.id.text_address, "");
                }
                // Rank is shown only when positive; rank 3 shows the ranking label followed by "
                // 3".
                if (data.getRank() > 0)
                    holder.setText(R.id.tv_rank, String.format(Locale.CHINA, getString(R.string.sign_ranking) + " %d", data.getRank()));
                else
                    holder.setText(R.id.tv_rank, "");

                if (data.getCreateTime() != null)
                    holder.setText(R.id.tv_time, DateFormat.format("yyyy-MM-dd HH:mm:ss", data.getCreateTime()));
                else
                    holder.setText(R.id.tv_time, "");

                // Codes "0", "1" and "2" each set a fixed status label, and the remark shows only
                // when it is non-empty. Any other code makes the status INVISIBLE, which keeps its
                // space, and hides the remark with GONE.
                if (TextUtils.equals("0", data.getCode())) {
                    holder.setText(R.id.text_status, "迟到");
                    holder.setText(R.id.text_remark, data.getRemark());
                    holder.setVisibility(R.id.text_remark, TextUtils.isEmpty(data.getRemark()) ? View.GONE : View.VISIBLE);
                    holder.setVisibility(R.id.text_status, View.VISIBLE);
                } else if (TextUtils.equals("1", data.getCode())) {
                    holder.setText(R.id.text_status, "早退");
                    holder.setVisibility(R.id.text_status, View.VISIBLE);
                    holder.setText(R.id.text_remark, data.getRemark());
                    holder.setVisibility(R.id.text_remark, TextUtils.isEmpty(data.getRemark()) ? View.GONE : View.VISIBLE);
                } else if (TextUtils.equals("2", data.getCode())) {
                    holder.setText(R.id.text_status, "地点异常");
                    holder.setVisibility(R.id.text_status, View.VISIBLE);
                    holder.setText(R.id.text_remark, data.getRemark());
                    holder.setVisibility(R.id.text_remark, TextUtils.isEmpty(data.getRemark()) ? View.GONE : View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.text_status, View.INVISIBLE);
                    holder.setVisibility(R.id.text_remark, View.GONE);
                }

                // Up to three thumbnails are shown. Each case sets all three views, so a recycled
                // holder keeps no images from an earlier row.
                if (data.getImgUrls() != null) {
                    switch (data.getImgUrls().size()) {
                        case 0:
                            holder.setVisibility(R.id.imageView1, View.GONE);
                            holder.setVisibility(R.id.imageView2, View.GONE);
                            holder.setVisibility(R.id.imageView3, View.GONE);
                            break;
                        case 1:
                            holder.setVisibility(R.id.imageView1, View.VISIBLE);
                            holder.setVisibility(R.id.imageView2, View.GONE);
                            holder.setVisibility(R.id.imageView3, View.GONE);
                            holder.setImageUrl(R.id.imageView1, data.getImgUrls().get(0));
                            break;
                        case 2:
                            holder.setVisibility(R.id.imageView1, View.VISIBLE);
                            holder.setVisibility(R.id.imageView2, View.VISIBLE);
                            holder.setVisibility(R.id.imageView3, View.GONE);
                            holder.setImageUrl(R.id.imageView1, data.getImgUrls().get(0));
                            holder.setImageUrl(R.id.imageView2, data.getImgUrls().get(1));
                            break;
                        case 3:
                            holder.setVisibility(R.id.imageView1, View.VISIBLE);
                            holder.setVisibility(R.id.imageView2, View.VISIBLE);
                            holder.setVisibility(R.id.imageView3, View.VISIBLE);
                            holder.setImageUrl(R.id.imageView1, data.getImgUrls().get(0));
                            holder.setImageUrl(R.id.imageView2, data.getImgUrls().get(1));
                            holder.setImageUrl(R.id.imageView3, data.getImgUrls().get(2));
                            break;
                    }
                }

                // Type "0" gets the sign-in tag and type "1" the sign-out tag.
                switch (data.getType()) {
                    case "0":
                        holder.setBackgroundRes(R.id.iv_tag, R.drawable.pms_sign_ic_checkin_tag);
                        holder.setText(R.id.iv_tag, getString(R.string.sign_sign_in1));
                        break;
                    case "1":
                        holder.setBackgroundRes(R.id.iv_tag, R.drawable.pms_sign_ic_checkout_tag);
                        holder.setText(R.id.iv_tag, getString(R.string.sign_sign_out1));
                        break;
                }
                // Rows with images open the full image viewer at the first image with every URL.
                // The 500 ms guard ignores a quick second tap. Other rows clear the listener so a
                // recycled holder loses the old action.
                if (data.getImgUrls() != null && data.getImgUrls().size() > 0) {
                    holder.setOnClickListener(v -> {
                        if (DoubleClickUtils.isDoubleClick(500L)) return;
                        ImageActivity.newInstance(SignHistoryActivity.this, 0, data.getImgUrls().toArray(new String[0]));
                    });
                } else {
                    holder.setOnClickListener(null);
                }
            }
        };

        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
    }

    private void initCalendarView() {
        nCalendar.setOnCalendarChangedListener(new OnCalendarChangedListener() {

            @Override
            public void onCalendarStateChanged(boolean b) {

            }

            @Override
            public void onCalendarDateChanged(NDate date) {
                // Staying in the same year and month only refilters the map that is already
                // loaded. For example, moving from day 10 to day 20 of a month makes no request,
                // while moving into another month calls loadData.
                if (localDate != null && localDate.getYear() == date.localDate.getYear() && localDate.getMonthOfYear() == date.localDate.getMonthOfYear()) {
                    localDate = date.localDate;
                    showDailys();
                }else {
                    localDate = date.localDate;
                    loadData(date.localDate.getYear(), date.localDate.getMonthOfYear(), userId);
                }
                // The header shows the year with its suffix string and the month as a bare number,
                // both taken from the new selection.
                showYearView.setText(MessageFormat.format("{0}" + getString(R.string.sign_year), String.valueOf(localDate.getYear())));
                showMonthView.setText(String.valueOf(localDate.getMonthOfYear()));
            }
        });

        backTodayButton.setOnClickListener(v -> {
            if (DoubleClickUtils.isDoubleClick(500L)) return;
            nCalendar.toToday();
        });
    }

    @Override
    public void initData() {
        // An empty string is the default when no user id is stored.
        userId = SharedPreferenceUtils.get(this, "user_id", "");

        String contentUrl = AppComponent.extras.get("native://attendance");

        if (contentUrl == null) {
            // Without a base URL no request can be made, so the dialog cannot be dismissed by
            // touch and its only button closes the activity. The return skips client setup.
            new AlertDialog.Builder(this).setPositiveButton("取消", (dialogInterface, i) -> finish()).setMessage("未获取到CONTENT_PATH").setCancelable(false).show();
            return;
        }
        // Makes sure the base URL ends with a slash, for example "x" becomes "x/".
        if (!contentUrl.endsWith("/")) {
            contentUrl = contentUrl + "/";
        }
        // This must run before any loadData call, which the order of calls in onCreate guarantees.
        RetrofitClient.getInstance().init(getApplicationContext(), contentUrl);
    }

    /**
     * Requests records from the first day of the month before the given month up to the first day
     * of the month after it. Month 5 gives a start on the first of month 4 and an end on the first
     * of month 7. Month 1 rolls back to December of the previous year.
     */
    public void loadData(int year, int month, String userId) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        // Setting day 1 before the month arithmetic keeps both ends on a first of the month,
        // whatever the current day is.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -1);
        // The format prints a literal 00:00:00, so the current time of day never reaches the
        // request.
        String start = DateFormat.format("yyyy-MM-dd 00:00:00", calendar.getTime()).toString();
        calendar.add(Calendar.MONTH, 3);
        String end = DateFormat.format("yyyy-MM-dd 00:00:00", calendar.getTime()).toString();

        RetrofitClient.getInstance().create(PmsApiService.class).signLogs(userId, start, end, "", 0, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<ArrayList<SignInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Handing the subscription to the base class lets it be released together
                        // with the activity.
                        markDisposable(d);
                        // A request started earlier is cancelled and its progress dialog closed
                        // before the new dialog shows, so two loads never write to the list.
                        if (disposable != null) {
                            disposable.dispose();
                            disposable = null;
                            loadingProgressDismiss();
                        }
                        showLoadingProgress();
                        disposable = d;
                    }

                    @Override
                    public void onNext(Result<ArrayList<SignInfo>> result) {
                        // The list and map are emptied first, so a failed result leaves no records
                        // from an earlier month.
                        clear();
                        map.clear();
                        if (result.getRet() != 200) {
                            loadingProgressDismiss();
                            showError(result.getMsg());
                        } else {
                            if (result.getData() != null && result.getData().size() > 0) {
                                for (SignInfo s : result.getData()) {
                                    // This key format matches localDate.toString("yyyy-MM-dd") in
                                    // showDailys, which lets that lookup find the day. Records
                                    // from one date end up in a single list, in response order.
                                    String key = DateFormat.format("yyyy-MM-dd", s.getCreateTime()).toString();
                                    ArrayList<SignInfo> list = map.get(key);
                                    if (list == null) {
                                        list = new ArrayList<SignInfo>();
                                        list.add(s);
                                        map.put(key, list);
                                    } else {
                                        list.add(s);
                                    }
                                }
                                // Each day that has at least one record becomes a marked point on
                                // the calendar.
                                ArrayList<String> indexDatas = new ArrayList<>(map.keySet());
                                setNcalendarPoint(indexDatas);
                            }
                            loadingProgressDismiss();
                        }
                        // Runs in both branches, so after an error or an empty day the list still
                        // gets its placeholder row.
                        showDailys();
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingProgressDismiss();
                        clear();
                        // Network failure leaves only a placeholder row; the map keeps whatever it
                        // held before.
                        addItem(new SignInfo());
                        showError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pms_sign_activity_sign_history);
        setDisplayHomeAsUpEnabled(true);
        // Swipe-back starts within 100 of the left edge.
        getSwipeBackLayout().setEdgeSize(100);
        setSwipeBackEnable(true);
        setTitle(getString(R.string.pms_my_record));
        // The order matters: initView creates the adapter, initData sets up the client, and only
        // then does initCalendarView attach the listener that triggers loads.
        initView();
        initData();
        initCalendarView();

        RxBus.get().toObservable(String.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        markDisposable(d);
                    }

                    @Override
                    public void onNext(String action) {
                        // Other String events share this bus, such as a reason from
                        // ReasonReporterActivity, so only REFRESH_COST_LIST, ignoring case,
                        // reloads the selected month.
                        if (REFRESH_COST_LIST.equalsIgnoreCase(action)) {
                            loadData(localDate.getYear(), localDate.getMonthOfYear(), userId);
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

    @Override
    public void onStart() {
        super.onStart();
        // After a 500 ms delay, a "timestamp" query parameter in milliseconds is turned into a
        // yyyy-MM-dd day and the calendar jumps there.
        handler.postDelayed(() -> {
            Uri uri = getIntent().getData();
            if (uri != null) {
                String timestamp = uri.getQueryParameter("timestamp");
                if (timestamp != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(Long.parseLong(timestamp));
                    String data = DateFormat.format("yyyy-MM-dd", calendar.getTime()).toString();
                    nCalendar.jumpDate(data);
                    // Clearing the data stops a later onStart, such as after returning from the
                    // image viewer, from jumping back to that date.
                    getIntent().setData(null);
                }
            }
        }, 500L);
    }

    public void showDailys() {
        mAdapter.clear();
        // Needs localDate set. Days with no entry in the map leave the adapter empty before the
        // placeholder check.
        ArrayList<SignInfo> list = map.get(localDate.toString("yyyy-MM-dd"));
        if (list != null) {
            for (SignInfo s : list) {
                mAdapter.add(s);
            }
        }

        if (datas.size() == 0) {
            mAdapter.add(new SignInfo());
        }
    }

    public void showLoadingProgress() {
        // A new non-cancellable dialog is made only when none is showing, so repeated calls never
        // stack dialogs.
        if (lp == null || !lp.isShowing()) {
            lp = new LoadingProgress(this);
            lp.setCancellable(false);
            lp.show();
        }
    }

    public void addItem(SignInfo info) {
        mAdapter.add(info);
    }

    public void clear() {
        mAdapter.clear();
    }

    public void loadingProgressDismiss() {
        // Safe to call when no dialog exists or it is already closed.
        if (lp != null && lp.isShowing()) {
            lp.dismiss();
        }
    }

    @Override
    public void markDisposable(Disposable disposable) {
        super.markDisposable(disposable);
    }

    public void setNcalendarPoint(List<String> pointList) {
        nCalendar.setPointList(pointList);
    }

    public void showError(String msg) {
        // The snackbar is anchored to the list view.
        SnackBarUtils.errorShort(recyclerView, msg);
    }
}
