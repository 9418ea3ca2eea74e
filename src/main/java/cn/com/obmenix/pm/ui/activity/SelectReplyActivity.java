/*
 * Single-choice member picker built on XPickerGroupMembersActivity. It returns the tapped member's
 * id under "uid" and slides out toward the bottom. Intent extras supply the contact, an optional
 * title and whether to show a header. The header has one entry that returns the fixed id
 * "All_Members_Id" in place of a user id. Checkboxes are hidden and onCommit does nothing, so a
 * result is sent only by tapping a row or the header entry.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.bean.MenuEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.RosterNode;
import cn.com.obmenix.pm.ui.adapter.PickerMembersAdapter;
import cn.com.obmenix.pm.ui.adapter.RosterIndexHeaderAdapter;
import cn.com.obmenix.pm.util.GlideUtil;

import com.syrorix.pms.R;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.indexablerv.IndexableHeaderAdapter;

public class SelectReplyActivity extends XPickerGroupMembersActivity {

    public boolean showHeader = true;
    public String title;

    @Override
    public void injectDependencies(Intent intent) {
        // The base class reads its extras first, and then this screen takes the contact, title and
        // header flag. The header is shown when the flag is absent.
        super.injectDependencies(intent);
        contact = intent.getParcelableExtra("contact");
        title = intent.getStringExtra("extra_title");
        showHeader = intent.getBooleanExtra("extra_show_header", true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or empty title falls back to the default "select someone" string.
        if (StringUtils.isEmpty(title)) {
            setTitle(R.string.select_someone);
        } else {
            setTitle(title);
        }
    }

    @Override
    public void onMembersItemClick(RosterNode node) {
        Intent intent = new Intent();
        intent.putExtra("uid", node.id());
        setResult(RESULT_OK, intent);
        finishWithTransition();
    }

    public final void finishWithTransition() {
        finish();
        // Called after finish so the screen closes with the slide-down animation and no enter
        // animation for the screen beneath.
        overridePendingTransition(0, R.anim.slide_bottom_out);
    }

    @Override
    public void onBackPressed() {
        // Back uses the same exit animation and sets no result, so the caller receives
        // RESULT_CANCELED.
        finishWithTransition();
    }

    @Override
    public boolean canSelect(RosterNode node) {
        // Every node reports as not selectable, because results leave only through item clicks.
        return false;
    }

    @Override
    public void onCommit(List<RosterNode> selectedList) {

    }

    @Override
    public boolean isSingleMode() {
        return true;
    }

    @Override
    public int getMaxCanSelectSize(List<RosterNode> nodes) {
        return 0;
    }

    @Override
    public IndexableHeaderAdapter<MenuEntity> createHeaderAdapter() {
        // Returns null when the caller asked for no header.
        if (!showHeader) {
            return null;
        }
        List<MenuEntity> menus = new ArrayList<>();
        menus.add(new MenuEntity(R.string.rename_all, R.drawable.everyone));
        IndexableHeaderAdapter<MenuEntity> layoutHeaderAdapter = new RosterIndexHeaderAdapter("↑", null, menus);
        layoutHeaderAdapter.setOnItemHeaderClickListener(new IndexableHeaderAdapter.OnItemHeaderClickListener<MenuEntity>() {
            @Override
            public void onItemClick(View view, int originalPosition, MenuEntity entity) {
                Intent intent = new Intent();
                // A fixed marker id that the caller must recognise as "all members" rather than a
                // real user id.
                intent.putExtra("uid", "All_Members_Id");
                setResult(RESULT_OK, intent);
                finishWithTransition();
            }
        });
        return layoutHeaderAdapter;
    }

    @Override
    public boolean selectAllInit() {
        return false;
    }

    @Override
    public PickerMembersAdapter getAdapter() {
        return new SelectReplyPickerAdapter(this);
    }

    public class SelectReplyPickerAdapter extends PickerMembersAdapter {

        public SelectReplyPickerAdapter(Context context) {
            super(context);
        }

        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder viewHolder, RosterNode node) {
            MembersVH holder = (MembersVH) viewHolder;
            // Online members are labelled with the special status string and others with the
            // normal one, each wrapped in square brackets.
            if (AppClient.getInstance().getPresenceManage().isUserOnline(node.id())) {
                holder.statusView.setText(String.format("[%s]", ResourcesUtil.getString(R.string.ll_pm_special)));
                holder.checkBox.setEnabled(false);
            } else {
                holder.statusView.setText(String.format("[%s]", ResourcesUtil.getString(R.string.ll_chat_normal)));
                holder.checkBox.setEnabled(true);
            }
            GlideUtil.displayAvatar(node.id(),
                    holder.avatar);
            // The checkbox is hidden in every row because picking is done by a single tap.
            holder.checkBox.setVisibility(View.GONE);
            holder.nameView.setText(node.name());
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
            View itemView = inflater.inflate(R.layout.xpmembers_item, parent, false);
            return new MembersVH(itemView);
        }

        /**
         * Holds the row's avatar, name, status and checkbox views so binding avoids repeated
         * lookups.
         */
        public class MembersVH extends RecyclerView.ViewHolder {

            public ImageView avatar;
            public TextView nameView;
            public TextView statusView;
            public AppCompatCheckBox checkBox;

            public MembersVH(View itemView) {
                super(itemView);
                avatar = (ImageView) itemView.findViewById(R.id.contact_avatar);
                nameView = (TextView) itemView.findViewById(R.id.contact_name);
                statusView = (TextView) itemView.findViewById(R.id.contact_status);
                checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.checkbox);

            }
        }
    }
}
