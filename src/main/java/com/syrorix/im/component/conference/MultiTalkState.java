/*
 * Connection stages of a room user; a new user starts at NOTJOIN.
 */
package com.syrorix.im.component.conference;

public enum MultiTalkState {
    NOTJOIN,
    CONNECTING,
    CONNECTED,
    DISCONNECTED
}
