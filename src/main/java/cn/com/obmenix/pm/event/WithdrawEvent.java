package cn.com.obmenix.pm.event;

/**
 * A message was withdrawn (posted on "tag_msg_withdraw"): its row id, time stamp key, who
 * withdrew it, who sent it and the uri of its file, if any.
 */
public class WithdrawEvent {
    public long msgId;
    public String messageKey;
    public String userId;
    public String sender;
    public String fileUri;
}
