/*
 * Feeds Conversation items to a RecyclerView through ListAdapter, which diffs each submitted list
 * with DIFF and rebinds only the rows that changed. Beside the list it keeps two pieces of screen
 * state: the selected conversations and the unread cursor. Toggling a selection redraws every row,
 * because check boxes appear on all rows as soon as anything is selected. onBindViewHolder fills a
 * row from its Conversation, building the preview text with previewOf and choosing the avatar
 * source with loadLogo.
 */
package cn.com.obmenix.pm.ui.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.content.msg.MessageTimeHelper;
import cn.com.obmenix.pm.protocol.bean.Conversation;
import cn.com.obmenix.pm.util.GlideUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of the conversation list: avatar with unread badge, name, time, last message (with draft,
 * "@me" and send-state marks), the do-not-disturb mark, and a grey background for stuck rows.
 * Lists are diffed by contact (Conversation.equals); a row is redrawn when any shown field
 * changed, or when it is the same object (changed in place by ChatConversationManager). Also keeps the multi-selection and a cursor for "jump to the next unread".
 */
public class ConversationAdapter extends ListAdapter<Conversation, ConversationAdapter.ViewHolder> {

    /**
     * Identity and content are judged separately: identity decides which rows move or are added
     * and removed, and content decides which rows are redrawn.
     */
    public static final DiffUtil.ItemCallback<Conversation> DIFF = new DiffUtil.ItemCallback<Conversation>() {
        @Override
        public boolean areItemsTheSame(@NonNull Conversation oldItem, @NonNull Conversation newItem) {
            return oldItem.equals(newItem);
        }

        // A change to any compared field redraws the row; a field that is not compared here
        // changes on screen only if something else also changed.
        @Override
        public boolean areContentsTheSame(@NonNull Conversation oldItem, @NonNull Conversation newItem) {
            // the manager updates its conversations in place: the same object may hold new values
            return oldItem != newItem && oldItem.getTime() == newItem.getTime()
                    && oldItem.getUnReadCount() == newItem.getUnReadCount()
                    && oldItem.isStick() == newItem.isStick()
                    && oldItem.isDisturb() == newItem.isDisturb()
                    && oldItem.isShowBadge() == newItem.isShowBadge()
                    && oldItem.isAtme() == newItem.isAtme()
                    && oldItem.isHasDraft() == newItem.isHasDraft()
                    && oldItem.isSending() == newItem.isSending()
                    && oldItem.isSendFailed() == newItem.isSendFailed()
                    && oldItem.isOnline() == newItem.isOnline()
                    && TextUtils.equals(oldItem.getName(), newItem.getName())
                    && TextUtils.equals(oldItem.getContent(), newItem.getContent())
                    && TextUtils.equals(oldItem.getLogoUrl(), newItem.getLogoUrl());
        }
    };

    /**
     * LinkedHashSet keeps the order of toggling, so getSelectedItems returns conversations in the
     * order they were picked. Membership uses Conversation.equals, so a newly submitted object for
     * the same contact still counts as selected.
     */
    public final Set<Conversation> selected = new LinkedHashSet<>();
    /** Position of the last unread row jumped to; -1 = start from the top. */
    public int unreadCursor = -1;

    public ConversationAdapter() {
        super(DIFF);
    }

    public Conversation getConversation(int position) {
        return getItem(position);
    }

    // ---- multi-selection ----

    public void selectConversation(Conversation conversation) {
        // remove returns true if the conversation was already selected, so one call toggles it
        // either way. Every row is redrawn because check-box visibility depends on whether the set
        // is empty.
        if (!selected.remove(conversation)) {
            selected.add(conversation);
        }
        notifyDataSetChanged();
    }

    public List<Conversation> getSelectedItems() {
        // Returns a copy, so callers can change the list without touching the selection.
        return new ArrayList<>(selected);
    }

    public boolean isSelecting() {
        return !selected.isEmpty();
    }

    public void clearSelection() {
        // Emptying the set hides the check boxes on all rows on the next bind.
        selected.clear();
        notifyDataSetChanged();
    }

    // ---- unread navigation ----

    public void resetUnreadCursor() {
        // The next advanceToNextUnread starts its search at row 0.
        unreadCursor = -1;
    }

