/*
 * Settings screen for a discussion owner. Three switches control whether the discussion is
 * searchable, whether it is invitable and whether quitting is enabled. loadSettings reads the
 * stored discussion and sets the switches. The switchEnabled flag makes sure that changes the code
 * makes itself, while loading settings or reverting a failed request, never send a request. A user
 * toggle calls the matching manager setter and flips the switch back if the call fails. As a
 * manager listener, the screen closes after a dialog when a sync marks the discussion disabled or
 * shows another owner, and otherwise reloads its settings. A successful transfer launched with
 * request code 2222 also closes it.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.greendao.entity.DiscussEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.NewDiscussManager;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.SyncDiscussEntity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.thefinestartist.builders.ActivityBuilder;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.List;

import retrofit2.converter.gson.NoBodyEntity;

import rx.Observable;
import rx.functions.Func1;

import timber.log.Timber;

public class DiscussManageActivity extends ToolbarActivity implements NewDiscussManager.NewDiscussListener {
  @BindView(R.id.searchSwitch) public SwitchCompat searchSwitch;
  @BindView(R.id.inviteSwitch) public SwitchCompat inviteSwitch;
  @BindView(R.id.quitSwitch) public SwitchCompat quitSwitch;

  public String discussId;
  /**
   * Gate for onSwitchChanged. It is false while loadSettings applies stored values and while a
   * request is in flight, so setChecked calls made by the code are ignored.
   */
  public boolean switchEnabled;

  @Override public void injectDependencies(Intent intent) {
    super.injectDependencies(intent);
    discussId = getIntent().getStringExtra("extra_id");
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 2222 matches startForResult in toManageTransfer. After a successful transfer the screen
    // closes.
    if (resultCode == RESULT_OK && requestCode == 2222) {
      finish();
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_discuss_manage);
    // Hides the speakerSession row only when the config value "discuss_speak_disabled" equals "1".
    // Any other value, including none, shows it.
    findViewById(R.id.speakerSession).setVisibility(TextUtils.equals("1", PmApp.getInstance().getConfigValue(
        "discuss_speak_disabled")) ? View.GONE : View.VISIBLE);
    setTitle(R.string.discuss_manager_prop);
    loadSettings();
    AppClient.getInstance().getNewDiscussManager().addListener(this);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    AppClient.getInstance().getNewDiscussManager().removeListener(this);
  }

  @Override public void onDiscussDelete(DiscussEntity discussEntity) {
    // ignore
  }

  @Override public void onDiscussSync(SyncDiscussEntity syncDiscussEntity) {
    if(syncDiscussEntity == null){
      return;
    }
    if(syncDiscussEntity.getDiscuss() == null){
      return;
    }
    // Ignores syncs for other discussions, comparing ids as strings.
    if(!TextUtils.equals(discussId, String.valueOf(syncDiscussEntity.getDiscuss().getDiscussId()))){
      return;
    }
    // A disabled value of 1 shows a dialog that cannot be cancelled, so tapping OK, which finishes
    // the screen, is the only way out.
    if (syncDiscussEntity.getDiscuss().getDisabled() == 1) {
      new MaterialDialog.Builder(this)
          .title(R.string.title_warning)
          .content(R.string.discuss_is_disabaned)
          .positiveText(R.string.ok)
          .cancelable(false)
          .onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override public void onClick(MaterialDialog dialog, DialogAction which) {
              finish();
            }
          })
          .show();
      return;
    }
    // 重新检查是否管理员
    if (!TextUtils.equals(
        PmApp.currentUserId(),
        String.valueOf(syncDiscussEntity.getDiscuss().getOwner()))) {
      new MaterialDialog.Builder(this)
          .title(R.string.title_warning)
          .content(R.string.discuss_manage_transfer_tips)
          .positiveText(R.string.ok)
          .cancelable(false)
          .onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override public void onClick(MaterialDialog dialog, DialogAction which) {
              finish();
            }
          })
          .show();
    } else {
      // The current user is still owner, so the settings are re-read and the switches show the
      // synced values. The gate is closed while they are applied.
      loadSettings();
    }
  }

  @Override public void onSpeakChanged(DiscussEntity discussEntity) {
    // ignore
  }

  @Override public void onDiscussListSync(List<DiscussEntity> discussEntityList) {
    // ignore
  }

  @Override public void onDiscussNameChange(DiscussEntity discussEntity, final String oldName, final String newName) {
    // ignore
  }

  @OnCheckedChanged({ R.id.searchSwitch, R.id.inviteSwitch, R.id.quitSwitch })
  public void onSwitchChanged(CompoundButton buttonView, final boolean isChecked) {
    // Drops check changes made while the gate is closed, such as those from loadSettings or an
    // error revert.
    if (!switchEnabled) {
      return;
    }
    // The three branches differ only in which manager setter they call and which switch they flip
    // back on failure.
    if (buttonView.getId() == R.id.searchSwitch) {
      Timber.tag(DiscussManageActivity.class.getSimpleName())
          .d("onSwitchChanged: " + isChecked);
      AppClient.getInstance()
          .getNewDiscussManager()
          .setSearchable(discussId, isChecked)
          .compose(bindUntilEvent(ActivityEvent.DESTROY))
          .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
            @Override public void onNext(NoBodyEntity noBodyEntity) {
              super.onNext(noBodyEntity);
              switchEnabled = true;
            }

            @Override public void onCompleted() {
              super.onCompleted();
              hideWaitDialog();
            }

            @Override public void onError(Throwable e) {
              super.onError(e);
              // The revert fires onCheckedChanged again, but the gate is still closed from
              // onStart, so no second request is sent. The gate reopens on the next line.
              searchSwitch.setChecked(!isChecked);
              switchEnabled = true;
            }

            @Override public void onStart() {
              super.onStart();
              // Closes the gate before the request starts so no other toggle sends a request while
              // this one is pending.
              switchEnabled = false;
              showWaitDialog(R.string.hint_loading);
            }
          });
    } else if (buttonView.getId() == R.id.inviteSwitch) {
      AppClient.getInstance()
          .getNewDiscussManager()
          .setInvitable(discussId, isChecked)
          .compose(bindUntilEvent(ActivityEvent.DESTROY))
          .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
            @Override public void onNext(NoBodyEntity noBodyEntity) {
              super.onNext(noBodyEntity);
              switchEnabled = true;
            }

            @Override public void onCompleted() {
              super.onCompleted();
              hideWaitDialog();
            }

            @Override public void onError(Throwable e) {
              super.onError(e);
              inviteSwitch.setChecked(!isChecked);
              switchEnabled = true;
            }

            @Override public void onStart() {
              super.onStart();
              switchEnabled = false;
              showWaitDialog(R.string.hint_loading);
            }
          });
    } else {
      AppClient.getInstance()
          .getNewDiscussManager()
          .setQuitEnabled(discussId, isChecked)
          .compose(bindUntilEvent(ActivityEvent.DESTROY))
          .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
            @Override public void onNext(NoBodyEntity noBodyEntity) {
              super.onNext(noBodyEntity);
              switchEnabled = true;
            }

            @Override public void onCompleted() {
              super.onCompleted();
              hideWaitDialog();
            }

            @Override public void onError(Throwable e) {
              super.onError(e);
              quitSwitch.setChecked(!isChecked);
              switchEnabled = true;
            }

            @Override public void onStart() {
              super.onStart();
              switchEnabled = false;
              showWaitDialog(R.string.hint_loading);
            }
          });
    }
  }

  /**
   * A tap on speakerSession opens the transfer screen with the id and a discussion contact. The
   * result comes back to onActivityResult under 2222.
   */
  @OnClick(R.id.speakerSession) public void toManageTransfer() {
    new ActivityBuilder(DiscussManageTransferActivity.class).set("extra_id", discussId)
                                                            .set("contact",
                                                               Contact.create(
                                                                   discussId,
                                                                   Contact.Type.discuss))
                                                            .startForResult(this, 2222);
  }

  @OnClick(R.id.discussSpeakerSession) public void toSpeakerSetting() {
    // Re-checks the same config flag that hides the row in onCreate, and shows a toast instead of
    // opening the speaker settings.
    if (TextUtils.equals("1", PmApp.getInstance().getConfigValue(
        "discuss_speak_disabled"))) {
      toastMessage(R.string.hint_discuss_speak_mgr_disabled);
      return;
    }
    new ActivityBuilder(DiscussSpeakerSettingActivity.class).set("extra_id", discussId).start();
  }

  /**
   * Observable.just only starts the chain; the map ignores its argument and looks up discussId
   * from the field. onStart closes the gate and onNext reopens it after all three switches are
   * set, so the switches send no requests until a result arrives.
   */
  public final void loadSettings() {
    Observable.just(discussId)
        .map(new Func1<String, DiscussEntity>() {
          @Override public DiscussEntity call(String s) {
            return AppClient.getInstance().getNewDiscussManager().findDiscuss(
                discussId);
          }
        })
        .compose(Transformers.<DiscussEntity>switchSchedulers())
        .compose(bindUntilEvent(ActivityEvent.DESTROY))
        .subscribe(new SimpleSubscriber<DiscussEntity>() {
          @Override public void onStart() {
            super.onStart();
            switchEnabled = false;
          }

          @Override public void onNext(DiscussEntity discussEntity) {
            super.onNext(discussEntity);
            // Each switch is checked only when its stored value is 1. Any other value leaves it
            // unchecked.
            searchSwitch.setChecked(discussEntity.getSearchable() == 1);
            inviteSwitch.setChecked(discussEntity.getInvitable() == 1);
            quitSwitch.setChecked(discussEntity.getIsQuit() == 1);
            switchEnabled = true;
          }
        });
  }
}
