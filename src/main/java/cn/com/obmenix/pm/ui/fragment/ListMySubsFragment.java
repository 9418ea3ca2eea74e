/*
 * Shows the user's subscriptions as an indexed, sectioned list. A tap opens a chat screen for the
 * row, and a long press offers deletion. After the view is created, initView wires the adapter and
 * its listeners and then calls loadData, which fetches through the subscription manager and moves
 * the screen between the loading, empty, content and error states. Between onAttach and onDetach
 * the fragment is also registered as a subscription listener, so sync pushes replace the adapter
 * data directly. Both network calls are bound to the DESTROY event, so their callbacks stop once
 * the fragment is destroyed.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BaseFragment;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.content.sub.LTSubMenuWrap;
import cn.com.obmenix.pm.content.sub.LTSubscriptionConversation;
import cn.com.obmenix.pm.content.sub.LTSubscriptionManager;
import cn.com.obmenix.pm.content.sub.LTSubscriptions;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.ui.activity.SubscriptionChatActivity;
import cn.com.obmenix.pm.util.GlideUtil;
import cn.com.obmenix.pm.util.PmUtils;
import cn.com.obmenix.pmsdk.ToastUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.http.RxHttpSubscriber;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.yuyh.library.utils.CheckUtils;

import java.util.List;

import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableLayout;

/**
 * 我的订阅列表
 */
