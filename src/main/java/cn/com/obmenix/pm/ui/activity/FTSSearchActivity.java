/*
 * Runs a full-text search screen: a search field in the toolbar sends its text to the presenter on
 * each non-empty edit and on the keyboard search action, and the grouped results come back through
 * setData or onEmptyResult. Each result group becomes one row of the outer list, and that row is
 * itself a RecyclerView with a type title, the matching entities and an optional "show more"
 * footer. A footer below the outer list offers three follow-up searches (users, discussions,
 * subscriptions) for the current text. Row clicks open a chat, a subscription, a message list or a
 * per-type search, chosen by the group's numeric type.
 */
package cn.com.obmenix.pm.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarMvpLceActivity;
import cn.com.obmenix.pm.bean.FTSSearchResult;
import cn.com.obmenix.pm.bean.LTSearchRosterResult;
import cn.com.obmenix.pm.content.sub.LTSubscriptions;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.adapter.FTSSearchItemAdapter;
import cn.com.obmenix.pm.ui.mvpview.FTSSearchView;
import cn.com.obmenix.pm.ui.presenter.FTSSearchPresenter;
import cn.com.obmenix.pm.ui.util.ColorPhrase;
import cn.com.obmenix.pm.ui.view.GLLinearLayoutManager;
import cn.com.obmenix.pmsdk.ToastUtil;

import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.thefinestartist.utils.ui.KeyboardUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.view.text.ClearableEditText;

import java.util.ArrayList;
import java.util.List;

public class FTSSearchActivity extends ToolbarMvpLceActivity<List<FTSSearchResult>, FTSSearchView, FTSSearchPresenter> implements FTSSearchView {

    /**
     * Filled in by FTSSearchActivity_ViewBinding from the recycler_view id.
     */
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;

    /**
     * Set up in onCreateCustomToolBar. loadData, setData and all three footer click handlers read
     * the keyword from its current text.
     */
    public ClearableEditText searchEditText;
    /**
     * Holds one FTSSearchResult per group. It is wrapped in a RecyclerAdapterWithHF, so the list's
     * adapter is the wrapper, not this object.
     */
    public FTSListAdapter adapter;

    /**
     * Holds the three follow-up search prompts. It is hidden while the field is empty and shown as
     * soon as it has text.
     */
    public View footerView;
    public TextView userView;
    public TextView discussView;
    public TextView subscriptionView;


    // Empty state shown while there is no keyword
    public final void updateLoadingLayout(){
        // Builds the tip from the module name. The subscription hint is added unless the config
        // value "subscription_disabled" is exactly "1". TextUtils.equals is null-safe, so a
        // missing value counts as enabled.
        loadingLayout.setEmptyImageVisible(true);
        loadingLayout.setEmptyTextColor(ResourcesUtil.getColor(R.color.text_red));
        loadingLayout.setEmptyImage(R.drawable.ic_search);
        String tips = getString(R.string.search_not_found_tips_ft, ResourcesUtil.getString(R.string.module_ft));
        String mode = PmApp.getInstance().getConfigValue("subscription_disabled");
        if (!TextUtils.equals("1", mode)) {
            tips += ResourcesUtil.getString(R.string.search_not_found_tips_subscription);
        }
        loadingLayout.setEmptyText(tips);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fts_search);

        updateLoadingLayout();

        // Outer list: a vertical list whose rows are white 15dp bands. There is a band above the
        // first row but none after the last.
        LinearLayoutManager layoutManager = new GLLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        SimpleItemDecoration decoration = new SimpleItemDecoration();
        decoration.setColorDrawable(ResourcesUtil.getColor(R.color.white_writing));
        decoration.setDivideMode(0);
        decoration.setStrokeWidth(DimenUtils.dpToPx(15));
        decoration.showHeaderDecoration(true);
        decoration.showFooterDecoration(false);
        mRecyclerView.addItemDecoration(decoration);

        // Starts with an empty list so the wrapper has data to wrap before any search runs.
        adapter = new FTSListAdapter(this, new ArrayList<FTSSearchResult>());

