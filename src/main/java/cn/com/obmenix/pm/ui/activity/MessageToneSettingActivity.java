/*
 * Lets the user pick a notification tone, previews it on click, and saves the choice under a
 * preferences key. initUi builds the list and its click handler. loadData then fills the list with
 * a bundled default entry, an optional follow-system entry and the notification tones listed by
 * RingtoneManager, and creates the MediaPlayer; onCreate calls these two in that order.
 * selectedRingtone is shared by the adapter's radio buttons, the click handler and the save
 * action. A preview pauses the app's player manager, which is resumed when the tone completes or
 * when the activity is destroyed during playback.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.bean.RingtoneInfo;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.util.MyLog;

import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.syrorix.pms.R;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.thefinestartist.utils.preferences.PreferencesUtil;
import com.yuyh.library.utils.DimenUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MessageToneSettingActivity extends ToolbarActivity{


	public RingToneAdapter adapter;

	/**
	 * Current choice: the row whose id equals its id shows as checked. It starts from the stored
	 * preference, or from the first list entry when none is stored.
	 */
	public RingtoneInfo selectedRingtone;

	/**
	 * Preferences key read from extra_key, falling back to key_ringtone when the extra is missing
	 * or empty.
	 */
	public String key_prefs;


	public class RingToneAdapter extends BaseViewAdapter<RingtoneInfo>{

		public RingToneAdapter(Context context, List<RingtoneInfo> data) {
			super(context, data);
		}

		@Override public void onBindViewHolder(CacheViewHolder holder, int position) {
			RingtoneInfo item=getItem(position);
			TextView name=(TextView)holder.view(R.id.item_template_title);
			RadioButton selected=(RadioButton)holder.view(R.id.cb_item_selected);

			name.setText(item.getName());
			// Rows are compared by id rather than by object, so a choice restored from preferences
			// still matches the freshly built entry with the same id.
			selected.setChecked(TextUtils.equals(item.getId(),selectedRingtone.getId()));

		}

		@Override public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new CacheViewHolder(createView(parent,2131493277));
		}
	}

	public final void initUi(){
		String title=getIntent().getStringExtra("extra_title");
		setTitle(TextUtils.isEmpty(title)?getString(R.string.msg_ringtone_setting):title);
		RecyclerView recyclerView=(RecyclerView)findViewById(R.id.recycler_view);
		LinearLayoutManager llManager = new LinearLayoutManager(this);
		llManager.setOrientation(RecyclerView.VERTICAL);
		recyclerView.setLayoutManager(llManager);
		SimpleItemDecoration decoration=new SimpleItemDecoration();
		decoration.setColorDrawable(ResourcesUtil.getColor(R.color.line));
		decoration.setDivideMode(0);
		decoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));

		recyclerView.addItemDecoration(decoration);
		adapter=new RingToneAdapter(this,new ArrayList<RingtoneInfo>());
		// The adapter is wrapped in RecyclerAdapterWithHF, which supplies the item-click callback
		// overridden below.
		recyclerView.setAdapter(new RecyclerAdapterWithHF(adapter){
			@Override public void onItemClick(RecyclerView.ViewHolder vh, int position) {
				super.onItemClick(vh,position);
				// A click both selects and previews the tone; if the preview fails, the error is
				// only printed and the selection still stands.
				selectedRingtone=adapter.getItem(position);
				try{
					playUri(Uri.parse(selectedRingtone.getUri()));
				}catch(IOException e){
					e.printStackTrace();
				}

				// Rebinds every row so the old radio button clears and the new one is checked.
				adapter.notifyDataSetChanged();
			}
		});
	}

	public final void loadData(){
		MyLog.debug("MessageToneSettingActivity","loadData");
		RingtoneManager ringMgr = new RingtoneManager(this);
		ringMgr.setType(RingtoneManager.TYPE_NOTIFICATION);
		Cursor cursor=ringMgr.getCursor();
		key_prefs=getIntent().getStringExtra("extra_key");
		if(TextUtils.isEmpty(key_prefs)){
			key_prefs="key_ringtone";
		}
		selectedRingtone= PreferencesUtil.getObject(key_prefs,null);
		List<RingtoneInfo> items=new ArrayList<>();
		// Fixed first entry with id -1, pointing at a tone in this app's own resources; it is the
		// fallback selection.
		RingtoneInfo silence=new RingtoneInfo("-1", ResourcesUtil.getString(R.string.common_default_tone),
				1,Uri.parse("android.resource://"+getPackageName()+"/2131755018"));
		items.add(silence);
		// The follow-system entry with id -2 is added only when the platform reports a default
		// notification URI.
		Uri defaultUri=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		if(defaultUri!=null){
			MyLog.debug("MessageToneSettingActivity","default uri: "+defaultUri.toString());
			RingtoneInfo defaultRingtone=new RingtoneInfo("-2", ResourcesUtil.getString(R.string.common_follow_system),
					2,defaultUri);
			defaultRingtone.setRealPath(FileUtils.getPath(this,defaultUri));
			items.add(defaultRingtone);
		}
		// With no stored choice, the bundled entry at index 0 becomes selected.
		if(selectedRingtone==null){
			selectedRingtone=items.get(0);
		}
		while (cursor!=null && cursor.moveToNext()) {
			RingtoneInfo info=new RingtoneInfo();
			info.setId(cursor.getString(0));
			info.setName(cursor.getString(1));
			Uri uri=ContentUris.withAppendedId(Uri.parse(cursor.getString(2)),cursor.getLong(0));
			MyLog.debug("MessageToneSettingActivity","ringtone uri: "+uri.toString());
			info.setUri(uri.toString());
			info.setRealPath(FileUtils.getPath(this,uri));
			items.add(info);
		}
		adapter.swapItemsNotify(items);
		// The preview player is created only here, after the list is built, and playUri depends on
		// it existing.
		player=new MediaPlayer();
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492974);
		initUi();
		loadData();
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(2131558426, menu);
		MenuItem ok=menu.findItem(R.id.action_ok);
		ok.setTitle(R.string.save);
		return true;
	}

	@Override public void onDestroy() {
		super.onDestroy();
		// If a preview is still playing, its completion callback will not come, so the paused app
		// player is resumed here before the preview player is released.
		if(player!=null){
			if(player.isPlaying()){
				AppClient.getInstance().getPMPlayerManager().resume();
			}
			player.stop();
			player.release();
		}
	}

	/**
	 * Any menu item saves: the selection is stored under key_prefs, RESULT_OK is set and the
	 * screen closes.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {

		if(selectedRingtone!=null){
			PreferencesUtil.putObject(key_prefs,selectedRingtone);
			setResult(RESULT_OK);
			finish();
		}

		return true;
	}

	public MediaPlayer player;

	/**
	 * reset clears the previous source so the one player can be reused for every click. Once the
	 * tone is prepared, the app's player manager is paused and the tone starts; on completion the
	 * manager is resumed, so the preview does not overlap the app's own playback.
	 */
	public final void playUri(Uri uri)throws IOException{
		player.reset();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setDataSource(this,uri);
		player.setLooping(false);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
			@Override public void onPrepared(MediaPlayer mp) {
				AppClient.getInstance().getPMPlayerManager().pause();
				mp.start();
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override public void onCompletion(MediaPlayer mp) {
				AppClient.getInstance().getPMPlayerManager().resume();
			}
		});

		player.prepare();
	}
}
