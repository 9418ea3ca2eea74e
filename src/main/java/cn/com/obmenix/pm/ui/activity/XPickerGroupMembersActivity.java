/*
 * Base screen for picking members of one contact, configured from the launch intent and showing a
 * search fragment and a member-list fragment in the same container. Typing a non-blank query shows
 * the search results and hides the member list, and a blank query does the reverse. Every change
 * of query text is forwarded to the search fragment. In multi-select mode, clicking a member
 * selects it and clears the query, which switches the view back to the list. Subclasses decide
 * single mode, initial select-all, which nodes can be selected, the adapter, the selection limit
 * and what committing does. `injectDependencies` must fill `contact` and `maxSelectSize` before
 * `onCreate` builds the fragments.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.bean.MenuEntity;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.RosterNode;
import cn.com.obmenix.pm.ui.adapter.PickerMembersAdapter;
import cn.com.obmenix.pm.ui.fragment.PickerMembersFragment;
import cn.com.obmenix.pm.ui.fragment.PickerMembersSearchFragment;

import com.syrorix.util.R;

import java.lang.reflect.Field;
import java.util.List;

import me.yokeyword.indexablerv.IndexableHeaderAdapter;

public abstract class XPickerGroupMembersActivity extends ToolbarActivity implements PickerMembersFragment.PickerMembersListener {

    /**
     * Upper bound on selections passed to the members fragment; it comes from "extra_max_select"
     * and defaults to 10000000 when the extra is absent.
     */
    public int maxSelectSize;

    public SearchView searchView;
    public PickerMembersSearchFragment searchFragment;

    public Contact contact;
    public boolean usersAsJson;
    public PickerMembersFragment membersFragment;

    @Override
    public void injectDependencies(Intent intent) {
        super.injectDependencies(intent);
        contact = intent.getParcelableExtra("contact");
        maxSelectSize = intent.getIntExtra("extra_max_select", 10000000);
        // When no parcelled contact was passed, it is rebuilt from separate id and type string
        // extras, so callers may send either form.
        if (contact == null) {
            contact = Contact.create(intent.getStringExtra("extra_contact_id"), Contact.Type.fromText(intent.getStringExtra("extra_contact_type")));
        }
        usersAsJson = intent.getBooleanExtra("extra_users_as_json", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492910);

        searchFragment = PickerMembersSearchFragment.newInstance(contact);
        membersFragment = PickerMembersFragment.newInstance(contact);
        // The limit and the header adapter are set on the fragment before either fragment is
        // added, so both are in place when the fragment first runs.
        membersFragment.setMaxSelectSize(maxSelectSize);
        membersFragment.setHeaderAdapter(createHeaderAdapter());
        getSupportFragmentManager().beginTransaction().add(R.id.view_container, searchFragment).commit();
        getSupportFragmentManager().beginTransaction().add(R.id.view_container, membersFragment).commit();
    }

    /**
     * The default returns null, so the list has no header unless a subclass overrides this.
     */
    public IndexableHeaderAdapter<MenuEntity> createHeaderAdapter() {
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(2131558423, menu);

        MenuItem searchItem = menu.findItem(R.id.item_search);
        searchView = (SearchView) searchItem.getActionView();

        TextView textView = searchView.findViewById(R.id.search_src_text);
        // Replaces the search box's cursor drawable by writing the private TextView field through
        // reflection; if the field is absent on this platform, the exception is swallowed and the
        // default cursor stays.
        try {
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.set(textView, 2131233731);
        } catch (Exception ignored) {
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Trimming makes a query of spaces count as empty, so "  " shows the member list
                // instead of search results.
                if (!s.trim().isEmpty()) {
                    // The hidden checks stop repeated keystrokes from committing a show/hide
                    // transaction each time when the right fragment is already visible.
                    if (getSearchFragment().isHidden()) {
                        getSupportFragmentManager().beginTransaction().show(getSearchFragment()).commit();
                        getSupportFragmentManager().beginTransaction().hide(membersFragment).commit();
                    }
                } else {
                    if (!getSearchFragment().isHidden()) {
                        getSupportFragmentManager().beginTransaction().hide(getSearchFragment()).commit();
                        getSupportFragmentManager().beginTransaction().show(membersFragment).commit();
                    }
                }
                // The search runs on every change, including an empty query, so the search
                // fragment always holds results for the current text.
                getSearchFragment().search(s);
                return false;
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search item hides the search fragment; returning true lets the
                // collapse go ahead.
                getSupportFragmentManager().beginTransaction().hide(getSearchFragment()).commit();
                return true;
            }
        });
        return true;
    }

    @Override
    public void onMembersItemClick(final RosterNode node) {
        // In single mode, clicks are not handled here.
        if (!isSingleMode()) {
            membersFragment.selectNode(node, true);
            // Clearing the query with submit=true fires onQueryTextChange with an empty string,
            // which hides the search fragment and shows the list with the new selection.
            // `searchView` is only set once the options menu has been created.
            searchView.setQuery("", true);
        }
    }

    @Override
    public abstract boolean isSingleMode();

    @Override
    public abstract boolean selectAllInit();

    @Override
    public abstract boolean canSelect(RosterNode node);

    @Override
    public abstract void onCommit(List<RosterNode> selectNodes);

    public void refreshData() {
        // The null check makes a call before onCreate do nothing.
        if (membersFragment != null) {
            membersFragment.loadData();
        }
    }

    @Override
    public abstract PickerMembersAdapter getAdapter();

    @Override
    public abstract int getMaxCanSelectSize(List<RosterNode> selectNodes);

    private PickerMembersSearchFragment getSearchFragment() {
        return searchFragment;
    }
}
