/*
 * Shows a tabbed list of records (customers, cooperator companies, partners, customer or
 * cooperator contacts, projects), built from page keys passed in the launching Intent, and lets
 * users with the right permission open the matching add screen from a floating button. onCreate
 * sets the layout and a default title, then calls initData, which reads the key list and the
 * customer and cooperator ids and names from the Intent, and then initView, which builds the
 * pages. initView depends on initData having run first. The button finds the form for the page on
 * screen through a key list kept in the same order as the pages.
 */
package com.syrorix.pms.view.activity.sa;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.syrorix.pms.R;
import com.syrorix.pms.core.AppBaseActivity;
import com.syrorix.pms.core.adapter.ViewPagerAdapter;
import com.syrorix.pms.view.fragment.sa.ContactsFragment;
import com.syrorix.pms.view.fragment.sa.CooperatorFragment;
import com.syrorix.pms.view.fragment.sa.CustomerFragment;
import com.syrorix.pms.view.fragment.sa.PartnerFragment;
import com.syrorix.pms.view.fragment.sa.ProjectFragment;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.KeyBoardUtils;

import java.util.ArrayList;
import java.util.List;

public class DictionaryActivity extends AppBaseActivity {

    /**
     * Keys that may appear in the FRAGMENTS list, each one turning on one page; they are compared
     * exactly, case included, so callers must pass these constants.
     */
    public static final String PROJECTS = "projects";
    public static final String CUSTOMER = "CUSTOMER";
    public static final String CUSTOMER_CONTACTS = "CUSTOMER_CONTACTS";
    public static final String COOPERATOR = "cooperator";
    public static final String PARTNER = "partner";
    public static final String COOPERATOR_CONTACTS = "COOPERATOR_CONTACTS";

    /**
     * Intent extra name for the ArrayList<String> of page keys.
     */
    public static final String FRAGMENTS = "FRAGMENTS";

    /**
     * The empty defaults are overwritten in initData; getStringExtra returns null when an extra is
     * absent, so these may be null afterwards.
     */
    private String customerId = "";
    private String customerName = "";
    private String cooperatorId = "";
    private String cooperatorName = "";
    /**
     * Null until initData runs, and stays null when the Intent has no FRAGMENTS extra.
     */
    private List<String> fragments;

    private ViewPager dictionaryVp;

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        fragments = intent.getStringArrayListExtra(FRAGMENTS);

