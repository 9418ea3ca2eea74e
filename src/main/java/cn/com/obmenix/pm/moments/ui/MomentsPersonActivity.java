/*
 * Shows one user's moments as a paged timeline: a header with the user's name, a cover image and
 * an avatar sits above a list of moment rows. loadData fetches the first page and replaces the
 * list. The load-more listener asks for the page after the last shown moment's id and appends it,
 * and setMoments decides from each page's size whether further paging stays enabled. Tapping a row
 * or one of its photos opens MomentsDetailActivity with that moment's id and author uid. The
 * activity registers with MomentsManager in initView and unregisters in onDestroy, and while
 * registered it drops deleted moments from the list.
 */
package cn.com.obmenix.pm.moments.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;
import cn.com.obmenix.moments.util.SimpleEmoijUtils;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.content.ApiUrlBuilder;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.moments.MomentsManager;
import cn.com.obmenix.pm.moments.entity.Moment;
import cn.com.obmenix.pm.ui.view.PmLoadMoreViewFooter;
import cn.com.obmenix.pm.util.StatusBarCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.http.RxHttpSubscriber;
import com.common.util.FastClickUtil;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.thefinestartist.builders.ActivityBuilder;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DateUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.ScreenUtils;
import com.yuyh.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements MomentsManager.MomentsListener, but only onMomentDelete changes the list; the other
 * two callbacks are empty.
 */
public class MomentsPersonActivity extends ToolbarActivity implements MomentsManager.MomentsListener {
    @BindView(R.id.ptrFrameLayout)
    public PtrFrameLayout ptrFrameLayout;
    @BindView(R.id.mRecycler)
    public RecyclerView mRecycler;

    /**
     * personAdapter owns the moment rows, and headerAdapter wraps it to put the header view above
     * them.
     */
    public MomentsPersonAdapter personAdapter;
    public RecyclerAdapterWithHF headerAdapter;

    /**
     * The uid of the user whose moments are shown. It feeds the title, the header name, the avatar
     * URL and both fetches, and it is null if the "extra_uid" extra is absent.
     */
    public String uid;

