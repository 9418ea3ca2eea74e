/*
 * Shows one contact's chat messages between a start and an end date in a pull-to-refresh list, and
 * keeps the shown rows in step with message, voice-playback and attachment events. The contact and
 * the date range travel in the argument bundle written by newInstance and read back in onCreate,
 * and createPresenter hands the same fields to the presenter. The first view creation and every
 * pull-to-refresh call loadData, and the presenter's results come back through setData, which
 * fills the adapter or puts new rows in front of it. Global listeners are added in onAttach and
 * removed in onDetach, where the adapter is also destroyed.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BaseLceFragment;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.content.ChatAttachmentManager;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.content.msg.MessageListener;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.PMVoiceAudioPlayer;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.adapter.ChatAdapter;
import cn.com.obmenix.pm.ui.mvpview.LTChatHistoryView;
import cn.com.obmenix.pm.ui.presenter.LTChatHistoryDatePresenter;
import cn.com.obmenix.pm.ui.util.IMessageUiEventHandler;
import cn.com.obmenix.pm.ui.view.AudioSpeakView;
import cn.com.obmenix.pm.ui.view.GLLinearLayoutManager;
import cn.com.obmenix.pm.util.MessageUtils;
import cn.com.obmenix.pm.util.PmUtils;
import cn.com.obmenix.pmsdk.ToastUtil;

import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.yuyh.library.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Besides the list view contract, it listens to voice playback, message events and attachment
 * state so rows already shown can be redrawn in place.
 */
