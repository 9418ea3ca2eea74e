/*
 * Shows one user's work-log entries for the day picked on a calendar, lets a search box filter
 * them, and opens a detail screen when an entry is tapped. The calendar listener stores the chosen
 * date in localDate and calls loadData, which fetches that day's logs and refills the shared
 * adapter. Tapping a row picks gotoRoutine, gotoVisit or gotoOperation by the entry's type; each
 * fetches the full record by id and starts the matching detail activity. An RxBus event carrying
 * this screen's TAG and the ACTION_REFRESH action makes it reload the current day.
 */
package com.syrorix.pms.view.activity.sa;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.adapter.CommonRVViewHolder;
import com.syrorix.base.manager.RxBus;
import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.photo.activity.ImageActivity;
import com.syrorix.pms.R;
import com.syrorix.pms.core.AppBaseActivity;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.RxBusPostInfo;
import com.syrorix.pms.core.model.sa.OperationInfo;
import com.syrorix.pms.core.model.sa.RoutineInfo;
import com.syrorix.pms.core.model.sa.SaLogInfo;
import com.syrorix.pms.core.model.sa.VisitsInfo;
import com.syrorix.pms.core.util.PmsUtil;
import com.syrorix.pms.core.view.PmsCalendar;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.SnackBarUtils;
import com.necer.entity.NDate;
import com.necer.listener.OnCalendarChangedListener;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.LocalDate;

public class SaLogActivity extends AppBaseActivity {
    private RecyclerView recyclerView;
    private PmsCalendar nCalendar;
    private TextView monthText;
    /**
     * Subscription of the most recent logs request, kept so a newer request can dispose the older
     * one before its response arrives.
     */
    private Disposable disposable;
    /**
     * Stays null until the calendar reports a date; loadData does nothing while it is null.
     */
    private LocalDate localDate = null;