public class ListMySubsFragment extends BaseFragment implements LTSubscriptionManager.LTSubscriptionListener {
    /**
     * Created in initView. The first load and the sync callback both replace its rows through
     * setDatas.
     */
    public LTMySubsAdapter adapter;
    /**
     * Set by the first successful loadData result, even an empty one, and never reset. onStart
     * reads it so later loads skip the full loading view.
     */
    public boolean loaded = false;
    /**
     * Filled in by ListMySubsFragment_ViewBinding from the layout's indexable_layout view.
     */
    @BindView(R.id.indexable_layout)
    public IndexableLayout indexableLayout;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_list_mysubs;
    }

    @Override
    public boolean isLce() {
        return true;
    }

    /**
     * Called from onViewCreated. The adapter is attached before loadData runs, so the first
     * result's setDatas call has a target.
     */
    public final void initView() {
        adapter = new LTMySubsAdapter();
        indexableLayout.setAdapter(adapter);
        // Makes the index overlay appear in the centre of the list rather than beside the index
        // bar.
        indexableLayout.setOverlayStyle_Center();
        adapter.setOnItemContentClickListener(new IndexableAdapter.OnItemContentClickListener<LTSubscriptions>() {
            @Override
            public void onItemClick(View view, int originalPosition, int currentPosition, LTSubscriptions entity) {
                // The whole entity travels as the "extra_sub" extra, so LTSubscriptions must be a
                // type putExtra accepts, such as Serializable or Parcelable.
                Intent intent = new Intent(getActivity(), SubscriptionChatActivity.class);
                intent.putExtra("extra_sub", entity);
                startActivity(intent);
            }
        });
        adapter.setOnItemContentLongClickListener(new IndexableAdapter.OnItemContentLongClickListener<LTSubscriptions>() {
            @Override
            public boolean onItemLongClick(View view, int originalPosition, int currentPosition, LTSubscriptions subscription) {
                // special subscriptions cannot be deleted
                if (subscription.getSpecial() == 1) {
                    return false;
                }

                // Shows a one-item list dialog. Picking its only item deletes at once, with no
                // second confirmation.
                new MaterialDialog.Builder(getActivity())
                        .items(getString(R.string.lt_text_delete))
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                requestDelete(subscription);
                            }
                        }).show();
                // Returning true consumes the long press, so it is not also handled as a normal
                // click.
                return true;
            }
        });
        loadData();
    }

    /**
     * Deletes by id, showing a progress bar from onStart until onCompleted. A true result shows a
     * success toast and removes the launcher shortcut matched by the subscription name. A false
     * result shows the network error toast. The adapter is not touched here, so the row stays
     * until new data comes through loadData or onSubscriptionsSync.
     */
    public final void requestDelete(final LTSubscriptions subscription) {
        AppClient.getInstance().getLTSubscriptionManager().deleteSubscription(subscription.getId())
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        super.onNext(aBoolean);
                        if (aBoolean) {
                            ToastUtil.showShortResource(getActivity(), R.string.lt_subscription_delete_success);
                            PmUtils.removeShortcut(getContext(), subscription.getName());
                        } else {
                            ToastUtil.showShortResource(getActivity(), R.string.error_network);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        dismissProgressBar();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgressBar(R.string.lt_please_wait);
                    }
                });
    }

    public final void loadData() {
        // The loading view appears only before the first result. For example, a second call after
        // a successful first load keeps the current rows on screen until onNext replaces them.
        AppClient.getInstance().getLTSubscriptionManager().loadMySubscriptions()
                .compose(this.<List<LTSubscriptions>>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SimpleSubscriber<List<LTSubscriptions>>() {
                    @Override
                    public void onNext(List<LTSubscriptions> dbResult) {
                        super.onNext(dbResult);
                        // Set before the empty check, so a first result of zero rows still counts
                        // as loaded.
                        loaded = true;
                        if (CheckUtils.isEmpty(dbResult)) {
                            showEmpty(getString(R.string.no_data));
                            return;
                        }
                        // A non-empty result replaces every row. The index sections are rebuilt
                        // from the new list.
                        adapter.setDatas(dbResult);
                        showContent();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // only show the loading view before the first result
                        if (!loaded) {
                            showLoading();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // loaded is left unchanged here, so if the very first load fails, a retry
                        // shows the loading view again.
                        showError();
                    }
                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with the removal in onDetach, so the manager holds this fragment only while it is
        // attached.
        AppClient.getInstance().getLTSubscriptionManager().addSubscriptionListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppClient.getInstance().getLTSubscriptionManager().removeSubscriptionListener(this);
    }

    @Override
    public void onSubscriptionMenuLoad(List<LTSubMenuWrap.LTSubMenu> menuList, long menuExpiredTime) {

    }

    @Override
    public void onSubConversationChange(List<LTSubscriptionConversation> conversationList) {

    }

    @Override
    public void onSubscriptionsSync(List<LTSubscriptions> subscriptions) {
        // Unlike loadData, there is no empty check here, so an empty sync shows the content state
        // with no rows.
        adapter.setDatas(subscriptions);
        showContent();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs initView after super.onViewCreated. A recreated view therefore gets a new adapter
        // and a fresh load.
        initView();
    }

    /**
     * Header rows use IndexVH and item rows use SubVH. onBindTitleViewHolder casts to IndexVH, matching
     * onCreateTitleViewHolder, and onBindContentViewHolder casts to SubVH, matching onCreateContentViewHolder.
     */
    public static class LTMySubsAdapter extends IndexableAdapter<LTSubscriptions> {
        /**
         * The constructor is private, so only the enclosing fragment can create this adapter.
         */
        private LTMySubsAdapter() {}

        @Override
        public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
            IndexVH viewHolder = (IndexVH) holder;
            viewHolder.title.setText(indexTitle);
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_subs, parent, false);
            return new SubVH(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_index, parent, false);
            return new IndexVH(view);
        }

        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder holder, LTSubscriptions entity) {
            SubVH viewHolder = (SubVH) holder;
            viewHolder.name.setText(entity.getName());
            // The same drawable is passed for both placeholder arguments of GlideUtil.
            GlideUtil.loadImageWithPlaceholder(entity.getLogo(), viewHolder.logo, R.drawable.lt_ic_defen, R.drawable.lt_ic_defen);
        }

        public static class IndexVH extends RecyclerView.ViewHolder {
            public TextView title;

            public IndexVH(View itemView) {
                super(itemView);
                // Looks up the section letter text view once per holder, so binds only call
                // setText.
                title = (TextView) itemView.findViewById(R.id.tv_index);
            }
        }

        public static class SubVH extends RecyclerView.ViewHolder {
            public ImageView logo;
            public TextView name;

            public SubVH(View itemView) {
                super(itemView);
                // Caches the icon and name views that onBindContentViewHolder fills for each
                // subscription row.
                logo = (ImageView) itemView.findViewById(R.id.ImageView_icon);
                name = (TextView) itemView.findViewById(R.id.TextView_name);
            }
        }
    }

}
