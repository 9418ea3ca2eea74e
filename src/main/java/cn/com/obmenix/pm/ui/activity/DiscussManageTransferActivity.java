/*
 * Lets the owner of a discussion group pick one member to become the new owner. It reuses the
 * picker from XPickerGroupMembersActivity in single mode with selection turned off, so tapping a
 * row opens a confirmation dialog whose positive button sends the transfer through
 * NewDiscussManager. While the screen is alive it listens for group sync events. It closes itself
 * when the group is disabled or the current user is no longer the owner, and otherwise refreshes
 * the list. The group id comes from the "extra_id" intent extra read in injectDependencies.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.greendao.entity.DiscussEntity;
import cn.com.obmenix.pm.greendao.entity.DiscussMemberEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.NewDiscussManager;
import cn.com.obmenix.pm.protocol.bean.RosterNode;
import cn.com.obmenix.pm.protocol.bean.SyncDiscussEntity;
import cn.com.obmenix.pm.ui.adapter.PickerMembersAdapter;
import cn.com.obmenix.pm.util.GlideUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.http.RxHttpSubscriber;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.utils.DimenUtils;

import java.util.List;

import retrofit2.converter.gson.NoBodyEntity;

public class DiscussManageTransferActivity extends XPickerGroupMembersActivity
  implements NewDiscussManager.NewDiscussListener
{
  /**
   * Group id as text. It is compared with String.valueOf of the synced group id, so it must hold
   * the same decimal form.
   */
  public String discussId;

  @Override
  public void injectDependencies(Intent intent) {
    super.injectDependencies(intent);
    // A missing extra leaves this null, so no sync event will ever match this screen.
    discussId = intent.getStringExtra("extra_id");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTitle(R.string.label_transfer_admin);

    // Registered here and removed in onDestroy, so sync callbacks reach this screen only between
    // those two points.
    AppClient.getInstance().getNewDiscussManager().addListener(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    AppClient.getInstance().getNewDiscussManager().removeListener(this);
  }

  @Override
  public void onDiscussDelete(DiscussEntity discussEntity) {

  }

  @Override
  public void onDiscussSync(SyncDiscussEntity sync) {
    // Checks run in order: unrelated or empty syncs are ignored, a disabled group closes the
    // screen, a group whose owner is no longer the current user closes the screen, and only a
    // still-owned, enabled group reloads the list.
    if (sync == null || sync.getDiscuss() == null) {
      return;
    }
    if (!TextUtils.equals(discussId, String.valueOf(sync.getDiscuss().getDiscussId()))) {
      return;
    }
    if (sync.getDiscuss().getDisabled() == 1) {
      finish();
      return;
    }
    // The owner is converted to a string so it can be compared with the id from
    // PmApp.currentUserId().
    if (!TextUtils.equals(PmApp.currentUserId(), String.valueOf(sync.getDiscuss().getOwner()))) {
      finish();
      return;
    }
    refreshData();
  }

  @Override
  public void onDiscussListSync(List<DiscussEntity> list) {

  }

  @Override
  public void onSpeakChanged(DiscussEntity discussEntity) {

  }

  @Override
  public void onDiscussNameChange(DiscussEntity discussEntity, String oldName, String newName) {

  }

  /**
   * Left empty because selection is turned off below; the transfer is driven by row taps instead.
   */
  @Override
  public void onCommit(List<RosterNode> selectedMembers) {
  }

  @Override
  public void onMembersItemClick(final RosterNode item) {
    // A tap on one's own row does nothing, because ownership cannot be handed to the current user.
    if(TextUtils.equals(item.id(), PmApp.currentUserId())) {
      return;
    }
    // The member is fetched from the manager to supply both the name shown in the dialog and the
    // user id sent with the transfer.
    final DiscussMemberEntity member = AppClient.getInstance().getNewDiscussManager()
      .findMember(discussId, item.id());
    new MaterialDialog.Builder(this)
      .title(R.string.label_title_tip)
      .content(R.string.msg_group_admin_transfer, member.getName())
      .positiveText(R.string.label_submit)
      .negativeText(R.string.label_cancel)
      .onPositive(new MaterialDialog.SingleButtonCallback() {
        @Override
        public void onClick(MaterialDialog dialog, DialogAction which) {
          transferOwner(member);
        }
      }).show();
  }

  public final void transferOwner(DiscussMemberEntity member) {
    // The request is bound to DESTROY, so a late response no longer reaches a closed screen. The
    // wait dialog shows on start and hides on completion. onNext adds nothing, and a later
    // onDiscussSync that reports a different owner is what closes the screen.
    AppClient.getInstance().getNewDiscussManager().transferOwner(discussId, member.getUserId())
      .compose(bindUntilEvent(ActivityEvent.DESTROY))
      .subscribe(new RxHttpSubscriber<NoBodyEntity>(){
        @Override
        public void onStart() {
          super.onStart();
          showWaitDialog(R.string.msg_processing);
        }

        @Override
        public void onCompleted() {
          super.onCompleted();
          hideWaitDialog();
        }

        @Override
        public void onNext(NoBodyEntity noBodyEntity) {
          super.onNext(noBodyEntity);
        }
      });
  }

  /**
   * Zero selectable members; together with canSelect returning false, the picker's own selection
   * stays off.
   */
  @Override
  public int getMaxCanSelectSize(List<RosterNode> selectedMembers) {
    return 0;
  }

  @Override
  public boolean canSelect(RosterNode selectedMembers) {
    return false;
  }

  @Override
  public boolean isSingleMode() {
    return true;
  }

  @Override
  public boolean selectAllInit() {
    return false;
  }

  @Override
  public PickerMembersAdapter getAdapter() {
    // Supplies the row adapter defined below in place of the picker's default.
    return new DMTMembersAdapter(this);
  }

  /**
   * Each row shows the avatar, the name and, only for the current user, a "me" label.
   */
  public class DMTMembersAdapter extends PickerMembersAdapter {

    public DMTMembersAdapter(Context context) {
      super(context);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, RosterNode item) {
      CacheViewHolder h = (CacheViewHolder) holder;
      ImageView iv_head = h.imageView(R.id.contact_head_image);
      TextView name = h.textView(R.id.contact_name_text);
      TextView me = h.textView(R.id.contact_me_text);
      GlideUtil.loadAvatar(item.id(), iv_head);
      name.setText(item.name());
      // Both branches set the label's visibility because view holders are recycled; without the
      // else branch a reused row could keep a stale "me".
      if (TextUtils.equals(item.id(), PmApp.currentUserId())) {
        me.setVisibility(View.VISIBLE);
        me.setText(R.string.label_me);
      } else {
        me.setVisibility(View.GONE);
      }
    }

    @Override
    public int dividerLeftMargin(int abs_position, RecyclerView parent) {
      // Dividers start 15dp from the left whatever the row position.
      return DimenUtils.dpToPx(15f);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup viewGroup) {
      // attachToRoot is false because the RecyclerView attaches the row itself.
      View view = inflater.inflate(R.layout.item_picker_contact, viewGroup, false);
      return new CacheViewHolder(view);
    }
  }
}
