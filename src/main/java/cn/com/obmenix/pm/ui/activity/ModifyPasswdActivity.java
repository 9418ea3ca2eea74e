/*
 * Validates the old, new and confirmation passwords typed by the user and sends a change request
 * through LTLoginManager. The three fields and the submit click are wired by the generated view
 * binding. The checks run in a fixed order and stop at the first failure with a message dialog.
 * When all pass, both passwords are encoded with LTUtil.encodePassword before sending, and success
 * logs the user out and clears the cache.
 */
package cn.com.obmenix.pm.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.manager.LTLoginManager;
import cn.com.obmenix.pm.util.LTUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.http.RxHttpSubscriber;
import com.google.android.material.textfield.TextInputEditText;
import com.syrorix.pms.R;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.utils.StringUtils;

import retrofit2.converter.gson.NoBodyEntity;

public class ModifyPasswdActivity extends ToolbarActivity{



	@BindView(R.id.password_edit) public TextInputEditText mPwdEdit;

	@BindView(R.id.new_password_edit) public TextInputEditText mNewPwdEdit;

	@BindView(R.id.confirm_password_edit) public TextInputEditText mConfirmPwdEdit;


	/**
	 * Checks in order: old password empty; new or confirmation empty; either length outside 6 to
	 * 16; the two differ; new equals old. For example, a new password of abc12 has 5 characters
	 * and fails the length check even when the confirmation matches it.
	 */
	@OnClick(R.id.submit) public void commit(){
		String oldPwd=mPwdEdit.getText().toString();
		String newPwd=mNewPwdEdit.getText().toString();
		String confimedPwd=mConfirmPwdEdit.getText().toString();
		if(StringUtils.isEmpty(oldPwd)){
			new MaterialDialog.Builder(this)
					.title(R.string.tips_title)
					.content(R.string.oldPassword_can_not_empty)
					.positiveText(R.string.close)
					.show();
			return;
		}

		if(StringUtils.isEmpty(newPwd)||
				StringUtils.isEmpty(confimedPwd)){
			new MaterialDialog.Builder(this)
					.title(R.string.tips_title)
					.content(R.string.newPassword1_can_not_empty)
					.positiveText(R.string.close)
					.show();
			return;
		}
		// Both lengths are checked here, so a too-short or too-long entry reports the length
		// message even if the two entries also differ.
		if(newPwd.length()<6||newPwd.length()>16||confimedPwd.length()<6||confimedPwd.length()>16){
			new MaterialDialog.Builder(this)
					.title(R.string.tips_title)
					.content(R.string.account_pwd_length_not_match)
					.positiveText(R.string.close)
					.show();
			return;
		}if(!TextUtils.equals(newPwd,confimedPwd)){
			new MaterialDialog.Builder(this)
					.title(R.string.tips_title)
					.content(R.string.account_pwd_not_match)
					.positiveText(R.string.close)
					.show();
			return;
		}if(TextUtils.equals(newPwd,oldPwd)){
			new MaterialDialog.Builder(this)
					.title(R.string.tips_title)
					.content(R.string.account_pwd_equal)
					.positiveText(R.string.close)
					.show();
			return;
		}
		// Old and new passwords are encoded the same way before sending, and the subscription ends
		// when the activity is destroyed.
		LTLoginManager.getInstance().changePassword(LTUtil.encodePassword(oldPwd),LTUtil.encodePassword(newPwd))
				.compose(bindUntilEvent(ActivityEvent.DESTROY))
				.subscribe(new RxHttpSubscriber<NoBodyEntity>(){
				@Override
				public void onNext(NoBodyEntity obj) {
					super.onNext(obj);
					toastMessage(R.string.account_change_pwd_success);
					// The logout comes after the success toast; this activity sets no result and
					// does not call finish here itself.
					LTLoginManager.getInstance().logoutAndClearCache();
				}
				@Override
				public void onCompleted() {
					super.onCompleted();
					hideWaitDialog();
				}
				@Override
				public void onStart() {
					super.onStart();
					showWaitDialog(R.string.plz_wait, null);
				}
			});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492965);
		setTitle(R.string.change_password);
	}
}
