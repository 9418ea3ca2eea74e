/*
 * String keys for room events sent over the RxBus; a subscriber must use the same key to receive
 * an event. The helper sends the move-to-back key with the room title and the phone-call key with
 * true.
 */
package com.syrorix.im.component.conference;

public class MultiTalkRoomEvent {

    public static final String TAG_ROOM_USER_SEND_MSG = "tag_room_user_send_msg";

    public static final String TAG_ROOM_USER_STATE_CHANGE = "tag_room_user_state_change";
    public static final String TAG_ROOM_USER_JOIN = "tag_room_user_join";
    public static final String TAG_ROOM_USER_LEAVE = "tag_room_user_leave";
    public static final String TAG_ROOM_INIT_USERS = "tag_room_init_users";
    public static final String TAG_ROOM_USER_INVITE = "tag_room_user_invite";
    public static final String TAG_ROOM_USER_INVITE_RESULT = "tag_room_user_invite_result";

    public static final String TAG_ROOM_CREATE_RESULT = "tag_room_create_result";
    public static final String TAG_ROOM_JOIN_RESULT = "tag_room_join_result";

    public static final String TAG_ROOM_MOVE_TO_BACK = "tag_room_move_to_back";

    public static final String TAG_ROOM_PHONE_CALL = "tag_room_phone_call";


}