    /**
     * Moves the cursor to the next row with unread messages after the current one, wrapping round
     * to the top; returns its position, or 0 when no row has unread messages.
     */
    public int advanceToNextUnread() {
        // With an empty list the loop never runs and the method returns 0.
        int count = getItemCount();
        // The search tries at most count rows, starting just after the cursor. Example: with 5
        // rows, unread at 1 and 4, and the cursor at 3, the first call gives 4; the next call
        // wraps past 0 and gives 1.
        for (int step = 1; step <= count; step++) {
            int position = (unreadCursor + step) % count;
            // Keeps the index within 0..count-1 should the sum be negative.
            if (position < 0) position += count;
            Conversation conversation = getItem(position);
            // Muted conversations are skipped even when they have unread messages, matching the
            // numberless badge they show.
            if (conversation.getUnReadCount() > 0 && !conversation.isDisturb()) {
                unreadCursor = position;
                return position;
            }
        }
        // When no row qualifies, the cursor is cleared so the next search starts again from the
        // top.
        unreadCursor = -1;
        return 0;
    }

    // ---- rows ----

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_conversation_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Conversation conversation = getItem(position);

        // Stuck rows get a light grey background and all others white; both are set on every bind
        // so recycled views never keep the wrong colour.
        holder.itemView.setBackgroundColor(conversation.isStick() ? Color.rgb(244, 244, 244) : Color.WHITE);
        // While anything is selected, every row shows its check box, ticked only for selected
        // conversations.
        holder.check.setVisibility(isSelecting() ? View.VISIBLE : View.GONE);
        holder.check.setChecked(selected.contains(conversation));

        holder.name.setText(conversation.getName());
        // A time of 0 or less leaves the time field empty.
        holder.time.setText(conversation.getTime() > 0 ? MessageTimeHelper.formatSmartTime(conversation.getTime()) : "");
        holder.content.setText(previewOf(conversation));
        holder.disturb.setVisibility(conversation.isDisturb() ? View.VISIBLE : View.GONE);

        int unread = conversation.getUnReadCount();
        if (unread > 0) {
            holder.unread.setVisibility(View.VISIBLE);
            // Muted conversations show a dot-sized grey badge without the number.
            holder.unread.setText(conversation.isDisturb() ? "" : (unread > 99 ? "99+" : String.valueOf(unread)));
            ((GradientDrawable) holder.unread.getBackground()).setColor(
                    conversation.isDisturb() ? Color.rgb(187, 187, 187) : Color.rgb(244, 67, 54));
        } else {
            holder.unread.setVisibility(View.GONE);
        }

        loadLogo(conversation, holder.avatar);
    }

    public final CharSequence previewOf(Conversation conversation) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String mark = null;
        if (conversation.isAtme()) {
            mark = "[有人@我]";
        } else if (conversation.isHasDraft()) {
            mark = "[草稿]";
        } else if (conversation.isSendFailed()) {
            mark = "[发送失败]";
        } else if (conversation.isSending()) {
            mark = "[发送中]";
        }
        if (mark != null) {
            builder.append(mark);
            builder.setSpan(new ForegroundColorSpan(Color.rgb(230, 69, 74)), 0, mark.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(' ');
        }
        // Null content leaves only the mark, or an empty preview when there is no mark.
        if (conversation.getContent() != null) {
            builder.append(conversation.getContent());
        }
        return builder;
    }

    /**
     * An explicit logo URL takes priority. Otherwise the avatar is loaded by contact id according
     * to the conversation type, and a conversation of no known type falls back to the user avatar.
     */
    public final void loadLogo(Conversation conversation, ImageView avatar) {
        String logo = conversation.getLogoUrl();
        if (!TextUtils.isEmpty(logo)) {
            GlideUtil.loadImage(logo, avatar);
        } else if (conversation.isUser()) {
            GlideUtil.loadAvatar(conversation.getContactId(), avatar);
        } else if (conversation.isGroup()) {
            GlideUtil.loadGroupAvatar(conversation.getContactId(), avatar);
        } else if (conversation.isDiscuss()) {
            GlideUtil.loadDiscussAvatar(conversation.getContactId(), avatar);
        } else {
            GlideUtil.loadAvatar(conversation.getContactId(), avatar);
        }
    }

    /**
     * Looks up the row's views once, so binding does no view searches.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final CheckBox check;
        public final ImageView avatar;
        public final TextView unread;
        public final TextView name;
        public final TextView time;
        public final TextView content;
        public final ImageView disturb;

        public ViewHolder(View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.conversation_check);
            avatar = itemView.findViewById(R.id.img_photo);
            unread = itemView.findViewById(R.id.txt_unread_count);
            name = itemView.findViewById(R.id.txt_name);
            time = itemView.findViewById(R.id.txt_time);
            content = itemView.findViewById(R.id.txt_last_message);
            disturb = itemView.findViewById(R.id.img_disturb);
            // Each row gets its own badge drawable, so setColor in onBindViewHolder changes only
            // that row's badge. The corner radius is 9 dp converted to pixels.
            GradientDrawable badge = new GradientDrawable();
            badge.setCornerRadius(itemView.getResources().getDisplayMetrics().density * 9);
            unread.setBackground(badge);
        }
    }
}
