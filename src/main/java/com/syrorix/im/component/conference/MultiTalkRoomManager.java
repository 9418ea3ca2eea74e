/*
 * Interface for one live multi-party call room: its user list, per-user video sinks, control of
 * local audio, video and camera, and leaving or releasing the room.
 */
package com.syrorix.im.component.conference;

import com.syrorix.im.component.webrtc.PeerConnectionManager;

import io.reactivex.Observer;

import java.util.List;

import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoSink;

public interface MultiTalkRoomManager {

    String getTitle();

    String getChatId();

    String getChatType();

    String getAllUsersAsJsonString();

    boolean bindVideoSink(MultiTalkUser user, VideoSink videoSink, SurfaceViewRenderer broadcastSurface);

    void removeSink(MultiTalkUser user, VideoSink videoSink);

    List<MultiTalkUser> getAllMultiTalkUsers();

    void inviteNewUsers(String jsonString);

    /**
     * The helper drops its reference when this returns true.
     */
    boolean onBackPressed();

    boolean isVideoOn();

    boolean isAudioOn();

    MultiTalkUser getUser(String otherUserId);

    void setSpeakOn(boolean speakOn);

    boolean openSelfVideo(boolean open);

    boolean setAudio(boolean open);

    /**
     * The helper treats a single onNext as the signal that the room has been left.
     */
    void leaveRoom(Observer<Boolean> observer);

    void release();

    void switchCamera();

    PeerConnectionManager getPeerConnectionManager();


}
