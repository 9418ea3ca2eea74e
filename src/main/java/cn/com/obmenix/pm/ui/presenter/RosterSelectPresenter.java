/*
 * Builds a two-level, checkable roster of friend groups for a picker and keeps its check marks in
 * step with the selections held by a MassPickerListener. loadSelectableRoster waits for a
 * completed contacts sync, converts every group and friend into RSNode entries, stores them in
 * selectGroups and marks them against the current selections. refreshCheckStates later reruns only
 * the marking pass on that stored list, so it depends on loadSelectableRoster having built it
 * first. Both methods deliver the entries to the view through setData and showContent.
 */
package cn.com.obmenix.pm.ui.presenter;

import cn.com.obmenix.pm.base.BasePresenter;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.bean.FriendEntity;
import cn.com.obmenix.pm.bean.FriendGroupEntity;
import cn.com.obmenix.pm.bean.RSNode;
import cn.com.obmenix.pm.content.friend.MyContactsManager;
import cn.com.obmenix.pm.listener.MassPickerListener;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.mvpview.RosterSelectView;

import com.common.http.Transformers;
import com.ldzs.recyclerlibrary.adapter.expand.ExpandAdapter;
import com.yuyh.library.utils.CheckUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;

public class RosterSelectPresenter extends BasePresenter<RosterSelectView>
{

    /**
     * Source of the current selections; collectSelectedUsers reads it on every marking pass.
     */
    private MassPickerListener massPickerListener;
    private MyContactsManager contactsManager = AppClient.getInstance().getMyContactsManager();
    /**
     * Shared by the two load methods: written in the loader's callable, then read and updated in
     * place by refreshCheckStates.
     */
    private List<ExpandAdapter.Entry<RSNode, List<RSNode>>> selectGroups;

    public RosterSelectPresenter(MassPickerListener massPickerListener)
    {
        this.massPickerListener = massPickerListener;
    }

    public void loadSelectableRoster(List<Contact> selectedUsers)
    {
        if (isViewAttached())
        {
            getView().showLoading();
        }
        // When the sync is not complete, the loading view stays shown and this call delivers
        // nothing; only the UNSTART state starts a sync.
        if (contactsManager.getSyncState() != MyContactsManager.SyncState.COMPLETE)
        {
            //loading状态不处理
            if (contactsManager.getSyncState() == MyContactsManager.SyncState.UNSTART)
            {
                contactsManager.startSync();
            }
            return;
        }

        addSubscription(Observable.fromCallable(new Callable<List<ExpandAdapter.Entry<RSNode, List<RSNode>>>>()
        {
            @Override
            public List<ExpandAdapter.Entry<RSNode, List<RSNode>>> call() throws Exception
            {
                List<FriendGroupEntity> data = AppClient.getInstance().getMyContactsManager().getAllGroups();
                List<ExpandAdapter.Entry<RSNode, List<RSNode>>> entries = new ArrayList<>();

                for (int i = 0; i < data.size(); i++)
                {
                    FriendGroupEntity groupEntity = data.get(i);
                    List<FriendEntity> items = groupEntity.getFriends();
                    List<RSNode> friends = new ArrayList<>();
                    RSNode group = new RSNode();
                    // Group nodes carry the numeric group id as a string and are flagged isGroup.
                    // Friend nodes keep the friend id, which is the key of the selection map.
                    group.id = String.valueOf(groupEntity.getGroupId());
                    group.name = groupEntity.getGroupName();
                    group.isGroup = true;
                    // A group with no friends still gets an entry with an empty child list, so it
                    // is displayed but can never be checked.
                    if (!CheckUtils.isEmpty(items))
                    {

                        for (FriendEntity element : items)
                        {
                            RSNode friend = new RSNode();
                            friend.id = element.getFriendId();
                            friend.name = element.getFriendName();
                            friends.add(friend);
                        }
                    }
                    // Entries follow the order in which getAllGroups returns the groups, and each
                    // group's friends keep their list order.
                    entries.add(new ExpandAdapter.Entry<>(group, friends));
                }
                //全局保存
                selectGroups = entries;
                //主要处理选中状态的数据
                Map<String, Contact> selectedUsersMap = collectSelectedUsers();
                for (ExpandAdapter.Entry<RSNode, List<RSNode>> element : selectGroups)
                {
                    RSNode parent = element.getK();
                    List<RSNode> childItems = element.getV();
                    boolean noChecked = true;
                    //这个组下面没有数据时，组不选中
                    if (!CheckUtils.isEmpty(childItems))
                    {
                        noChecked = false;
                        for (RSNode rsNode : childItems)
                        {
                            // A child is checked only when its id appears among the user-type
                            // selections. Example: a group of three friends with two selected
                            // leaves noChecked true, so the group stays unchecked; with all three
                            // selected it becomes checked.
                            if (selectedUsersMap.get(rsNode.id) == null)
                            {
                                rsNode.check = false;
                                noChecked = true;
                            }
                            else
                            {
                                rsNode.check = true;
                            }
                        }
                    }
                    //只要组下面有一个子节点数据没有选中，这个组就没有选中
                    parent.check = !noChecked;
                }
                return entries;
            }
        }).compose(Transformers.<List<ExpandAdapter.Entry<RSNode, List<RSNode>>>>switchSchedulers()).subscribe(
            new SimpleSubscriber<List<ExpandAdapter.Entry<RSNode, List<RSNode>>>>()
            {
                @Override
                public void onNext(
                    List<ExpandAdapter.Entry<RSNode, List<RSNode>>> entries)
                {
                    super.onNext(entries);
                    if (isViewAttached())
                    {
                        getView().setData(entries);
                        getView().showContent();
                    }
                }
            }));
    }

