/*
 * Shows the messages from one conversation that match a search, under a header with that
 * conversation's avatar and name. The launching intent supplies the conversation key, search type,
 * name, an optional starting keyword and a sender id. The activity sends these to the presenter
 * whenever the toolbar input changes or the search key is pressed. Results come back through
 * setData into a list adapter wrapped with a header, and tapping a row opens the chat for that
 * row's contact, passing the matching message's bid in the extras.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.ToolbarMvpLceActivity;
import cn.com.obmenix.pm.bean.FTSSearchResult;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.NewDiscussManager;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.mvpview.FTSSearchView;
import cn.com.obmenix.pm.ui.nineavatar.NineAvatar;
import cn.com.obmenix.pm.ui.presenter.FTSSearchPresenter;
import cn.com.obmenix.pm.util.GlideUtil;

import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.thefinestartist.utils.ui.KeyboardUtil;
import com.yuyh.library.utils.DateUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.view.text.ClearableEditText;

import java.util.ArrayList;
import java.util.List;

public class FTSMsgListActivity extends ToolbarMvpLceActivity<List<FTSSearchResult>, FTSSearchView, FTSSearchPresenter> implements FTSSearchView {

    public FTSMsgListAdapter msgAdapter;

    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;

    /**
     * Conversation key, either "id" or "id#typeText"; onCreate splits it to pick the header
     * avatar, and every search is scoped by it.
     */
    public String targetKey;
    /**
     * Search type handed to the presenter when it is created; it stays 5 unless the intent
     * supplies another value.
     */
    public int searchType = 5;

    public String targetName;

    public String keyword;

    /**
     * Optional sender id that narrows the search; onCreate checks it together with keyword to
     * decide whether to search at once.
     */
    public String sendId;

    @Override
    public void injectDependencies(Intent intent) {
        super.injectDependencies(intent);
        // A missing string extra leaves its field null, while a missing extra_type falls back to
        // 5.
        targetKey = intent.getStringExtra("extra_key");
        searchType = intent.getIntExtra("extra_type", 5);
        targetName = intent.getStringExtra("extra_name");
        keyword = intent.getStringExtra("extra_keyword");
        sendId = intent.getStringExtra("extra_send_id");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recycler_view);
        titleView.setText(targetName);
        mRecyclerView.setBackgroundColor(Color.WHITE);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