        customerId = intent.getStringExtra("customerId");
        customerName = intent.getStringExtra("customerName");
        cooperatorId = intent.getStringExtra("cooperatorId");
        cooperatorName = intent.getStringExtra("cooperatorName");
    }

    @Override
    public void initView() {
        // With no key list there is nothing to show, so the activity closes and returns before any
        // view is touched.
        if (fragments == null) {
            finish();
            return;
        }
        TabLayout dictionaryTl = (TabLayout) findViewById(R.id.dictionary_tl);
        dictionaryVp = (ViewPager) findViewById(R.id.dictionary_vp);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        // The tab strip takes its tabs from the page titles of the adapter set on the pager below.
        dictionaryTl.setupWithViewPager(dictionaryVp);
        dictionaryTl.setTabMode(TabLayout.MODE_SCROLLABLE);
        if (fragments.size() == 0) {
            dictionaryTl.setVisibility(View.GONE);
        } else {
            dictionaryTl.setVisibility(View.VISIBLE);
        }
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Filled in step with the adapter, so index i here names the page at pager position i.
        List<String> pageKeys = new ArrayList<>();
        // Pages are added in this fixed order whatever the order of the Intent list, and a
        // repeated key still adds one page; e.g. ["projects", "CUSTOMER"] gives page 0 = CUSTOMER
        // and page 1 = PROJECTS. Keys not listed here are ignored.
        if (fragments.contains(CUSTOMER)) {
            adapter.addFragment(getString(R.string.pms_customer), CustomerFragment.newInstance(TextUtils.isEmpty(tag), tag));
            pageKeys.add(CUSTOMER);
        }
        if (fragments.contains(COOPERATOR)) {
            adapter.addFragment(getString(R.string.pms_hezuogongsi), CooperatorFragment.newInstance(true, tag, null));
            pageKeys.add(COOPERATOR);
        }
        if (fragments.contains(PARTNER)) {
            adapter.addFragment(getString(R.string.pms_hezuogeren), PartnerFragment.newInstance(true, tag, null));
            pageKeys.add(PARTNER);
        }
        if (fragments.contains(CUSTOMER_CONTACTS)) {
            // The 0 here and the 1 for cooperator contacts are the same values the button later
            // sends as pType.
            adapter.addFragment(getString(R.string.pms_kehurenyuan), ContactsFragment.newInstance(TextUtils.isEmpty(tag), tag, 0, customerId, customerName));
            pageKeys.add(CUSTOMER_CONTACTS);
        }
        if (fragments.contains(COOPERATOR_CONTACTS)) {
            adapter.addFragment(getString(R.string.pms_hezuogongsirenyuan), ContactsFragment.newInstance(TextUtils.isEmpty(tag), tag, 1, cooperatorId, cooperatorName));
            pageKeys.add(COOPERATOR_CONTACTS);
        }
        if (fragments.contains(PROJECTS)) {
            adapter.addFragment(getString(R.string.pms_project), ProjectFragment.newInstance(TextUtils.isEmpty(tag), tag));
            pageKeys.add(PROJECTS);
        }

        // With up to three pages the tabs are fixed and share the width; four or more keep the
        // scrollable mode set above.
        if (adapter.getCount() < 4) {
            dictionaryTl.setTabMode(TabLayout.MODE_FIXED);
        }
        // With one page the tab strip is hidden and the "please select" title is replaced by that
        // page's name; since only one known key matched, the chain finds that key.
        if (adapter.getCount() == 1) {
            dictionaryTl.setVisibility(View.GONE);
            if (fragments.contains(CUSTOMER)) {
                setTitle(getString(R.string.pms_customer));
            } else if (fragments.contains(COOPERATOR)) {
                setTitle(getString(R.string.pms_hezuogongsi));
            } else if (fragments.contains(PARTNER)) {
                setTitle(getString(R.string.pms_hezuogeren));
            } else if (fragments.contains(CUSTOMER_CONTACTS)) {
                setTitle(getString(R.string.pms_kehurenyuan));
            } else if (fragments.contains(COOPERATOR_CONTACTS)) {
                setTitle(getString(R.string.pms_hezuogongsirenyuan));
            } else if (fragments.contains(PROJECTS)) {
                setTitle(getString(R.string.pms_project));
            }
        }
        dictionaryVp.setAdapter(adapter);
        // At most six pages exist, so a limit of five on each side keeps every page alive while
        // switching tabs.
        dictionaryVp.setOffscreenPageLimit(5);
        dictionaryVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Closes the soft keyboard each time another page is selected.
                KeyBoardUtils.closeKeyboard(DictionaryActivity.this, dictionaryVp);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The add button is shown only when the inherited permissions contain "admin" or "sa".
        if (permissions.contains("admin") || permissions.contains("sa")) {
            fab.show();
        } else {
            fab.hide();
        }

        fab.setOnClickListener(v -> {
            // Returns early when DoubleClickUtils reports a double click, so quick repeated taps
            // do not start extra screens.
            if (DoubleClickUtils.isDoubleClick()) {
                return;
            }
            Intent intent = new Intent();
            // The page index is looked up in the keys of the pages added above, in the same
            // order, so the form matches the shown page.
            if (dictionaryVp.getCurrentItem() >= pageKeys.size()) {
                // With an empty pager the current item is 0 and pageKeys is empty, so nothing is
                // opened.
                return;
            }
            // Each case picks the add screen and sends the fragment's simple class name as "TAG";
            // the contacts cases also pass the parent id, name and type (0 customer, 1 cooperator)
            // read in initData.
            switch (pageKeys.get(dictionaryVp.getCurrentItem())) {
                case CUSTOMER:
                    intent.setClass(DictionaryActivity.this, AddCustomerActivity.class);
                    intent.putExtra("TAG", CustomerFragment.class.getSimpleName());
                    break;
                case CUSTOMER_CONTACTS:
                    intent.setClass(DictionaryActivity.this, AddContactsActivity.class);
                    intent.putExtra("TAG", ContactsFragment.class.getSimpleName());
                    intent.putExtra("pId", customerId);
                    intent.putExtra("pName", customerName);
                    intent.putExtra("pType", 0);
                    break;
                case COOPERATOR:
                    intent.setClass(DictionaryActivity.this, AddCooperatorActivity.class);
                    intent.putExtra("TAG", CooperatorFragment.class.getSimpleName());
                    break;
                case COOPERATOR_CONTACTS:
                    intent.setClass(DictionaryActivity.this, AddContactsActivity.class);
                    intent.putExtra("TAG", ContactsFragment.class.getSimpleName());
                    intent.putExtra("pId", cooperatorId);
                    intent.putExtra("pName", cooperatorName);
                    intent.putExtra("pType", 1);
                    break;
                case PARTNER:
                    intent.setClass(DictionaryActivity.this, AddPartnerActivity.class);
                    intent.putExtra("TAG", PartnerFragment.class.getSimpleName());
                    break;
                case PROJECTS:
                    intent.setClass(DictionaryActivity.this, AddProjectActivity.class);
                    intent.putExtra("TAG", ProjectFragment.class.getSimpleName());
                    break;
                default:
                    return;
            }
            startActivity(intent);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_activity_dictionary);
        setDisplayHomeAsUpEnabled(true);
        // Default title, changed in initView only when exactly one page is shown.
        setTitle(getString(R.string.pms_please_select));
        // initData must come first because initView reads the key list and ids it sets.
        initData();
        initView();
    }
}