    public void refreshCheckStates()
    {
        addSubscription(Observable.fromCallable(new Callable<List<ExpandAdapter.Entry<RSNode, List<RSNode>>>>()
        {
            @Override
            public List<ExpandAdapter.Entry<RSNode, List<RSNode>>> call() throws Exception
            {
                Map<String, Contact> selectedUsersMap = collectSelectedUsers();
                for (ExpandAdapter.Entry<RSNode, List<RSNode>> element : selectGroups)
                {
                    RSNode parent = element.getK();
                    List<RSNode> childItems = element.getV();
                    // Same rule as the initial load: an empty group starts and stays unchecked,
                    // and any unselected child clears the group mark.
                    boolean allChecked = !CheckUtils.isEmpty(childItems);
                    for (RSNode rsNode : childItems)
                    {
                        if (selectedUsersMap.get(rsNode.id) == null)
                        {
                            rsNode.check = false;
                            allChecked = false;
                        }
                        else
                        {
                            rsNode.check = true;
                        }
                    }
                    parent.check = allChecked;
                }
                // The stored list is returned after its nodes are changed in place, so the view
                // receives the same objects it already holds.
                return selectGroups;
            }
        }).compose(Transformers.<List<ExpandAdapter.Entry<RSNode, List<RSNode>>>>switchSchedulers()).subscribe(
            new SimpleSubscriber<List<ExpandAdapter.Entry<RSNode, List<RSNode>>>>()
            {
                @Override
                public void onNext(
                    List<ExpandAdapter.Entry<RSNode, List<RSNode>>> entries)
                {
                    super.onNext(entries);
                    if (isViewAttached())
                    {
                        getView().setData(entries);
                        getView().showContent();
                    }
                }
            }));
    }

    /**
     * 聊天列表已选好友
     */
    private Map<String, Contact> collectSelectedUsers()
    {
        List<Contact> selects = massPickerListener.getSelects();
        Map<String, Contact> selectedUsersMap = new HashMap<>();
        for (Contact element : selects)
        {
            // Selections of any type other than user are skipped. A later entry with the same id
            // replaces an earlier one in the map.
            if (element.type != Contact.Type.user)
            {
                continue;
            }
            selectedUsersMap.put(element.id, element);
        }
        return selectedUsersMap;
    }

}
