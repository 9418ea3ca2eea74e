package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BaseActivity;
import cn.com.obmenix.pm.bean.BadgeEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.NewExtensionManager;
import cn.com.obmenix.pm.ui.fragment.LTConversationFragment;
import cn.com.obmenix.pm.ui.fragment.LTRosterFragment;
import cn.com.obmenix.pm.ui.fragment.MainHomeFragment;
import cn.com.obmenix.pm.ui.fragment.NewExtensionFragment;
import cn.com.obmenix.pm.ui.fragment.SettingFragment;
import cn.com.obmenix.pm.util.LTUtil;

import com.google.android.material.tabs.TabLayout;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;

import io.reactivex.functions.Consumer;

/**
 * The main screen after login: five tabs (home, chats, contacts, workbench, me), each a fragment
 * kept alive and shown or hidden. Extra "pos" picks the tab (e.g. 1 = chats from a
 * notification). Without a logged-in user the app starts over from the splash screen.
 */
public class Main_Activity extends BaseActivity {

    public static final String EXTRA_POS = "pos";
    public static final int TAB_HOME = 0;
    public static final int TAB_CHATS = 1;
    public static final int TAB_CONTACTS = 2;
    public static final int TAB_WORK = 3;
    public static final int TAB_ME = 4;

    public static final int[] TITLES = {R.string.main_tab_home, R.string.main_tab_chats,
            R.string.main_tab_contacts, R.string.main_tab_work, R.string.main_tab_me};

    public TabLayout tabLayout;
    public int current = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(PmApp.currentUserId())) {
            LTUtil.restartApp(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_main_tabs);
        tabLayout = findViewById(R.id.main_tabs);
        // the main search bar opens the global search (contacts, groups, discussions, messages)
        findViewById(R.id.search_bar).setOnClickListener(v -> startActivity(new Intent(this, FTSSearchActivity.class)));
        for (int title : TITLES) {
            tabLayout.addTab(tabLayout.newTab().setText(title), false);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        int pos = savedInstanceState != null ? savedInstanceState.getInt(EXTRA_POS, TAB_CHATS)
                : getIntent().getIntExtra(EXTRA_POS, TAB_CHATS);
        selectTab(pos);
        // the tabs' badges (unread notices, the workbench apps' counts) come on the bus
        RxBusBuilder.create(BadgeEntity.class).withBound(this).withKey("tag_main_badge").withMode(RxBusMode.Main)
                .subscribe(new Consumer<BadgeEntity>() {
                    @Override
                    public void accept(BadgeEntity badge) {
                        showBadge(badge);
                    }
                });
        // counts the login job gathered before this screen listened
        NewExtensionManager.getInstance().refreshMainBadge();
        // friend requests sent while the user was away: the contacts' new-friends count (pushes bring later ones)
        AppClient.getInstance().getMyContactsManager().reloadRequests();
    }

    public void showBadge(BadgeEntity badge) {
        TabLayout.Tab tab = tabLayout.getTabAt(badge.getPosition());
        if (tab == null) {
            return;
        }
        if (badge.isShow()) {
            tab.getOrCreateBadge().setNumber(badge.getCount());
        } else {
            tab.removeBadge();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.hasExtra(EXTRA_POS)) {
            selectTab(intent.getIntExtra(EXTRA_POS, TAB_CHATS));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_POS, current);
    }

    public void selectTab(int pos) {
        if (pos < 0 || pos >= TITLES.length) {
            pos = TAB_CHATS;
        }
        TabLayout.Tab tab = tabLayout.getTabAt(pos);
        if (tab != null && !tab.isSelected()) {
            tab.select();
        } else {
            showTab(pos);
        }
    }

    public static Fragment createTab(int pos) {
        switch (pos) {
            case TAB_HOME:
                return new MainHomeFragment();
            case TAB_CONTACTS:
                return new LTRosterFragment();
            case TAB_WORK:
                return new NewExtensionFragment();
            case TAB_ME:
                return new SettingFragment();
            default:
                return new LTConversationFragment();
        }
    }

    /** Shows the tab's fragment (made on first use) and hides the others. */
    public void showTab(int pos) {
        if (pos == current) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < TITLES.length; i++) {
            Fragment f = fm.findFragmentByTag(tag(i));
            if (i == pos) {
                if (f == null) {
                    ft.add(R.id.main_container, createTab(i), tag(i));
                } else {
                    ft.show(f);
                }
            } else if (f != null) {
                ft.hide(f);
            }
        }
        ft.commitAllowingStateLoss();
        current = pos;
        // the tabs load lazily on the visibility hint a pager would give them
        fm.executePendingTransactions();
        for (int i = 0; i < TITLES.length; i++) {
            Fragment f = fm.findFragmentByTag(tag(i));
            if (f != null) {
                f.setUserVisibleHint(i == pos);
            }
        }
    }

    public static String tag(int pos) {
        return "main_tab_" + pos;
    }

    /** Back leaves the app running in the background, as a home screen would. */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
}
