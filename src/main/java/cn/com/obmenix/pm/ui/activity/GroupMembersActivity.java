/*
 * Lists the members of one group, named by the launching intent's "id" extra, and keeps the list
 * current. loadData runs the manager's loadGroupMembers in an Observable bound to the activity's
 * lifetime and swaps the result into the members field, which the adapter reads directly. Group
 * events reload the list or close the screen when this group changes or disappears. Tapping a row
 * opens a chat with that member, except for the logged-in user, and tapping an avatar opens the
 * member's introduction screen.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrorix.im.component.conference.R;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.content.PresenceManage;
import cn.com.obmenix.pm.greendao.entity.GroupEntity;
import cn.com.obmenix.pm.greendao.entity.GroupMemberEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.NewGroupManager;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.util.GlideUtil;
import cn.com.obmenix.util.MyLog;

import com.common.http.Transformers;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * 群组成员管理界面
 *
 */
public class GroupMembersActivity extends ToolbarActivity implements PresenceManage.PresenceListener, NewGroupManager.NewGroupListener {

	/**
	 * Each load replaces this list instead of mutating it, and the adapter and click handler read
	 * the field at call time, so they see the latest list.
	 */
	public List<GroupMemberEntity> members = new ArrayList<>();
	public GroupAdapter adapter = null;
	public String groupId = null;

	public final void loadData() {
		// fromCallable defers the query until subscription, and bindUntilEvent(DESTROY)
		// unsubscribes once the activity is destroyed, so onNext does not touch a finished screen.
		Observable.fromCallable(new Callable<List<GroupMemberEntity>>() {
			@Override
			public List<GroupMemberEntity> call() throws Exception {
				return AppClient.getInstance().getNewGroupManager().loadGroupMembers(groupId);
			}
		}).compose(Transformers.switchSchedulers())
				.compose(bindUntilEvent(ActivityEvent.DESTROY))
				.subscribe(new SimpleSubscriber<List<GroupMemberEntity>>() {
					@Override
					public void onNext(List<GroupMemberEntity> list) {
						super.onNext(list);
						members = list;
						adapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roster);
		setTitle(R.string.group_members);
		// The launching intent must carry extras with an "id" string, and that id scopes every
		// manager query here.
		groupId = getIntent().getExtras().getString("id");
		adapter = new GroupAdapter();
		ListView listView = (ListView) findViewById(R.id.lv_roster);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
				// index is the ListView position, which matches members because the adapter maps
				// positions straight onto that list. A tap on any other member opens the chat and
				// finishes this screen.
				GroupMemberEntity member = members.get(index);
				if (member.getUserId().equals(pmApp.getLoginUserId())) {
					return;
				}
				pmApp.openChat(GroupMembersActivity.this, Contact.Type.user, member.getUserId());
				finish();
			}
		});
		// Registered here and removed in onDestroy, so group events reach the activity even while
		// it is paused.
		AppClient.getInstance().getNewGroupManager().addListener(this);
		loadData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppClient.getInstance().getNewGroupManager().removeListener(this);

	}

	@Override
	public void onGroupDelete(GroupEntity group) {
		if (TextUtils.equals(group.getGroupId(), groupId)) {
			finish();
		}
	}

	@Override
	public void onGroupListSync(List<GroupEntity> list) {
		// A full sync may drop this group, and when the manager no longer returns it for groupId
		// the screen closes; the passed list itself is not examined.
		GroupEntity group = AppClient.getInstance().getNewGroupManager().getGroup(groupId);
		if (group == null) {
			finish();
		}
	}

	@Override
	public void onGroupSync(GroupEntity group) {
		if (TextUtils.equals(group.getGroupId(), groupId)) {
			loadData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		AppClient.getInstance().getPresenceManage().removePresenceListener(this);
	}

	@Override
	public void onPresenceChange(String groupuserId) {
		// Only presence changes of users in this group trigger a reload, which re-reads the whole
		// member list; others return early.
		GroupMemberEntity member = AppClient.getInstance().getNewGroupManager().queryGroupMember(groupId, groupuserId);
		if (member == null) {
			return;
		}
		loadData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the removal in onPause, so presence events arrive only while the screen is
		// in front.
		AppClient.getInstance().getPresenceManage().addPresenceListener(this);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	public class GroupAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return members.size();
		}
		@Override
		public Object getItem(int pos) {
			return members.get(pos);
		}
		@Override
		public long getItemId(int pos) {
			return pos;
		}
		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its holder in the view tag, so the findViewById lookups run
			// once per inflated row.
			if (view == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.activity_roster_item, null);

				holder.avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
				holder.statusIcon = (ImageView) view.findViewById(R.id.iv_status);
				holder.nameView = (TextView) view.findViewById(R.id.tv_name);
				holder.leftIcon = (ImageView) view.findViewById(R.id.left_icon);
				holder.rightIcon = (ImageView) view.findViewById(R.id.right_icon);
				holder.trailingIcon = (ImageView) view.findViewById(R.id.trailingIcon);
				holder.divider = view.findViewById(R.id.divider);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			final GroupMemberEntity member = members.get(pos);
			// A new listener is set on every bind, so a recycled avatar opens the member it now
			// shows, passing that user id as the "id" extra.
			holder.avatarView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyLog.debug("RosterAdapter", "点击了头像" + member.getUserId());
					Intent intent = new Intent(GroupMembersActivity.this, IntroductionActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("id", member.getUserId());
					startActivity(intent);
				}
			});
			holder.nameView.setText(member.nickName());

			// The status, trailing, left and right icons and the divider are hidden on every bind,
			// so each row shows only the avatar and nickname.
			holder.trailingIcon.setVisibility(View.GONE);
			holder.leftIcon.setVisibility(View.GONE);

			GlideUtil.loadAvatar(member.getUserId(), holder.avatarView);

			holder.divider.setVisibility(View.GONE);

			holder.statusIcon.setVisibility(View.GONE);
			holder.rightIcon.setVisibility(View.GONE);

			return view;
		}

		public class ViewHolder {
			public ImageView avatarView;
			public ImageView statusIcon;
			public TextView nameView;
			public ImageView leftIcon;
			public ImageView rightIcon;
			public ImageView trailingIcon;
			public View divider;
		}
	}
}
