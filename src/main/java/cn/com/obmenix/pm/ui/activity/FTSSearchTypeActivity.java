/*
 * Shows one category of full-text search results and rebuilds them as the user edits the toolbar
 * search field. injectDependencies reads the type, the initial word and the picker flag from the
 * launching intent. The type then picks the presenter, the empty-state text, the field hint and
 * what a row click does. Every non-empty edit or IME search action sends the whole current text to
 * presenter.search. The presenter answers through setData, which fills the adapter, or through
 * onEmptyResult; clearing the field restores the type's own empty state.
 */
package cn.com.obmenix.pm.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.ToolbarMvpLceActivity;
import cn.com.obmenix.pm.bean.FTSSearchResult;
import cn.com.obmenix.pm.content.sub.LTSubscriptions;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.adapter.FTSSearchItemAdapter;
import cn.com.obmenix.pm.ui.mvpview.FTSSearchView;
import cn.com.obmenix.pm.ui.presenter.FTSSearchPresenter;
import cn.com.obmenix.pm.ui.view.GLLinearLayoutManager;

import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.thefinestartist.utils.ui.KeyboardUtil;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.view.text.ClearableEditText;

import java.util.ArrayList;
import java.util.List;

public class FTSSearchTypeActivity extends ToolbarMvpLceActivity<List<FTSSearchResult>, FTSSearchView, FTSSearchPresenter>
        implements FTSSearchView {

    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;

    public FTSSearchItemAdapter adapter;
    // Search type from "extra_type"; selects the empty tips, the hint and the click action
    public int type;
    public ClearableEditText searchEditText;
    public String word;
    public boolean resultForPicker = false;


    /**
     * Rebuilds the no-data state for the current type. It must run again after onEmptyResult,
     * because that method replaces the content, text and colour set here. Types 0, 8 and any other
     * unlisted value keep the empty button text.
     */
    public final void updateLoadingLayout() {

        loadingLayout.setNoDataBtnVisible(true);
        loadingLayout.setButtonTextColor(ResourcesUtil.getColor(R.color.color_btn_text_selector));
        loadingLayout.setNoDataContent(R.drawable.bg_btn_selector);

        String noDataBtnTxt = "";

        if (type == 1) {
            noDataBtnTxt = ResourcesUtil.getString(R.string.chat_list_empty_tips, ResourcesUtil.getString(R.string.search_type_single_msg));

        } else if (type == 2) {
            noDataBtnTxt = ResourcesUtil.getString(R.string.chat_list_empty_tips, ResourcesUtil.getString(R.string.search_type_group_msg));

        } else if (type == 3) {
            noDataBtnTxt = ResourcesUtil.getString(R.string.chat_list_empty_tips, ResourcesUtil.getString(R.string.msg_discuss_msg));

        } else if (type == 4) {
            noDataBtnTxt = ResourcesUtil.getString(R.string.chat_list_empty_tips, ResourcesUtil.getString(R.string.search_group_members));

        } else if (type == 6) {

            // Unlike the other branches, type 6 uses a text that takes no argument.
            noDataBtnTxt = ResourcesUtil.getString(R.string.chat_list_empty_tips_self);

        } else if (type == 7) {
            // Type 7 fills a two-argument template with the discuss and group-member labels.
            noDataBtnTxt = ResourcesUtil.getString(R.string.chat_list_mix_empty_tips,
                    ResourcesUtil.getString(R.string.msg_discuss_msg),
                    ResourcesUtil.getString(R.string.search_group_members)
            );

        } else if (type == 5) {
            noDataBtnTxt = ResourcesUtil.getString(R.string.chat_list_empty_tips, ResourcesUtil.getString(R.string.msg_subscriptions_title));
        }

        loadingLayout.setNoDataBtnText(noDataBtnTxt);
    }

    @Override
    public void injectDependencies(Intent intent) {

        super.injectDependencies(intent);
        // type defaults to 0 when the extra is absent, which matches none of the branches below.
        // createPresenter reads type, so it only sees the real value if this method ran first.
        type = intent.getIntExtra("extra_type", 0);
        word = intent.getStringExtra("extra_word");
        resultForPicker = intent.getBooleanExtra("extra_result_for_picker", false);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fts_seach_type);

        mRecyclerView.setBackgroundColor(Color.WHITE);
        updateLoadingLayout();

        // Vertical list; the divider decoration below is tuned for vertical rows.
        LinearLayoutManager linearLayoutManager = new GLLinearLayoutManager(this);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);

        mRecyclerView.setLayoutManager(linearLayoutManager);

        SimpleItemDecoration decoration = new SimpleItemDecoration();
        decoration.setColorDrawable(ResourcesUtil.getColor(R.color.text_hint_color));
        decoration.setDivideMode(0);
        // The stroke is a hairline of 0.2 dp, converted to pixels for the current density.
        decoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));
        decoration.showHeaderDecoration(true);
        decoration.showFooterDecoration(false);
        // A 15 dp inset that, with the next call, is applied on the left side only.
        decoration.setDivideVerticalPadding(DimenUtils.dpToPx(15f));
        decoration.setVerticalPaddingOnlyLeft(true);
        mRecyclerView.addItemDecoration(decoration);

        // Starts empty; setData replaces the rows on each search result.
        adapter = new FTSSearchItemAdapter(this, type, new ArrayList<>());

        RecyclerAdapterWithHF recyclerAdapterWithHF = new RecyclerAdapterWithHF(adapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                super.onItemClick(vh, position);

                // The position is resolved against the wrapped adapter's items.
                FTSSearchResult.FTSEntity entity = adapter.getItem(position);

                // Hides the keyboard before any navigation, so it does not stay over the next
                // screen or chat.
                KeyboardUtil.hide(FTSSearchTypeActivity.this);

                // Types 1 and 2 both open a user chat keyed by the entity id.
                if (type == 1
                        || type == 2) {

                    PmApp.getInstance().openChat(FTSSearchTypeActivity.this, Contact.Type.user, entity.getId());

                } else if (type == 3) {

                    // In picker mode the selected id is returned instead of opening the chat
                    if (resultForPicker) {

                        Intent intent = new Intent();
                        intent.putExtra("data", entity.getId());
                        setResult(Activity.RESULT_OK, intent);
                        finish();

                    } else {
                        PmApp.getInstance().openChat(FTSSearchTypeActivity.this, Contact.Type.group, entity.getId());
                    }

                } else if (type == 4) {

                    // Same picker handling as type 3: the id goes back under "data" and the
                    // activity closes, or else a discuss chat opens.
                    if (resultForPicker) {

                        Intent intent = new Intent();
                        intent.putExtra("data", entity.getId());
                        setResult(Activity.RESULT_OK, intent);
                        finish();

                    } else {
                        PmApp.getInstance().openChat(FTSSearchTypeActivity.this, Contact.Type.discuss, entity.getId());
                    }

                } else if (type == 6) {

                    // Started from the application context, which requires FLAG_ACTIVITY_NEW_TASK.
                    // For type 6, the entity tag must be an LTSubscriptions or the cast throws.
                    Intent intent = new Intent(AppUtils.getAppContext(), SubscriptionChatActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    LTSubscriptions subscriptions = (LTSubscriptions) entity.getTag();
                    intent.putExtra("extra_sub", subscriptions);
                    AppUtils.getAppContext().startActivity(intent);

                } else if (type == 7) {

                    // For type 7, the tag is a Contact whose own type selects which kind of chat
                    // opens.
                    Contact pmContact = (Contact) entity.getTag();
                    PmApp.getInstance().openChat(FTSSearchTypeActivity.this, pmContact.type, entity.getId());

                } else if (type == 5) {

                    // Type 5 entities with children open a message list filtered by the current
                    // field text. The key is the contact id, then '#', then the contact type's
                    // string form; for example, id 42 gives "42#" followed by that string.
                    if (entity.isHasChild()) {

                        Intent intent = new Intent(AppUtils.getAppContext(), FTSMsgListActivity.class);
                        Contact pmContact = (Contact) entity.getTag();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("extra_keyword", searchEditText.getText().toString());
                        intent.putExtra("extra_key", String.format("%s#%s", pmContact.id, pmContact.type.toString()));
                        intent.putExtra("extra_name", entity.getTitle());
                        intent.putExtra("extra_type", type);
                        AppUtils.getAppContext().startActivity(intent);

                    } else {
                        // A leaf entity opens the contact's chat directly and passes the entity's
                        // bid under "extra_ts".
                        Bundle bundle = new Bundle();
                        bundle.putString("extra_ts", entity.getBid());
                        Contact pmContact = (Contact) entity.getTag();
                        PmApp.getInstance().openChat(FTSSearchTypeActivity.this, pmContact.type, pmContact.id, bundle);
                    }
                }
            }
        };

        mRecyclerView.setAdapter(recyclerAdapterWithHF);

    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);

        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white));

        toolbar.collapseActionView();
        toolbar.setNavigationIcon(R.drawable.ic_back);

        // Inflates the search box into the toolbar, so searchEditText exists only after this
        // method runs; loadData and the type-5 click both depend on it.
        getLayoutInflater().inflate(R.layout.fragment_seach_contact_msg_search_box, toolbar);
        View searchLayout = toolbar.findViewById(R.id.search_layout);
        // Lets the layout itself hold focus in touch mode.
        searchLayout.setFocusableInTouchMode(true);
        searchLayout.setFocusable(true);

        searchEditText = (ClearableEditText) toolbar.findViewById(R.id.search_view);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action starts a search; returning false for other actions
                // leaves them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    loadData();
                    return true;
                }
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // An emptied field clears the results view rather than searching for an empty
                // string. The loading layout is refreshed first, because an earlier onEmptyResult
                // may have changed it.
                if (TextUtils.isEmpty(editable.toString())) {
                    updateLoadingLayout();
                    showEmpty();
                } else {
                    loadData();
                }
            }
        });

        // Same type-to-label mapping as updateLoadingLayout, applied to the field hint.
        if (type == 1) {
            searchEditText.setHint(R.string.search_type_single_msg);

        } else if (type == 2) {
            searchEditText.setHint(R.string.search_type_group_msg);

        } else if (type == 3) {
            searchEditText.setHint(R.string.msg_discuss_msg);

        } else if (type == 4) {
            searchEditText.setHint(R.string.search_group_members);

        } else if (type == 6) {

            searchEditText.setHint(R.string.chat_list_title);

        } else if (type == 7) {

            searchEditText.setHint(R.string.chat_list_mix_title);

        } else if (type == 5) {

            searchEditText.setHint(R.string.msg_subscriptions_title);

        }


        // Setting the text fires the watcher above, so a non-empty initial word starts a search
        // straight away.
        searchEditText.setText(word);

        if (!StringUtils.isEmpty(word)) {
            // Puts the cursor after the prefilled word, so typing appends to it.
            searchEditText.setSelection(word.length());
        }
    }

    /**
     * Searches with the field's full current text each time. Because every keystroke calls this,
     * one request is issued per edit.
     */
    @Override
    public void loadData() {
        presenter.search(searchEditText.getText().toString());
    }

    @Override
    public void onEmptyResult() {

        // Replaces the type-specific no-data content with the generic "no search result" look.
        // This stays in place until updateLoadingLayout runs again.
        loadingLayout.setNoDataContent(2131624026);
        loadingLayout.setNoDataBtnText(ResourcesUtil.getString(R.string.chat_empty_search_tips));
        loadingLayout.setButtonTextColor(ResourcesUtil.getColor(R.color.base_text_color_light));
        showEmpty();
    }

    @Override
    public boolean isLce() {
        return true;
    }

    @Override
    public FTSSearchPresenter createPresenter() {
        // The presenter is bound to the type for its whole life, so the search category is fixed
        // per activity instance.
        return new FTSSearchPresenter(type);
    }

    @Override
    public void setData(List<FTSSearchResult> data) {

        // Flattens the grouped results into one row list in order; for example, groups of 3 and 2
        // entities give 5 rows. An empty data list yields no rows, and a null one throws.
        List<FTSSearchResult.FTSEntity> dataList = new ArrayList<>();

        for (FTSSearchResult ftsSearchResult : data) {
            dataList.addAll(ftsSearchResult.getEntities());
        }

        // Replaces all previous rows rather than appending to them.
        adapter.swapItemsNotify(dataList);
    }
}
