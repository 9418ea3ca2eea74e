/*
 * Binds a two-level contact roster, with groups as expandable headers and friends as child rows,
 * onto a RecyclerView through the library's ExpandAdapter. Child rows show the cached name and
 * avatar at once, then let RosterInfoTaskManager fill in the friend's detail later through a
 * callback. The groupExpandStates map remembers each group's open or closed state by name, so that
 * swapItems can reopen the same groups after the data is replaced.
 */
package cn.com.obmenix.pm.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.bean.FriendEntity;
import cn.com.obmenix.pm.bean.RosterGroup;
import cn.com.obmenix.pm.greendao.entity.PersonDetailEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.RosterInfoTaskManager;
import cn.com.obmenix.pm.util.GlideUtil;

import com.ldzs.recyclerlibrary.adapter.BaseViewHolder;
import com.ldzs.recyclerlibrary.adapter.expand.ExpandAdapter;
import com.thefinestartist.utils.content.ResourcesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RosterTreeAdapter extends ExpandAdapter<RosterGroup, FriendEntity> {

    /**
     * Caches the child row's views from roster_item once per holder, so binding does not repeat
     * findViewById.
     */
    public static class ItemHolder extends BaseViewHolder {

        public TextView nameText;
        public ImageView avatarImage;
        public TextView statusText;
        public TextView messageText;
        public ImageView onlineIcon;
        public ImageView offlineIcon;

        public ItemHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.label_nickname);
            avatarImage = itemView.findViewById(R.id.imgv_avatar);
            statusText = itemView.findViewById(R.id.label_status);
            messageText = itemView.findViewById(R.id.label_message);
            onlineIcon = itemView.findViewById(R.id.imgv_online);
            offlineIcon = itemView.findViewById(R.id.imgv_offline);
        }
    }

    /**
     * Caches the group header's views from roster_group_item.
     */
    public static class GroupHolder extends BaseViewHolder {

        public ImageView expandIcon;
        public TextView groupNameText;
        public TextView onlineInfoText;

        public GroupHolder(View itemView) {
            super(itemView);
            expandIcon = itemView.findViewById(R.id.imgv_expand);
            groupNameText = itemView.findViewById(R.id.label_group);
            onlineInfoText = itemView.findViewById(R.id.label_online_info);
        }
    }

    /**
     * Lets the host react to a tap on a friend's avatar, receiving the friend bound to that row.
     */
    public interface PersonPhotoListener {
        void onPhotoClick(FriendEntity childData);
    }

    public View.OnLongClickListener longClickListener;
    public PersonPhotoListener photoListener;

    /**
     * Keyed by group name, so two groups with the same name share one remembered state.
     */
    public final Map<String, Boolean> groupExpandStates = new HashMap<>();

    public RosterTreeAdapter(Context context, List<Entry<RosterGroup, List<FriendEntity>>> items) {
        super(context, items);
    }

    @Override
    public BaseViewHolder onBindChildHolder(BaseViewHolder holder, int groupIndex, int childIndex) {
        ItemHolder itemHolder = (ItemHolder) holder;
        final FriendEntity friend = getChild(groupIndex, childIndex);
        // Tags the text views with the friend id of the row being bound, since recycled holders
        // can be rebound to other friends.
        itemHolder.messageText.setTag(friend.getFriendId());
        itemHolder.statusText.setTag(friend.getFriendId());
        itemHolder.nameText.setTag(friend.getFriendId());
        // Presence is read once per bind; a later change shows only after the row is bound again.
        boolean isOnline = AppClient.getInstance().getPresenceManage().isUserOnline(friend.getFriendId());
        // The listener is checked at click time, so a photoListener set after binding still takes
        // effect.
        itemHolder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(photoListener!=null)
                    photoListener.onPhotoClick(friend);
            }
        });
        // Online rows show the presence icon and hide the offline icon; offline rows only show the
        // offline icon.
        itemHolder.onlineIcon.setVisibility(isOnline ? View.VISIBLE : View.GONE);
        if (isOnline) {
            itemHolder.onlineIcon.setImageResource(AppClient.getInstance().getPresenceManage().getPresenceIcon(friend.getFriendId()));
            itemHolder.offlineIcon.setVisibility(View.GONE);
        } else {
            itemHolder.offlineIcon.setVisibility(View.VISIBLE);
        }
        // The callback styles whichever holder the manager passes back, not the captured one.
        RosterInfoTaskManager.RosterInfoTaskCallBack callBack =
                new RosterInfoTaskManager.RosterInfoTaskCallBack() {
                    @Override
                    public void onDetailReady(PersonDetailEntity personDetailEntity, RecyclerView.ViewHolder holder) {
                        ItemHolder itemHolder = (ItemHolder) holder;
                        // Without detail, the message and status lines are hidden and the cached
                        // friend name stays.
                        if (personDetailEntity == null) {
                            itemHolder.messageText.setVisibility(View.GONE);
                            itemHolder.statusText.setVisibility(View.GONE);
                        } else {
                            itemHolder.nameText.setText(personDetailEntity.getUsername());
                            itemHolder.messageText.setVisibility(View.VISIBLE);
                            itemHolder.messageText.setText(personDetailEntity.getMessage());
                            itemHolder.messageText.setTextColor(ResourcesUtil.getColor(R.color.gray_66));
                            // Only a disabled value of exactly 1 shows the suspended label; any
                            // other value hides and clears it.
                            itemHolder.statusText.setVisibility(personDetailEntity.getDisabled() == 1 ? View.VISIBLE : View.GONE);
                            if (personDetailEntity.getDisabled() != 1)
                                itemHolder.statusText.setText("");
                            else
                                itemHolder.statusText.setText(R.string.suspended);
                        }
                    }
                };
        // Detail is requested before the cached name is set, so the callback's username overwrites
        // the name only if it runs after this method sets it.
        AppClient.getInstance().getRosterInfoTaskManager().bindRosterInfo(friend.getFriendId(), callBack, itemHolder);
        itemHolder.nameText.setText(friend.getFriendName());
        GlideUtil.loadAvatar(friend.getFriendId(), itemHolder.avatarImage);
        return null;
    }

    @Override
    public void onBindGroupHolder(BaseViewHolder holder, int index) {

        GroupHolder groupHolder = (GroupHolder) holder;

        // The icon follows the adapter's own expand state for this index, so recycled headers show
        // the right arrow.
        groupHolder.expandIcon.setImageResource(getGroupExpand(index) ?
                R.drawable.icon_tree_node_expanded : R.drawable.icon_tree_node_collapsed);

        RosterGroup group = getGroup(index);

        // One fixed group name is shown as the localized personal_friend string; other group names
        // are shown as they are.
        groupHolder.groupNameText.setText(TextUtils.equals(group.getName(), "我的联系人")
                ? ResourcesUtil.getString(R.string.personal_friend) : group.getName());
        groupHolder.onlineInfoText.setText(group.getOnLineInfo());

        // With no listener set, a recycled header keeps whatever long-click listener it already
        // had.
        if (longClickListener != null) {
            groupHolder.itemView.setOnLongClickListener(longClickListener);
        }
    }

    @Override
    public void onGroupExpand(BaseViewHolder holder, boolean isExpand, int index) {
        // Lets the base adapter change the expansion first, then updates the arrow and stores the
        // new state under the group's name.
        super.onGroupExpand(holder, isExpand, index);
        GroupHolder groupHolder = (GroupHolder) holder;
        groupHolder.expandIcon.setImageResource(isExpand ? R.drawable.icon_tree_node_expanded
                : R.drawable.icon_tree_node_collapsed);
        groupExpandStates.put(getGroup(index).getName(), isExpand);
    }

    // Restores each group's remembered expand state when the data is replaced
    @Override
    public void swapItems(List<Entry<RosterGroup, List<FriendEntity>>> entities) {
        // Builds one flag per new group, in the same order as the entries. Example: with A stored
        // as expanded, new groups [A, C] give [true, false], because C has no stored state and so
        // starts collapsed.
        List<Boolean> list = new ArrayList<>();
        for (Entry<RosterGroup, List<FriendEntity>> entry : entities) {
            Boolean expanded = groupExpandStates.get(entry.getK().getName());
            if (expanded == null) {
                expanded = false;
            }
            list.add(expanded);
        }
        super.swapItems(entities, list);
    }

    @Override
    public BaseViewHolder createChildHolder(ViewGroup parent) {
        return new ItemHolder(inflateView(parent, R.layout.roster_item));
    }

    @Override
    public BaseViewHolder createGroupHolder(ViewGroup parent) {
        return new GroupHolder(inflateView(parent, R.layout.roster_group_item));
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setPhotoListener(PersonPhotoListener photoListener) {
        this.photoListener = photoListener;
    }

}
