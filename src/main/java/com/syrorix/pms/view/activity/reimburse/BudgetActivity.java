/*
 * Collects a trip request and budget: travellers in a horizontal list, start and return dates
 * picked in dialogs, and five expense rows of count times per-item cost. Each row's count and cost
 * fields carry an FyhjTextWatcher that writes their product into the row total, and every row
 * total carries a YshjTextWatcher that re-adds all five into yshj and yshj1. Picking dates fills
 * yjts and calls initViewPager, which builds one MrrwPage tab per day of the trip. The traveller
 * list is refilled from RxBus selection events, and onCreate must run initView before initData
 * because the adapter setup uses views found there.
 */
package com.syrorix.pms.view.activity.reimburse;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArraySet;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;
import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.adapter.CommonRVViewHolder;
import com.syrorix.base.manager.RxBus;
import com.syrorix.pms.R;
import com.syrorix.pms.core.AppBaseActivity;
import com.syrorix.pms.core.adapter.ViewViewPagerAdapter;
import com.syrorix.pms.core.model.RxBusPostInfo;
import com.syrorix.pms.core.model.UserInfo;
import com.syrorix.pms.core.view.NameImageView;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.SnackBarUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BudgetActivity extends AppBaseActivity {
    private NestedScrollView scrollView;
    // 出差人员
    private RecyclerView personnel;
    // 目的地
    private EditText mdd;
    // 预算合计
    private TextView yshj1;
    /**
     * yshjCardView sits inside the scrolling content and its top offset decides when the scroll
     * listener shows yshjCardView1; YshjTextWatcher writes the same sum to yshj and yshj1 so both
     * total TextViews agree.
     */
    private MaterialCardView yshjCardView;
    private MaterialCardView yshjCardView1;
    // 出差事由
    private EditText shiyou;
    // 启程日期
    private TextView qcrq;
    // 回程日期
    private TextView hcrq;
    // 预计天数
    private TextView yjts;
    // 预算合计
    private TextView yshj;

    // 交通费说明
    private EditText jtfsm;
    // 交通费次数
    private EditText jtfcs;
    // 交通费每次费用
    private EditText jtfmcfy;
    // 交通费合计
    private TextView jtfhj;
    // 住宿费说明
    private EditText zsfsm;
    // 住宿费次数
    private EditText zsfcs;
    // 住宿费每次费用
    private EditText zsfmcfy;
    // 住宿费合计
    private TextView zsfhj;
    // 市内交通费说明
    private EditText snjtfsm;
    // 市内交通费次数
    private EditText snjtfcs;
    // 市内交通费每次费用
    private EditText snjtfmcfy;
    // 市内交通费合计
    private TextView snjtfhj;
    // 招待费说明
    private EditText zdfsm;
    // 招待费次数
    private EditText zdfcs;
    // 招待费每次费用
    private EditText zdfmcfy;
    // 招待费合计
    private TextView zdfhj;
    // 其他费说明
    private EditText qtsm;
    // 其他费次数
    private EditText qtcs;
    // 其他费每次费用
    private EditText qtmcfy;
    // 其他费合计
    private TextView qthj;

    /**
     * Wraps the day tabs and pager; it is shown only while both dates hold a parseable range and
     * hidden otherwise by initViewPager.
     */
    private MaterialCardView cardView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Pager content, cleared and refilled with one titled page per day on each initViewPager call.
     */
    private ViewViewPagerAdapter adapter = new ViewViewPagerAdapter();
    /**
     * Cache of day pages indexed by day offset. It only grows, so shortening the range leaves
     * later pages kept but unused, and lengthening it again reuses them with whatever they held.
     */
    private ArrayList<MrrwPage> mrrwPages = new ArrayList<>();

    /**
     * Rebuilds the per-day tabs from the text in qcrq and hcrq; it runs after every confirmed date
     * choice, so it must cope with an empty return date.
     */
    private void initViewPager() {
        try {
            adapter.clear();
            String spStartDate = qcrq.getText().toString();
            String spEndDate = hcrq.getText().toString();

            // Choosing a start date clears hcrq first, so this branch also runs right after every
            // start pick and hides the card until a return date is chosen.
            if (TextUtils.isEmpty(spStartDate) || TextUtils.isEmpty(spEndDate)) {
                cardView.setVisibility(View.GONE);
                return;
            }
            cardView.setVisibility(View.VISIBLE);
            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            Date sdate = s.parse(spStartDate);
            SimpleDateFormat l = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            Date edate = l.parse(spEndDate);
            // Inclusive day count from the millisecond difference: a return date two days after
            // the start gives 2 + 1 = 3 pages, and the same date on both gives 1. The integer
            // division drops any partial day.
            int days = (int) ((edate.getTime() - sdate.getTime()) / (1000 * 60 * 60 * 24)) + 1;

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(sdate);
            MrrwPage page;
            for (int i = 0; i < days; i++) {
                if (i != 0) {
                    // The first page is the start date itself; each later page moves the calendar
                    // one day forward, which rolls over month and year ends.
                    calendar.add(Calendar.DAY_OF_WEEK, 1);
                }
                // reuse pages created earlier, detaching them from their old parent
                if (mrrwPages.size() > i) {
                    page = mrrwPages.get(i);
                    // A view can have only one parent and adding one that still has a parent
                    // throws, so a reused page is detached from where the previous pass placed it
                    // before the adapter takes it again.
                    ViewGroup parent = (ViewGroup) page.getParent();
                    if (parent != null) {
                        parent.removeView(page);
                    }
                } else {
                    page = new MrrwPage(this);
                    mrrwPages.add(page);
                }
                // The tab title is the page's date as month and day, so titles and page order
                // follow the calendar.
                adapter.addView(DateFormat.format("MM月dd日", calendar.getTime()).toString(), page);
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // A parse failure from unreadable date text lands here and leaves the card hidden
            // rather than showing a partial set of tabs.
            e.printStackTrace();
            cardView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a DatePicker in a dialog for qcrq or hcrq and, on confirm, writes the date back as
     * yyyy-MM-dd, updates yjts and rebuilds the day tabs.
     */
    private void openDatePikerDialog(final TextView view) {
        try {
            DatePicker datePicker = new DatePicker(this);
            // An already chosen date preselects the picker; otherwise it opens on its default
            // date.
            if (view == qcrq) {
                if (!TextUtils.isEmpty(qcrq.getText())) {
                    Calendar c = Calendar.getInstance();
                    SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    c.setTime(s.parse(qcrq.getText().toString()));
                    datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
                }
            } else if (view == hcrq) {
                // The return date needs the start date for its lower bound and for the day count,
                // so it cannot be picked first.
                if (TextUtils.isEmpty(qcrq.getText())) {
                    showError("请选择启程时间");
                    return;
                } else {
                    if (!TextUtils.isEmpty(hcrq.getText())) {
                        Calendar c = Calendar.getInstance();
                        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                        c.setTime(s.parse(hcrq.getText().toString()));
                        datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
                    }
                    Calendar c = Calendar.getInstance();
                    SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    c.setTime(s.parse(qcrq.getText().toString()));
                    // Days before the start date are disabled, so a return date can equal the
                    // start but never precede it, keeping the day count at 1 or more.
                    datePicker.setMinDate(c.getTimeInMillis());
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(datePicker);
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("确定", (dialog, which) -> {
                // Drops a second confirm arriving within 500 ms.
                if (DoubleClickUtils.isDoubleClick(500L)) {
                    return;
                }
                try {
                    SimpleDateFormat source = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    // DatePicker months count from 0, hence the + 1; unpadded text such as
                    // year-3-5 still parses against yyyy-MM-dd and is then shown padded as
                    // year-03-05.
                    String parse = String.format(Locale.CHINA, "%d-%d-%d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
                    Date seleDate = source.parse(parse);
                    view.setText(DateFormat.format("yyyy-MM-dd", seleDate));

                    // A new start date can invalidate the old return date and its day count, so
                    // both are reset and the return date must be picked again.
                    if (view == qcrq) {
                        hcrq.setText("");
                        yjts.setText("0");
                    } else if (view == hcrq) {
                        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                        Date sdate = s.parse(qcrq.getText().toString());
                        SimpleDateFormat l = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                        Date edate = l.parse(hcrq.getText().toString());
                        int days = (int) ((edate.getTime() - sdate.getTime()) / (1000 * 60 * 60 * 24)) + 1;
                        yjts.setText(String.valueOf(days));
                    }
                    // Runs for both fields; after a start pick hcrq is empty, so it only hides the
                    // tabs.
                    initViewPager();
                } catch (Exception e) {

                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Binds each traveller cell; mAdapter and data come from the base class, and the list is
        // kept ending with one blank UserInfo that serves as the add cell.
        mAdapter = new CommonRVAdapter<UserInfo>(this, data, R.layout.pms_activity_budget_userlist_item) {
            @Override
            public void convert(int index, CommonRVViewHolder viewHolder, UserInfo item) {
                NameImageView imageView = (NameImageView) viewHolder.getView(R.id.imageView);
                // A UserInfo without an id is the blank trailing cell: it shows the add icon,
                // hides the delete icon and drops its listener, because a recycled holder may
                // still carry a traveller's state.
                if (TextUtils.isEmpty(item.getId())) {
                    imageView.setText("");
                    imageView.setPhotoUrl("");
                    viewHolder.setImageResource(R.id.imageView, R.drawable.pms_ic_add);
                    viewHolder.setText(R.id.textView1, "");
                    viewHolder.setVisibility(R.id.deleteImageView, View.GONE);
                    viewHolder.setOnClickListener(R.id.deleteImageView, null);
                    viewHolder.setOnClickListener(R.id.imageView, v -> {
                        if (DoubleClickUtils.isDoubleClick()) {
                            return;
                        }
                        Intent intent = new Intent();
                    });
                } else {
                    imageView.setText(item.getName());
                    imageView.setPhotoUrl(item.getPhotoUrl());
                    viewHolder.setText(R.id.textView1, item.getName());
                    viewHolder.setVisibility(R.id.deleteImageView, View.VISIBLE);
                    viewHolder.setOnClickListener(R.id.imageView, null);
                    viewHolder.setOnClickListener(R.id.deleteImageView, v -> {
                        // The holder's position is read at click time, so removal stays correct
                        // after earlier items have been deleted and the list has shifted.
                        mAdapter.remove(viewHolder.getAdapterPosition());
                    });
                }
            }
        };
        personnel.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        personnel.setAdapter(mAdapter);

        // Seeds the list with only the blank trailing cell.
        mAdapter.add(new UserInfo());
    }

    @Override
    public void initView() {
        scrollView = findViewById(R.id.scrollView);
        personnel = findViewById(R.id.personnel);
        mdd = findViewById(R.id.mdd);
        yshj1 = findViewById(R.id.yshj1);
        yshjCardView = findViewById(R.id.yshjCardView);
        yshjCardView1 = findViewById(R.id.yshjCardView1);
        shiyou = findViewById(R.id.shiyou);
        qcrq = findViewById(R.id.qcrq);
        hcrq = findViewById(R.id.hcrq);
        yjts = findViewById(R.id.yjts);
        yshj = findViewById(R.id.yshj);

        jtfsm = findViewById(R.id.jtfsm);
        jtfcs = findViewById(R.id.jtfcs);
        jtfmcfy = findViewById(R.id.jtfmcfy);
        jtfhj = findViewById(R.id.jtfhj);
        zsfsm = findViewById(R.id.zsfsm);
        zsfcs = findViewById(R.id.zsfcs);
        zsfmcfy = findViewById(R.id.zsfmcfy);
        zsfhj = findViewById(R.id.zsfhj);
        snjtfsm = findViewById(R.id.snjtfsm);
        snjtfcs = findViewById(R.id.snjtfcs);
        snjtfmcfy = findViewById(R.id.snjtfmcfy);
        snjtfhj = findViewById(R.id.snjtfhj);
        zdfsm = findViewById(R.id.zdfsm);
        zdfcs = findViewById(R.id.zdfcs);
        zdfmcfy = findViewById(R.id.zdfmcfy);
        zdfhj = findViewById(R.id.zdfhj);
        qtsm = findViewById(R.id.qtsm);
        qtcs = findViewById(R.id.qtcs);
        qtmcfy = findViewById(R.id.qtmcfy);
        qthj = findViewById(R.id.qthj);

        cardView = findViewById(R.id.cardView);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        // Both fields of a row get a watcher over the same trio, so editing either the count or
        // the cost recomputes that row's total.
        jtfcs.addTextChangedListener(new FyhjTextWatcher(jtfcs, jtfmcfy, jtfhj));
        jtfmcfy.addTextChangedListener(new FyhjTextWatcher(jtfcs, jtfmcfy, jtfhj));
        zsfcs.addTextChangedListener(new FyhjTextWatcher(zsfcs, zsfmcfy, zsfhj));
        zsfmcfy.addTextChangedListener(new FyhjTextWatcher(zsfcs, zsfmcfy, zsfhj));
        snjtfcs.addTextChangedListener(new FyhjTextWatcher(snjtfcs, snjtfmcfy, snjtfhj));
        snjtfmcfy.addTextChangedListener(new FyhjTextWatcher(snjtfcs, snjtfmcfy, snjtfhj));
        zdfcs.addTextChangedListener(new FyhjTextWatcher(zdfcs, zdfmcfy, zdfhj));
        zdfmcfy.addTextChangedListener(new FyhjTextWatcher(zdfcs, zdfmcfy, zdfhj));
        qtcs.addTextChangedListener(new FyhjTextWatcher(qtcs, qtmcfy, qthj));
        qtmcfy.addTextChangedListener(new FyhjTextWatcher(qtcs, qtmcfy, qthj));

        // Every row total is watched, so the text that FyhjTextWatcher sets on a row total
        // immediately triggers a re-add of all five totals.
        jtfhj.addTextChangedListener(new YshjTextWatcher());
        zsfhj.addTextChangedListener(new YshjTextWatcher());
        snjtfhj.addTextChangedListener(new YshjTextWatcher());
        zdfhj.addTextChangedListener(new YshjTextWatcher());
        qthj.addTextChangedListener(new YshjTextWatcher());

        qcrq.setOnClickListener(v -> {
            if (DoubleClickUtils.isDoubleClick()) {
                return;
            }
            openDatePikerDialog(qcrq);
        });
        hcrq.setOnClickListener(v -> {
            if (DoubleClickUtils.isDoubleClick()) {
                return;
            }
            openDatePikerDialog(hcrq);
        });


        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);


        // show the pinned total card once the inline total card scrolls out of view
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int i, int i1, int i2, int i3) {
                // i1 is the new vertical scroll offset; once it reaches the inline card's top
                // offset, that card has scrolled to or above the top edge.
                if (yshjCardView.getTop() <= i1) {
                    yshjCardView1.setVisibility(View.VISIBLE);
                } else {
                    yshjCardView1.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pms_rb_activity_budget);
        setTitle("出差申请单及预算单");

        // initView must come first: initData attaches the adapter to personnel, which is null
        // until initView finds it.
        initView();
        initData();

        // Listens for selection results for the whole activity; the subscription is handed to
        // markDisposable, and results are handled on the main thread because they change the
        // adapter.
        RxBus.get().toObservable(RxBusPostInfo.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxBusPostInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        markDisposable(d);
                    }

                    @Override
                    public void onNext(RxBusPostInfo postInfo) {
                        // Only events whose tag equals this activity's TAG and whose action is
                        // ACTION_SELECT apply, compared case-insensitively; a missing payload or
                        // one that is not an ArraySet is ignored.
                        if (TAG.equalsIgnoreCase(postInfo.tag) && "ACTION_SELECT".equalsIgnoreCase(postInfo.action)) {
                            if (postInfo.getData() == null) {
                                return;
                            }
                            if (postInfo.getData() instanceof ArraySet) {
                                ArraySet<UserInfo> list = (ArraySet<UserInfo>) postInfo.getData();
                                // The selection replaces the whole list; blank entries are skipped
                                // so the only blank cell is the one appended after the loop, which
                                // keeps the add cell last.
                                mAdapter.clear();
                                for (UserInfo userInfo : list) {
                                    if (TextUtils.isEmpty(userInfo.getId())) {
                                        continue;
                                    }
                                    mAdapter.add(userInfo);
                                }
                                mAdapter.add(new UserInfo());

                                // Scrolls toward the end so the add cell comes into view.
                                personnel.smoothScrollToPosition(mAdapter.getItemCount());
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

    /**
     * Parses a whole number and returns 0 for empty text, decimals like 12.5, letters, and values
     * beyond int range, so blank or unparseable fields count as zero in every total.
     */
    private int getIntValue(String s) {
        int value = 0;
        try {
            value = Integer.valueOf(s);
        } catch (Exception e) {

        }
        return value;
    }

    @Override
    public void showError(String message) {
        SnackBarUtils.errorShort(personnel, message);
    }

    /**
     * Keeps one expense row's total equal to count times per-item cost; each row has two
     * instances, one on each input field.
     */
    public class FyhjTextWatcher implements TextWatcher {

        private TextView csTv, mcfyTv, hjTv;

        public FyhjTextWatcher(TextView csTv, TextView mcfyTv, TextView hjTv) {
            this.csTv = csTv;
            this.mcfyTv = mcfyTv;
            this.hjTv = hjTv;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both fields are re-read on each change regardless of which one fired: count 3 and
            // cost 200 give 600, and clearing either gives 0.
            int cs = getIntValue(csTv.getText().toString());
            int mcfy = getIntValue(mcfyTv.getText().toString());
            int hj = cs * mcfy;
            hjTv.setText(String.valueOf(hj));
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Sums the five row totals into both total TextViews; attached to every row total so any row
     * change refreshes the sum.
     */
    public class YshjTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Row totals 600, 300 and three zeros give 900, written to yshj and yshj1 alike.
            int yshj = 0;
            yshj += getIntValue(jtfhj.getText().toString());
            yshj += getIntValue(zsfhj.getText().toString());
            yshj += getIntValue(snjtfhj.getText().toString());
            yshj += getIntValue(zdfhj.getText().toString());
            yshj += getIntValue(qthj.getText().toString());

            BudgetActivity.this.yshj.setText(String.valueOf(yshj));
            yshj1.setText(String.valueOf(yshj));
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
