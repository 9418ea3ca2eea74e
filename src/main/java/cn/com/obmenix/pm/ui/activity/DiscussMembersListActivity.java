/*
 * Lists the members of one discussion group with the owner on top, and lets the owner enter a
 * manage mode in which other members can be removed. loadData loads the group and its members
 * inside a callable and moves the owner row to the front. Its subscriber then sets the manage
 * menu's visibility and swaps the list into DiscussMembersAdapter. The first menu inflation
 * triggers the first load. Later reloads come from delete, sync and list-sync events from
 * NewDiscussManager. The discuss field is shared by loadData, the menu code and the adapter, which
 * reads the owner from it for every row.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.content.PresenceManage;
import cn.com.obmenix.pm.greendao.entity.DiscussEntity;
import cn.com.obmenix.pm.greendao.entity.DiscussMemberEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.NewDiscussManager;
import cn.com.obmenix.pm.protocol.bean.SyncDiscussEntity;
import cn.com.obmenix.pm.util.GlideUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import mehdi.sakout.fancybuttons.FancyButton;

import retrofit2.converter.gson.NoBodyEntity;

import rx.Observable;

public class DiscussMembersListActivity
  extends ToolbarActivity implements NewDiscussManager.NewDiscussListener, PresenceManage.PresenceListener {
  public RecyclerView recyclerView;
  public DiscussMembersAdapter membersAdapter;
  /**
   * Toggled from the menu and reset when the group stops being normal; the adapter reads it on
   * every bind to decide whether remove buttons show.
   */
  public boolean manageMode;
  public String discussId;
  /**
   * Written by loadData's callable and by onDiscussSync, and null until one of them runs;
   * onCreateOptionsMenu checks for null before using it.
   */
  public DiscussEntity discuss;
  /**
   * Stays null until the first inflation, and that null is how onCreateOptionsMenu tells its first
   * call from later ones.
   */
  public MenuItem manageMenuItem;

  @Override
  public boolean isLce() {
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_discuss_members_list);

    discussId = getIntent().getStringExtra("extra_id");

    recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

    recyclerView.setBackgroundColor(ResourcesUtil.getColor(R.color.white));
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    SimpleItemDecoration itemDecoration = new SimpleItemDecoration();
    itemDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.lightgrey));
    itemDecoration.setDivideMode(0);
    itemDecoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));
    itemDecoration.showHeaderDecoration(true);
    itemDecoration.showFooterDecoration(false);
    itemDecoration.setDivideVerticalPadding(DimenUtils.dpToPx(80f));
    itemDecoration.setVerticalPaddingOnlyLeft(true);
    recyclerView.addItemDecoration(itemDecoration);
    // Starts empty; loadData fills it through swapItemsNotify.
    membersAdapter = new DiscussMembersAdapter(this, new ArrayList<DiscussMemberEntity>());
    recyclerView.setAdapter(membersAdapter);

    // Both listeners are removed in onDestroy.
    AppClient.getInstance().getPresenceManage().addPresenceListener(this);
    AppClient.getInstance().getNewDiscussManager().addListener(this);

    setTitle(R.string.label_members);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Read before manageMenuItem is assigned below, so it is true only on the first call.
    boolean firstMenu = manageMenuItem == null;
    getMenuInflater().inflate(R.menu.menu_group_list, menu);
    manageMenuItem = menu.findItem(R.id.menu_manage); // 管理标签
    // Loading starts here, on the first inflation, rather than in onCreate because onNext uses
    // manageMenuItem, which exists only once the menu is inflated.
    if (firstMenu) {
      loadData();
    } else if (discuss != null) {
      manageMenuItem.setVisible(!(discuss.getDelete() || discuss.getDisabled() == 1)
        && TextUtils.equals(PmApp.currentUserId(), discuss.getOwner()));
    }
    return true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    AppClient.getInstance().getPresenceManage().removePresenceListener(this);
    AppClient.getInstance().getNewDiscussManager().removeListener(this);
  }

  @Override
  public void onPresenceChange(String memberID) {
  }

  @Override
  public void onDiscussDelete(DiscussEntity discussEntity) {
    // discussId is compared with String.valueOf of the entity's id, and events for other groups
    // are ignored.
    if (!TextUtils.equals(String.valueOf(discussEntity.getDiscussId()), discussId)) {
      return;
    }
    loadData();
  }

  @Override
  public void onDiscussSync(SyncDiscussEntity sync) {
    if (!TextUtils.equals(String.valueOf(sync.getDiscuss().getDiscussId()), discussId)) {
      return;
    }
    // Stored at once, although the reload below replaces it with whatever findDiscuss returns.
    this.discuss = sync.getDiscuss();
    loadData();
  }

  @Override
  public void onDiscussListSync(List<DiscussEntity> list) {
    // 异步，重新查询
    loadData();
  }

  @Override
  public void onSpeakChanged(DiscussEntity discussEntity) {

  }

  @Override
  public void onDiscussNameChange(DiscussEntity discussEntity, String oldName, String newName) {

  }

  public final void loadData() {
    // load the discuss and its members, owner first
    Observable.fromCallable(new Callable<List<DiscussMemberEntity>>() {
      @Override
      public List<DiscussMemberEntity> call() throws Exception {
        // The group is assigned before the members are queried, so the owner comparison below and
        // the subscriber both use this freshly loaded entity.
        DiscussMembersListActivity.this.discuss = AppClient.getInstance().getNewDiscussManager().findDiscuss(discussId);
        List<DiscussMemberEntity> members = AppClient.getInstance().getNewDiscussManager().queryMembersByAbbr(discussId);

        //标示群主的指针
        int ownerIndex = -1;
        // The scan does not stop at a match, so if several rows carry the owner id, the last one
        // is moved.
        for (int i = 0; i < members.size(); i++) {
          DiscussMemberEntity usr = members.get(i);
          if (TextUtils.equals(usr.getUserId(), discuss.getOwner())) {
            ownerIndex = i;
          }
        }
        if (ownerIndex != -1) {
          // remove returns the owner row and add(0) puts it back at the top. For example, [A, B,
          // Owner, C] with ownerIndex 2 becomes [Owner, A, B, C]. Without an owner match, the
          // order from queryMembersByAbbr is kept.
          members.add(0, members.remove(ownerIndex));
        }
        return members;
      }
    })
      .compose(Transformers.switchSchedulers())
      .compose(this.<List<DiscussMemberEntity>>bindUntilEvent(ActivityEvent.DESTROY))
      .subscribe(new SimpleSubscriber<List<DiscussMemberEntity>>() {
        @Override
        public void onNext(List<DiscussMemberEntity> members) {
          super.onNext(members);
          if (discuss.getDelete() || discuss.getDisabled() == 1) {
            // 如果群不是正常的状态那么管理图标隐藏
            supportInvalidateOptionsMenu();
            manageMenuItem.setVisible(false);
            manageMode = false;
          } else {
            // 正常群显示管理图标
            manageMenuItem.setVisible(TextUtils.equals(PmApp.currentUserId(), discuss.getOwner()));
          }
          // The content is shown only after a successful load.
          showContent();
          membersAdapter.swapItemsNotify(members);
        }
      });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_manage) {
      // toggle manage mode
      item.setTitle(( manageMode = !manageMode ) ? R.string.label_end : R.string.label_manage);
      membersAdapter.notifyDataSetChanged();
    }
    return true;
  }

  /**
   * Rows take the owner from the activity's discuss field and the button state from manageMode.
   */
  public class DiscussMembersAdapter extends BaseViewAdapter<DiscussMemberEntity> {

    public DiscussMembersAdapter(Context context, List<DiscussMemberEntity> list) {
      super(context, list);
    }

    @Override
    public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = createView(parent, R.layout.item_discuss_member);
      return new CacheViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CacheViewHolder holder, int position) {
      ImageView headImage = holder.imageView(R.id.member_head_image);
      ImageView ownerTag = holder.imageView(R.id.owner_tag);
      TextView name = holder.textView(R.id.tv_username);
      ImageView acStatus = holder.imageView(R.id.iv_ac_status);
      ImageView mobileTag = holder.imageView(R.id.iv_mobile);
      ImageView onlineStatus = holder.imageView(R.id.iv_online_status);
      FancyButton removeMember = holder.view(R.id.remove_member_view);
      DiscussMemberEntity member =  getItem(position);
      // Tapping the avatar opens IntroductionActivity for this member, passing the user id under
      // "id".
      headImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(DiscussMembersListActivity.this, IntroductionActivity.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.putExtra("id", member.getUserId());
          startActivity(intent);
        }
      });
      // The card name is shown when it is non-empty; otherwise the user name is shown.
      name.setText(StringUtils.isEmpty(member.getCardName()) ? member.getUserName() : member.getCardName());
      onlineStatus.setVisibility(View.GONE);
      acStatus.setVisibility(View.GONE);

      GlideUtil.loadAvatar(member.getUserId(), headImage);

      // The owner row always shows the tag and never the remove button, even in manage mode. Other
      // rows show the button only in manage mode. Every branch sets both views because holders are
      // recycled.
      if (TextUtils.equals(discuss.getOwner(), member.getUserId())) {
        // 是群主
        ownerTag.setVisibility(View.VISIBLE);
        removeMember.setVisibility(View.GONE);
      } else {
        // 不是群主判断是否是管理状态
        if (manageMode) {
          removeMember.setVisibility(View.VISIBLE);
          ownerTag.setVisibility(View.GONE);
        } else {
          removeMember.setVisibility(View.GONE);
          ownerTag.setVisibility(View.GONE);
        }
      }
      // The listener is attached on every row, but the button can be tapped only where manage mode
      // made it visible.
      removeMember.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          confirmRemoveMember(member);
        }
      });
      mobileTag.setVisibility(View.GONE);
    }
  }

  public final void confirmRemoveMember(final DiscussMemberEntity member) {
    // Removal happens only after the red positive button confirms it.
    new MaterialDialog.Builder(this)
      .title(R.string.label_title_tip)
      .content(getString(R.string.msg_group_member_delete, member.getName()))
      .positiveText(R.string.label_yes)
      .negativeText(R.string.label_cancel)
      .positiveColor(Color.RED)
      .onPositive(new MaterialDialog.SingleButtonCallback() {
        @Override
        public void onClick(MaterialDialog dialog, DialogAction which) {
          removeMember(member);
        }
      })
      .show();
  }

  public final void removeMember(final DiscussMemberEntity member) {
    // The request is bound to DESTROY. On success the row is dropped from the adapter directly,
    // without a reload, and a toast names the removed member.
    AppClient.getInstance().getNewDiscussManager()
      .removeUser2(discussId, member.getUserId())
      .compose(this.<NoBodyEntity>bindUntilEvent(ActivityEvent.DESTROY))
      .subscribe(new RxHttpSubscriber<NoBodyEntity>(){
        @Override
        public void onStart() {
          super.onStart();
          showWaitDialog(R.string.msg_wait);
        }

        @Override
        public void onCompleted() {
          super.onCompleted();
          hideWaitDialog();
        }

        @Override
        public void onNext(NoBodyEntity noBodyEntity) {
          super.onNext(noBodyEntity);
          toastMessage(getString(R.string.msg_delete_member_success, member.getName()));
          membersAdapter.removeNotify(member);
        }
      });
  }
}
