/*
 * Callback set for message events: single new messages, roaming, sync and offline batches, removal
 * for all or one contact, withdrawal, read marks, state changes and resend progress.
 */
package cn.com.obmenix.pm.content.msg;

import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.protocol.bean.Contact;

import java.util.List;

/**
 * 消息监听器
 */
public interface MessageListener {

    public void onNewMessage(Message messages);

    public void onRoamingMessage(List<Message> messages);

    public void onSyncMessage(List<Message> message);

    public void onOfflineMessage(List<Message> messages);

    public void onAllMessageRemove();

    public void onAllMessageRemove(Contact contact);

    public void onMessageWithdraw(Contact contact, Message msg);

    /**
     * Read status can be reported for a whole contact or for a single message.
     */
    public void onMessageRead(Contact contact);

    public void onMessageRead(Message msg);

    /** 本地移除*/
    public void onMessageRemove(Message msg);

    public void onMsgStateChange(Message msg);

    /** 消息重发后，包括重发中、失败、成功*/
    public void onMsgReSend(Message msg);
}
