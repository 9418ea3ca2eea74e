/*
 * Lets the owner of a discussion view and edit its announcement, a text of at most 100 characters.
 * onCreate disables the field and calls loadData, which looks up the stored discussion, fills the
 * field and keeps the entity for later comparison. The Edit menu item enables the field and
 * reveals Save. Save sends the text through the discussion manager, or simply closes if nothing
 * changed. Between onCreate and onDestroy the screen is registered as a manager listener, so it
 * closes when its discussion is deleted or when a sync shows another user as owner.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnTextChanged;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.greendao.entity.DiscussEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.NewDiscussManager;
import cn.com.obmenix.pm.protocol.bean.SyncDiscussEntity;

import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.utils.StringUtils;

import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.converter.gson.NoBodyEntity;

import rx.Observable;

public class DiscussAnntEditActivity extends ToolbarActivity implements NewDiscussManager.NewDiscussListener {

  @BindView(R.id.sizeTv) public TextView sizeTv;
  @BindView(R.id.anntEdit) public EditText anntEdit;
  public MenuItem saveMenuItem;
  public String mDiscussId;
  public DiscussEntity mDiscussEntity;

  /**
   * Wraps findDiscuss in fromCallable so the lookup runs only on subscription, under the
   * switchSchedulers transformer. The subscription is bound to DESTROY, so no result reaches a
   * destroyed screen.
   */
  public final void loadData() {
    Observable.fromCallable(
        new Callable<DiscussEntity>() {
          @Override
          public DiscussEntity call() throws Exception {
            return AppClient.getInstance().getNewDiscussManager().findDiscuss(mDiscussId);
          }
        })
        .compose(bindUntilEvent(ActivityEvent.DESTROY))
        .compose(Transformers.<DiscussEntity>switchSchedulers())
        .subscribe(new SimpleSubscriber<DiscussEntity>() {
          @Override public void onNext(DiscussEntity discussEntity) {
            super.onNext(discussEntity);
            // Kept for the Save branch of onOptionsItemSelected, which compares the edited text
            // with this entity's announcement.
            mDiscussEntity = discussEntity;
            anntEdit.setText(discussEntity.getAnnt());
            // Puts the cursor after the last character. This is skipped when StringUtils.isEmpty holds
            // for the text.
            if(!StringUtils.isEmpty(discussEntity.getAnnt())){
              anntEdit.setSelection(discussEntity.getAnnt().length());
            }
          }
        });
  }

  @Override public void injectDependencies(Intent intent) {
    super.injectDependencies(intent);
    // Callers must pass the discussion id as a string under "extra_id"; the listener callbacks
    // compare it as text.
    mDiscussId = intent.getStringExtra("extra_id");
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_discuss_annt_edit);
    setTitle(R.string.title_discuss_anct_edit);
    // The limit of 100 must stay equal to the 100 shown by the counter in onAnntTextChanged.
    anntEdit.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(100) });
    // Stays read-only until the Edit item with id 2 is chosen in onOptionsItemSelected.
    anntEdit.setEnabled(false);
    loadData();
    // Paired with removeListener in onDestroy so the manager holds this activity only while it
    // lives.
    AppClient.getInstance().getNewDiscussManager().addListener(this);
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // Ids 1 (Save) and 2 (Edit) are what onOptionsItemSelected checks. Save starts hidden and is
    // shown only after Edit is tapped.
    saveMenuItem = menu.add(0, 1, 0, R.string.action_save);
    saveMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    saveMenuItem.setVisible(false);
    MenuItem editItem = menu.add(0, 2, 0, R.string.action_edit);
    editItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    return true;
  }

  @Override public void onDestroy() {
    super.onDestroy();
    AppClient.getInstance().getNewDiscussManager().removeListener(this);
  }

  @Override public void onDiscussDelete(DiscussEntity discussEntity) {
    // Ids are matched as strings, so an extra of "42" matches a numeric discussion id of 42
    // through String.valueOf.
    if (TextUtils.equals(mDiscussId, String.valueOf(discussEntity.getDiscussId()))) {
      finish();
    }
  }

  @Override public void onDiscussSync(SyncDiscussEntity syncDiscussEntity) {
    if (syncDiscussEntity != null && syncDiscussEntity.getDiscuss() != null) {
      if (!TextUtils.equals(mDiscussId,
                            String.valueOf(syncDiscussEntity.getDiscuss().getDiscussId()))) {
        return;
      }
      // Syncs for other discussions returned above. For this one, the screen shows a toast and
      // closes when the owner is no longer the current user.
      if (!TextUtils.equals(syncDiscussEntity.getDiscuss().getOwner(), PmApp.currentUserId())) {
        toastMessage("管理员已转让");
        finish();
      }
    }
  }

  @Override public void onDiscussListSync(List<DiscussEntity> discussEntityList) {
    // ignore
  }

  @Override public void onDiscussNameChange(DiscussEntity discussEntity, String oldName, String newName) {
    // ignore
  }

  @Override public void onSpeakChanged(DiscussEntity discussEntity) {
    // ignore
  }

  @OnTextChanged(R.id.anntEdit) public void onAnntTextChanged(Editable editable) {
    // Shows the current length against the cap. For example, 37 typed characters display "37/100".
    sizeTv.setText(
        String.format("%d/%d", editable.toString().length(), 100));
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // Edit is one-way: it shows Save, enables the field and hides itself, so it cannot be chosen
    // again.
    if(item.getItemId() == 2){
      saveMenuItem.setVisible(true);
      anntEdit.setEnabled(true);
      item.setVisible(false);
    } else {
      // Every item id other than 2 takes this Save path.
      final String content = anntEdit.getText().toString();
      // Unchanged text closes the screen without any network request.
      if (TextUtils.equals(content, mDiscussEntity.getAnnt())) {
        finish();
        return true;
      }
      AppClient.getInstance()
          .getNewDiscussManager()
          .setAnnouncement(mDiscussId, StringUtils.isEmpty(content) ? "" : content)
          .compose(bindUntilEvent(ActivityEvent.DESTROY))
          .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
            // Closes only after the server accepts the new text. The wait dialog opened in onStart
            // is hidden in onCompleted.
            @Override public void onNext(NoBodyEntity noBodyEntity) {
              super.onNext(noBodyEntity);
              finish();
            }

            @Override public void onCompleted() {
              super.onCompleted();
              hideWaitDialog();
            }

            @Override public void onStart() {
              super.onStart();
              showWaitDialog(R.string.hint_loading);
            }
          });
    }
    return true;
  }

}
