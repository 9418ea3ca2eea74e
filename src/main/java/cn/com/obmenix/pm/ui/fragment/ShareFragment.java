/*
 * Lists recent conversations as share targets under a header with three fixed targets: a single
 * person, a group and the user's own computer. In onViewCreated the fragment sets up the list,
 * registers itself with the conversation manager and asks it to load. Each change callback filters
 * the conversations and swaps the result into the adapter. Tapping a conversation row or the
 * own-computer button calls ShareManager.confirmShareToChat with a contact id and type, while the
 * person and group buttons open picker activities. The listener registered in onViewCreated is
 * removed in onDestroyView.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BaseFragment;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.ShareManager;
import cn.com.obmenix.pm.greendao.entity.DiscussEntity;
import cn.com.obmenix.pm.greendao.entity.GroupEntity;
import cn.com.obmenix.pm.listener.ConversationListener;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.ChatConversationManager;
import cn.com.obmenix.pm.manager.NewDiscussManager;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.Conversation;
import cn.com.obmenix.pm.ui.activity.GroupCenterActivity;
import cn.com.obmenix.pm.ui.activity.ShareRosterActivity;
import cn.com.obmenix.pm.ui.nineavatar.NineAvatar;
import cn.com.obmenix.pm.util.GlideUtil;

import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.DimenUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ShareFragment extends BaseFragment implements ConversationListener {

    /**
     * Created in onViewCreated before the listener is registered, so onConversationsChange always
     * finds it set.
     */
    public ShareAdapter adapter;
    /**
     * Fetched in onCreate so that both onViewCreated and onDestroyView can use it.
     */
    public ChatConversationManager conversationManager;

    @Override
    public void onConversationsChange(List<Conversation> conversations, List<Conversation> mActiveChats) {
        List<Conversation> list = new LinkedList<>();
        for (Conversation c : conversations) {
            if (c.getContact().type == Contact.Type.subscription || c.getContact().type == Contact.Type.service) {
                continue;
            }

            if (c.getContact().type == Contact.Type.discuss) {
                DiscussEntity entity = AppClient.getInstance().getNewDiscussManager().getDiscuss(c.getContactId());
                if (entity == null || entity.getDelete() || entity.getDisabled() == 1) {
                    continue;
                }
            } else if (c.getContact().type == Contact.Type.group) {
                GroupEntity entity = AppClient.getInstance().getNewGroupManager().getGroup(c.getContactId());
                if (entity == null || entity.getIsDelete()) {
                    continue;
                }
            }

            list.add(c);
        }

        // Replaces the adapter's items with the filtered list on each callback, so earlier results
        // do not accumulate.
        adapter.swapItemsNotify(list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        conversationManager = AppClient.getInstance().getChatConversationManager();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops conversation callbacks from writing into an adapter whose view has been destroyed.
        conversationManager.removeConversationListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment's layout root is the RecyclerView itself, so the view is cast directly.
        RecyclerView recyclerView = (RecyclerView) view;
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        SimpleItemDecoration simpleItemDecoration = new SimpleItemDecoration();
        simpleItemDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.divider_line));
        simpleItemDecoration.setDivideMode(0);
        // The divider line is 0.2dp thick.
        simpleItemDecoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));
        simpleItemDecoration.showHeaderDecoration(true);
        simpleItemDecoration.showFooterDecoration(false);
        simpleItemDecoration.setVerticalHeaderPadding(false);
        simpleItemDecoration.setFooterCount(0);
        // The header count of 1 matches the single header added with addHeader below, and no
        // footers are added.
        simpleItemDecoration.setHeaderCount(1);
        recyclerView.addItemDecoration(simpleItemDecoration);

        adapter = new ShareAdapter(getContext(), new ArrayList<Conversation>());
        RecyclerAdapterWithHF wrapAdapter = new RecyclerAdapterWithHF(adapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                super.onItemClick(holder, position);
                Conversation c = ShareFragment.this.adapter.getItem(position);
                // When the adapter returns null for the tapped position, nothing is shared.
                if (c == null) {
                    return;
                }
                ShareManager.getInstance().confirmShareToChat(getActivity(), c.getContact().id, c.getContact().type);
            }
        };

        // Inflated with no parent because the wrapper adapter hosts it as the list header.
        View contentShare = LayoutInflater.from(getActivity()).inflate(R.layout.pmview_content_share, null);
        wrapAdapter.addHeader(contentShare);

        contentShare.findViewById(R.id.btn_single_person).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ShareRosterActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        contentShare.findViewById(R.id.btn_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), GroupCenterActivity.class);
                // The "extra_share" flag is set so the group screen opens for sharing.
                intent.putExtra("extra_share", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        contentShare.findViewById(R.id.btn_my_computer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares to the current user's own id as a user-type chat, the target the list
                // shows as the file helper.
                ShareManager.getInstance().confirmShareToChat(getActivity(), PmApp.currentUserId(), Contact.Type.user);
            }
        });

        recyclerView.setAdapter(wrapAdapter);
        // Registering before loadConversations lets the first loaded result reach
        // onConversationsChange.
        conversationManager.addConversationListener(this);
        conversationManager.loadConversations();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.pmfragment_multi_select_share;
    }

    /**
     * Binds each conversation row to an avatar and a name, picking the avatar source by contact
     * type.
     */
    public static class ShareAdapter extends BaseViewAdapter<Conversation> {

        public ShareAdapter(Context context, List<Conversation> objects) {
            super(context, objects);
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CacheViewHolder(createView(parent, R.layout.pmitem_ssv_avatar_content));
        }

        @Override
        public void onBindViewHolder(final CacheViewHolder holder, int position) {
            final ImageView avatarView = holder.imageView(R.id.header_content_img);
            TextView nameView = holder.textView(R.id.header_content_tv);

            final Conversation c = getItem(position);

            // Recycled views may still have avatar loads in flight, so the view is tagged with
            // this row's contact id, and the async callbacks below apply a result only when the
            // tag still matches.
            avatarView.setTag(R.id.tag_avatar_callback, null);
            avatarView.setVisibility(View.VISIBLE);

            avatarView.setTag(R.id.tag_avatar_name, c.getContactId());
            // A discuss gets a composed nine-avatar built at 45dp with 2dp spacing; a group gets
            // its group avatar; any other contact that is not the user's own computer gets a user
            // avatar; the own computer shows a fixed file icon.
            if (c.getContact().type == Contact.Type.discuss) {
                AppClient.getInstance().getNewDiscussManager().loadNineAvatar(c.getContactId(), DimenUtils.dpToPx(45), DimenUtils.dpToPx(2),
                        new NewDiscussManager.DiscussNineAvatarListener() {
                            @Override
                            public void onAvatarReady(NineAvatar avatar, Object holder) {
                                String pathUri = (String) avatarView.getTag(R.id.tag_avatar_name);
                                // The result is applied only if the view still shows the discuss
                                // this avatar was built for.
                                if (TextUtils.equals(pathUri, avatar.getTag())) {
                                    GlideUtil.loadImage(avatar.getPathUri(), avatarView, R.drawable.default_discuss_avatar);
                                }
                            }

                            @Override
                            public void onAvatarFailed(String error, Object holder) {
                                String pathUri = (String) avatarView.getTag(R.id.tag_avatar_name);
                                // Falls back to the default discuss image only when the view's tag
                                // equals the callback's first argument.
                                if (TextUtils.equals(pathUri, error)) {
                                    avatarView.setImageResource(R.drawable.default_discuss_avatar);
                                }
                            }

                            @Override
                            public void onAvatarMissing(String pathUri, Object holder) {
                                String tag = (String) avatarView.getTag(R.id.tag_avatar_name);
                                // Loads the plain discuss avatar when no nine-avatar exists, again
                                // only if the tag still matches.
                                if (TextUtils.equals(tag, pathUri)) {
                                    GlideUtil.loadDiscussAvatar(pathUri, avatarView);
                                }
                            }
                        });
            } else if (c.getContact().type == Contact.Type.group) {
                GlideUtil.loadGroupAvatar(c.getContactId(), avatarView);
            } else if (!c.isMyPc()) {
                GlideUtil.loadUserAvatar(c.getContact().id, avatarView);
            } else {
                GlideUtil.loadResource(R.drawable.avatar_file, avatarView);
            }

            if (!c.isMyPc()) {
                // The raw contact name is set first; ContactNameHelper may then replace it for
                // this id and type.
                nameView.setText(c.getContact().name);
                ContactNameHelper.setContactNameView(c.getContact().id, c.getContact().type, nameView);
            } else {
                // The own-computer conversation always shows the file helper label instead of a
                // contact name.
                nameView.setText(R.string.chat_conversation_filehelper);
            }
        }
    }
}