// Linear Layout Manager
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Thin dividers between rows, including one under the header but none after the footer,
        // inset 15dp on the left side only.
        SimpleItemDecoration decoration = new SimpleItemDecoration();
        decoration.setColorDrawable(ResourcesUtil.getColor(R.color.f5));
        decoration.setDivideMode(0);
        decoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));
        decoration.showHeaderDecoration(true);
        decoration.showFooterDecoration(false);
        decoration.setDivideVerticalPadding(DimenUtils.dpToPx(15));
        decoration.setVerticalPaddingOnlyLeft(true);
        mRecyclerView.addItemDecoration(decoration);

        msgAdapter = new FTSMsgListAdapter(this, new ArrayList<>());

        // 包装Adapter
        RecyclerAdapterWithHF mAdapter = new RecyclerAdapterWithHF(msgAdapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                super.onItemClick(holder, position);
                KeyboardUtil.hide(FTSMsgListActivity.this);
                FTSSearchResult.FTSEntity entity = msgAdapter.getItem(position);
                Bundle bundle = new Bundle();
                // The matching message's bid goes to the chat screen under the extra_ts key.
                bundle.putString("extra_ts", entity.getBid());
                // Each entity's tag must hold a Contact, whose type and id select which chat is
                // opened.
                Contact contact = (Contact) entity.getTag();
                PmApp.getInstance().openChat(FTSMsgListActivity.this, contact.type, contact.id, bundle);
            }
        };

        View view = getLayoutInflater().inflate(R.layout.layout_ftsmsg_header, null);
        ImageView avatarView = view.findViewById(R.id.avatar_iv);
        TextView titleText = view.findViewById(R.id.title);

        // For example "abc#typeText" gives arr[0] = "abc" as the avatar key and arr[1] as the type
        // text; a key without '#' leaves the avatar unloaded.
        String[] arr = targetKey.split("#");
        // The key is stored on the view so that the asynchronous callbacks below change the image
        // only if the view still carries the same key.
        avatarView.setTag(R.id.tag_key, arr[0]);
        if (arr.length > 1) {
            Contact.Type type = Contact.Type.fromText(arr[1]);
            if (type == Contact.Type.discuss) {
                AppClient.getInstance()
                        .getNewDiscussManager()
                        .loadNineAvatar(arr[0], DimenUtils.dpToPx(25), DimenUtils.dpToPx(1), new NewDiscussManager.DiscussNineAvatarListener() {
                            @Override
                            public void onAvatarMissing(String key, Object extra) {
                                // When no nine-grid avatar exists, the single discuss avatar is
                                // loaded through Glide instead.
                                if (TextUtils.equals((String) avatarView.getTag(R.id.tag_key), key)) {
                                    GlideUtil.loadDiscussAvatar(key, avatarView);
                                }
                            }

                            @Override
                            public void onAvatarReady(NineAvatar nineAvatar, Object extra) {
                                if (TextUtils.equals((String) avatarView.getTag(R.id.tag_key), nineAvatar.getTag())) {
                                    GlideUtil.loadImage(nineAvatar.getPathUri(), avatarView, R.drawable.icon_default_discuss_avatar);
                                }
                            }

                            @Override
                            public void onAvatarFailed(String key, Object extra) {
                                if (TextUtils.equals((String) avatarView.getTag(R.id.tag_key), key)) {
                                    // On failure the default discuss icon is shown.
                                    avatarView.setImageResource(R.drawable.icon_default_discuss_avatar);
                                }
                            }
                        });
            } else if (type == Contact.Type.group) {
                GlideUtil.loadGroupAvatar(arr[0], avatarView);
            } else if (type == Contact.Type.user) {
                GlideUtil.loadUserAvatar(arr[0], avatarView);
            }
        }
        titleText.setText(ResourcesUtil.getString(R.string.relative_item_msg, targetName));
        mAdapter.addHeader(view);
        mRecyclerView.setAdapter(mAdapter);

        // With neither a keyword nor a sender id there is nothing to search, so the content state
        // is shown directly without calling the presenter.
        if (StringUtils.isEmpty(keyword) && StringUtils.isEmpty(sendId)) {
            showContent();
        } else {
            loadData();
        }
    }

    /**
     * Assigned in onCreateCustomToolBar from the inflated title layout; loadData reads its current
     * text as the query.
     */
    public ClearableEditText searchInput;

    public TextView titleView;

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        toolbar.collapseActionView();
        toolbar.setNavigationIcon(R.drawable.icon_back_black);

        getLayoutInflater().inflate(R.layout.layout_ftsmsg_title, toolbar);

        View searchContainer = toolbar.findViewById(R.id.search_container);
        // Letting the container take focus in touch mode gives it a place for focus to land
        // besides the input.
        searchContainer.setFocusableInTouchMode(true);
        searchContainer.setFocusable(true);

        searchInput = toolbar.findViewById(R.id.input);
        titleView = toolbar.findViewById(R.id.toolbar_title);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the IME search action starts a query and is consumed; any other action
                // returns false so default handling applies.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    loadData();
                    return true;
                }
                return false;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit reruns the search with the full current text.
                loadData();
            }
        });
        // Setting the text fires the watcher above, so a starting keyword also triggers a search;
        // the cursor is then moved to the end of the keyword.
        searchInput.setText(keyword);
        if (!StringUtils.isEmpty(keyword)) {
            searchInput.setSelection(keyword.length());
        }
    }

    @Override
    public boolean isLce() {
        return true;
    }

    @Override
    public void onEmptyResult() {
        loadingLayout.setEmptyText(getString(R.string.textEmptyData));
        showEmpty();
    }

    @Override
    public FTSSearchPresenter createPresenter() {
        // The presenter is built with the searchType read from the intent.
        return new FTSSearchPresenter(searchType);
    }

    @Override
    public void setData(List<FTSSearchResult> data) {
        // Only the first result's entities are shown; they replace the adapter's list, and the
        // adapter is notified of the change.
        msgAdapter.swapItemsNotify(data.get(0).getEntities());
    }

    @Override
    public void loadData() {
        // Searches the input text within the conversation given by targetKey, optionally limited
        // by sendId.
        presenter.searchInContext(searchInput.getText().toString(), targetKey, sendId);
    }

    /**
     * Each row shows a title, an optional HTML subtitle, an optional time and the user avatar for
     * the entity's obj.
     */
    public static class FTSMsgListAdapter extends BaseViewAdapter<FTSSearchResult.FTSEntity> {

        public FTSMsgListAdapter(Context context, List<FTSSearchResult.FTSEntity> datas) {
            super(context, datas);
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new CacheViewHolder(createView(viewGroup, R.layout.layout_ftsmsg_item));
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int position) {
            FTSSearchResult.FTSEntity entity = getItem(position);
            TextView titleText = holder.textView(R.id.item_title);
            TextView subTitleView = holder.textView(R.id.item_sub_title);
            TextView timeView = holder.textView(R.id.item_time);
            ImageView iconView = holder.imageView(R.id.item_avatar);
            // The subtitle view is hidden when the subtitle is empty; otherwise it is parsed as
            // HTML so that its markup is rendered.
            subTitleView.setVisibility(StringUtils.isEmpty(entity.getSubTitle()) ? View.GONE : View.VISIBLE);
            titleText.setText(entity.getTitle());
            if (!StringUtils.isEmpty(entity.getSubTitle())) {
                subTitleView.setText(Html.fromHtml(entity.getSubTitle()));
            }
            // A time of zero or less counts as no time, so the view is hidden rather than showing
            // a formatted value.
            timeView.setVisibility(entity.getTime() > 0 ? View.VISIBLE : View.GONE);
            if (entity.getTime() > 0) {
                timeView.setText(DateUtils.formatListTime(entity.getTime()));
            }
            // The row avatar is always loaded as a user avatar keyed by getObj().
            GlideUtil.loadUserAvatar(entity.getObj(), iconView);
        }
    }
}
