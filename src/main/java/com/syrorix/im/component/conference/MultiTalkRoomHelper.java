/*
 * Static entry point that keeps at most one active room manager for the process and forwards calls
 * to it. setWssUrl must run before init, which builds the manager once. leaveRoom, onBackPress,
 * onPhoneState and release are the paths that drop it, after which init can build a new one. Most
 * methods do nothing or return a default while no room is active. A separate invite flag stops a
 * second invite screen from opening, and an optional photo loader draws user avatars.
 */
package com.syrorix.im.component.conference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.Toast;

import com.syrorix.im.component.conference.activity.MultiTalkCallActivity;
import com.michaelflisar.rxbus2.RxBus;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class MultiTalkRoomHelper {

    public static final int NOTIFICATION_MULTI_TALK = 7788;

    /**
     * The manager is built from a Context and kept in a static field, so it outlives any single
     * screen until one of the clearing paths runs.
     */
    @SuppressLint("StaticFieldLeak")
    private static MultiTalkRoomManager mRoomManager;
    /**
     * Set by startInviteActivity and cleared in this class only through setmInInvite or a direct
     * write.
     */
    public static boolean mInInvite        = false;
    private static String                 wssUrl;
    private static boolean                mirror;

    private static MultiTalkUserPhotoLoader loader;


    /**
     * Returns a fresh empty list rather than null when no room is active.
     */
    public static List<MultiTalkUser> getAllRoomUsers() {
        if (mRoomManager == null)
            return new ArrayList<>();
        return mRoomManager.getAllMultiTalkUsers();
    }

    public static boolean init(Context context,
                               String roomId, String userId, String userName, boolean isCreator,
                               String title, String subject,
                               String allUsers,
                               String chatId, String chatType) {
        // An existing room wins: the call returns true and every argument here is ignored.
        if (mRoomManager != null)
            return true;
        // Without a URL the user sees a toast and no manager is built, so callers must check the
        // result.
        if (wssUrl == null) {
            Toast.makeText(context, R.string.multi_talk_no_url_config, Toast.LENGTH_SHORT).show();
            return false;
        }
        mRoomManager = new MultiTalkRoomBuilder(context, wssUrl)
                .roomId(roomId)
                .userId(userId)
                .userName(userName)
                .allUsersString(allUsers)
                .title(title)
                .subject(subject)
                .isCreator(isCreator)
                .enableLog(true)
                .chatId(chatId)
                .chatType(chatType)
                .build();
        return true;
    }

    public static boolean isVideoOn() {
        if (mRoomManager == null)
            return false;
        return mRoomManager.isVideoOn();
    }

    /**
     * With no active room the observer is never called. The manager is dropped only on onNext;
     * onError and onComplete are forwarded but keep the reference.
     */
    public static void leaveRoom(Observer<Boolean> observer) {
        if (mRoomManager == null)
            return;
        mRoomManager.leaveRoom(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                if (observer != null)
                    observer.onSubscribe(d);
            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (observer != null)
                    observer.onNext(aBoolean);
                // Cleared after the caller's onNext runs, so code inside that callback still sees
                // the old manager.
                mRoomManager = null;
            }

            @Override
            public void onError(Throwable e) {
                if (observer != null)
                    observer.onError(e);
            }

            @Override
            public void onComplete() {
                if (observer != null)
                    observer.onComplete();
            }
        });

    }

    public static void loadPhoto(ImageView view, String userId) {
        if (loader != null)
            loader.displayUserPhoto(view, userId);
    }

    public static void moveToBack() {
        if (mRoomManager == null)
            return;
        RxBus.get().withKey(MultiTalkRoomEvent.TAG_ROOM_MOVE_TO_BACK).send(mRoomManager.getTitle());
    }

    public static void onBackPress() {
        if (mRoomManager == null)
            return;
        // The manager's return value decides whether the room ended; only true drops the
        // reference.
        if (mRoomManager.onBackPressed()) {
            mRoomManager = null;
        }
    }

    public static void onPhoneState() {
        // Sent even when no room exists, because release then returns early without effect.
        RxBus.get().withKey(MultiTalkRoomEvent.TAG_ROOM_PHONE_CALL).send(Boolean.TRUE);
        release();
    }

    public static void release() {
        if (mRoomManager == null)
            return;
        mRoomManager.release();
        mRoomManager = null;
    }

    public static void startInviteActivity(Context context,
                                           String mUserId, String mUserName,
                                           String mInviteUserId, String mInviteUserName,
                                           String mRoomName, String title,
                                           String chatId, String chatType, String subject
    ) {
        // Only one invite screen opens at a time; the flag is set before launching and must be
        // reset elsewhere before a later invite can open.
        if (mInInvite)
            return;
        mInInvite = true;
        Intent intent = new Intent(context, MultiTalkCallActivity.class);
        // The room name goes under the room-id key; these extra keys must match the ones
        // MultiTalkCallActivity reads.
        intent.putExtra("extra_room_id", mRoomName);
        intent.putExtra("extra_user_id", mUserId);
        intent.putExtra("extra_user_name", mUserName);
        intent.putExtra("extra_subject", subject);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_invite_user_id", mInviteUserId);
        intent.putExtra("extra_invite_user_name", mInviteUserName);
        intent.putExtra("extra_chat_id", chatId);
        intent.putExtra("extra_chat_type", chatType);
        // Needed because the context may not be an Activity, and starting an activity from any
        // other context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void switchCamera() {
        if (mRoomManager == null)
            return;
        mRoomManager.switchCamera();
    }


    public static MultiTalkRoomManager getRoomManager() {
        return mRoomManager;
    }

    public static boolean isInInvite() {
        return mInInvite;
    }

    public static boolean isInMultiRoom() {
        return mRoomManager != null;
    }

    public static void setMultiTalkUserPhotoLoader(MultiTalkUserPhotoLoader l) {
        loader = l;
    }

    public static void setWssUrl(String wnsUrl) {
        wssUrl = wnsUrl;
    }

    public static void setmInInvite(boolean mInInvite) {
        MultiTalkRoomHelper.mInInvite = mInInvite;
    }


}
