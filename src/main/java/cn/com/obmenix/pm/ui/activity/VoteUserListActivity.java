/*
 * Shows the users who took part in one vote, optionally narrowed to those who picked a single
 * option. startThs puts the vote id into the launch intent, and optionally an option id and name,
 * and injectDependencies reads them back into fields. onCreate builds the list, adds a header only
 * when an option is set, and calls loadData. loadData then fetches the vote's users and shows them
 * either whole or filtered by optionId. The same loadData runs again on reload and on a
 * vote-change bus event for this vote. A delete event for this vote shows a dialog that closes the
 * screen.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.VoteUser;
import cn.com.obmenix.pm.util.GlideUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.http.RxHttpSubscriber;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.weavey.loading.lib.LoadingLayout;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.StringUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class VoteUserListActivity extends ToolbarActivity
{

    /**
     * Rows below the optional header; each successful load replaces all of its items through
     * swapItemsNotify.
     */
    public VoteUserAdapter adapter;
    public long voteId;

    /**
     * Set on the first successful response. After that, later refreshes skip the loading view and
     * ignore errors, so the previous list stays visible.
     */
    public boolean dataLoaded;

    /**
     * Falls back to -1 when the intent has no option. Only values above zero turn on the header
     * and the filtering.
     */
    public long optionId;

    public String optionName;

    /**
     * These two views are set only when optionId > 0, because they come from the header inflated
     * in onCreate. loadData touches countView only under the same condition.
     */
    public TextView optionNameView;
    public TextView countView;

    @Override
    public void injectDependencies(Intent intent)
    {
        super.injectDependencies(intent);
        // A missing vote id becomes 0, so bus events are then matched against 0.
        voteId = intent.getLongExtra("extra_voteId", 0);
        optionId = intent.getLongExtra("extra_optionId", -1);
        optionName = intent.getStringExtra("extra_optionName");
    }

    @Override
    public boolean isLce()
    {
        return true;
    }

    @Override
    public boolean isCenterToolbar()
    {
        return true;
    }


    /**
     * Opens the list filtered to one option. oId must be above zero for the header and the
     * filtering to apply.
     */
    public static void startThs(long vId, long oId, String oName)
    {
        new ActivityBuilder(VoteUserListActivity.class)
            .set("extra_voteId", vId)
            .set("extra_optionId", oId)
            .set("extra_optionName", oName)
            .start();
    }

    /**
     * Opens the unfiltered list. With no option extra, optionId falls back to -1 and no header is
     * added.
     */
    public static void startThs(long vId)
    {
        new ActivityBuilder(VoteUserListActivity.class)
            .set("extra_voteId", vId)
            .start();
    }

    /**
     * Fetches every user of voteId, bound so that the subscription ends when the activity is
     * destroyed. It is safe to call repeatedly, and each success swaps the adapter contents.
     */
    public final void loadData()
    {
        AppClient.getInstance().getVoteManager().getVoteUsers2(voteId)
            .compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new RxHttpSubscriber<List<VoteUser>>()
        {

            @Override
            public void onStart()
            {
                super.onStart();
                // Only the very first load shows the loading state. Refreshes keep the current
                // rows on screen.
                if (!dataLoaded)
                    showLoading();
            }

            @Override
            public void onNext(List<VoteUser> userList)
            {
                super.onNext(userList);
                dataLoaded = true;

                // An empty response shows the empty view, even when rows were shown before.
                if (CheckUtils.isEmpty(userList))
                {
                    showEmpty();
                } else
                {
                    showContent();

                    // Only the users who voted for the selected option
                    List<VoteUser> userList2 = new ArrayList<>();
                    // Keeps a user only when optionId appears in that user's options. For example,
                    // with optionId 7, a user holding options [3, 7] is kept and a user holding
                    // [3] is dropped.
                    if (optionId > 0)
                    {
                        for (VoteUser user : userList)
                        {
                            if (user.getOptions().indexOf(optionId) >= 0)
                            {
                                userList2.add(user);
                            }
                        }
                        // The header count uses the filtered size. For example, 3 matching users
                        // out of 10 shows 3 with the unit text.
                        countView.setText(userList2.size() + "人");
                        adapter.swapItemsNotify(userList2);
                    } else
                    {
                        // No option is chosen, so no header exists and the full list is shown as
                        // returned.
                        adapter.swapItemsNotify(userList);
                    }

                }
            }

            @Override
            public void onError(Throwable e)
            {
                super.onError(e);
                // A failure is shown only when nothing has loaded yet. Later failures leave the
                // old list in place.
                if (!dataLoaded)
                    showError();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_refresh_recycler);
        setTitle(R.string.vote_user_list);

        RecyclerView recyclerView =
            (RecyclerView) findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        SimpleItemDecoration decoration = new SimpleItemDecoration();
        decoration.setColorDrawable(ResourcesUtil.getColor(R.color.divider_normal));
        // Draws thin dividers between rows only, with a 15dp inset on the left side and no divider
        // around the header or footer.
        decoration.setDivideMode(0);
        decoration.setStrokeWidth(DimenUtils.dpToPx(0.2F));
        decoration.showHeaderDecoration(false);
        decoration.showFooterDecoration(false);
        decoration.setDivideVerticalPadding(DimenUtils.dpToPx(15));
        decoration.setVerticalPaddingOnlyLeft(true);

        recyclerView.addItemDecoration(decoration);

        adapter = new VoteUserAdapter(this, new ArrayList<>());


        // The wrapper places the header above the vote rows, so VoteUserAdapter only deals with
        // VoteUser items.
        RecyclerAdapterWithHF adapterWithHF = new RecyclerAdapterWithHF(adapter);
        if (optionId > 0)
        {
            // The header is inflated only for a filtered list, which is why optionNameView and
            // countView can stay null.
            View headerView = getLayoutInflater().inflate(R.layout.item_vote_user_header, null);
            optionNameView = (TextView) headerView.findViewById(R.id.option_name_tv);
            countView = (TextView) headerView.findViewById(R.id.option_vote_user_count_tv);
            optionNameView.setText(optionName);
            adapterWithHF.addHeader(headerView);
        }
        recyclerView.setAdapter(adapterWithHF);

        // Retry from the error view runs the same loadData.
        loadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener()
        {
            @Override
            public void onReload(View view)
            {
                loadData();
            }
        });

        loadData();

        // Both bus subscriptions are bound to this activity and are released in onDestroy through
        // RxDisposableManager.
        RxBusBuilder.create(Long.class)
            .withBound(this).withKey("tag_vote_change").withMode(RxBusMode.Main).subscribe(new Consumer<Long>()
        {
            @Override
            public void accept(Long changedVoteId)
            {
                // The boxed Long is unboxed and compared by value with the long field, so only
                // events for this vote trigger a reload.
                if (changedVoteId != voteId) return;
                loadData();
            }
        });
        RxBusBuilder.create(Long.class)
            .withBound(this)
            .withKey("tag_vote_delete")
            .withMode(RxBusMode.Main).subscribe(new Consumer<Long>()
        {
            @Override
            public void accept(final Long voteId)
            {
                if (VoteUserListActivity.this.voteId != voteId) return;
                // The dialog's dismiss listener finishes the activity, so any way of closing the
                // dialog leaves the screen, not only the OK button.
                new MaterialDialog.Builder(VoteUserListActivity.this)
                    .title(R.string.tip)
                    .content(R.string.vote_been_delete)
                    .dismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface)
                        {
                            finish();
                        }
                    })
                    .positiveText(R.string.ok)
                    .show();
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Releases the bus subscriptions registered with withBound(this), so events no longer
        // reach a destroyed activity.
        RxDisposableManager.unsubscribe(this);
    }

    /**
     * Binds each VoteUser to an item_vote_user row that shows an avatar and a name.
     */
    public class VoteUserAdapter extends BaseViewAdapter<VoteUser>
    {


        public VoteUserAdapter(Context context, List<VoteUser> list)
        {
            super(context, list);
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int position)
        {
            ImageView iconView = holder.imageView(R.id.icon);
            TextView nameTv = holder.textView(R.id.name);
            VoteUser item = getItem(position);

            // With a user id the avatar is loaded by id. An empty id sets the default drawable, so
            // a recycled row never keeps another user's picture.
            if (!StringUtils.isEmpty(item.getUserId()))
            {
                GlideUtil.loadUserAvatar(item.getUserId(), iconView);
            } else
            {
                iconView.setImageResource(R.drawable.default_avatar_user);
            }
            nameTv.setText(item.getUserName());
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new CacheViewHolder(createView(parent, R.layout.item_vote_user));
        }
    }
}
