/*
 * Shows a dialog-only screen that creates, renames or deletes a friend group through the contacts
 * manager. onCreate reads extra_type and extra_group_id, then showEditDialog builds an add dialog
 * when type is 0, or otherwise an edit dialog with a delete button. Each server call shows a wait
 * dialog on start and hides it on completion. On success it sets RESULT_OK and dismisses the
 * dialog. The dialog's dismiss listener finishes the activity, so any dismissal, Close included,
 * ends the screen. Requests are bound to the activity's DESTROY event.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BaseActivity;
import cn.com.obmenix.pm.bean.FriendGroupEntity;
import cn.com.obmenix.pm.manager.AppClient;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.http.RxHttpSubscriber;
import com.trello.rxlifecycle.android.ActivityEvent;

import retrofit2.converter.gson.NoBodyEntity;

public class ModifyGroupActivity extends BaseActivity{

	public MaterialDialog dialog;
	/**
	 * Group being edited; it is loaded only when extra_group_id is present, and the edit dialog,
	 * renameGroup and deleteGroup all read it.
	 */
	public FriendGroupEntity group;
	/**
	 * 0 selects the add dialog; any other value, including the default 1, selects the edit dialog.
	 */
	public int type=1;

	public final void createGroup(String groupName){
		// A name that already exists is rejected locally, with a toast, before any request is
		// sent.
		if(AppClient.getInstance().getMyContactsManager().hasGroupNamed(groupName)){
			toastMessage(R.string.group_name_is_already_exist);
			return;
		}
		AppClient.getInstance().getMyContactsManager().
				createGroup(groupName)
				.compose(bindUntilEvent(ActivityEvent.DESTROY))
				.subscribe(new RxHttpSubscriber<FriendGroupEntity>(){
					@Override public void onNext(FriendGroupEntity friendGroupEntity) {
						super.onNext(friendGroupEntity);
						// RESULT_OK is set before dismissing, because the dismissal finishes the
						// activity and the caller then receives this result.
						setResult(RESULT_OK);
						dialog.dismiss();
					}

					@Override public void onCompleted() {
						super.onCompleted();
						hideWaitDialog();
					}

					@Override public void onStart() {
						super.onStart();
						showWaitDialog(R.string.plz_wait);
					}

					@Override public boolean toastError() {
						return true;
					}
				});
	}

	public final void deleteGroup(){
		AppClient.getInstance().getMyContactsManager().
				deleteGroup2(group.getGroupId())
				.compose(bindUntilEvent(ActivityEvent.DESTROY))
				.subscribe(new RxHttpSubscriber<NoBodyEntity>(){
					@Override public void onNext(NoBodyEntity friendGroupEntity) {
						super.onNext(friendGroupEntity);
						setResult(RESULT_OK);
						dialog.dismiss();
					}

					@Override public void onCompleted() {
						super.onCompleted();
						hideWaitDialog();
					}

					@Override public void onStart() {
						super.onStart();
						showWaitDialog(R.string.plz_wait);
					}

					@Override public boolean toastError() {
						return true;
					}
				});
	}

	public final void renameGroup(String newName){
		// An unchanged name does nothing: the dialog stays open and no request is sent.
		if(TextUtils.equals(newName,group.getGroupName())){
			return;
		}
		if(AppClient.getInstance().getMyContactsManager().hasGroupNamed(newName)){
			toastMessage(R.string.group_name_is_already_exist);
			return;
		}
		AppClient.getInstance().getMyContactsManager().
				modifyGroupName2(group.getGroupId(),newName)
				.compose(bindUntilEvent(ActivityEvent.DESTROY))
				.subscribe(new RxHttpSubscriber<FriendGroupEntity>(){
					@Override public void onNext(FriendGroupEntity friendGroupEntity) {
						super.onNext(friendGroupEntity);
						setResult(RESULT_OK);
						dialog.dismiss();
					}

					@Override public void onCompleted() {
						super.onCompleted();
						hideWaitDialog();
					}

					@Override public void onStart() {
						super.onStart();
						showWaitDialog(R.string.plz_wait);
					}

					@Override public boolean toastError() {
						return true;
					}
				});
	}

	/**
	 * autoDismiss(false) keeps the dialog open after a button press, so it closes only on a
	 * successful request, on Close or on back. Input is limited to 1 to 24 characters. The input
	 * callbacks are empty; the text is read from the edit field when the positive button is
	 * pressed.
	 */
	public final void showEditDialog(){
		if (type==0) {
			dialog = new MaterialDialog.Builder(this)
				.title(R.string.add_group)
				.inputRange(1, 24)
				.input(R.string.fenzu_name, 0, new MaterialDialog.InputCallback() {
					@Override public void onInput(MaterialDialog dialog, CharSequence input) {
					}
				}).positiveText(R.string.commit)
					.positiveColor(Color.BLUE)
					.negativeColor(Color.GRAY)
					.negativeText(R.string.close)
					.autoDismiss(false)
					.dismissListener(new DialogInterface.OnDismissListener() {
					@Override public void onDismiss(DialogInterface dialog) {
						ModifyGroupActivity.this.finish();
					}
				}).onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
					}
				}).onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						String groupName=dialog.getInputEditText().getText().toString();
						createGroup(groupName);
					}
				}).show();
		}else {
			dialog = new MaterialDialog.Builder(this)
				.title(R.string.edit_group)
				.inputRange(1, 24)
				.input(getString(R.string.fenzu_name), group.getGroupName(), new MaterialDialog.InputCallback() {
					@Override public void onInput(MaterialDialog dialog, CharSequence input) {
					}
				}).positiveText(R.string.common_edit)
				.positiveColor(Color.BLUE)
				.negativeColor(Color.GRAY)
				.negativeText(R.string.close)
				.autoDismiss(false)
				.neutralColor(Color.RED)
				.neutralText(R.string.delete)
				.onNeutral(new MaterialDialog.SingleButtonCallback() {
					@Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						deleteGroup();
					}
				})
				.dismissListener(new DialogInterface.OnDismissListener() {
					@Override public void onDismiss(DialogInterface dialog) {
						ModifyGroupActivity.this.finish();
					}
				}).onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
					}
				}).onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						String groupName=dialog.getInputEditText().getText().toString();
						renameGroup(groupName);
					}
				}).show();
		}
	}

	/**
	 * Dismissing the dialog also calls finish through its dismiss listener; super then handles
	 * back as usual.
	 */
	@Override public void onBackPressed() {
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		type=intent.getIntExtra("extra_type",1);
		// -1 means no group id was passed, which leaves group null.
		int groupId=intent.getIntExtra("extra_group_id",-1);
		if(groupId!=-1){
			group=AppClient.getInstance().getMyContactsManager().getGroupById(groupId);
		}
		showEditDialog();
	}
}
