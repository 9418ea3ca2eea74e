/*
 * Lists chosen contacts with a name, an avatar and a delete button per row. The avatar depends on
 * the contact type: user and group avatars load by id, and any other type shows the default group
 * drawable. Pressing delete passes that row's contact to removeNotify.
 */
package cn.com.obmenix.pm.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.util.GlideUtil;

import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;

import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * 选人Adapter
 */
public class ListMemberAdapter extends BaseViewAdapter<Contact> {

    public ListMemberAdapter(Context context, List<Contact> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(CacheViewHolder holder, int position) {
        TextView name_tv = (TextView) holder.view(R.id.name_tv);
        ImageView avatar_iv = (ImageView) holder.view(R.id.member_avatar_iv);
        final Contact contact = getItem(position);
        name_tv.setText(contact.name);
        if (contact.type == Contact.Type.user)
            GlideUtil.loadUserAvatar(contact.id, avatar_iv);
        else if (contact.type == Contact.Type.group)
            GlideUtil.loadGroupAvatar(contact.id, avatar_iv);
        else
            GlideUtil.loadResource(R.drawable.default_group, avatar_iv);
        FancyButton delete_btn = (FancyButton) holder.view(R.id.delete_btn);
        // A new listener is set on every bind, so a recycled button always refers to the contact
        // currently bound. It captures the contact object rather than the position.
        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeNotify(contact);
            }
        });
    }

    @Override
    public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CacheViewHolder(createView(parent, R.layout.item_list_member));
    }

}