public class LTChatHistoryDateFragment extends BaseLceFragment<List<Message>, LTChatHistoryView, LTChatHistoryDatePresenter>
        implements LTChatHistoryView
        , PMVoiceAudioPlayer.PlaySateListener
        , MessageListener
        , ChatAttachmentManager.ChatAttachmentStateListener {

    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.lv)
    public RecyclerView listView;
    @BindView(R.id.speakView)
    public AudioSpeakView speakView;
    @BindView(R.id.error_view) public View emptyView;

    /**
     * Set from the arguments in onCreate, and used both by the presenter and by the contact filter
     * in the message callbacks.
     */
    public Contact contact;
    public String startDate, endDate;

    public ChatAdapter adapter;

    /**
     * The three bundle keys must match the keys read back in onCreate, or the fields stay null.
     */
    public static LTChatHistoryDateFragment newInstance(Contact contact, String startDate, String endDate) {
        LTChatHistoryDateFragment fragment = new LTChatHistoryDateFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_contact", contact);
        bundle.putString("extra_start_date", startDate);
        bundle.putString("extra_end_date", endDate);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.lt_fragment_chat_history_date;
    }

    @Override
    public LTChatHistoryDatePresenter createPresenter() {
        // Reads the fields filled in onCreate, so the presenter only gets the contact and dates if
        // it is created after onCreate has run.
        return new LTChatHistoryDatePresenter(contact, startDate, endDate);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has no null check, so the fragment must be created through newInstance.
        Bundle bundle = getArguments();
        contact = bundle.getParcelable("extra_contact");
        startDate = bundle.getString("extra_start_date");
        endDate = bundle.getString("extra_end_date");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.unified_color));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads through the presenter, and setData turns the spinner off again.
                loadData();
            }
        });

        LinearLayoutManager layoutManager = new GLLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);

        SimpleItemDecoration dividerDecoration = new SimpleItemDecoration();
        dividerDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.divide_line_chat));
        dividerDecoration.setDivideMode(0);
        // Sizes are given in dp and converted to pixels, so the spacing looks the same on every
        // screen density.
        dividerDecoration.setStrokeWidth(DimenUtils.dpToPx(15));
        dividerDecoration.setHeaderWidth(DimenUtils.dpToPx(20));
        dividerDecoration.setFootWidth(DimenUtils.dpToPx(10));
        dividerDecoration.showHeaderDecoration(true);
        dividerDecoration.showFooterDecoration(true);
        dividerDecoration.setDrawStartPos(true);
        dividerDecoration.setVerticalHeaderPadding(false);
        dividerDecoration.setFooterCount(1);

        listView.addItemDecoration(dividerDecoration);
        //disable item change animate
        if (listView.getItemAnimator() != null && listView.getItemAnimator() instanceof SimpleItemAnimator) {
            // Rows are redrawn often through updateItemNotify during playback and state changes,
            // and with change animations off each row is replaced at once instead of flickering.
            listView.getItemAnimator().setChangeDuration(0);
            ((SimpleItemAnimator) listView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        // Must come before loadData, since setData writes into the adapter built here.
        initAdapter();

        loadData();
    }

    public final void initAdapter() {
        // Every action is a no-op and every query answers false, so this list never starts voice
        // playback or enters multi-selection from a row.
        IMessageUiEventHandler clickListener = new IMessageUiEventHandler() {
            @Override
            public boolean isVoicePlaying() {return false;}

            @Override
            public void launchVoicePlay(Message message) {}

            @Override
            public void stopAudioPlay() {}

            @Override
            public boolean isMultiselectionMode() {return false;}

            @Override
            public void shouleBeShowSelect(int adapterPostion) {}

            @Override
            public void jumpToComment(String linkMsgUid) {}

            @Override
            public void onAddOrSendAttachment(Message message) {}
        };
        // Requires a non-null contact. The last argument is true only for a user contact whose id
        // gives an attribute for which isMiLiao holds.
        adapter = new ChatAdapter(getActivity(), listView, new ArrayList<>(), clickListener, getChildFragmentManager(),
                contact.type == Contact.Type.user && MessageUtils.buildMsgUidAttribute(contact.id).isMiLiao());
        adapter.setShowAvatars(true);
        listView.setAdapter(adapter);
    }

    @Override
    public void setData(List<Message> data) {
        // The spinner is turned off before the empty check, so an empty result still ends the
        // refresh.
        super.setData(data);
        swipeRefreshLayout.setRefreshing(false);
        if(data.isEmpty()) return;
        // The first batch replaces the empty list, and later batches go in at index 0, ahead of
        // the rows already shown.
        if (adapter.getItemCount() == 0) adapter.swapItemsNotify(data);
        else adapter.addMessages(0, data);
        // Scrolls to the last row of the new batch. With 20 rows shown and 10 loaded, the batch
        // sits at 0..9 and the list scrolls to 9; on the first load it scrolls to the last row.
        listView.smoothScrollToPosition(data.size() - 1);
    }

    @Override
    public void loadData() {
        presenter.loadHistory();
    }

    @Override
    public void disableRefresh() {
        swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void showEmptyView() {
        // Nothing in this class hides the view again once it is shown.
        emptyView.setVisibility(View.VISIBLE);
    }

    public final void updateSpeakViewVisibility() {
        // Checks the player from AppClient rather than PMVoiceAudioPlayer. If that player is busy,
        // the speak view stays hidden and the user gets a toast.
        if(AppClient.getInstance().getPMPlayerManager().isPlaying()) {
            speakView.setVisibility(View.GONE);
            ToastUtil.showResourceWithDuration(getContext(), R.string.pm_pcm_tip_can_not_play_voice, Toast.LENGTH_SHORT);
        }else{
            speakView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPlayError(Message message, String errorMsg) {
        ToastUtil.showToast(getContext(), errorMsg, Toast.LENGTH_SHORT);
    }

    @Override
    public void onAttachmentStateChange(Message mMsg){
        // onAttach registers this listener before onViewCreated builds the adapter, so events can
        // arrive while it is still null.
        if(adapter!=null) adapter.updateItemNotify(mMsg);
    }

    @Override
    public void onPlayStart(Message message) {
        updateSpeakViewVisibility();
        if(adapter != null) adapter.updateItemNotify(message);
    }

    @Override
    public void onPlayEnd(Message message) {
        // Hides the speak view whatever updateSpeakViewVisibility decided when playback began.
        speakView.setVisibility(View.GONE);
        if(adapter != null) adapter.updateItemNotify(message);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each registration here has a matching removal in onDetach.
        AppClient.getInstance().getMessageManager().addMessageListener(this);
        PMVoiceAudioPlayer.getInstance().addListener(this);
        ChatAttachmentManager.addListener(this);
    }

    @Override
    public void onMsgReSend(Message message) {
        Contact tmpKey = Contact.create(message.contactId(), message.type);
        // Ignores messages whose contact id and type do not match this fragment's contact.
        if(!PmUtils.isSameContact(tmpKey, this.contact)) return;

        // Moves the work to the main thread and drops it once the fragment is destroyed, because
        // the adapter may only be touched from the UI thread.
        Observable.just(message)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Message>() {
                    @Override
                    public void onNext(Message copeMsg) {
                        super.onNext(copeMsg);
                        // The old entry is removed before the resent copy is added, so the message
                        // does not appear twice.
                        adapter.removeNotify(message);
                        adapter.addItemNotify(copeMsg);
                    }
                });
    }

    /**
     * New messages are not added, so the list only shows what the presenter loaded for the date
     * range.
     */
    @Override
    public void onNewMessage(Message mMsg) {}

    @Override
    public void onMsgStateChange(Message mMsg) {
        if(adapter == null) return;
        Contact tmpKey = Contact.create(mMsg.contactId(), mMsg.type);
        if(!PmUtils.isSameContact(tmpKey, this.contact)) return;

        Observable.just(mMsg)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Subscriber<Message>() {
                    @Override
                    public void onCompleted() {}
                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onNext(Message message) {
                        adapter.updateItemNotify(message);
                    }
                });
    }

    /**
     * The callbacks below are no-ops: withdrawals, read marks, removals, syncing, offline and
     * roaming batches do not change this list.
     */
    @Override
    public void onMessageWithdraw(Contact key, Message withdrawMsg) {}
    @Override
    public void onMessageRead(Message mMsg) {}
    @Override
    public void onMessageRemove(Message mMsg) {}
    @Override
    public void onMessageRead(Contact key) {}
    @Override
    public void onAllMessageRemove(Contact key) {}
    @Override
    public void onAllMessageRemove() {}
    @Override
    public void onSyncMessage(List<Message> syncMessages) {}
    @Override
    public void onOfflineMessage(List<Message> offlineMsgList) {}
    @Override
    public void onRoamingMessage(List<Message> roaming_data) {}
    @Override
    public void onPause() {
        super.onPause();
        // Stops any voice playback when the fragment leaves the foreground.
        PMVoiceAudioPlayer.getInstance().stop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Listeners are removed first, so no later message or playback event reaches the adapter
        // after it is destroyed.
        AppClient.getInstance().getMessageManager().removeMessageListener(this);
        PMVoiceAudioPlayer.getInstance().removeListener(this);
        ChatAttachmentManager.removeListener(this);
        adapter.destroy();
    }
}
