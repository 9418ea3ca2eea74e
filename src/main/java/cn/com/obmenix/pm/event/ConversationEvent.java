package cn.com.obmenix.pm.event;

/**
 * Asks the conversation list to reload (on "tag_conversation_tap" /
 * "tag_conversation_presence_change"): type 3 reloads the conversations, type 4 the presence.
 */
public class ConversationEvent {
    public static final int TYPE_RELOAD_CONVERSATIONS = 3;
    public static final int TYPE_RELOAD_PRESENCE = 4;

    public int type;

    public ConversationEvent() {
    }

    public ConversationEvent(int type) {
        this.type = type;
    }
}
