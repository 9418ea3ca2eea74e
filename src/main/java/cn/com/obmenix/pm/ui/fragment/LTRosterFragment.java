/*
 * Container that shows one of two contact-list children, the index view or the tree view, in
 * friends_fragment_holder through the child fragment manager. Each time it becomes visible it
 * reads the friend setting to pick a child, reuses that child if it is already registered under
 * its class-name tag, and switches by hiding the current child and adding or showing the other.
 * The chosen child then receives the same visibility hint.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.com.obmenix.pm.base.BaseFragment;
import cn.com.obmenix.pm.content.friend.MyContactsManager;

import com.syrorix.im.component.conference.R;

import timber.log.Timber;

public class LTRosterFragment extends BaseFragment {
    public BaseRosterFragment currentFragment;

    public FragmentManager childFragmentManager;

    @Override
    public int getLayoutRes() { return R.layout.lingtalk_roster_main_2; }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Instance state is intentionally not saved.
    }

    /**
     * Looks up the child by its simple class name, which is the tag showRosterFragment uses when
     * it adds one; when nothing is found, a new instance that has not been added yet is returned.
     */
    public final BaseRosterFragment getRosterFragment(boolean isRosterByIndex) {
        String tag = isRosterByIndex ? LTRosterIndexFragment.class.getSimpleName() :
                LTRosterTreeFragment.class.getSimpleName();
        BaseRosterFragment fragment = (BaseRosterFragment) childFragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = isRosterByIndex ? new LTRosterIndexFragment() : new LTRosterTreeFragment();
        }
        return fragment;
    }

    /**
     * The first call replaces whatever sits in the holder, including the untagged tree fragment
     * from onViewCreated. Later calls hide the current child and add or show the target, so a
     * child that is switched away from stays attached. For example, going from tree to index adds
     * index and hides tree; switching back finds tree by its tag and only shows it.
     */
    public void showRosterFragment(BaseRosterFragment fragment) {
        if (currentFragment == null) {
            childFragmentManager.beginTransaction().replace(R.id.friends_fragment_holder,
                    fragment,
                    fragment.getClass().getSimpleName())
                    .commitAllowingStateLoss();
            currentFragment = fragment;
        } else if (currentFragment != fragment) {
            FragmentTransaction ft = childFragmentManager.beginTransaction();

            if (!fragment.isAdded()) {
                ft.hide(currentFragment)
                        .add(R.id.friends_fragment_holder,
                        fragment,
                        fragment.getClass().getSimpleName())
                        .commitAllowingStateLoss();
            } else {
                ft.hide(currentFragment)
                        .show(fragment)
                        .commitAllowingStateLoss();
            }
            currentFragment = fragment;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        childFragmentManager = getChildFragmentManager();
        // This initial child has no tag and is not tracked in currentFragment, so
        // getRosterFragment cannot find it; the first showRosterFragment call replaces it.
        childFragmentManager.beginTransaction().replace(R.id.friends_fragment_holder,new LTRosterTreeFragment()).commit();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Timber.tag(LTRosterFragment.class.getSimpleName()).d("setUserVisibleHint: %s", isVisibleToUser);
        if (isVisibleToUser) {
            boolean showByIndex = MyContactsManager.isFriendSettingEnabled();
            showRosterFragment(getRosterFragment(showByIndex));
        }

        // The hint goes to whichever child is current, including when this fragment becomes
        // hidden.
        if (currentFragment != null) {
            currentFragment.setUserVisibleHint(isVisibleToUser);
        }
    }
}
