/*
 * Runs the screen for a multi-party audio/video call and shows its members as tiles in a grid that
 * holds up to nine people. onCreate checks that the call is still live and that camera and
 * microphone permissions are held, then initMultiTalk either attaches to the room manager that
 * MultiTalkRoomHelper already holds or reads the intent extras and starts a new room. Before a new
 * room starts, the screen subscribes to RxBus events keyed by tag strings, and these events drive
 * the grid, the loading overlay and the invite toasts. The tile adapter binds each connected video
 * user's SurfaceViewRenderer to a video sink through the room manager, remembers per user whether
 * that sink is bound, and releases its renderers in onDestroy. The room manager reached through
 * MultiTalkRoomHelper is the shared state that every handler here reads and changes.
 */
package com.syrorix.im.component.conference.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.syrorix.im.component.conference.MultiTalkRoomHelper;
import com.syrorix.im.component.conference.MultiTalkRoomManager;
import com.syrorix.im.component.conference.MultiTalkState;
import com.syrorix.im.component.conference.MultiTalkUser;
import com.syrorix.im.component.conference.R;
import com.syrorix.im.component.conference.view.MultiTalkNineGridView;
import com.syrorix.im.component.conference.view.MultiTalkNineGridViewAdapter;
import com.syrorix.im.component.webrtc.AppRTCAudioManager;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MultiTalkRoomActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {


    /**
     * Intent extra keys. initMultiTalk reads most of them only when no room manager exists yet,
     * and onCreate reads EXTRA_FROM_NOTIFICATION.
     */
    public final static String EXTRA_USERS = "extra_users";
    public final static String EXTRA_ROOM_ID = "extra_room_id";
    public final static String EXTRA_USER_ID = "extra_user_id";
    public final static String EXTRA_FROM_NOTIFICATION = "extra_from_notification";
    public final static String EXTRA_USER_NAME = "extra_user_name";
    public final static String EXTRA_TITLE = "extra_title";
    public final static String EXTRA_IS_CREATOR = "extra_is_creator";
    public final static String EXTRA_CHAT_ID = "extra_chat_id";
    public final static String EXTRA_CHAT_TYPE = "extra_chat_type";
    public final static String EXTRA_SUBJECT = "extra_subject";
    private static final int RC_CAMERA_AUDIO = 1000;//camera audio


    /**
     * The whole list is replaced on the init-users event, single tiles are refreshed on
     * state-change and leave events, and users are appended on the invite event.
     */
    private MultiTalkNineGridView<MultiTalkUser> mGridView;
    /**
     * onUsersChanged hides this view once the room holds nine or more users.
     */
    private View addMucView;
    private MultiTalkUserAdapter mAdapter;
    /**
     * Covers the screen while a room is being created or joined, and is hidden when a result of 0
     * arrives.
     */
    private View loadingView;
    private TextView loadingStatusTv;
    private View mProgressView;
    /**
     * Chooses a picker by chat type. Group and discuss chats open the members picker with room for
     * 9 minus the current count and pass the current ids, joined by commas. For example, users u1,
     * u2 and u3 give "u1,u2,u3" and a maximum of 6. Any other chat type opens the MUC picker with
     * the users as JSON and a maximum of 9. The request code, 11 or 10, tells onActivityResult
     * which result extra to read.
     */
    private View.OnClickListener mMucAddListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no room manager there is no room to invite anyone into.
            if (MultiTalkRoomHelper.getRoomManager() == null)
                return;
            if (TextUtils.equals("group", MultiTalkRoomHelper.getRoomManager().getChatType())
                    || TextUtils.equals("discuss", MultiTalkRoomHelper.getRoomManager().getChatType())) {
                Intent friendIntent = new Intent("android.intent.action.GROUP_MEMBERS_PICKER");
                friendIntent.putExtra("extra_users_as_json", true);
                friendIntent.putExtra("extra_title", MultiTalkRoomHelper.getRoomManager().getTitle());
                friendIntent.putExtra("extra_contact_id", MultiTalkRoomHelper.getRoomManager().getChatId());
                friendIntent.putExtra("extra_contact_type", MultiTalkRoomHelper.getRoomManager().getChatType());
                friendIntent.putExtra("extra_max_select", 9 - MultiTalkRoomHelper.getRoomManager().getAllMultiTalkUsers().size());
                List<MultiTalkUser> users = MultiTalkRoomHelper.getRoomManager().getAllMultiTalkUsers();
                StringBuilder stringBuilder = new StringBuilder();
                // The comma is added only between ids, so there is no trailing separator, and an
                // empty list gives an empty string.
                for (int i = 0; i < users.size(); i++) {
                    stringBuilder.append(users.get(i).getUserId());
                    if (i != users.size() - 1) {
                        stringBuilder.append(",");
                    }
                }
                friendIntent.putExtra("extra_uids", stringBuilder.toString());

                MultiTalkRoomActivity.this.startActivityForResult(friendIntent, 11);
            } else {
                Intent friendIntent = new Intent("android.intent.action.MUC_PICKER");
                friendIntent.putExtra("extra_users_as_json", MultiTalkRoomHelper.getRoomManager().getAllUsersAsJsonString());
                friendIntent.putExtra("extra_only_person", true);
                friendIntent.putExtra("extra_title", MultiTalkRoomHelper.getRoomManager().getTitle());
                friendIntent.putExtra("extra_max_select", 9);
                MultiTalkRoomActivity.this.startActivityForResult(friendIntent, 10);
            }
        }
    };
    private View.OnClickListener switchCameraListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MultiTalkRoomHelper.switchCamera();
        }
    };
    private View switchCameraView;
    /**
     * The screen closes only when leaveRoom emits a value in onNext. An error or a completion
     * without a value leaves it open.
     */
    private View.OnClickListener rejectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MultiTalkRoomHelper.leaveRoom(new Observer<Boolean>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Boolean aBoolean) {
                    finish();
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });

        }
    };
    /**
     * videoCk checked means the user's own video is off, and soundCk checked means the
     * speakerphone is the selected audio device. initMultiTalk sets all three before it attaches
     * their listeners.
     */
    private AppCompatCheckBox audioCk, videoCk, soundCk;

    /**
     * Both request codes pass the picked ids to inviteNewUsers, and only the extra key differs,
     * "extra_contacts" for 10 and "extra_uids" for 11. A cancelled picker, or any result other
     * than OK, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == 10) {
            String pickedMucMemberIds = data.getStringExtra("extra_contacts");
            MultiTalkRoomHelper.getRoomManager().inviteNewUsers(pickedMucMemberIds);
        } else if (requestCode == 11) {
            String pickedMucMemberIds = data.getStringExtra("extra_uids");
            MultiTalkRoomHelper.getRoomManager().inviteNewUsers(pickedMucMemberIds);
        }
    }

    /**
     * The activity's own back handling runs first, and MultiTalkRoomHelper is told about the back
     * press after that.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MultiTalkRoomHelper.onBackPress();
    }

    /**
     * The window flags let an incoming call light the screen and appear over the lock screen, and
     * keep the display awake for the length of the call.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                 | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_multi_talk_room);
        loadingView = findViewById(R.id.view_multi_talk_loading_layout);
        loadingStatusTv = findViewById(R.id.view_multi_talk_status);
        mProgressView = findViewById(R.id.view_multi_talk_pb);
        mGridView = findViewById(R.id.view_multi_talk_nine_grid);
        addMucView = findViewById(R.id.view_muc_add);
        switchCameraView = findViewById(R.id.view_switch_camera_bt);
        audioCk = findViewById(R.id.view_mute_ck);
        videoCk = findViewById(R.id.view_video_ck);
        soundCk = findViewById(R.id.view_speaker_ck);

        // When the screen is opened from the notification but the helper reports no active room,
        // the screen closes, because there is nothing to return to.
        if (getIntent().getBooleanExtra(EXTRA_FROM_NOTIFICATION, false))
            if (!MultiTalkRoomHelper.isInMultiRoom()) {
                finish();
                return;
            }

        // Both permissions are required. If they are missing, the request goes out, a grant reruns
        // initMultiTalk through the annotation, and a denial closes the screen in
        // onPermissionsDenied.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA)) {
            initMultiTalk();
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.multi_talk_perm_camera_audio), RC_CAMERA_AUDIO, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA);
        }

        // A "tag_room_phone_call" event closes the screen. withBound(this) ties the subscription
        // to this activity, and RxDisposableManager.unsubscribe removes it in onDestroy.
        RxBusBuilder.create(Boolean.class).withBound(this).withKey("tag_room_phone_call").withMode(RxBusMode.Main).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                finish();
            }
        });

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        finish();
    }

    /**
     * Uses the helper's user count. With 8 users the add button stays visible, and with 9 it
     * becomes GONE, matching the picker limit of nine.
     */
    private void onUsersChanged() {
        if (MultiTalkRoomHelper.getAllRoomUsers().size() >= 9)
            addMucView.setVisibility(View.GONE);
        else
            addMucView.setVisibility(View.VISIBLE);
    }

    /**
     * Takes one of two paths. It re-attaches to a running room, or it prepares a new one and
     * starts it only after every result subscription below is in place.
     */
    @AfterPermissionGranted(RC_CAMERA_AUDIO)
    public void initMultiTalk() {
        MultiTalkRoomManager room = MultiTalkRoomHelper.getRoomManager();
        Runnable startRoom = null;
        // Re-entering a running call: the room is already connected, so the loading overlay is
        // hidden and the grid is filled with a copy of the manager's current users.
        if (room != null) {
            setTitle(room.getTitle());
            loadingView.setVisibility(View.GONE);

            mAdapter = new MultiTalkUserAdapter();
            mGridView.setAdapter(mAdapter);
            mGridView.setData(new CopyOnWriteArrayList<>(room.getAllMultiTalkUsers()));
            onUsersChanged();
        } else {
            // No room yet, so the parameters come from the intent. isCreator defaults to true when
            // the extra is absent, which makes the screen create a room instead of joining one.
            mAdapter = new MultiTalkUserAdapter();
            String roomId = getIntent().getStringExtra(EXTRA_ROOM_ID);
            String userId = getIntent().getStringExtra(EXTRA_USER_ID);
            String userName = getIntent().getStringExtra(EXTRA_USER_NAME);
            String title = getIntent().getStringExtra(EXTRA_TITLE);
            String subject = getIntent().getStringExtra(EXTRA_SUBJECT);
            String jsonUsers = getIntent().getStringExtra(EXTRA_USERS);
            String chatId = getIntent().getStringExtra(EXTRA_CHAT_ID);
            String chatType = getIntent().getStringExtra(EXTRA_CHAT_TYPE);
            boolean isCreator = getIntent().getBooleanExtra(EXTRA_IS_CREATOR, true);

            mGridView.setAdapter(mAdapter);
            setTitle(title);
            loadingView.setVisibility(View.VISIBLE);

            // The status text shows a creating message for the creator and a joining message
            // otherwise.
            String action = isCreator ? "正在创建..." : "正在加入...";
            loadingStatusTv.setText(action);
            MultiTalkRoomHelper.loadPhoto((ImageView) findViewById(R.id.view_loading_user_image_view), userId);
            // The room starts below, once this screen listens to its results.
            startRoom = () -> {
                if (!MultiTalkRoomHelper.init(getApplicationContext(), roomId, userId, userName,
                        isCreator, title, subject, jsonUsers, chatId, chatType)) {
                    loadingStatusTv.setTextColor(Color.RED);
                    mProgressView.setVisibility(View.GONE);
                    loadingStatusTv.setText(isCreator ? "创建失败" : "加入失败");
                }
            };
        }
        // Replaces all grid data with a CopyOnWriteArrayList copy of the list received, then
        // updates the add button.
        RxBusBuilder.create(ArrayList.class).withBound(this).withKey("tag_room_init_users")
                .withMode(RxBusMode.Main).subscribe(new Consumer<ArrayList>() {
            @Override
            public void accept(ArrayList multiTalkUsers) throws Exception {
                mGridView.setData(new CopyOnWriteArrayList<MultiTalkUser>(multiTalkUsers));
                onUsersChanged();
            }
        });
        // A join updates only the add button and leaves the grid data untouched.
        RxBusBuilder.create(MultiTalkUser.class).withBound(this).withKey("tag_room_user_join").withMode(RxBusMode.Main).subscribe(new Consumer<MultiTalkUser>() {
            @Override
            public void accept(MultiTalkUser multiTalkUser) throws Exception {
                onUsersChanged();
            }
        });
        // Redraws the one tile that belongs to the user whose state changed.
        RxBusBuilder.create(MultiTalkUser.class).withBound(this).withKey("tag_room_user_state_change").withMode(RxBusMode.Main).subscribe(new Consumer<MultiTalkUser>() {
            @Override
            public void accept(MultiTalkUser multiTalkUser) throws Exception {
                mGridView.update(multiTalkUser);
            }
        });
        RxBusBuilder.create(MultiTalkUser.class).withBound(this).withKey("tag_room_user_leave").withMode(RxBusMode.Main).subscribe(new Consumer<MultiTalkUser>() {
            @Override
            public void accept(MultiTalkUser multiTalkUser) throws Exception {
                mGridView.update(multiTalkUser);
                onUsersChanged();
            }
        });
        // A result of 0 hides the overlay. Any other value keeps it visible with the spinner
        // hidden and a red creation-failure message.
        RxBusBuilder.create(Integer.class).withBound(this).withKey("tag_room_create_result").withMode(RxBusMode.Main).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer pair) throws Exception {
                if (pair == 0)
                    loadingView.setVisibility(View.GONE);
                else {
                    loadingStatusTv.setTextColor(Color.RED);
                    mProgressView.setVisibility(View.GONE);
                    loadingStatusTv.setText("创建失败");
                }
            }
        });
        // A result of 0 hides the overlay. -1 reports that the call has already ended, -2 reports
        // that there is no permission to join, and any other non-zero code shows a plain
        // join-failure message.
        RxBusBuilder.create(Integer.class).withBound(this).withKey("tag_room_join_result").withMode(RxBusMode.Main).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer pair) throws Exception {
                if (pair == 0)
                    loadingView.setVisibility(View.GONE);
                else {
                    loadingStatusTv.setTextColor(Color.RED);
                    mProgressView.setVisibility(View.GONE);
                    if (pair == -1)
                        loadingStatusTv.setText("加入失败, 该通话已结束");
                    else if (pair == -2)
                        loadingStatusTv.setText("加入失败, 没有权限加入");
                    else
                        loadingStatusTv.setText("加入失败");
                }
            }
        });
        // A result of 0 shows a success toast, and any other value shows a failure toast.
        RxBusBuilder.create(Integer.class).withBound(this).withKey("tag_room_user_invite_result").withMode(RxBusMode.Main).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer pair) throws Exception {
                if (pair == 0)
                    Toast.makeText(MultiTalkRoomActivity.this, "邀请成功", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(MultiTalkRoomActivity.this, "邀请失败", Toast.LENGTH_LONG).show();
            }
        });

        // Appends the newly invited users to the grid, then updates the add button against the new
        // count.
        RxBusBuilder.create(ArrayList.class).withBound(this).withKey("tag_room_user_invite")
                .withMode(RxBusMode.Main).subscribe(new Consumer<ArrayList>() {
            @Override
            public void accept(ArrayList users) throws Exception {
                mGridView.addUsers(users);
                onUsersChanged();
            }
        });
        // startRoom is null on the existing-room path, where nothing needs to be started.
        if (startRoom != null) {
            startRoom.run();
        }
        // The checkboxes are synced before their listeners are attached, so these setChecked calls
        // do not send the same state back to the room manager.
        if (MultiTalkRoomHelper.getRoomManager() != null) {
            audioCk.setChecked(!MultiTalkRoomHelper.getRoomManager().isAudioOn());
            videoCk.setChecked(!MultiTalkRoomHelper.getRoomManager().isVideoOn());
            // The camera switch is shown only while the user's own video is on, that is, while
            // videoCk is unchecked.
            switchCameraView.setVisibility(videoCk.isChecked() ? View.GONE : View.VISIBLE);
            soundCk.setChecked(AppRTCAudioManager.create(getApplicationContext()).getSelectedAudioDevice() == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
        }

        audioCk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (MultiTalkRoomHelper.getRoomManager() != null)
                    MultiTalkRoomHelper.getRoomManager().setAudio(isChecked);
            }
        });
        // A checked box means video off, so the value is inverted for openSelfVideo, and the
        // camera switch is hidden while video is off.
        videoCk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (MultiTalkRoomHelper.getRoomManager() == null)
                    return;
                MultiTalkRoomHelper.getRoomManager().openSelfVideo(!isChecked);
                switchCameraView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });
        soundCk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (MultiTalkRoomHelper.getRoomManager() == null)
                    return;
                MultiTalkRoomHelper.getRoomManager().setSpeakOn(isChecked);
            }
        });

        // view_switch_camera_bt is the same view as switchCameraView.
        findViewById(R.id.view_switch_camera_bt).setOnClickListener(switchCameraListener);
        findViewById(R.id.view_reject_bt).setOnClickListener(rejectListener);
        findViewById(R.id.view_muc_add).setOnClickListener(mMucAddListener);
    }

    /**
     * Renderers are released before super.onDestroy, and then every RxBus subscription bound to
     * this activity is disposed.
     */
    @Override
    public void onDestroy() {
        if (mAdapter != null)
            mAdapter.release();
        super.onDestroy();
        RxDisposableManager.unsubscribe(this);
    }

    /**
     * Runs on every pause, including when a picker opened from this screen comes to the front.
     */
    @Override
    public void onPause() {
        super.onPause();
        MultiTalkRoomHelper.moveToBack();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Each time the screen returns to the front, the notification posted under id 7788 is
     * cancelled.
     */
    @Override
    public void onResume() {
        super.onResume();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(7788);
    }


    /**
     * Keeps three maps keyed by user id. videosInitMap holds the one sink created for each user,
     * and rendersMap holds the initialised renderers so that release can reach them. cached holds
     * true when the sink is bound, false when it has been removed, and null when the user has not
     * been handled yet.
     */
    public static class MultiTalkUserAdapter implements MultiTalkNineGridViewAdapter<MultiTalkUser> {

        private Map<String, MultiTalkVideoSink> videosInitMap = new HashMap<>();
        private Map<String, SurfaceViewRenderer> rendersMap = new ConcurrentHashMap<>();
        private Map<String, Boolean> cached = new HashMap<>();

        /**
         * Private, so only the enclosing activity can create one.
         */
        private MultiTalkUserAdapter() {
        }

        /**
         * Releases every renderer initialised for any user. The maps themselves are not cleared.
         */
        public void release() {
            for (SurfaceViewRenderer renderer : rendersMap.values())
                renderer.release();
            Log.d(MultiTalkRoomActivity.class.getSimpleName(), "SurfaceViewRenderer release");
        }

        /**
         * A null data value draws a placeholder tile with the spinner. Otherwise the live user is
         * looked up in the room manager by id, and its video flag and state decide the layout. The
         * name and photo come from data.
         */
        @Override
        public void onDisplayView(Context context, View view, MultiTalkUser data) {
            ImageView headImageView = view.findViewById(R.id.view_user_photo);
            TextView nameTv = view.findViewById(R.id.view_user_name);
            SurfaceViewRenderer videoRenderer = view.findViewById(R.id.view_user_pip_view);
            View loadingLayout = view.findViewById(R.id.view_multi_talk_spin_kit_layout);
            if (data == null) {
                loadingLayout.setVisibility(View.VISIBLE);
                headImageView.setVisibility(View.VISIBLE);
                nameTv.setVisibility(View.VISIBLE);
                videoRenderer.setVisibility(View.INVISIBLE);
                return;
            }
            if (MultiTalkRoomHelper.getRoomManager() == null)
                return;
            MultiTalkUser user = MultiTalkRoomHelper.getRoomManager().getUser(data.getUserId());
            // Video replaces the photo and name only when the user has video enabled and is
            // CONNECTED. An unknown user, a user without video, or a user still connecting gets
            // the photo and name.
            if (user != null && user.isVideo() && user.getState() == MultiTalkState.CONNECTED) {
                headImageView.setVisibility(View.INVISIBLE);
                nameTv.setVisibility(View.INVISIBLE);
                videoRenderer.setVisibility(View.VISIBLE);
            } else {
                headImageView.setVisibility(View.VISIBLE);
                nameTv.setVisibility(View.VISIBLE);
                videoRenderer.setVisibility(View.INVISIBLE);
                MultiTalkRoomHelper.loadPhoto(headImageView, data.getUserId());

                nameTv.setText(data.getUserName());
            }

            // The spinner is hidden only for a CONNECTED user, and is shown for an unknown or
            // not-yet-connected user.
            if (user == null) {
                loadingLayout.setVisibility(View.VISIBLE);
            } else if (user.getState() == MultiTalkState.CONNECTED) {
                loadingLayout.setVisibility(View.GONE);
            } else
                loadingLayout.setVisibility(View.VISIBLE);
            // Worked case: user A connects with video, so the first draw initialises the renderer
            // with the shared EGL context, creates A's sink, binds it and sets cached to true.
            // Later redraws skip the bind. If A turns video off, removeSink runs once and cached
            // becomes false. If video is turned on again, the existing sink is bound again without
            // initialising the renderer a second time.
            if (user != null)
                if (user.isVideo()) {
                    // A video user who is not yet connected gets neither a bind nor a removal
                    // until a later redraw.
                    if (user.getState() != MultiTalkState.CONNECTED)
                        return;
                    if (videosInitMap.get(user.getUserId()) == null) {
                        videoRenderer.init(MultiTalkRoomHelper.getRoomManager().getPeerConnectionManager().getRootEglBase().getEglBaseContext(), null);
                        videoRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                        videoRenderer.setZOrderMediaOverlay(true);
                        videoRenderer.setEnableHardwareScaler(true);
                        MultiTalkVideoSink videoSink = new MultiTalkVideoSink(videoRenderer);
                        videosInitMap.put(user.getUserId(), videoSink);
                        rendersMap.put(user.getUserId(), videoRenderer);
                    }
                    // The sink is bound only on a change from null or false to true, so repeated
                    // redraws do not bind it again.
                    if (cached.get(user.getUserId()) == null || !cached.get(user.getUserId())) {
                        Log.d(MultiTalkRoomActivity.class.getSimpleName(), "onDisplayView set video true");
                        if (MultiTalkRoomHelper.getRoomManager() != null)
                            MultiTalkRoomHelper.getRoomManager().bindVideoSink(user, videosInitMap.get(user.getUserId()), videoRenderer);
                        cached.put(user.getUserId(), true);
                    }
                } else {
                    // The sink is removed on the first sight of the user (null) or after a bound
                    // state (true). A value already false skips the call.
                    if (cached.get(user.getUserId()) == null || cached.get(user.getUserId())) {
                        if (MultiTalkRoomHelper.getRoomManager() != null)
                            MultiTalkRoomHelper.getRoomManager().removeSink(user, videosInitMap.get(user.getUserId()));
                        cached.put(user.getUserId(), false);
                    }
                }
        }

        /**
         * The tile is inflated without a parent, and the grid view attaches it.
         */
        @Override
        public View onCreateView(Context context) {
            return LayoutInflater.from(context).inflate(R.layout.item_multi_talk_user, null);
        }
    }

    /**
     * Forwards each frame to the current target. Frames arriving while the target is null are
     * dropped.
     */
    public static class MultiTalkVideoSink implements VideoSink {
        private VideoSink target;

        public MultiTalkVideoSink(VideoSink target) {
            this.target = target;
        }

        @Override
        public synchronized void onFrame(VideoFrame frame) {
            if (target == null) {
                return;
            }

            target.onFrame(frame);
        }

        public synchronized void setTarget(VideoSink target) {
            this.target = target;
        }


    }

}
