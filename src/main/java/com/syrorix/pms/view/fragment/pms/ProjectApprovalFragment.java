/*
 * Hosts a tabbed ViewPager of ApprovalProjectListFragment pages and a floating button that starts
 * a new project approval. The arguments "completed" and "roles" are read in onCreate and decide
 * which pages are built when onCreateView calls initView. initView must run before initData,
 * because initData uses the button that initView finds. Other components can show or hide the
 * button by posting APPROVAL_FAB_SHOW or APPROVAL_FAB_HIDE on RxBus, and this fragment subscribes
 * to those in onCreate.
 */
package com.syrorix.pms.view.fragment.pms;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.syrorix.base.fragment.BaseFragment;
import com.syrorix.base.manager.RxBus;
import com.syrorix.pms.R;
import com.syrorix.pms.core.adapter.ViewPagerAdapter;
import com.syrorix.pms.core.model.pms.UnsignedProjectInfo;
import com.syrorix.pms.view.activity.pms.AddProjectApprovalActivity;
import com.syrorix.util.DoubleClickUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class ProjectApprovalFragment extends BaseFragment implements View.OnClickListener {
    /**
     * RxBus messages matched exactly, including case, in onNext to show or hide the floating
     * button.
     */
    public static final String APPROVAL_FAB_SHOW = "APPROVAL_FAB_SHOW";
    public static final String APPROVAL_FAB_HIDE = "APPROVAL_FAB_HIDE";

    private View mRoot;
    /**
     * Chooses the first tab's title and is passed on to every list page.
     */
    private boolean completed;
    private ViewPager viewPager;
    private FloatingActionButton fab;
    private ArrayList<String> roles = null;

    public static ProjectApprovalFragment newInstance(boolean completed, ArrayList<String> roles) {
        Bundle args = new Bundle();
        args.putBoolean("completed", completed);
        args.putStringArrayList("roles", roles);
        ProjectApprovalFragment fragment = new ProjectApprovalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            completed = getArguments().getBoolean("completed", false);
            roles = getArguments().getStringArrayList("roles");
        }

        // The subscription starts in onCreate, before any view exists, so fab may still be null
        // and is checked. observeOn(mainThread) makes sure the show and hide calls run on the UI
        // thread.
        RxBus.get().toObservable(String.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        markDisposable(d);
                    }

                    @Override
                    public void onNext(String s) {
                        switch (s) {
                            case APPROVAL_FAB_SHOW:
                                if (fab != null)
                                    fab.show();
                                break;
                            case APPROVAL_FAB_HIDE:
                                if (fab != null)
                                    fab.hide();
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRoot = inflater.inflate(R.layout.pms_activity_project_approval, null);
        initView();
        initData();
        return mRoot;
    }

    public void initView() {
        TabLayout tabLayout = mRoot.findViewById(R.id.tabLayout);
        viewPager = mRoot.findViewById(R.id.viewPager);
        fab = mRoot.findViewById(R.id.fab);
        fab.setOnClickListener(this);

        tabLayout.setupWithViewPager(viewPager);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());

        // With the "APPROVE" role there are two pages: the first gets false as its first
        // newInstance argument and a title chosen by completed; the second gets true and the
        // pms_wofaqi title. Without that role, or with null roles, only the true page is built and
        // the tab strip is hidden.
        if (roles != null && roles.contains("APPROVE")) {
            viewPagerAdapter.addFragment(getString(completed ? R.string.pms_woyishenpi : R.string.pms_daiwoshenpi),
                    ApprovalProjectListFragment.newInstance(false, completed, roles));
            viewPagerAdapter.addFragment(getString(R.string.pms_wofaqi),
                    ApprovalProjectListFragment.newInstance(true, completed, roles));
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            viewPagerAdapter.addFragment(getString(R.string.pms_wofaqi),
                    ApprovalProjectListFragment.newInstance(true, completed, roles));
            tabLayout.setVisibility(View.GONE);
        }
        viewPager.setAdapter(viewPagerAdapter);

    }

    @Override
    public void onClick(View view) {
        // Clicks less than 500 ms apart are ignored.
        if (DoubleClickUtils.isDoubleClick(500)) return;
        if (view.getId() == R.id.fab) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // A new, empty UnsignedProjectInfo is passed under "data" to
            // AddProjectApprovalActivity.
            bundle.putSerializable("data", new UnsignedProjectInfo());
            intent.putExtras(bundle);
            intent.setClass(getContext(), AddProjectApprovalActivity.class);
            startActivity(intent);
        }
    }

    public void initData() {
        // Shows the button each time the view is built, whatever state RxBus messages left it in.
        fab.show();
    }
}