    /**
     * Fetches a project-operation record by id and opens OperationActivity with it. The spinner is
     * shown on subscribe and dismissed on error or completion. gotoRoutine and gotoVisit follow
     * the same steps for their own record types.
     */
    private void gotoOperation(String id) {
        RetrofitClient
                .getInstance()
                .create(PmsApiService.class)
                .operation(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<ArrayList<OperationInfo>>>() {

                    @Override
                    public void onError(Throwable throwable) {
                        loadingProgressDismiss();
                        if (throwable.getMessage() != null) {
                            showError(throwable.getMessage());
                        } else {
                            showError("error");
                        }
                    }

                    @Override
                    public void onComplete() {
                        loadingProgressDismiss();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        markDisposable(d);
                        showLoadingProgress();
                    }

                    @Override
                    public void onNext(Result<ArrayList<OperationInfo>> value) {
                        // Any ret other than 200 counts as "nothing found"; on success only the
                        // first record of the returned list is passed on.
                        if (value.getRet() != 200) {
                            showError("未检索到数据");
                        } else {
                            OperationInfo data = value.getData().get(0);
                            Intent intent = new Intent(SaLogActivity.this, OperationActivity.class);
                            // The activity's TAG is sent along with the record, the same tag the
                            // RxBus listener in onCreate matches for refresh events.
                            intent.putExtra("TAG", TAG);
                            intent.putExtra("data", data);
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Same flow as gotoOperation, but requests a routine record and opens RoutineActivity.
     */
    private void gotoRoutine(String id) {
        RetrofitClient
                .getInstance()
                .create(PmsApiService.class)
                .routine(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<ArrayList<RoutineInfo>>>() {

                    @Override
                    public void onError(Throwable throwable) {
                        loadingProgressDismiss();
                        if (throwable.getMessage() != null) {
                            showError(throwable.getMessage());
                        } else {
                            showError("error");
                        }
                    }

                    @Override
                    public void onComplete() {
                        loadingProgressDismiss();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        markDisposable(d);
                        showLoadingProgress();
                    }

                    @Override
                    public void onNext(Result<ArrayList<RoutineInfo>> value) {
                        if (value.getRet() != 200) {
                            showError("未检索到数据");
                        } else {
                            RoutineInfo data = value.getData().get(0);
                            Intent intent = new Intent(SaLogActivity.this, RoutineActivity.class);
                            intent.putExtra("TAG", TAG);
                            intent.putExtra("data", data);
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Same flow as gotoOperation, but requests a visit record and opens VisitsActivity.
     */
    private void gotoVisit(String id) {
        RetrofitClient
                .getInstance()
                .create(PmsApiService.class)
                .visit(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<ArrayList<VisitsInfo>>>() {

                    @Override
                    public void onError(Throwable throwable) {
                        loadingProgressDismiss();
                        if (throwable.getMessage() != null) {
                            showError(throwable.getMessage());
                        } else {
                            showError("error");
                        }
                    }

                    @Override
                    public void onComplete() {
                        loadingProgressDismiss();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        markDisposable(d);
                        showLoadingProgress();
                    }

                    @Override
                    public void onNext(Result<ArrayList<VisitsInfo>> value) {
                        if (value.getRet() != 200) {
                            showError("未检索到数据");
                        } else {
                            VisitsInfo data = value.getData().get(0);
                            Intent intent = new Intent(SaLogActivity.this, VisitsActivity.class);
                            intent.putExtra("TAG", TAG);
                            intent.putExtra("data", data);
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Maps the five routine type labels to localized resource strings. Any other label, including
     * the visit and operation types, is returned unchanged. Placing default first does not change
     * matching, because Java compares against every case label before falling back to default.
     */
    @Override
    public String getRoutineTypeI18nText(String content) {
        switch (content) {
            default:
                return content;
            case "学习培训":
                return getString(R.string.pms_xuexipeixun);
            case "市场核算":
                return getString(R.string.pms_shichanghesuan);
            case "市场财务":
                return getString(R.string.pms_shichangcaiwu);
            case "团队建设":
                return getString(R.string.pms_tuanduijianshe);
            case "个人报销":
                return getString(R.string.pms_gerenbaoxiao);
        }
    }

    @Override
    public void initView() {
        nCalendar = findViewById(R.id.ncalendar);
        monthText = findViewById(R.id.show_month_view);
        // The date listener is attached before toToday, so any date change that toToday reports
        // goes through it and sets localDate.
        initCalendarView();

        nCalendar.toToday();
        recyclerView = findViewById(R.id.recyclerView);

        // mAdapter, data and filter are not declared in this class, so they come from the base
        // class. loadData fills this adapter.
        mAdapter = new CommonRVAdapter<SaLogInfo>(this, data, R.layout.sa_activity_log_item) {
            @Override
            public void convert(int position, final CommonRVViewHolder holder, final SaLogInfo data) {
                // An entry with an empty id is the placeholder that loadData adds when the server
                // does not return 200. It shows only the message view and gets no click handler.
                if (TextUtils.isEmpty(data.getId())) {
                    holder.setVisibility(R.id.contentLayout, View.GONE);
                    holder.setVisibility(R.id.msg_tv, View.VISIBLE);
                    holder.setOnClickListener(null);
                } else {
                    holder.setVisibility(R.id.contentLayout, View.VISIBLE);
                    holder.setVisibility(R.id.msg_tv, View.GONE);
                    // The address, content and creator name go through PmsUtil.getCharSequenceStr
                    // together with the current filter, so search terms are applied to the
                    // displayed text.
                    holder.setText(R.id.address, PmsUtil.getCharSequenceStr(SaLogActivity.this, data.getAddress(), filter));
                    holder.setText(R.id.content, PmsUtil.getCharSequenceStr(SaLogActivity.this, data.getContent(), filter));

                    holder.setText(R.id.date, DateFormat.format("yyyy-MM-dd HH:mm:ss", data.getCreateTime()).toString());


                    holder.setText(R.id.tag, getRoutineTypeI18nText(data.getType()));
                    holder.setText(R.id.name, PmsUtil.getCharSequenceStr(SaLogActivity.this, data.getCreateByName(), filter));

                    // Picks a badge color for each of the seven known types. Any other type leaves
                    // the tag background as it is.
                    switch (data.getType()) {
                        case "学习培训":
                            holder.setBackgroundColor(R.id.tag, Color.parseColor("#9625E3"));
                            break;
                        case "市场核算":
                            holder.setBackgroundColor(R.id.tag, Color.parseColor("#6C6DFD"));
                            break;
                        case "市场财务":
                            holder.setBackgroundColor(R.id.tag, Color.parseColor("#43A547"));
                            break;
                        case "团队建设":
                            holder.setBackgroundColor(R.id.tag, Color.parseColor("#15B9F0"));
                            break;
                        case "个人报销":
                            holder.setBackgroundColor(R.id.tag, Color.parseColor("#1D8BF1"));
                            break;
                        case "常规拜访":
                            holder.setBackgroundColor(R.id.tag, Color.parseColor("#FF8012"));
                            break;
                        case "项目运作":
                            holder.setBackgroundColor(R.id.tag, Color.parseColor("#6A6BFD"));
                            break;
                    }
                    RecyclerView recyclerView = holder.getView(R.id.recyclerView);
                    // Each bind creates a new horizontal photo adapter. Inside it, datas resolves
                    // to the photo adapter's own list, so a tap opens ImageActivity at the tapped
                    // index with all of this entry's photos.
                    recyclerView.setAdapter(new CommonRVAdapter<String>(SaLogActivity.this, data.getPhotos(), R.layout.sa_activity_logs_image_item) {
                        @Override
                        public void convert(final int position, CommonRVViewHolder holder, String s) {
                            holder.setImageUrl(R.id.imageView, s);
                            holder.setOnClickListener(v->{
                                ImageActivity.newInstance(SaLogActivity.this,position,(datas.toArray(new String[0])));
                            });
                        }
                    });
                    recyclerView.setLayoutManager(new LinearLayoutManager(SaLogActivity.this, LinearLayoutManager.HORIZONTAL, false));
                    recyclerView.setNestedScrollingEnabled(false);
                    recyclerView.setHasFixedSize(true);
                    // The photo strip is hidden when the entry has no photos, so an empty list
                    // takes up no space.
                    if (data.getPhotos().size() == 0) {
                        holder.setVisibility(R.id.recyclerView, View.GONE);
                    } else {
                        holder.setVisibility(R.id.recyclerView, View.VISIBLE);
                    }
                    // DoubleClickUtils drops rapid repeat taps, so one tap cannot start two
                    // lookups and open two detail screens.
                    holder.setOnClickListener(v -> {
                        if (DoubleClickUtils.isDoubleClick()) {
                            return;
                        }
                        // The five routine labels go to gotoRoutine, the visit label to gotoVisit
                        // and the operation label to gotoOperation. Entries of any other type do
                        // nothing when tapped.
                        switch (data.getType()) {
                            case "学习培训":
                            case "市场核算":
                            case "市场财务":
                            case "团队建设":
                            case "个人报销":
                                gotoRoutine(data.getId());
                                break;
                            case "常规拜访":
                                gotoVisit(data.getId());
                                break;
                            case "项目运作":
                                gotoOperation(data.getId());
                                break;
                        }
                    });
                }

            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Requests the selected day's logs for the inherited userId and current filter, covering that
     * whole day. Unlike the goto methods, it shows no loading spinner.
     */
    public void loadData() {
        if (localDate == null){
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, localDate.getYear());
        // Joda months run 1–12 and Calendar months run 0–11, so a Joda month of 3 becomes Calendar
        // month 2, both meaning March.
        calendar.set(Calendar.MONTH, localDate.getMonthOfYear() -1);
        calendar.set(Calendar.DAY_OF_MONTH, localDate.getDayOfMonth());
        // Only the date comes from the Calendar; the time parts are fixed text in the pattern. The
        // range therefore runs from 00:00:00 to 23:59:59 of that day, whatever the current time
        // is.
        String start = DateFormat.format("yyyy-MM-dd 00:00:00", calendar.getTime()).toString();
        String end = DateFormat.format("yyyy-MM-dd 23:59:59", calendar.getTime()).toString();
        RetrofitClient
                .getInstance()
                .create(PmsApiService.class)
                .logs(filter, userId, start, end)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<ArrayList<SaLogInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        markDisposable(d);
                        // Disposes the previous request before recording this one. When the date
                        // or filter changes quickly, only the latest response reaches the adapter.
                        if (disposable != null) {
                            disposable.dispose();
                        }
                        disposable = d;
                    }

                    @Override
                    public void onNext(Result<ArrayList<SaLogInfo>> result) {
                        // The list is cleared before refilling, so results from the previous day
                        // or filter never mix with the new ones.
                        mAdapter.clear();
                        if (result.getRet() == 200) {
                            for (SaLogInfo data : result.getData()) {
                                mAdapter.add(data);
                            }
                        } else {
                            // On a non-200 result a single empty SaLogInfo is added; convert
                            // detects its empty id and shows the message row instead of an empty
                            // list.
                            mAdapter.add(new SaLogInfo());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the list is left empty and the error is shown in a snackbar.
                        mAdapter.clear();
                        if (e.getMessage() != null) {
                            showError(e.getMessage());
                        } else {
                            showError("error");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pms_sa_log);
        setTitle(getString(R.string.pms_work_log));
        // initView must run after setContentView, because it looks up the calendar, month label
        // and list in the inflated layout.
        initView();
        initData();
        // Listens for app-wide bus events. Only events whose tag matches this activity's TAG and
        // whose action is ACTION_REFRESH, both compared case-insensitively, reload the current
        // day.
        RxBus.get()
                .toObservable(RxBusPostInfo.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxBusPostInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        markDisposable(d);
                    }

                    @Override
                    public void onNext(RxBusPostInfo rxBusPostInfo) {
                        if (TAG.equalsIgnoreCase(rxBusPostInfo.tag)) {
                            if ("ACTION_REFRESH".equalsIgnoreCase(rxBusPostInfo.action)) {
                                loadData();
                            }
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pms_menu_cx, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The query listener is attached when the search item is selected, so typing has no effect
        // until then. Every other menu item returns false without going to the base class.
        if (id == R.id.action_search) {
            SearchView searchView = (SearchView) item.getActionView();
            searchView.setQueryHint(getString(R.string.pms_please_input));
            searchView.setInputType(InputType.TYPE_CLASS_TEXT);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submit does nothing, because each text change already reloads.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Ignores changes that arrive before the list view exists.
                    if (recyclerView == null) {
                        return true;
                    }
                    // Non-empty text is stored at once. Empty text only matters when a filter was
                    // set before: if filter is "ab" and the box is cleared, filter becomes empty
                    // and one unfiltered reload runs. Further empty changes then return early
                    // without reloading.
                    if (!TextUtils.isEmpty(newText)) {
                        filter = newText;
                    }
                    if (TextUtils.isEmpty(filter)) {
                        return true;
                    }
                    filter = newText;
                    loadData();
                    return true;
                }
            });
            return true;
        }

        return false;
    }

    private void initCalendarView() {
        // A date change updates localDate, reloads the list and rewrites the header with the year
        // and month through the pms_year_month format. The month-versus-week state callback is
        // left empty.
        nCalendar.setOnCalendarChangedListener(new OnCalendarChangedListener() {
            @Override
            public void onCalendarDateChanged(NDate date) {
                // 日历日期已改变
                localDate = date.localDate;
                loadData();
                monthText.setText(String.format(Locale.CHINA,getString(R.string.pms_year_month), localDate.getYear(),localDate.getMonthOfYear()));
            }

            @Override
            public void onCalendarStateChanged(boolean isMonthSate) {

            }
        });
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void showError(String content) {
        // Errors are shown as a short snackbar anchored to the list view, which must already be
        // set up by initView.
        SnackBarUtils.errorShort(recyclerView, content);
    }
}
