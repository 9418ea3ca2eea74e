/*
 * Hosts a share screen that switches between a ShareFragment with its mask and a search result
 * list, depending on whether ShareActivity's query is empty. Each non-empty query cancels the
 * previous search and starts one that gathers friends, address-book matches, discussions and
 * groups. The search then shows loading, error, empty or content states. Tapping a result maps its
 * numeric type to a Contact type and asks ShareManager to confirm sharing to that chat, except for
 * the current user. The ready flag holds back queries that arrive before onViewCreated has looked
 * up the views.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.BaseFragment;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.bean.SearchInfo;
import cn.com.obmenix.pm.content.IAddressBook;
import cn.com.obmenix.pm.content.ShareManager;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.RosterNode;
import cn.com.obmenix.pm.ui.activity.ShareActivity;
import cn.com.obmenix.pm.util.GlideUtil;

import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.http.Transformers;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;

/**
 * A simple {@link BaseFragment} subclass.
 */
public class SearchStaticListSupportFragment extends BaseFragment implements ShareActivity.SearchListener {

    /**
     * False until onViewCreated finishes. Before that, shareContainer, maskView and searchAdapter
     * are still null, so onQueryChanged ignores queries.
     */
    public boolean ready;

    public SearchInfoAdapter searchAdapter;

    public View shareContainer;

    public View maskView;