    @Override
    public void injectDependencies(Intent intent) {
        super.injectDependencies(intent);
        uid = intent.getStringExtra("extra_uid");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moments_person);
        // initView must run before loadData, because the fetch's onNext calls setMoments, which
        // uses personAdapter and ptrFrameLayout as set up in initView.
        initView();
        loadData();
    }

    public final void initView() {
        StatusBarCompat.setStatusBarColor(this, Color.BLACK);
        setTitle(ContactNameHelper.getUserDisplayName(uid));

        // Starts empty and is filled only through setMoments.
        personAdapter = new MomentsPersonAdapter(this, new ArrayList<Moment>());
        headerAdapter = new RecyclerAdapterWithHF(personAdapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                super.onItemClick(holder, position);
                Moment moment = personAdapter.getItem(position);
                // Taps with no moment are ignored, and FastClickUtil drops rapid repeat taps so
                // that they do not each start the detail screen.
                if (moment == null) return;
                if (FastClickUtil.isFastClick()) return;

                new ActivityBuilder(MomentsDetailActivity.class)
                        .set("extra_moment_id", moment.getMomentId())
                        .set("extra_moment_author_uid", moment.getAuthorId())
                        .start();
            }
        };
        headerAdapter.addHeader(createHeaderView());
        mRecycler.setAdapter(headerAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(manager);
        // Turning off change animations stops SimpleItemAnimator from cross-fading rows when they
        // are notified as changed.
        if (mRecycler.getItemAnimator() != null && mRecycler.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) mRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        ptrFrameLayout.setFooterView(new PmLoadMoreViewFooter());
        ptrFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // The paging key is the id of the last moment shown. With an empty list there is
                // nothing to page from, so load-more is closed at once with false.
                Moment lastMoment = personAdapter.getLastItem();
                if (lastMoment != null) {
                    // bindUntilEvent(DESTROY) ends the request when the activity is destroyed, so
                    // late results do not reach its views.
                    MomentsManager.getInstance().fetchUserMoments(uid, lastMoment.getMomentId())
                            .compose(bindUntilEvent(ActivityEvent.DESTROY))
                            .subscribe(new RxHttpSubscriber<List<Moment>>() {
                                @Override
                                public void onNext(List<Moment> moments) {
                                    super.onNext(moments);
                                    setMoments(moments, false);
                                }

                                @Override
                                public boolean toastError() {
                                    return true;
                                }

                                @Override
                                public void onApiError(int code, String message) {
                                    super.onApiError(code, message);
                                    // Shows the server's message for an API error as a toast.
                                    toastMessage(message);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    // Passes true so that the footer can still load more, which
                                    // lets the same page be requested again.
                                    ptrFrameLayout.loadMoreComplete(true);
                                }
                            });

                } else {
                    ptrFrameLayout.loadMoreComplete(false);
                }
            }
        });

        MomentsManager.getInstance().addListener(this);
    }

    public final void loadData() {
        // Fetches the first page; onNext passes isRefresh true, so the rows are replaced rather
        // than appended.
        MomentsManager.getInstance().getUserMoments(uid)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<List<Moment>>() {
                    @Override
                    public void onNext(List<Moment> moments) {
                        super.onNext(moments);
                        setMoments(moments, true);
                    }

                    @Override
                    public boolean toastError() {
                        return true;
                    }

                    @Override
                    public void onApiError(int code, String message) {
                        super.onApiError(code, message);
                        toastMessage(message);
                    }
                });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in initView so that deletions stop reaching this activity once it
        // is destroyed.
        MomentsManager.getInstance().removeListener(this);
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        toolbar.setBackgroundColor(Color.BLACK);
    }

    public final View createHeaderView() {
        // Because the view is inflated with a null parent, getLayoutParams below can return null,
        // which the branch further down handles.
        View header = LayoutInflater.from(this).inflate(R.layout.header_moments, null, false);
        TextView tvName = header.findViewById(R.id.tv_name);
        tvName.setText(ContactNameHelper.getUserDisplayName(uid));
        ViewGroup.LayoutParams params = header.getLayoutParams();

        ImageView ivCover = header.findViewById(R.id.iv_cover);
        ImageView ivAvatar = header.findViewById(R.id.iv_avatar);

        // Cover height follows the golden ratio of the screen width
        int w = ScreenUtils.getScreenWidth(this);
        // For example, a width of 1080 px gives (int) (1080 * 0.618) = 667 px for the cover.
        int h = (int) (w * 0.618);
        // The RelativeLayout params type requires the cover's parent in header_moments to be a
        // RelativeLayout.
        ivCover.setLayoutParams(new RelativeLayout.LayoutParams(w, h));

        // The header is 30 dp taller than the cover, for example 667 px plus 30 dp. The branch
        // either creates new params or overwrites the height of the existing ones.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h + DimenUtils.dpToPx(30));
        } else {
            params.height = h + DimenUtils.dpToPx(30);
        }
        header.setLayoutParams(params);

        Glide.with(this).load(R.drawable.bg_moments_placeholder).into(ivCover);
        // The avatar URL is built from uid, and the default avatar shows until the image loads.
        Glide.with(this).load(ApiUrlBuilder.buildApiUrl(1, uid))
                .apply(new RequestOptions().placeholder(R.drawable.ic_default_avatar)).into(ivAvatar);
        return header;
    }

    /**
     * moments must not be null, because its size is read. A page of 10 enables load-more and a
     * page of 7 disables it. A refresh swaps the whole list, while a later page is appended and
     * the footer is then closed with the same has-more flag.
     */
    public final void setMoments(List<Moment> moments, boolean isRefresh) {
        // A full page of 10 means more moments may follow
        ptrFrameLayout.setLoadMoreEnable(moments.size() == 10);
        if (isRefresh) {
            personAdapter.swapItemsNotify(moments);
        } else {
            personAdapter.addItemsNotify(moments);
            ptrFrameLayout.loadMoreComplete(moments.size() == 10);
        }
    }

    @Override
    public void onMomentDelete(Moment moment) {
        // Removes the row for the deleted moment; matching it against the list is left to
        // BaseViewAdapter.
        personAdapter.removeNotify(moment);
    }

    /**
     * Binds one moment per row: a date column, an optional photo grid with a count, and optional
     * emoji text. As the grid's delegate, it receives photo taps in onClickNinePhotoItem.
     */
    public class MomentsPersonAdapter extends BaseViewAdapter<Moment> implements BGANinePhotoLayout.Delegate {

        public MomentsPersonAdapter(Context context, List<Moment> list) {
            super(context, list);
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CacheViewHolder(createView(parent, R.layout.item_moments_dynamic));
        }

        @Override
        public void onBindViewHolder(final CacheViewHolder holder, int position) {
            Moment dynamic = getItem(position);
            BGANinePhotoLayout mNinePhotoLayout = holder.view(R.id.mNinePhotoLayout);
            // The tag records which moment the grid belongs to so that onClickNinePhotoItem can
            // find it. Each bind overwrites it, since views are recycled.
            mNinePhotoLayout.setTag(dynamic);
            mNinePhotoLayout.setDelegate(this);

            TextView tvDay = holder.textView(R.id.tv_day);
            TextView tvMonth = holder.textView(R.id.tv_month);
            TextView tvMomentContent = holder.textView(R.id.tv_moment_content);
            TextView tvPhotoCount = holder.textView(R.id.tv_photo_count);

            // The cast requires getPicturesUrl to return an ArrayList.
            ArrayList<String> photos = (ArrayList<String>) dynamic.getPicturesUrl(4);

            if (!CheckUtils.isEmpty(photos)) {
                mNinePhotoLayout.setVisibility(View.VISIBLE);
                mNinePhotoLayout.setData(photos);
                tvPhotoCount.setVisibility(View.VISIBLE);
                tvPhotoCount.setText(getString(R.string.moments_a_couple_of_photos, photos.size()));
                // Removing the background and padding lets the text sit flush beside the photos.
                tvMomentContent.setBackgroundResource(0);
                tvMomentContent.setPadding(0, 0, 0, 0);
            } else {
                // The grid is given an empty list before it is hidden, so a recycled row does not
                // keep the previous moment's photos.
                mNinePhotoLayout.setData(new ArrayList<String>());
                mNinePhotoLayout.setVisibility(View.GONE);
                tvPhotoCount.setVisibility(View.GONE);
                tvMomentContent.setBackgroundResource(R.drawable.shape_linear);
            }
            // The day and month come from the moment's timestamp in the device's default time
            // zone; for example, a moment on the 5th shows "5".
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(dynamic.getMomentAt());
            tvDay.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
            tvMonth.setText(DateUtils.formatDate(cal.getTimeInMillis(), getString(R.string.moments_date_format)));

            // Only the first moment of a day shows the date
            if (position != 0) {
                // The date is hidden when the previous row falls on the same calendar day, so two
                // moments on one day show the date only on the first of them. INVISIBLE rather
                // than GONE keeps the date column's width so that the rows stay aligned.
                Moment getDynamicItemBefore = getItem(position - 1);

                Calendar calNew = Calendar.getInstance();
                calNew.setTimeInMillis(dynamic.getMomentAt());
                Calendar calOld = Calendar.getInstance();
                calOld.setTimeInMillis(getDynamicItemBefore.getMomentAt());
                boolean isSame = org.apache.commons.lang.time.DateUtils.isSameDay(calNew, calOld);
                tvDay.setVisibility(isSame ? View.INVISIBLE : View.VISIBLE);
                tvMonth.setVisibility(isSame ? View.INVISIBLE : View.VISIBLE);
            } else {
                tvDay.setVisibility(View.VISIBLE);
                tvMonth.setVisibility(View.VISIBLE);
            }

            if (StringUtils.isEmpty(dynamic.getDecodeContent())) {
                tvMomentContent.setVisibility(View.GONE);
            } else {
                tvMomentContent.setVisibility(View.VISIBLE);
                // The text is cleared before appendEmojiText adds to it, so a recycled row does
                // not keep the previous moment's text.
                tvMomentContent.setText("");
                SimpleEmoijUtils.appendEmojiText(tvMomentContent, dynamic.getDecodeContent(), dynamic.getMomentAt());
            }


        }

        @Override
        public void onClickNinePhotoItem(BGANinePhotoLayout ninePhotoLayout, View view, int position, String model, List<String> models) {
            // Whichever photo is tapped, this opens the same detail screen as tapping the row;
            // position and models are not used.
            Moment moment = (Moment) ninePhotoLayout.getTag();
            if (moment == null) return;

            new ActivityBuilder(MomentsDetailActivity.class)
                    .set("extra_moment_id", moment.getMomentId())
                    .set("extra_moment_author_uid", moment.getAuthorId())
                    .start();
        }
    }

    /**
     * Changed moments are not reflected in this list.
     */
    @Override
    public void onMomentChanged(Moment moment) {

    }

    /**
     * New moments are not added to this list.
     */
    @Override
    public void onNewMoment(Moment moment) {

    }
}
