/*
 * One participant in a room, holding identity, camera and video flags, connection state and its
 * peer connection client. Only the id and the name cross a Parcel. Identity in sets and maps rests
 * on the user id alone.
 */
package com.syrorix.im.component.conference;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrorix.im.component.webrtc.PeerConnectionClient;

import java.util.Objects;

public class MultiTalkUser implements Parcelable {


    private int            camera;
    private String         userId;
    private String         userName;
    private boolean        video;
    /**
     * Starts as NOTJOIN, including for users rebuilt from a Parcel.
     */
    private MultiTalkState state = MultiTalkState.NOTJOIN;

    private boolean isInitiator;
    private boolean handlerOffer;
    private PeerConnectionClient peerConnectionClient;


    /**
     * Reads in the same order writeToParcel writes; every other field keeps its default, so the
     * peer connection client and the flags are lost.
     */
    public MultiTalkUser(Parcel in) {
        userId = in.readString();
        userName = in.readString();
    }

    public static final Creator<MultiTalkUser> CREATOR = new Creator<MultiTalkUser>() {
        @Override
        public MultiTalkUser createFromParcel(Parcel in) {
            return new MultiTalkUser(in);
        }

        @Override
        public MultiTalkUser[] newArray(int size) {
            return new MultiTalkUser[size];
        }
    };

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public int getCamera() {
        return camera;
    }

    public boolean isVideo() {
        return video;
    }

    public MultiTalkState getState() {
        return state;
    }

    public void setCamera(int camera) {
        this.camera = camera;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public void setState(MultiTalkState state) {
        this.state = state;
    }

    public boolean isInitiator() {
        return isInitiator;
    }

    public void setInitiator(boolean initiator) {
        isInitiator = initiator;
    }

    public boolean isHandlerOffer() {
        return handlerOffer;
    }

    public void setHandlerOffer(boolean handlerOffer) {
        this.handlerOffer = handlerOffer;
    }

    public PeerConnectionClient getPeerConnectionClient() {
        return peerConnectionClient;
    }

    public void setPeerConnectionClient(PeerConnectionClient peerConnectionClient) {
        this.peerConnectionClient = peerConnectionClient;
    }

    /**
     * The no-argument form leaves the id null, so two such users compare equal.
     */
    public MultiTalkUser() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(userName);
    }

    /**
     * Compares only userId, so two objects with the same id but different names, states or clients
     * are equal; two null ids are equal too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MultiTalkUser that = (MultiTalkUser) o;
        return Objects.equals(userId, that.userId);
    }

    /**
     * Hashes the same field that equals compares, which keeps sets and maps consistent; changing
     * userId after insertion breaks lookup.
     */
    @Override
    public int hashCode() {
        return Objects.hash(userId);
    }
}
