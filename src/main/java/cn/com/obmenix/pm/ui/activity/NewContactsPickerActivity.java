/*
 * Lets the user pick contacts from tabbed lists (three tabs, or two when onlyPerson is set), keeps
 * the chosen set in selectedContacts and returns it when the user confirms. injectDependencies
 * reads the launch extras. onCreate then builds the pager, the sliding panel of chosen members and
 * a hidden search fragment. Tab fragments call back through the MassPickerListener methods, which
 * skip disabledContacts, enforce maxSelect, broadcast list changes on RxBus keys and refresh the
 * panel via notifyDataChanged. onConfirm returns a JSON string when the input arrived as JSON,
 * otherwise a parcelable list.
 */
package cn.com.obmenix.pm.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.event.PickerEvent;
import cn.com.obmenix.pm.listener.MassPickerListener;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.fragment.DiscussSelectFragment;
import cn.com.obmenix.pm.ui.fragment.NewContactsPickerSearchFragment;
import cn.com.obmenix.pm.ui.fragment.NewOsSelectFragment;
import cn.com.obmenix.pm.ui.fragment.RosterSelectFragment;
import cn.com.obmenix.pm.util.GlideUtil;

import com.common.http.Transformers;
import com.syrorix.pms.core.model.RxBusPostInfo;
import com.syrorix.util.R;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.lhh.apst.library.AdvancedPagerSlidingTabStrip;
import com.michaelflisar.rxbus2.RxBus;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.thefinestartist.converters.UnitConverter;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.utils.CheckUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class NewContactsPickerActivity extends ToolbarActivity implements MassPickerListener {

    /**
     * When true the pager shows only the first two tabs and isGroupTabEnable reports false.
     */
    public boolean onlyPerson;
    public boolean singleMode;
    public boolean hiddenGroupCk;//控制隐藏掉组叉开列表中的组的复选框


    /**
     * Cap on the size of selectedContacts in multi-select mode; defaults to 50000 when the extra
     * is absent.
     */
    public int maxSelect;

    public String title;

    /**
     * Current selection, shared with memberAdapter and read by tab fragments through isChecked and
     * getSelects; the listener select methods change it under selectLock.
     */
    public List<Contact> selectedContacts = new ArrayList<>();
    /**
     * Contacts that cannot be toggled or removed: select ignores them and the panel disables their
     * remove button.
     */
    public List<Contact> disabledContacts = new ArrayList<>();
    public final Object selectLock = new Object();

    @BindView(R.id.view_indicator)
    public AdvancedPagerSlidingTabStrip indicator;

    @BindView(R.id.view_pager)
    public ViewPager pager;

    @BindView(R.id.view_member_recycler)
    public RecyclerView memberRecycler;

    @BindView(R.id.sliding_layout)
    public SlidingUpPanelLayout panel;

    @BindView(R.id.select_info_tv)
    public TextView selectInfoTv;

    @BindView(R.id.view_confirm_bt)
    public FancyButton confrimBt;

    @BindView(R.id.view_pk_layout)
    public View pkLayout;

    public NewContactsPickerSearchFragment searchFragment;

    public NewMemberAdapter memberAdapter;
    /**
     * Set only when extra_users_as_json parsed without error; switches onConfirm to the JSON
     * result format.
     */
    public boolean fromJson = false;

    @Override
    public void injectDependencies(Intent intent) {
        super.injectDependencies(intent);
        // Either list may be null when its extra is absent; the empty checks below replace it
        // unless the JSON path ran.
        selectedContacts = intent.getParcelableArrayListExtra("extra_contacts");
        disabledContacts = intent.getParcelableArrayListExtra("extra_disable_contacts");
        onlyPerson = intent.getBooleanExtra("extra_only_person", false);
        singleMode = intent.getBooleanExtra("extra_single_mode", false);
        hiddenGroupCk = intent.getBooleanExtra("extra_hidden_group_ck", false);
        maxSelect = intent.getIntExtra("extra_max_select", 50000);
        title = intent.getStringExtra("extra_title");

        String userArray = intent.getStringExtra("extra_users_as_json");

        // JSON input replaces both lists with the same contacts, so every passed user starts
        // selected and also disabled, which means it cannot be deselected.
        if (userArray != null) {
            try {
                selectedContacts = new ArrayList<>();
                disabledContacts = new ArrayList<>();
                JSONArray array = new JSONArray(userArray);

                for (int i = 0; i < array.length(); ++i) {
                    JSONObject json = array.getJSONObject(i);
                    Contact contact = Contact.create(json.optString("userId"), Contact.Type.user);
                    contact.name = json.optString("userName");
                    selectedContacts.add(contact);
                    disabledContacts.add(contact);
                }
                fromJson = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (CheckUtils.isEmptyText(title)) {
            title = ResourcesUtil.getString(R.string.roster_pick_roster);
        }

        // Skipped after JSON input because that path already created both lists.
        if (!fromJson) {
            if (CheckUtils.isEmpty(selectedContacts)) {
                selectedContacts = new ArrayList<>();
            }
            if (CheckUtils.isEmpty(disabledContacts)) {
                disabledContacts = new ArrayList<>();
            }
        }
    }


    /**
     * Toggles one contact and reports whether the request took effect. Example: with maxSelect 2
     * and two contacts selected, adding a third shows the limit dialog and returns false. Removing
     * a contact that was not selected returns false without refreshing.
     */
    @Override
    public boolean select(final Contact contact, final boolean isAdd) {
        if (disabledContacts.contains(contact)) {
            return false;
        }

        // Single mode ignores isAdd: the contact is appended and the picker finishes at once with
        // it in the result.
        if (isSingleMode()) {
            selectedContacts.add(contact);
            onConfirm();
            return true;
        }

        synchronized (selectLock) {
            if (!isAdd) {
                boolean succeed = selectedContacts.remove(contact);

                if (succeed) {
                    notifyDataChanged();
                }
                return succeed;
            } else {
                if (!selectedContacts.contains(contact)) {
                    if (selectedContacts.size() < maxSelect) {
                        selectedContacts.add(contact);
                        notifyDataChanged();
                        return true;
                    } else {
                        dialogMessage(ResourcesUtil.getString(R.string.roster_pick_max_select_fmt, maxSelect));
                        return false;
                    }
                } else {
                    // Adding a contact that is already selected still refreshes the panel and
                    // falls through to return true.
                    notifyDataChanged();
                }
            }
        }
        return true;
    }


    /**
     * Bulk variant that changes the caller's list, stripping disabled contacts and, on add,
     * already selected ones. Adding is all-or-nothing. Example: maxSelect 5, three selected, a
     * list of four with one already selected leaves three; 3 + 3 > 5, so nothing is added and the
     * limit dialog appears.
     */
    @Override
    public void select(List<Contact> contacts, boolean isAdd) {
        Observable.fromCallable(() -> {
            synchronized (selectLock) {
                contacts.removeAll(disabledContacts);
                if (isAdd) {
                    contacts.removeAll(selectedContacts);
                    if (selectedContacts.size() + contacts.size() > maxSelect) {
                        return false;
                    } else {
                        selectedContacts.addAll(contacts);
                        // Only the contacts actually added are broadcast, so tab fragments can
                        // update their check marks.
                        RxBus.get().withKey("tag_picker_roster_add")
                                .send(new PickerEvent(contacts));
                    }
                } else {
                    selectedContacts.removeAll(contacts);
                    RxBus.get().withKey("tag_picker_roster_remove")
                            .send(new PickerEvent(contacts));
                }
                return true;
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SimpleSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean result) {
                        super.onNext(result);
                        // False means the cap was hit; true refreshes the panel.
                        if (!result) {
                            dialogMessage(ResourcesUtil.getString(R.string.roster_pick_max_select_fmt, maxSelect));
                        } else {
                            notifyDataChanged();
                        }
                    }
                });
    }

    @Override
    public void hideSearch() {
        // searchMenuItem and searchView are set only in onCreateOptionsMenu, so a call before the
        // menu exists does nothing.
        if (searchMenuItem == null) {
            return;
        }
        // Passing false clears the text without submitting the empty query.
        searchView.setQuery("", false);
        if (!searchFragment.isHidden()) {
            getSupportFragmentManager().beginTransaction()
                    .hide(searchFragment)
                    .commit();
            pkLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isEnable(Contact contact) {
        return !disabledContacts.contains(contact);
    }

    @Override
    public boolean isChecked(Contact contact) {
        return selectedContacts.contains(contact);
    }

    @Override
    public boolean isSingleMode() {
        return singleMode;
    }

    @Override
    public boolean isHiddenGroupCK() {
        return hiddenGroupCk;
    }

    @Override
    public List<Contact> getSelects() {
        // Returns a snapshot copy so callers can iterate while the selection changes.
        return new CopyOnWriteArrayList<>(selectedContacts);
    }


    @Override
    public boolean isGroupTabEnable() {
        return !onlyPerson;
    }

    @Override
    public boolean showShadow() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded member panel; only a later press leaves, without
        // setting a result.
        if (panel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            panel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            finish();
        }

    }

    public void onConfirm() {
        Intent intent = new Intent();
        if (fromJson) {
            JSONArray jsonArray = new JSONArray();
            for (Contact c : selectedContacts) {
                JSONObject json = new JSONObject();
                try {
                    json.put("userId", c.id);
                    // Names come from ContactNameHelper by id rather than from contact.name.
                    json.put("userName", ContactNameHelper.getUserDisplayName(c.id));
                    jsonArray.put(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            intent.putExtra("extra_contacts", jsonArray.toString());
        } else {
            // The cast holds because selectedContacts is always an ArrayList here, whether created
            // in this class or returned by getParcelableArrayListExtra.
            intent.putParcelableArrayListExtra("extra_contacts", (ArrayList<? extends Parcelable>) selectedContacts);
            // Also posts the selection on a second RxBus, tagged with the launching intent's TAG
            // extra and the ACTION_SELECT_USER action.
            com.syrorix.base.manager.RxBus.get().post(new RxBusPostInfo().setTag(getIntent().getStringExtra("TAG")).setAction("ACTION_SELECT_USER").setData(selectedContacts));
        }

        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492979);
        setTitle(title);

        MassPagerAdapter pagerAdapter = new MassPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        indicator.setViewPager(pager);
        // A limit of 4 is above the three tabs at most, so every tab fragment stays alive and
        // keeps its check state while paging.
        pager.setOffscreenPageLimit(4);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        memberRecycler.setLayoutManager(manager);
        // The adapter starts from selectedContacts itself; notifyDataChanged later swaps the same
        // list back in to refresh.
        memberAdapter = new NewMemberAdapter(this, selectedContacts);
        memberRecycler.setAdapter(memberAdapter);

        SimpleItemDecoration decoration = new SimpleItemDecoration();
        decoration.setColorDrawable(ResourcesUtil.getColor(R.color.line));
        decoration.setDivideMode(0);
        decoration.setStrokeWidth((int) UnitConverter.dpToPx(0.5f));
        decoration.showHeaderDecoration(false);
        decoration.showFooterDecoration(false);
        memberRecycler.addItemDecoration(decoration);
        selectInfoTv.setText(ResourcesUtil.getString(R.string.share_multi_select_info, memberAdapter.getItemsCount()));

        confrimBt.setOnClickListener(v -> onConfirm());

        // Search results start hidden and are shown only once the query has non-blank text.
        searchFragment = new NewContactsPickerSearchFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.view_pk_search_container, searchFragment)
                .hide(searchFragment)
                .commit();
    }

    public MenuItem searchMenuItem;
    public SearchView searchView;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131558423, menu);
        searchMenuItem = menu.findItem(R.id.item_search);
        searchView = (SearchView) searchMenuItem.getActionView();

        TextView searchText = (TextView) searchView.findViewById(R.id.search_src_text);
        searchView.setFocusableInTouchMode(true);
        searchView.setFocusable(true);
        // Swap the search field's cursor drawable via reflection
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            // If the private field is missing or cannot be set, the exception is swallowed and the
            // search field keeps its default cursor.
            mCursorDrawableRes.set(searchText, 2131233731);
        } catch (Exception e) {
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Whitespace-only text hides the results and restores the picker layout; other
                // text shows the results in its place. The fragment is shown or hidden only when
                // its state changes, but every query goes on to search.
                if (newText.trim().length() > 0) {
                    if (searchFragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction()
                                .show(searchFragment)
                                .commit();
                        pkLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (!searchFragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction()
                                .hide(searchFragment)
                                .commit();
                        pkLayout.setVisibility(View.VISIBLE);
                    }
                }
                searchFragment.search(newText);
                // Returning false leaves SearchView's own handling in place.
                return false;
            }
        });


        return true;
    }

    /**
     * Called from the panel's delete button. The RxBus key is picked by contact type so the
     * matching tab can clear its check mark; nothing is sent when the contact was not selected.
     */
    public final void removeContact(Contact contact) {
        boolean succeed = selectedContacts.remove(contact);
        if (succeed) {
            if (contact.type == Contact.Type.discuss) {
                RxBus.get().withKey("tag_picker_discuss_remove")
                        .send(new PickerEvent(contact));
            } else if (contact.type == Contact.Type.group) {
                RxBus.get().withKey("tag_picker_group_remove")
                        .send(new PickerEvent(contact));
            } else {
                RxBus.get().withKey("tag_picker_roster_remove")
                        .send(new PickerEvent(contact));
            }
            notifyDataChanged();
        }
    }

    public final void notifyDataChanged() {
        // Swaps selectedContacts into the adapter and updates the count text; the callable is
        // subscribed on the Android main thread because it touches views.
        Observable.fromCallable(() -> {
            memberAdapter.swapItemsNotify(selectedContacts);
            selectInfoTv.setText(ResourcesUtil.getString(R.string.share_multi_select_info, memberAdapter.getItemsCount()));
            return true;
        }).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<>());
    }

    public class MassPagerAdapter extends FragmentPagerAdapter {

        public MassPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            // Position 1 gives NewOsSelectFragment, 2 gives DiscussSelectFragment, and 0 or any
            // other position gives RosterSelectFragment.
            if (position == 1) {
                return new NewOsSelectFragment();
            } else if (position == 2) {
                return new DiscussSelectFragment();
            } else {
                return new RosterSelectFragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return ResourcesUtil.getString(R.string.roster);
                case 1:
                    return ResourcesUtil.getString(R.string.roster_address);
                case 2:
                    return ResourcesUtil.getString(R.string.roster_discuss);
            }
            return super.getPageTitle(position);
        }

        @Override
        public int getCount() {
            // With onlyPerson only positions 0 and 1 exist, which drops the discuss tab.
            return onlyPerson ? 2 : 3;
        }
    }


    /**
     * Lists the selected contacts in the sliding panel, each row with a name, an avatar and a
     * remove button.
     */
    public class NewMemberAdapter extends BaseViewAdapter<Contact> {


        public NewMemberAdapter(Context context, List<Contact> items) {
            super(context, items);
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int position) {
            TextView nameTv = (TextView) holder.view(R.id.roster_name_tv);
            ImageView avatarIv = (ImageView) holder.view(R.id.photo_img);

            Contact contact = getItem(position);
            nameTv.setText(ContactNameHelper.getDisplayName(contact.id, contact.type));
            // Users and groups load their own avatars by id; any other type gets a fixed drawable.
            if (contact.type == Contact.Type.user) {
                GlideUtil.loadUserAvatar(contact.id, avatarIv);
            } else if (contact.type == Contact.Type.group) {
                GlideUtil.loadGroupAvatar(contact.id, avatarIv);
            } else {
                GlideUtil.loadImageRes(2131231029, avatarIv);
            }

            FancyButton removeBtn = (FancyButton) holder.view(R.id.view_delete_bt);
            // Disabled contacts keep their row but cannot be removed from it.
            removeBtn.setEnabled(!disabledContacts.contains(contact));
            removeBtn.setTag(position);
            removeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the contact bound to this row, not its position, so the removal targets
                    // the shown item.
                    removeContact(contact);
                }
            });
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CacheViewHolder(createView(parent, 2131493211));
        }
    }
}
