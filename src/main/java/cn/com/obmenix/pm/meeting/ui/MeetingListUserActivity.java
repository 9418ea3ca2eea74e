/*
 * Shows the participants of one meeting in a ListView. onCreate reads the parcelable
 * MeetingUserBean list from the "data" extra and falls back to an empty list. UserAdapter renders
 * each user with an avatar, a display name and a state label. For a rejected user it also shows
 * the remark, when that remark is non-empty.
 */
package cn.com.obmenix.pm.meeting.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.meeting.entity.MeetingDetailEntity;
import cn.com.obmenix.pm.util.GlideUtil;

import com.yuyh.library.utils.StringUtils;

import java.util.ArrayList;

/**
 * Every participant of a meeting (extra "data": the MeetingUserBean list), with the accepted or
 * rejected state; a rejected user's reason is shown under the name.
 */
public class MeetingListUserActivity extends ToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_list_user);
        setTitle(R.string.meeting_users_title);
        // This is null when the launcher passed no "data" extra. The empty list then gives a
        // screen with no rows instead of a null adapter list.
        ArrayList<MeetingDetailEntity.MeetingUserBean> users = getIntent().getParcelableArrayListExtra("data");
        if (users == null) {
            users = new ArrayList<>();
        }
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(new UserAdapter(users));
    }

    public class UserAdapter extends ArrayAdapter<MeetingDetailEntity.MeetingUserBean> {

        public UserAdapter(ArrayList<MeetingDetailEntity.MeetingUserBean> users) {
            // Resource 0 is passed because getView below inflates its own row layout, so
            // ArrayAdapter's default view creation is never used.
            super(MeetingListUserActivity.this, 0, users);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when one is given. Otherwise the row is inflated with
            // attachToRoot false, so the ListView adds it itself.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.list_item_meeting_user, parent, false);
            // No view holder is kept, so these lookups run on every bind, including recycled rows.
            ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
            TextView nameTv = (TextView) view.findViewById(R.id.display_name);
            TextView stateTv = (TextView) view.findViewById(R.id.status);
            TextView remarkTv = (TextView) view.findViewById(R.id.tag);

            MeetingDetailEntity.MeetingUserBean user = getItem(position);
            GlideUtil.loadAvatar(user.getUserId(), avatar);
            nameTv.setText(ContactNameHelper.getUserDisplayName(user.getUserId()));
            // State 1 accepted, 2 rejected, anything else not answered yet.
            if (user.getState() == 1) {
                stateTv.setText(R.string.meeting_status_self_accept);
            } else if (user.getState() == 2) {
                stateTv.setText(R.string.meeting_status_self_reject);
            } else {
                // Clearing the text matters on a recycled row, which may still show the previous
                // user's label.
                stateTv.setText(null);
            }
            // Example: state 2 with remark "busy" shows the remark. State 2 with an empty remark,
            // or state 1, hides it. The else branch also hides a remark left visible on a recycled
            // row.
            if (user.getState() == 2 && !StringUtils.isEmpty(user.getRemark())) {
                remarkTv.setVisibility(View.VISIBLE);
                remarkTv.setText(user.getRemark());
            } else {
                remarkTv.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
