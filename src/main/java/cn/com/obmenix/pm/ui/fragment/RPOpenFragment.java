/*
 * Shows one red packet in an open dialog and opens it on request. newInstance packs the status,
 * remark, chat id, chat type and packet type into arguments, onCreate unpacks them, and
 * onViewCreated fills the views and wires the open button. The fragment must therefore be built
 * through newInstance, or status is null when onViewCreated reads it. openRedPacket fetches the
 * packet's info. If the logged-in user is among those who got it, it records that, posts a change
 * event, may message the chat and opens the details screen; otherwise it reacts to a finished,
 * expired or other status. The fragment expects a DialogFragment as its parent, which close
 * dismisses.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BaseFragment;
import cn.com.obmenix.pm.bean.RedPacketInfo;
import cn.com.obmenix.pm.bean.RedPacketStatus;
import cn.com.obmenix.pm.content.msg.MessageManager;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.ManagerProvider;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.activity.RPDetailsActivity;
import cn.com.obmenix.pm.util.GlideUtil;

import com.common.http.RxHttpSubscriber;
import com.jakewharton.rxbinding.view.RxView;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.yuyh.library.utils.CheckUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class RPOpenFragment extends BaseFragment {
    @BindView(R.id.user_photo_view)
    public ImageView photoView;

    @BindView(R.id.red_packet_name_tv)
    public TextView nameTv;

    @BindView(R.id.red_packet_remark_tv)
    public TextView remarkTv;

    @BindView(R.id.detail_tv)
    public TextView detailTv;

    @BindView(R.id.open_btn)
    public View openBt;

    @BindView(R.id.desc_tv)
    public TextView descTV;

    /**
     * Its uid is compared with the logged-in uid to tell whether the current user sent the packet.
     */
    public RedPacketStatus status;

    public String remark;

    public String chatId;

    public String chatType;

    public RedPacketInfo.RPType type;

    /**
     * Set when a fetch starts and cleared in onCompleted; openRedPacket ignores calls while it is
     * set.
     */
    public boolean requesting;

    public static RPOpenFragment newInstance(RedPacketStatus status, String remark, String
            chatId, String chatType, RedPacketInfo.RPType rpType) {
        Bundle args = new Bundle();
        args.putParcelable("red_packet_status", status);
        args.putString("red_packet_remark", remark);
        args.putString("red_packet_chat_id", chatId);
        args.putString("red_packet_chat_type", chatType);
        // rpType must not be null, because its toString result is what onCreate turns back into a
        // type through fromString.
        args.putString("red_packet_type", rpType.toString());

        RPOpenFragment fragment = new RPOpenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_rp_open;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            status = getArguments().getParcelable("red_packet_status");
            remark = getArguments().getString("red_packet_remark");
            chatId = getArguments().getString("red_packet_chat_id");
            chatType = getArguments().getString("red_packet_chat_type");
            type = RedPacketInfo.RPType.fromString(getArguments().getString("red_packet_type"));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When the logged-in user sent the packet, the description is hidden with INVISIBLE, so
        // its space stays in the layout.
        if (TextUtils.equals(status.getUid(), PmApp.getLoginUid())) {
            descTV.setVisibility(View.INVISIBLE);
        }

        GlideUtil.loadAvatar(status.getUid(), photoView);
        nameTv.setText(status.getOwner());
        remarkTv.setText(remark);

        // For a NORMAL packet the detail link is shown only to its sender; for any other type it
        // stays visible to everyone.
        if (type == RedPacketInfo.RPType.NORMAL) {
            if (!TextUtils.equals(PmApp.getLoginUid(), status.getUid())) {
                detailTv.setVisibility(View.GONE);
            }
        }

        // throttleFirst passes the first click and drops further clicks for the next 500 ms. The
        // requesting flag in openRedPacket also blocks a new fetch while one is in flight.
        RxView.clicks(view.findViewById(R.id.open_btn))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // openBt's background must be an AnimationDrawable, because openRedPacket
                        // casts it to one.
                        openRedPacket(openBt);
                    }
                });
    }

    @OnClick(R.id.close_iv)
    public void close() {
        // This works only while the fragment sits inside a DialogFragment; any other parent fails
        // the cast.
        DialogFragment dialogFragment = (DialogFragment) getParentFragment();
        dialogFragment.dismiss();
    }

    @OnClick(R.id.detail_tv)
    public void toRedPacketGotDetail() {
        // Opens the details screen with the packet's rid and the RANDOM type name, then dismisses
        // the dialog.
        new ActivityBuilder(RPDetailsActivity.class)
                .set("extra_rid", status.getRid())
                .set("extra_rtype", RedPacketInfo.RPType.RANDOM.toString())
                .start();
        close();
    }

    public final void openRedPacket(final View v) {
        if (requesting) {
            return;
        }

        // The button background animates while the request runs. Each status branch and onError
        // stop it and select frame 0, so it returns to its first frame.
        final AnimationDrawable ad = (AnimationDrawable) v.getBackground();
        ad.start();

        // bindUntilEvent ends the subscription when the fragment is destroyed, so no callback
        // below runs after that.
        AppClient.getInstance().getRedPacketManager()
                .fetchRedPacketInfo(status.getRid(), true)
                .compose(this.<RedPacketInfo>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<RedPacketInfo>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Set when the subscription starts, so a click arriving before the
                        // response is ignored.
                        requesting = true;
                    }

                    @Override
                    public void onNext(RedPacketInfo info) {
                        super.onNext(info);
                        RedPacketInfo.RPGot got = info.getGot();
                        // The got list is scanned for the logged-in uid; a match means this user
                        // has already opened the packet.
                        if (got != null && !CheckUtils.isEmpty(got.getList())) {
                            List<RedPacketInfo.RPGotUser> gotUserList = got.getList();
                            for (RedPacketInfo.RPGotUser user : gotUserList) {
                                if (TextUtils.equals(user.getUid(), PmApp.getLoginUid())) {
                                    // 用户打开过这个红包
                                    AppClient.getInstance().getRedPacketManager()
                                            .updateGotStatus(info.getRid(), true, info.getStatus());

                                    // Posts a NullObject under the key
                                    // tag_red_packet_status_changed, so subscribers on that key
                                    // learn that the packet's status changed.
                                    com.michaelflisar.rxbus2.RxBus.get().withKey("tag_red_packet_status_changed").send(new cn.com.obmenix.pm.base.NullObject());

                                    // 给对方发送信息我领取了你的红包
                                    if (!TextUtils.equals(PmApp.getLoginUid(), info.getUid())
                                            || info.getRtype() == RedPacketInfo.RPType.NORMAL) {
                                        // The message is skipped only when the sender opens their
                                        // own packet of a non-NORMAL type. For example, the sender
                                        // of a RANDOM packet sends none, while the sender of a
                                        // NORMAL one does. The JSON goes under the redpacket_got
                                        // key of the config map sent with the chat message.
                                        JSONObject json = new JSONObject();
                                        try {
                                            json.put("rid", String.valueOf(info.getRid()));
                                            json.put("uid", PmApp.getLoginUid());
                                            json.put("name", PmApp.getInstance().getLoginUserName());
                                            json.put("rtype", info.getRtype().toString());
                                            json.put("senderName", info.getOwner());

                                            HashMap<String, String> config = new HashMap<>();
                                            config.put("redpacket_got", json.toString());

                                            String msg = ResourcesUtil.getString(R.string.hint_red_packet_got_message, info.getOwner());
                                            MessageManager.sendCustomMessage(Contact.create(chatId,
                                                    Contact.Type.fromText(chatType)),
                                                    msg,
                                                    PmApp.getLoginUid(), config);
                                        } catch (JSONException e) {
                                            // A JSON failure only prints the trace: no message is
                                            // sent, but the details screen still opens below.
                                            e.printStackTrace();
                                        }
                                    }

                                    // Returning here keeps the status handling below from running
                                    // once the details screen is open.
                                    toRedPacketGotDetail();
                                    return;
                                }
                            }
                        }

                        // Reached only when the logged-in user is not in the got list. FINISH and
                        // EXPIRE each show their hint, record the packet as not got with its
                        // status, and hide the button. Any other status resets the animation and
                        // toasts a failure, leaving the button for another try.
                        if (info.getStatus() == RedPacketInfo.RPStatus.FINISH) {
                            remarkTv.setText(R.string.hint_red_packet_has_take);
                            ad.stop();
                            ad.selectDrawable(0);
                            AppClient.getInstance().getRedPacketManager()
                                    .updateGotStatus(info.getRid(), false, info.getStatus());
                            v.setVisibility(View.GONE);
                        } else if (info.getStatus() == RedPacketInfo.RPStatus.EXPIRE) {
                            remarkTv.setText(R.string.hint_red_packet_expired);
                            ad.stop();
                            ad.selectDrawable(0);
                            AppClient.getInstance().getRedPacketManager()
                                    .updateGotStatus(info.getRid(), false, info.getStatus());
                            v.setVisibility(View.GONE);
                        } else {
                            ad.stop();
                            ad.selectDrawable(0);
                            toastMessage(R.string.hint_red_packet_open_failed);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Clearing the flag on completion lets the next click start a new fetch.
                        requesting = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed request resets the button's animation to its first frame.
                        ad.stop();
                        ad.selectDrawable(0);
                    }

                    @Override
                    public void onApiError(int code, String message) {
                        super.onApiError(code, message);
                        // Shows the message returned with the API error code as a toast.
                        toastMessage(message);
                    }
                });
    }
}
