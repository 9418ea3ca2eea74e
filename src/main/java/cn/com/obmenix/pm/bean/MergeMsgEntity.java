/*
 * Pairs a Message with a uuid, a delete flag and a Message.MessageType. All four start as null or
 * false and are filled through setters.
 */
package cn.com.obmenix.pm.bean;

import cn.com.obmenix.pm.content.Message;

public class MergeMsgEntity {
    private Message message;
    private String uuid;
    private boolean delete;
    /**
     * setType stores it apart from message; nothing here derives it from the message.
     */
    private Message.MessageType mType;

    public Message getMessage() {
        return message;
    }

    public Message.MessageType getType() {
        return mType;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public void setType(Message.MessageType type) {
        mType = type;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
