/*
 * Feeds the member list of a group or a discussion to the picker view, choosing the group or the
 * discussion wrapper by the contact's type. loadMembers shows the loading state and relies on the
 * wrapper to call back with the nodes or a failure. searchMembers runs a keyword query inside an
 * Observable and drives the loading, empty, content and error states itself. Any contact whose
 * type is not group is treated as a discussion.
 */
package cn.com.obmenix.pm.ui.presenter;

import cn.com.obmenix.pm.base.BasePresenter;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.content.NewDiscussManagerWrap;
import cn.com.obmenix.pm.content.NewGroupManagerWrap;
import cn.com.obmenix.pm.content.group.MembersLoadListener;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.RosterNode;
import cn.com.obmenix.pm.ui.mvpview.PickerMembersView;

import com.common.http.Transformers;
import com.yuyh.library.utils.CheckUtils;

import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

public class PickerMembersPresenter extends BasePresenter<PickerMembersView> {

    /**
     * getView() is called here without the isViewAttached check the callbacks use, so this needs
     * an attached view.
     */
    public void loadMembers(Contact contact) {
        getView().showLoading();
        MembersLoadListener listener = new MembersLoadListener() {
            @Override
            public void onMembersLoaded(List<RosterNode> nodes) {
                // On success only setData is called; the view is not switched to a content or
                // empty state here, unlike in searchMembers.
                if (isViewAttached()) {
                    getView().setData(nodes);
                }
            }

            @Override
            public void onLoadFailed() {
                if (isViewAttached())
                    getView().showError();
            }
        };
        // Only Contact.Type.group goes to the group wrapper; every other type is loaded as a
        // discussion.
        if (contact.type == Contact.Type.group)
            NewGroupManagerWrap.loadGroupMembers(contact.id, listener);
        else
            NewDiscussManagerWrap.loadDiscussMembers(contact.id, listener);
    }

    /**
     * Runs the keyword search for the contact's group or discussion on the background scheduler.
     * CheckUtils.isEmpty decides between the empty state and the list.
     */
    public void searchMembers(final Contact contact, final String keyword) {
        Observable.fromCallable(new Callable<List<RosterNode>>() {
            @Override
            public List<RosterNode> call() throws Exception {
                // Both wrapper calls take the keyword first and the contact id second.
                if (contact.type == Contact.Type.group)
                    return NewGroupManagerWrap.getGroupMemberNodes(keyword, contact.id);
                else
                    return NewDiscussManagerWrap.getDiscussMemberNodes(keyword, contact.id);
            }
        }).compose(Transformers.<List<RosterNode>>switchSchedulers())
                .subscribe(new SimpleSubscriber<List<RosterNode>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (isViewAttached())
                            getView().showLoading();
                    }

                    @Override
                    public void onNext(List<RosterNode> rosterNodes) {
                        super.onNext(rosterNodes);
                        if (isViewAttached()) {
                            if (CheckUtils.isEmpty(rosterNodes))
                                getView().showEmpty();
                            else {
                                getView().setData(rosterNodes);
                                getView().showContent();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The error state replaces whatever the view showed, including results
                        // from an earlier search.
                        if (isViewAttached())
                            getView().showError();
                    }
                });
    }
}