    /**
     * The running search, kept so that a newer query or an emptied query can cancel it.
     */
    private Subscription searchSubscription;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_share_search;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Places a fresh ShareFragment in share_container whenever the view is created.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.share_container, new ShareFragment())
                .commit();
        shareContainer = view.findViewById(R.id.share_container);
        maskView = view.findViewById(R.id.mask_view);
        // Setting a click listener makes the mask clickable, so it takes taps instead of passing
        // them to views underneath.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        });

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        SimpleItemDecoration decoration = new SimpleItemDecoration();
        decoration.setColorDrawable(ResourcesUtil.getColor(R.color.divider_cu));
        decoration.setDivideMode(0);
        decoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));
        decoration.showFooterDecoration(false);
        decoration.setVerticalHeaderPadding(false);
        decoration.setFooterCount(0);
        recyclerView.addItemDecoration(decoration);

        // Starts empty and is wrapped in RecyclerAdapterWithHF, whose onItemClick handles result
        // taps.
        searchAdapter = new SearchInfoAdapter(getContext(), new ArrayList<SearchInfo>());
        recyclerView.setAdapter(new RecyclerAdapterWithHF(searchAdapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                super.onItemClick(holder, position);
                SearchInfo info = searchAdapter.getItem(position);

                // Types 2 and 3 map to user, 4 to discussion and 5 to group; any other type leaves
                // type null, and null is passed to ShareManager.
                Contact.Type type = null;
                if (info.type == 3 || info.type == 2) {
                    type = Contact.Type.user;
                } else if (info.type == 4) {
                    type = Contact.Type.discuss;
                } else if (info.type == 5) {
                    type = Contact.Type.group;
                }

                // A user result whose id equals the current user's id does nothing, so nothing is
                // shared to oneself.
                if (type == Contact.Type.user && TextUtils.equals(PmApp.currentUserId(), info.id)) {
                    return;
                }

                ShareManager.getInstance().confirmShareToChat(getActivity(), info.id, type);
            }
        });
        // Change animations are turned off with zero duration, so rows replaced by swapItemsNotify
        // redraw without a cross-fade.
        if (recyclerView.getItemAnimator() != null && recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            recyclerView.getItemAnimator().setChangeDuration(0);
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        ready = true;
    }

    @Override
    public void onQueryChanged(String query) {
        if (!ready) {
            return;
        }
        // An empty query brings back the share view and mask, cancels any running search and
        // clears the results.
        if (TextUtils.isEmpty(query)) {
            shareContainer.setVisibility(View.VISIBLE);
            maskView.setVisibility(View.VISIBLE);
            if (searchSubscription != null) {
                searchSubscription.unsubscribe();
            }
            searchAdapter.clearNotify();
            return;
        }
        shareContainer.setVisibility(View.GONE);
        maskView.setVisibility(View.GONE);

        search(query);
    }

    public final void search(String query) {

        // Cancelling first stops an older search from delivering its results after a newer one has
        // started.
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
        // The sources are collected into one list in this order: friends, address-book matches,
        // discussions, groups. The results go through the shared scheduler transformer and end
        // when the fragment is destroyed.
        searchSubscription = Observable.just(query)
                .map(new Func1<String, List<SearchInfo>>() {
                    @Override
                    public List<SearchInfo> call(String s) {
                        final List<SearchInfo> results = new ArrayList<>();
                        List<SearchInfo> result = AppClient.getInstance().getMyContactsManager().searchFriends(s);
                        results.addAll(result);

                        Map<String, String> params = new HashMap<>();
                        params.put("q", s);
                        // Matches arrive through the callback and are appended to the same results
                        // list; a failed search adds nothing.
                        AppClient.getInstance().getAddressBook().search(params, true, new IAddressBook.SearchCallback() {
                            @Override
                            public void onSearched(boolean success, String query, Collection<RosterNode> nodes) {
                                if (!success) {
                                    return;
                                }

                                for (RosterNode node : nodes) {
                                    SearchInfo info = new SearchInfo();
                                    // Address-book matches are tagged type 3 and carry the node's
                                    // tag as desc, which the adapter appends to the row label.
                                    info.type = 3;
                                    info.name = node.name();
                                    info.id = node.id();
                                    info.desc = (String) node.tag();
                                    results.add(info);
                                }
                            }
                        });

                        result = AppClient.getInstance().getNewDiscussManager().searchDiscussInfos(s);
                        results.addAll(result);

                        result = AppClient.getInstance().getNewGroupManager().searchGroupInfos(s);
                        results.addAll(result);

                        return results;
                    }
                })
                .compose(Transformers.switchSchedulers())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SimpleSubscriber<List<SearchInfo>>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        searchAdapter.clearNotify();
                        SearchStaticListSupportFragment.this.showLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        SearchStaticListSupportFragment.this.showError();
                    }

                    @Override
                    public void onNext(List<SearchInfo> searchInfos) {
                        super.onNext(searchInfos);
                        // A null or empty list shows the empty state with a message; otherwise the
                        // content is shown and the rows are replaced.
                        if (CheckUtils.isEmpty(searchInfos)) {
                            SearchStaticListSupportFragment.this.showEmpty(ResourcesUtil.getString(R.string.empty_no_items));
                        } else {
                            SearchStaticListSupportFragment.this.showContent();
                            searchAdapter.swapItemsNotify(searchInfos);
                        }
                    }
                });
    }

    /**
     * One row per SearchInfo; the label and avatar both depend on its numeric type.
     */
    public static class SearchInfoAdapter extends BaseViewAdapter<SearchInfo> {

        public SearchInfoAdapter(Context context, List<SearchInfo> list) {
            super(context, list);
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CacheViewHolder(createView(parent, R.layout.item_share_search));
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int position) {
            ImageView avatarView = holder.imageView(R.id.iv_avatar);
            TextView nameView = holder.textView(R.id.name_view);
            TextView descView = holder.textView(R.id.chat_time);
            SearchInfo info = getItem(position);
            nameView.setText(info.name);
            // The label is chosen by type: 2 contact, 3 program party, 5 group, 4 org. Type 3 adds
            // "-desc" when desc is present; for example, desc "Sales" shows the program-party text
            // followed by "-Sales".
            if (info.type == 2) {
                descView.setText(R.string.search_contact);
            } else if (info.type == 3) {
                if (StringUtils.isEmpty(info.desc)) {
                    descView.setText(R.string.search_program_party);
                } else {
                    descView.setText(ResourcesUtil.getString(R.string.search_program_party) + "-" + info.desc);
                }
            } else if (info.type == 5) {
                descView.setText(R.string.search_group);
            } else if (info.type == 4) {
                descView.setText(R.string.search_org);
            }
            // Types 2 and 3 load a user avatar by id, type 5 a group avatar by id, and type 4 a
            // fixed drawable.
            if (info.type == 2) {
                GlideUtil.loadUserAvatar(info.id, avatarView);
            } else if (info.type == 3) {
                GlideUtil.loadUserAvatar(info.id, avatarView);
            } else if (info.type == 5) {
                GlideUtil.loadGroupAvatar(info.id, avatarView);
            } else if (info.type == 4) {
                GlideUtil.loadImage(R.drawable.ic_bumen_xitong, avatarView);
            }
        }

    }


    @Override
    public boolean isLce() {
        return true;
    }


    @Override
    public void onStop() {
        super.onStop();
    }
}
