/*
 * An IntentService that, for every intent it receives, asks the shared MessageManager to delete
 * due messages on its worker thread.
 */
package cn.com.obmenix.pm.service;

import android.app.IntentService;
import android.content.Intent;

import cn.com.obmenix.pm.manager.AppClient;

public class MiliaoDueService extends IntentService {

	public MiliaoDueService() { super("MiliaoDueService"); }

	@Override
    public void onHandleIntent(Intent intent) {
		AppClient.getInstance().getMessageManager().deleteDueMessages();
    }
}
