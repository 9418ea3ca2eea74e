/*
 * Shows an invitation to a discussion and lets the current user act on it. The discussion id
 * arrives in the "extra_data" extra and is handed to the presenter when it is created. loadData
 * asks the presenter to load the discussion, and setData fills in the name, member count and
 * composite avatar. The presenter then reports a state through one of the view callbacks. Each
 * callback rewrites the tip text and either hides the single button or gives it a new label and
 * action: apply, enter, or open chat. A successful join opens the chat and closes this screen.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarMvpLceActivity;
import cn.com.obmenix.pm.greendao.entity.DiscussEntity;
import cn.com.obmenix.pm.greendao.entity.DiscussMemberEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.NewDiscussManager;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.SyncDiscussEntity;
import cn.com.obmenix.pm.ui.mvpview.DiscussInvitView;
import cn.com.obmenix.pm.ui.nineavatar.NineAvatar;
import cn.com.obmenix.pm.ui.presenter.DiscussInvitPresenter;
import cn.com.obmenix.pm.util.GlideUtil;

import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.DimenUtils;

import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public class DiscussInvitActivity extends ToolbarMvpLceActivity<SyncDiscussEntity, DiscussInvitView, DiscussInvitPresenter>
    implements DiscussInvitView {

  @BindView(R.id.nameTv) public TextView nameTv;
  @BindView(R.id.memberSizeTv) public TextView sizeTv;
  @BindView(R.id.tipTv) public TextView tipTv;
  @BindView(R.id.fancyButton) public FancyButton fancyButton;
  @BindView(R.id.logoView) public ImageView logoView;

  public String discussId;

  @Override public void injectDependencies(Intent intent) {
    super.injectDependencies(intent);
    // The key here is "extra_data", not "extra_id", so callers must use this key.
    discussId = intent.getStringExtra("extra_data");
  }

  /**
   * Hides the button after a successful application so the user cannot apply twice.
   */
  @Override public void onApplySuccess() {
    tipTv.setText(R.string.discuss_sync);
    fancyButton.setVisibility(View.GONE);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_discuss_invit);
    // Clears the title; the discussion name appears in nameTv instead.
    setTitle("");
    loadData();
  }

  /**
   * Like onInviteClose, onSearchClose and showMembersMax, this is an end state: the button is
   * hidden and only the tip explains why.
   */
  @Override public void onDiscussDisband() {
    tipTv.setText(R.string.discuss_is_disabaned);
    fancyButton.setVisibility(View.GONE);
  }

  @Override public void onDiscussExist() {
    tipTv.setText(R.string.discuss_is_exist);
    fancyButton.setText(getString(R.string.action_to_chat));
    fancyButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The chat is opened with the presenter's getDiscussId8 value and the discussion contact
        // type under the "id" and "type" extras.
        new ActivityBuilder(ChatsActivity.class).set("id", presenter.getDiscussId8())
                                                .set("type", Contact.Type.discuss.toString())
                                                .start();
      }
    });
  }

  @Override public void onInviteClose() {
    tipTv.setText(R.string.discuss_invit_is_closed);
    fancyButton.setVisibility(View.GONE);
  }

  @Override public void onJohnSuccess() {
    new ActivityBuilder(ChatsActivity.class).set("id", presenter.getDiscussId8())
                                            .set("type", Contact.Type.discuss.toString())
                                            .start();
    // Closes the invitation so it does not stay under the chat after joining.
    finish();
  }

  @Override public void onSearchClose() {
    tipTv.setText(R.string.discuss_search_is_closed);
    fancyButton.setVisibility(View.GONE);
  }

  @Override public void showApplyView() {
    tipTv.setText(R.string.discuss_need_apply);
    fancyButton.setText(getString(R.string.action_to_apply));
    // The same button is reused by every state, and each call replaces its click listener, so the
    // last state reported decides what a tap does.
    fancyButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        presenter.applyJoin();
      }
    });
  }

  @Override public void showEnterView() {
    tipTv.setText(R.string.discuss_able_join);
    fancyButton.setText(getString(R.string.action_enter));
    fancyButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        presenter.addUsers();
      }
    });
  }

  @Override public void showMembersMax() {
    // The tip is formatted with the app-wide maximum member count.
    tipTv.setText(getString(R.string.discuss_members_max, PmApp.getInstance().getMaxDiscussMemberCount()));
    fancyButton.setVisibility(View.GONE);
  }

  @Override public DiscussInvitPresenter createPresenter() {
    // Built from discussId, so injectDependencies must have run before the presenter is created.
    return new DiscussInvitPresenter(discussId);
  }

  @Override public void setData(SyncDiscussEntity syncDiscussEntity) {
    final DiscussEntity discussEntity = syncDiscussEntity.getDiscuss();
    final List<DiscussMemberEntity> memberList = syncDiscussEntity.getDiscussMemberList();
    // Asks the manager for a composite avatar sized with 90dp and 2dp converted to pixels. A ready
    // avatar loads from its path, a missing one loads the given content as an image, and a failure
    // falls back to the default drawable.
    AppClient.getInstance()
        .getNewDiscussManager()
        .buildNineAvatar(syncDiscussEntity, DimenUtils.dpToPx(90.0F), DimenUtils.dpToPx(2.0F),
                         new NewDiscussManager.DiscussNineAvatarListener() {
                           @Override public void onAvatarReady(NineAvatar nineAvatar, Object attachment) {
                             GlideUtil.loadUri(nineAvatar.getPathUri(), logoView);
                           }

                           @Override public void onAvatarMissing(String content, Object attachment) {
                             GlideUtil.loadImage(content, logoView);
                           }

                           @Override public void onAvatarFailed(String content, Object attachment) {
                             logoView.setImageResource(R.drawable.channelgroup_default_avatar);
                           }
                         });
    nameTv.setText(discussEntity.getDiscussName());
    // The member count is the size of the synced member list, not a stored count.
    sizeTv.setText(ResourcesUtil.getString(R.string.format_discuss_members, memberList.size()));
  }

  @Override public void loadData() {
    presenter.loadDiscuss();
  }
}
