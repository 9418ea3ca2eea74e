/*
 * Collects message fields through chained setters on one shared Message, then build() checks it
 * and fills in defaults. build() requires direction 0 or 1, fills a missing recipient or sender
 * with the current user, sets state by direction, requires a gid for group and discuss messages,
 * and defaults the time of outgoing messages to now. It also assigns a sequence timestamp, a read
 * flag and a random uuid when these are absent. Setters and build() all work on the same instance,
 * so calling build twice returns the same object.
 */
package cn.com.obmenix.pm.content.msg;

import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.util.MessageUtils;
import cn.com.obmenix.util.MyLog;
import cn.com.obmenix.util.TimeHelper;

import com.yuyh.library.utils.StringUtils;

import java.util.UUID;

/**
 * 消息构造
 */
public class MessageBuilder {

    /**
     * Public and mutable: setters and build() both write to this one instance, and build() returns
     * it as is.
     */
    public Message message;

    public MessageBuilder() {
        this.message = new Message();
    }

    public Message build() {
        Message msg = message;

        // direction: 1 为接收, 0 为发送
        if (msg.direction != 1 && msg.direction != 0) {
            throw new IllegalStateException("invalid direction: " + message.direction);
        }

        // Incoming messages get state 0 and outgoing ones state 1; an incoming message with no
        // recipient is addressed to the current user.
        if (msg.direction == 1) {
            if (TextUtils.isEmpty(msg.to)) {
                message.to = PmApp.currentUserId();
            }
            message.state = 0;
        } else {
            message.state = 1;
        }

        if (msg.direction == 1) {
            // Only null is rejected for incoming senders, while an outgoing sender that is null or
            // empty is replaced by the current user.
            if (msg.from == null) {
                throw new IllegalStateException("`from` property not set for incoming message");
            }
        } else {
            if (TextUtils.isEmpty(msg.from)) {
                message.from = PmApp.currentUserId();
            }
        }

        // Group and discuss messages must have a gid; their display name is then looked up and
        // stored in gname.
        if (msg.type == Contact.Type.group || msg.type == Contact.Type.discuss) {
            if (msg.gid == null) {
                throw new IllegalStateException("`gid` property not set for " + message.type + " message");
            }
            message.gname = ContactNameHelper.getMessageContactName(msg);
        }

        // A time of 0 means unset: incoming messages must carry a time, while outgoing ones take
        // the current time.
        if (msg.direction == 1) {
            if (msg.time() == 0) {
                throw new IllegalStateException("`timestamp` or `time` property not set for incoming message");
            }
        } else {
            if (msg.time() == 0) {
                // 设置默认时间为当前时间
                message.setTime(TimeHelper.getInstance().getCurrentTime());
            }
        }

        // A missing opaque timestamp is replaced by the next sequence id, so every built message
        // carries one.
        if (TextUtils.isEmpty(message.opaqueTimestamp)) {
            message.opaqueTimestamp = MessageUtils.nextSequenceId();
            MyLog.debug("MessageBuilder", "message ts: " + message.opaqueTimestamp);
        }

        // The read flag is set only for messages from the logged-in user; other messages keep
        // their existing value. An own message addressed to oneself with a non-empty fromClient
        // stays unread when its type is user; every other own message is marked read.
        if (msg.from.equals(PmApp.getInstance().getLoginUserId())) {
            if (TextUtils.equals(msg.to, msg.from)
                    && !TextUtils.isEmpty(msg.fromClient)) {
                if (msg.type == Contact.Type.user) {
                    msg.read = false;
                } else {
                    msg.read = true;
                }
            } else {
                msg.read = true;
            }
        }

        // A uuid is generated only when none was set, so an id given through setUuid is kept.
        if (StringUtils.isEmpty(msg.uuid)) {
            msg.uuid = UUID.randomUUID().toString();
        }

        return message;
    }

    public MessageBuilder setBody(String body) {
        message.body = body;
        return this;
    }

    public MessageBuilder setName(String name) {
        message.name = name;
        return this;
    }

    public MessageBuilder setDirection(int direction) {
        message.direction = direction;
        return this;
    }

    public MessageBuilder setFromClient(String fromClient) {
        message.fromClient = fromClient;
        return this;
    }

    public MessageBuilder setFrom(String from) {
        message.from = from;
        return this;
    }

    public MessageBuilder setGid(String gid) {
        message.gid = gid;
        return this;
    }

    public MessageBuilder setUuid(String uuid) {
        message.uuid = uuid;
        return this;
    }

    public MessageBuilder setTime(long time) {
        message.setTime(time);
        return this;
    }

    public MessageBuilder setTo(String to) {
        message.to = to;
        return this;
    }

    public MessageBuilder setType(Contact.Type type) {
        message.type = type;
        return this;
    }
}
