/*
 * Hosts the conversation-list fragment for this chat mode and offers a toolbar action to start a
 * new conversation. The action opens NewContactsPickerActivity, limited to one person and
 * excluding the current user. When the picker returns RESULT_OK with a contact, a user chat is
 * opened using that contact's id prefixed by s:.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.fragment.MiLiaoConversationFragment;

import com.syrorix.pms.R;
import com.yuyh.library.AppUtils;
import com.yuyh.library.utils.CheckUtils;

import java.util.ArrayList;
import java.util.List;

public class MiliaoConversationActivity extends ToolbarActivity{

	@Override public boolean isCenterToolbar() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492910);
		setTitle("密聊");
		MiLiaoConversationFragment fragment=new MiLiaoConversationFragment();
		// replace rather than add, so the container holds only this fragment.
		getSupportFragmentManager().beginTransaction().
				replace( R.id.fragment_container,fragment)
				.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem add=menu.add("发起密聊");
		add.setIcon(2131230778);
		add.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item launches the picker. onActivityResult does not look at the request code,
		// so it treats any RESULT_OK result carrying extra_contacts as a pick.
		Intent intent=new Intent(AppUtils.getAppContext(),NewContactsPickerActivity.class);
		ArrayList<Contact> exclude=new ArrayList<>();
		exclude.add(new Contact(PmApp.currentUserId(),Contact.Type.user));
		intent.putParcelableArrayListExtra("extra_disable_contacts",exclude);
		intent.putExtra("extra_only_person",true);
		intent.putExtra("extra_title","发起密聊");
		intent.putExtra("extra_single_mode",true);
		intent.putExtra("extra_max_select",1);
		startActivityForResult(intent,11);
		return super.onOptionsItemSelected(item);
	}

	@Override public void onActivityResult( int requestCode, int resultCode,
			Intent data) {
		if(resultCode!=RESULT_OK){
			return;
		}
		// Only the first picked contact is used, which fits the picker's single-select limit of 1.
		List<Contact> picked=data.getParcelableArrayListExtra("extra_contacts");
		if(!CheckUtils.isEmpty(picked)){
			PmApp.getInstance().openChat(this, Contact.Type.user,"s:"+picked.get(0).id);
		}
		super.onActivityResult(requestCode,resultCode,data);
	}
}
