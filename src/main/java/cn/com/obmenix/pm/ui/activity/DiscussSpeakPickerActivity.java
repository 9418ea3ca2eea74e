/*
 * Lets the user pick several members, starting from a comma-separated list of already chosen ids
 * in "extra_uids". Those preset ids are shown checked and disabled, cannot be selected again, and
 * count against the selection limit. On commit the picked ids go back under "extra_uids", either
 * as a JSON array of userId and userName objects or as one comma-joined string, depending on the
 * inherited usersAsJson flag.
 */
package cn.com.obmenix.pm.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.protocol.bean.RosterNode;
import cn.com.obmenix.pm.ui.adapter.PickerMembersAdapter;
import cn.com.obmenix.pm.util.GlideUtil;

import com.syrorix.pms.R;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussSpeakPickerActivity extends XPickerGroupMembersActivity {

    /**
     * Preset ids. The list starts empty so contains and size work when the extra is missing, and
     * it is replaced by a fixed-size list when ids are given.
     */
    public List<String> uids;
    public String title;

    public DiscussSpeakPickerActivity() {
        this.uids = new ArrayList<>();
    }

    @Override
    public void injectDependencies(Intent intent) {
        super.injectDependencies(intent);
        String uids = intent.getStringExtra("extra_uids");
        this.title = intent.getStringExtra("extra_title");
        if (StringUtils.isEmpty(uids)) {
            return;
        }
        // Split on commas, so "u1,u2,u3" becomes three ids.
        this.uids = Arrays.asList(TextUtils.split(uids, ","));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(title);
    }

    @Override
    public PickerMembersAdapter getAdapter() {
        return new DiscussSpeakAdapter(this);
    }

    @Override
    public void onCommit(List<RosterNode> nodes) {
        if (usersAsJson) {
            JSONArray array = new JSONArray();
            for (RosterNode node : nodes) {
                JSONObject object = new JSONObject();
                // An entry that fails to build is skipped, and the remaining users are still
                // added.
                try {
                    object.put("userId", node.id());
                    object.put("userName", ContactNameHelper.getUserDisplayName(node.id()));
                    array.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent();
            intent.putExtra("extra_uids", array.toString());
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            List<String> userIds = new ArrayList<>();
            for (RosterNode node : nodes) {
                userIds.add(node.id());
            }
            // With nothing picked no result is set, so the caller receives RESULT_CANCELED and no
            // data.
            if (!CheckUtils.isEmpty(userIds)) {
                Intent intent = new Intent();
                intent.putExtra("extra_uids", TextUtils.join(",", userIds));
                setResult(Activity.RESULT_OK, intent);
            }
        }
        finish();
    }

    @Override
    public boolean isSingleMode() {
        return false;
    }

    @Override
    public boolean selectAllInit() {
        return false;
    }

    @Override
    public int getMaxCanSelectSize(List<RosterNode> data) {
        // Preset ids take up slots: 10 members with 3 preset leaves room for 7 new picks.
        return data.size() - uids.size();
    }

    @Override
    public boolean canSelect(RosterNode node) {
        // Preset members can never be selected.
        return !uids.contains(node.id());
    }

    public class DiscussSpeakAdapter extends PickerMembersAdapter {


        public DiscussSpeakAdapter(Context context) {
            super(context);
        }

        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder holder, RosterNode o) {
            MembersVH vh = (MembersVH) holder;
            vh.extraView.setVisibility(View.GONE);
            GlideUtil.loadUserAvatar(o.id(), vh.avatarView);
            vh.checkBox.setChecked(selectedMembers.contains(o));
            if (!uids.contains(o.id())) {
                vh.checkBox.setEnabled(true);
            } else {
                vh.checkBox.setEnabled(false);
                vh.checkBox.setChecked(true);
            }
            vh.nameView.setText(o.name());
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
            View view = inflater.inflate(2131493273, parent, false);
            return new MembersVH(view);
        }

        /**
         * Holds the row's avatar, name, extra text and check box views, so binding does not search
         * the layout again.
         */
        public class MembersVH extends RecyclerView.ViewHolder {

            public ImageView avatarView;
            public TextView nameView;
            public TextView extraView;
            public AppCompatCheckBox checkBox;

            public MembersVH(View itemView) {
                super(itemView);
                this.avatarView = (ImageView) itemView.findViewById(R.id.item_group_members_avatar);
                this.nameView = (TextView) itemView.findViewById(R.id.item_group_members_name);
                this.extraView = (TextView) itemView.findViewById(R.id.item_group_members_extra);
                this.checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.item_group_members_check_box);
            }
        }
    }
}
