/*
 * Shows a vertical list of merged messages picked out by the uuids passed in the intent, and keeps
 * voice-playback rows in step with a shared audio player. The presenter is built from the uuids
 * string read in injectDependencies. loadData asks the presenter to fetch, and setData swaps the
 * result into the adapter. The activity registers with the PMVoiceAudioPlayer singleton in
 * onCreate and unregisters in onDestroy. On each play start, end or error it redraws the row whose
 * uuid matches the message.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.base.ToolbarMvpLceActivity;
import cn.com.obmenix.pm.bean.MergeMsgEntity;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.manager.PMVoiceAudioPlayer;
import cn.com.obmenix.pm.ui.adapter.MergeMsgAdapter;
import cn.com.obmenix.pm.ui.mvpview.MergeMsgView;
import cn.com.obmenix.pm.ui.presenter.MergeMsgPresenter;

import com.syrorix.pms.R;

import java.util.ArrayList;
import java.util.List;

public class MergeMsgShowActivity extends ToolbarMvpLceActivity<List<MergeMsgEntity>,MergeMsgView,MergeMsgPresenter>implements MergeMsgView,PMVoiceAudioPlayer.PlaySateListener{


    public MergeMsgAdapter adapter;
    /**
     * Raw extra_uuids value, handed unchanged to the presenter; it must be set before
     * createPresenter runs, or the presenter receives null.
     */
    public String uuids;

    @Override public void injectDependencies(Intent intent) {
        super.injectDependencies(intent);
        uuids=getIntent().getStringExtra("extra_uuids");
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131493156);
        setTitle(getIntent().getStringExtra("extra_title"));

        RecyclerView rvContent=(RecyclerView)findViewById(R.id.recycler_view);
        LinearLayoutManager llManager = new LinearLayoutManager(this);
        llManager.setOrientation(RecyclerView.VERTICAL);
        rvContent.setLayoutManager(llManager);
        // The adapter starts empty and must exist before loadData on the next line, because
        // results are written into it through setData.
        rvContent.setAdapter(adapter=new MergeMsgAdapter(this,new ArrayList<MergeMsgEntity>()));
        loadData();
        PMVoiceAudioPlayer.getInstance().addListener(this);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Removing the listener balances the addListener in onCreate, so the shared player stops
        // calling back into a destroyed activity.
        PMVoiceAudioPlayer.getInstance().removeListener(this);
    }

    @Override public MergeMsgPresenter createPresenter() {
        return new MergeMsgPresenter(uuids);
    }

    @Override public void setData(List<MergeMsgEntity> ts) {
        adapter.swapItemsNotify(ts);
    }

    @Override public void loadData() {
        presenter.loadMergeMessages();
    }

    /**
     * Linear scan that refreshes only the first row whose uuid equals the given one and then
     * stops; with no match nothing is redrawn. For example, with row uuids a, b, c and uuid b,
     * only position 1 is notified. TextUtils.equals also lets a null uuid match a row whose uuid
     * is null.
     */
    public final void notifyItemChangedByUuid(String uuid){
        for(int i=0;i<adapter.getItemCount();i++){
            if(TextUtils.equals(uuid,adapter.getItem(i).getUuid())){
                adapter.notifyItemChanged(i);
                return;
            }
        }
    }
    @Override public void onPlayStart(Message message) {
        notifyItemChangedByUuid(message.uuid);
    }

    @Override public void onPlayEnd(Message message) {
        notifyItemChangedByUuid(message.uuid);
    }

    @Override public void onPlayError(Message message, String error) {
        notifyItemChangedByUuid(message.uuid);
    }
}
