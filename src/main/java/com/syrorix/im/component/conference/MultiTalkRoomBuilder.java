/*
 * Collects room, user and chat settings through chained setters, then hands itself to the WebRTC
 * room manager that build creates. The fields stay public so the manager can read them. Any setter
 * not called leaves its field null or false.
 */
package com.syrorix.im.component.conference;

import android.content.Context;

public class MultiTalkRoomBuilder {

    public Context context;
    public String roomId;
    public String userId;
    public String userName;
    public String allUsers;

    public String title;
    public String subject;

    public String chatId;
    public String chatType;

    public String wsUrl;
    public boolean isCreator;
    public boolean enableLog;

    /**
     * The context and the signalling URL are the only values the constructor requires; everything
     * else defaults to null or false.
     */
    public MultiTalkRoomBuilder(Context context, String wsUrl) {
        this.context = context;
        this.wsUrl = wsUrl;
    }

    public MultiTalkRoomBuilder roomId(String roomId) {
        this.roomId = roomId;
        return this;
    }

    public MultiTalkRoomBuilder userId(String userId) {
        this.userId = userId;
        return this;
    }

    public MultiTalkRoomBuilder userName(String userName) {
        this.userName = userName;
        return this;
    }

    /**
     * Stores the caller's user list string unchanged.
     */
    public MultiTalkRoomBuilder allUsersString(String users) {
        this.allUsers = users;
        return this;
    }

    public MultiTalkRoomBuilder isCreator(boolean isCreator) {
        this.isCreator = isCreator;
        return this;
    }


    public MultiTalkRoomBuilder title(String title) {
        this.title = title;
        return this;
    }

    public MultiTalkRoomBuilder subject(String subject) {
        this.subject = subject;
        return this;
    }

    public MultiTalkRoomBuilder chatId(String chatId) {
        this.chatId = chatId;
        return this;
    }

    public MultiTalkRoomBuilder chatType(String chatType) {
        this.chatType = chatType;
        return this;
    }

    public MultiTalkRoomBuilder enableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }


    /**
     * Each call makes a new manager from the builder's current fields, so one builder can yield
     * several managers.
     */
    public MultiTalkRoomManager build() {
        return new MultiTalkRoomWebRtcManager(this);
    }


}
