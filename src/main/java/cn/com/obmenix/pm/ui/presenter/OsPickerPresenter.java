/*
 * Presents the direct children of one address-book node as a checkable list for a picker screen.
 * loadRoster asks the address book to fetch the roster for rootId. When that fetch succeeds and
 * the view is still attached, it re-reads the children and turns each into an RSNode whose check
 * flag comes from the item listener's isContactSelectable, then hands the list to the view.
 * allChecked is written while that list is built and read when the result arrives, to set the
 * header checkbox. selectGroup and selectNode send contacts to the same listener, which holds the
 * actual selection.
 */
package cn.com.obmenix.pm.ui.presenter;

import cn.com.obmenix.pm.base.BasePresenter;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.bean.RSNode;
import cn.com.obmenix.pm.content.IAddressBook;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.RosterNode;
import cn.com.obmenix.pm.ui.fragment.OsPickerFragment;
import cn.com.obmenix.pm.ui.mvpview.OsPickerView;

import com.common.http.Transformers;
import com.yuyh.library.utils.CheckUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;

public class OsPickerPresenter extends BasePresenter<OsPickerView> {
    /**
     * Id of the node whose children are listed; it is used both for fetchRoster and for the later
     * getChildNodes read.
     */
    private String rootId;
    /**
     * Answers isContactSelectable while the check flags are built and receives every select call;
     * each path calls it with no null check.
     */
    private OsPickerFragment.OsPickerItemListener itemListener;
    /**
     * Written inside the callable and read in onNext, so it holds the result of the latest list
     * build: true only when every child, group or member, came out checked.
     */
    private boolean allChecked;
    /**
     * While true, both places that would show the loading state skip it.
     */
    private boolean refreshing = false;

    public OsPickerPresenter(String rootId, OsPickerFragment.OsPickerItemListener itemListener) {
        this.rootId = rootId;
        this.itemListener = itemListener;
    }

    /**
     * The loading state is shown here before the fetch starts, and again in onStart of the list
     * build unless refreshing is set.
     */
    public void loadRoster() {
        if (isViewAttached() && !refreshing)
            getView().showLoading();
        AppClient.getInstance().getAddressBook().fetchRoster(rootId, new IAddressBook.FetchCallback() {
            @Override
            public void onFetched(boolean isMembers, String id, String subId, RosterNode node, boolean failed) {
                // Only the failed flag and view attachment are looked at; the id, subId and node
                // arguments are ignored, and the children are re-read from the address book
                // instead.
                if (failed)
                    return;
                if (!isViewAttached())
                    return;
                Subscription subscription = Observable.fromCallable(new Callable<List<RSNode>>() {
                    @Override
                    public List<RSNode> call() throws Exception {
                        List<RosterNode> rosterNodes = AppClient.getInstance().getAddressBook().getChildNodes(rootId, false);
                        List<RSNode> nodes = new ArrayList<>();
                        // allCheck starts true and any unchecked child clears it. With no children
                        // it stays true, but the empty list then leads to showEmpty, so the header
                        // value is never applied.
                        boolean allCheck = true;
                        boolean check;
                        for (RosterNode node : rosterNodes) {
                            RSNode node1 = new RSNode();
                            node1.id = node.id();
                            node1.name = node.name();
                            if (node.isGroup()) {
                                node1.isGroup = true;
                                node1.size = AppClient.getInstance().getAddressBook().getMemberCount(node1.id);
                                // A group is checked only if isContactSelectable is true for each
                                // of its contacts, and the loop stops at the first false. Example:
                                // contacts A (true) and B (false) give check=false and also clear
                                // allCheck. A group with no contacts stays checked.
                                check = true;
                                List<Contact> contacts = AppClient.getInstance().getAddressBook().getContacts(node1.id);
                                for (Contact contact : contacts) {
                                    if (!itemListener.isContactSelectable(contact)) {
                                        check = false;
                                        allCheck = false;
                                        break;
                                    }
                                }
                                node1.tag = node.tag();
                                node1.check = check;
                            } else {
                                node1.isGroup = false;
                                // A plain member is wrapped as a user Contact carrying only its id
                                // and name, so the listener can judge it like any other contact.
                                Contact contact = Contact.create(node1.id, Contact.Type.user);
                                contact.name = node1.name;
                                check = itemListener.isContactSelectable(contact);
                                node1.check = check;
                                if (!check)
                                    allCheck = false;
                            }
                            nodes.add(node1);
                        }
                        // Stored in the field because the callable can return only the list.
                        allChecked = allCheck;
                        return nodes;
                    }
                }).compose(Transformers.<List<RSNode>>switchSchedulers()).subscribe(new SimpleSubscriber<List<RSNode>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (isViewAttached() && !refreshing)
                            getView().showLoading();
                    }

                    @Override
                    public void onNext(List<RSNode> rsNodes) {
                        super.onNext(rsNodes);
                        if (isViewAttached()) {
                            // A null or empty list shows the empty state; otherwise the content
                            // state, the data and the header flag are set, in that order.
                            if (CheckUtils.isEmpty(rsNodes))
                                getView().showEmpty();
                            else {
                                getView().showContent();
                                getView().setData(rsNodes);
                                getView().setHeaderChecked(allChecked);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (isViewAttached()) {
                            getView().showError();
                        }
                    }
                });
                addSubscription(subscription);
            }

        });
    }

    /**
     * Loads every contact of the group and passes all of them to the listener in one select call.
     * The view shows a progress bar from onStart until onCompleted.
     */
    public void selectGroup(final String groupId, final boolean check) {
        Subscription subscription = Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<Contact> contacts = AppClient.getInstance().getAddressBook().getContacts(groupId);
                itemListener.select(contacts, check);
                return true;
            }
        }).compose(Transformers.<Boolean>switchSchedulers()).subscribe(new SimpleSubscriber<Boolean>() {
            @Override
            public void onStart() {
                super.onStart();
                if (isViewAttached())
                    getView().showProgressBar();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                if (isViewAttached())
                    getView().dismissProgressBar();
            }
        });
        addSubscription(subscription);
    }

    /**
     * Handles one member row on the calling thread. The node is wrapped as a user Contact with its
     * id and name and sent to the listener as a one-item list; the node's isGroup flag is not
     * consulted.
     */
    public void selectNode(RSNode node, boolean check) {
        List<Contact> contacts = new ArrayList<>();
        Contact contact = Contact.create(node.id, Contact.Type.user);
        contact.name = node.name;
        contacts.add(contact);
        itemListener.select(contacts, check);
    }
}