        RecyclerAdapterWithHF mAdapterWithHF = new RecyclerAdapterWithHF(adapter);
        // Inflated with a null parent, so the layout params of the XML root are not applied. The
        // view is added as a footer even though its layout is named as a header.
        footerView = getLayoutInflater().inflate(R.layout.view_fts_search_header, null);
        userView = (TextView) footerView.findViewById(R.id.tv_user);
        discussView = (TextView) footerView.findViewById(R.id.tv_discuss);
        subscriptionView = (TextView) footerView.findViewById(R.id.tv_subscription);
        userView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hide(FTSSearchActivity.this);
                // Searches users by the raw field text. Because of bindUntilEvent(DESTROY), no
                // callback reaches the activity after it is destroyed.
                AppClient.getInstance()
                            .getMyContactsManager()
                            .searchUsers2(searchEditText.getText().toString(), null, null, 1)
                            .compose(bindUntilEvent(ActivityEvent.DESTROY))
                            .subscribe(new SimpleSubscriber<LTSearchRosterResult>() {
                                @Override
                                public void onNext(LTSearchRosterResult ltSearchRosterResult) {
                                    super.onNext(ltSearchRosterResult);
                                    // The progress bar shown in onStart is dismissed here on
                                    // success and in onError on failure, so it never stays on
                                    // screen.
                                    dismissProgressBar();
                                    // If the result is OK and has exactly one user, the profile
                                    // opens by user id; with several users the whole result goes
                                    // to the list screen. An OK result with no users shows "not
                                    // found", and a result that is not OK shows a network error.
                                    if (ltSearchRosterResult.isOk()) {
                                        if (ltSearchRosterResult.hasUsers()) {
                                            if (ltSearchRosterResult.onlyOneResult()) {
                                                Intent intent = new Intent(FTSSearchActivity.this, IntroductionActivity.class);
                                                intent.putExtra("id", ltSearchRosterResult.getFirstResult().getUserId());
                                                startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(FTSSearchActivity.this, SearchUserResultActivity.class);
                                                intent.putExtra("searchResult", ltSearchRosterResult);
                                                startActivity(intent);
                                            }
                                        } else {
                                            ToastUtil.showLongResource(FTSSearchActivity.this, R.string.not_found);
                                        }
                                    } else {
                                        ToastUtil.showLongResource(FTSSearchActivity.this, R.string.nw_error);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    dismissProgressBar();
                                    ToastUtil.showLongResource(FTSSearchActivity.this, R.string.nw_error);
                                }

                                @Override
                                public void onStart() {
                                    super.onStart();
                                    showProgressBar(R.string.info_progressbar_search_msg);
                                }
                            });
            }
        });
        discussView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hide(FTSSearchActivity.this);
                // The discussion search takes the keyword under "extra_keyword", while the
                // subscription search below uses "extra_data".
                new ActivityBuilder(DiscussSearchActivity.class)
                        .set("extra_keyword", searchEditText.getText().toString())
                        .start();
            }
        });
        subscriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hide(FTSSearchActivity.this);
                new ActivityBuilder(SearchSubscriptionActivity.class)
                        .set("extra_data", searchEditText.getText().toString())
                        .start();
            }
        });
        // The footer is attached before the wrapper is set, so it is part of the first layout
        // pass.
        mAdapterWithHF.addFooter(footerView);
        mRecyclerView.setAdapter(mAdapterWithHF);

        // Shows the empty state right away, since no keyword exists yet.
        showEmpty();
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        toolbar.collapseActionView();
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        // The search layout is inflated into the toolbar itself, so et_search is looked up inside
        // the toolbar.
        getLayoutInflater().inflate(R.layout.toolbar_search, toolbar);
        searchEditText = (ClearableEditText) toolbar.findViewById(R.id.et_search);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action starts a search. Other actions return false so the
                // field keeps its default handling. This path runs even when the text is empty.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    FTSSearchActivity.this.loadData();
                    return true;
                }
                return false;
            }
        });
        // The field takes focus and opens the keyboard when the toolbar is built, so typing can
        // start at once.
        searchEditText.requestFocus();
        KeyboardUtil.show(searchEditText);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Clearing the field hides the prompts and brings back the empty state without
                // asking the presenter. Results already on screen stay in the adapter.
                if (TextUtils.isEmpty(str)) {
                    footerView.setVisibility(View.GONE);
                    updateLoadingLayout();
                    showEmpty();
                } else {
                    footerView.setVisibility(View.VISIBLE);
                    // Each prompt is formatted from its string resource with the keyword, and
                    // ColorPhrase styles it using "{}" as the separator.
                    userView.setText(ColorPhrase.from(ResourcesUtil.getString(R.string.to_search_user, str)).withSeparator("{}").innerColor(ResourcesUtil.getColor(R.color.colorPrimary)).outerColor(Color.BLACK).format());
                    discussView.setText(ColorPhrase.from(ResourcesUtil.getString(R.string.to_search_discuss, str)).withSeparator("{}").innerColor(ResourcesUtil.getColor(R.color.colorPrimary)).outerColor(Color.BLACK).format());
                    subscriptionView.setText(ColorPhrase.from(ResourcesUtil.getString(R.string.to_search_subscription, str)).withSeparator("{}").innerColor(ResourcesUtil.getColor(R.color.colorPrimary)).outerColor(Color.BLACK).format());
                    // A search starts on every edit, so typing "abc" sends three searches, for
                    // "a", "ab" and "abc".
                    loadData();
                }
            }
        });
    }

    @Override
    public void onEmptyResult() {
        // No results clears the rows but calls showContent, not showEmpty, so the follow-up prompt
        // footer stays reachable.
        adapter.clear();
        adapter.notifyDataSetChanged();
        showContent();
    }

    @Override
    public FTSSearchPresenter createPresenter() {
        return new FTSSearchPresenter();
    }

    @Override
    public void setData(List<FTSSearchResult> ftsSearchResults) {
        // The items are swapped before the keyword is stored. The keyword is read from the field
        // when the results arrive, and row click handlers use it later.
        adapter.swapItemsNotify(ftsSearchResults);
        adapter.setKeyword(searchEditText.getText().toString());
    }

    @Override
    public boolean isLce() {
        return true;
    }

    @Override
    public void loadData() {
        // Sends the field text as-is. It can be empty when started from the keyboard search
        // action.
        presenter.search(searchEditText.getText().toString());
    }

    /**
     * Each item is one result group, bound into its own nested RecyclerView with a header and
     * possibly a footer.
     */
    public static class FTSListAdapter extends BaseViewAdapter<FTSSearchResult> {
        public Context context;
        /**
         * Set by setKeyword after each result swap. It is forwarded to the message list and the
         * per-type search screens.
         */
        public String keyword;

        public FTSListAdapter(Context context, List<FTSSearchResult> datas) {
            super(context, datas);
            this.context = context;
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row view is a bare full-width, wrap-content RecyclerView with a white
            // background. Its layout, adapter and header/footer are all built in onBindViewHolder.
            RecyclerView recyclerView = new RecyclerView(context);
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            CacheViewHolder cacheViewHolder = new CacheViewHolder(recyclerView);
            cacheViewHolder.itemView.setBackgroundColor(Color.WHITE);
            return cacheViewHolder;
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int position) {
            FTSSearchResult result = getItem(position);
            RecyclerView recyclerView = (RecyclerView) holder.itemView;
            // Every bind builds a new layout manager and adapter, so a recycled row never shows
            // the entities of its previous group.
            LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            SimpleItemDecoration decoration = new SimpleItemDecoration();
            decoration.setColorDrawable(ResourcesUtil.getColor(R.color.gray));
            decoration.setDivideMode(0);
            decoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));
            decoration.showHeaderDecoration(true);
            decoration.showFooterDecoration(false);
            decoration.setDivideVerticalPadding(DimenUtils.dpToPx(15));
            decoration.setVerticalPaddingOnlyLeft(true);
            // The nested list gets a decoration only on its first bind. Later binds build one and
            // drop it, so dividers do not pile up on recycled rows.
            if (recyclerView.getItemDecorationCount() == 0) recyclerView.addItemDecoration(decoration);
            // Final so the click handler below can look up the clicked entity through it.
            final FTSSearchItemAdapter itemAdapter = new FTSSearchItemAdapter(holder.itemView.getContext(), result.getType(), result.getEntities());
            RecyclerAdapterWithHF mAdapterWithHF = new RecyclerAdapterWithHF(itemAdapter) {
                @Override
                public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                    super.onItemClick(holder, position);
                    // Clicks map the group type to a target. Types 1 and 2 open a user chat, 3 a
                    // group chat, 4 a discussion, 6 a subscription chat, and 5 a message hit. Any
                    // other type does nothing.
                    KeyboardUtil.hide((Activity) context, true);
                    FTSSearchResult.FTSEntity entity = itemAdapter.getItem(position);
                    if (result.getType() == 1 || result.getType() == 2) {
                        PmApp.getInstance().openChat((Activity) context, Contact.Type.user, entity.getId());
                    } else if (result.getType() == 3) {
                        PmApp.getInstance().openChat((Activity) context, Contact.Type.group, entity.getId());
                    } else if (result.getType() == 4) {
                        PmApp.getInstance().openChat((Activity) context, Contact.Type.discuss, entity.getId());
                    } else if (result.getType() == 6) {
                        // Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK
                        // because that context is not an Activity.
                        Intent intent = new Intent(AppUtils.getAppContext(), SubscriptionChatActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // For type 6 the entity tag must be an LTSubscriptions, or the cast fails.
                        intent.putExtra("extra_sub", (LTSubscriptions)entity.getTag());
                        AppUtils.getAppContext().startActivity(intent);
                    } else if (result.getType() == 5) {
                        // A type 5 entity with children opens the list of its matching messages.
                        // The key is the contact id, "#" and the type's toString, so id 42 of type
                        // user would give "42#user" if toString returns the name.
                        if (entity.isHasChild()) {
                            Intent intent = new Intent(AppUtils.getAppContext(), FTSMsgListActivity.class);
                            Contact contact = (Contact)entity.getTag();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("extra_keyword", keyword);
                            intent.putExtra("extra_key", String.format("%s#%s", contact.id, contact.type.toString()));
                            intent.putExtra("extra_name", entity.getTitle());
                            intent.putExtra("extra_type", result.getType());
                            AppUtils.getAppContext().startActivity(intent);
                        } else {
                            // A single message hit opens its chat directly, with the entity's bid
                            // passed as "extra_ts".
                            Bundle data = new Bundle();
                            data.putString("extra_ts", entity.getBid());
                            Contact contact = (Contact)entity.getTag();
                            PmApp.getInstance().openChat((Activity) context, contact.type, contact.id, data);
                        }
                    }
                }
            };
            // The group title header. Unlisted types leave the text empty but still add the
            // header.
            TextView textView = new TextView(holder.itemView.getContext());
            if (result.getType() == 1) {
                textView.setText(R.string.contacts);
            } else if (result.getType() == 2) {
                textView.setText(R.string.conversation);
            } else if (result.getType() == 3) {
                textView.setText(R.string.conference);
            } else if (result.getType() == 4) {
                textView.setText(R.string.module_ft);
            } else if (result.getType() == 6) {
                textView.setText(R.string.module_subscription);
            } else if (result.getType() == 5) {
                textView.setText(R.string.chat_msg);
            }
            // 15dp padding on all sides and red text, matching the empty-state text color.
            int padding = DimenUtils.dpToPx(15);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextColor(ResourcesUtil.getColor(R.color.text_red));
            mAdapterWithHF.addHeader(textView);
            // The footer is added only when the group has more results than those shown.
            if (result.isMore()) {
                View footerView = LayoutInflater.from(context).inflate(R.layout.view_component_text_view_center, null);
                TextView footerTextView = (TextView) footerView.findViewById(R.id.text);
                if (result.getType() == 1) {
                    footerTextView.setText(R.string.show_more_contacts);
                } else if (result.getType() == 2) {
                    footerTextView.setText(R.string.show_more_rooms);
                } else if (result.getType() == 3) {
                    footerTextView.setText(R.string.show_more_conferences);
                } else if (result.getType() == 4) {
                    footerTextView.setText(R.string.show_more_discusses);
                } else if (result.getType() == 6) {
                    footerTextView.setText(R.string.show_more_subscriptions);
                } else if (result.getType() == 5) {
                    footerTextView.setText(R.string.chat_record);
                }
                // The result is stored as the view's tag, so the click handler reads the type from
                // the clicked view.
                footerView.setTag(result);
                footerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KeyboardUtil.hide((Activity) context);
                        FTSSearchResult searchResult = (FTSSearchResult) v.getTag();
                        // Opens the per-type search with the group type under "extra_type" and the
                        // adapter's keyword under "extra_word".
                        new ActivityBuilder(FTSSearchTypeActivity.class)
                                .set("extra_type", searchResult.getType())
                                .set("extra_word", keyword)
                                .start();
                    }
                });
                mAdapterWithHF.addFooter(footerView);
            }
            // The adapter is set last, after the header and footer are added, so the first layout
            // already includes them.
            recyclerView.setAdapter(mAdapterWithHF);
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }


    }

}
