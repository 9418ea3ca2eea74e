/*
 * Models one chat message and its file attachments, and lets them be passed between Android
 * components as Parcelables. Status checks such as in(), sendSuccess() and sendFail() combine
 * direction, mType, state and the sender's client. Behaviour flags like share, withdraw, red
 * packet, location or conference are read from the string-keyed extras map, not from dedicated
 * fields. getPerViewContent() builds the one-line preview of a message from the body, extras, call
 * tags, attachments and chat type. writeToParcel and the two CREATOR objects must read fields in
 * exactly the order they were written.
 */
package cn.com.obmenix.pm.content;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;
import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.bean.AtData;
import cn.com.obmenix.pm.content.msg.TextProcessor;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.net.PmfileURLStreamHandler;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.util.MessageUtils;

import com.common.util.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat message being sent or received.
 */
public class Message implements Parcelable, Cloneable {
    /**
     * Call tags are appended to the end of body to mark a call record; isVoiceCall and isVideoCall
     * only test the suffix, and the *_DISPLAY strings are what a preview shows in its place.
     */
    private static final String TAG_VOICE_CALL = "[Voice Call]";

    private static final String TAG_VIDEO_CALL = "[Video Call]";

    /**
     * 语音通话
     */
    private static final String TAG_VOICE_CALL_DISPLAY = "[语音通话]";

    /**
     * 视频通话
     */
    private static final String TAG_VIDEO_CALL_DISPLAY = "[视频通话]";

    public static enum MessageType {
        TEXT,           // 文本
        IMAGE,          // 图片
        VIDEO,          // 视频
        FILE,           // 文件
        EMOTION,        // 表情
        SHARE,          // 分享
        VOICE,          // 语音
        FIRE,           // 火焰
        LOCATION,       // 定位
        REDPACKET,      // 红包
        MUC,            // 会议
        NOTICE,         // 公告
        VOTE,           // 投票
        DISCUSSAPLY,    // 话题回复
        MOMENT,         // 朋友圈
        MERGEFORWARD    // 合并转发
    }

    public static final int DIRECTION_OUT = 0;
    public static final int DIRECTION_IN = 1;

    public static final int MSG_STATE_SUCCESS = 0;
    public static final int MSG_STATE_SENDING = 1;
    public static final int MSG_STATE_FAILED = 2;

    public static final int TYPE_MESSAGE = 0;
    public static final int TYPE_NOTICE = 1;

    /**
     * equals and hashCode compare only this id, so any two messages still holding the default -1
     * are treated as equal in sets and maps.
     */
    public long id = -1;

    public String seq = null;

    public Contact.Type type = Contact.Type.user;

    public String from = null;

    public String to = null;

    public String subject = "";

    public String body = "";
    public Spanned spanned;
    public String name = null;
    public int direction = DIRECTION_IN;
    public String url = null;

    public boolean autoreply = false;

    public boolean read;

    public int prevUnloadCnt = 0;

    public String opaqueTimestamp;

    public String gname;
    public String gid;
    public String ownUid;

    /**
     * Parcelled with writeTypedList; clone() hands the same list instance to the copy.
     */
    public ArrayList<Attachment> attachments = new ArrayList<Attachment>();

    /**
     * Read through time() and written through setTime(); it is parcelled as a long right after
     * gname.
     */
    private long m_unixtime;

    private List<AtData> atDatas;

    public String atList;

    public int mType;

    public boolean secret;//安全消息

    public boolean destroy;

    public boolean openSecret;

    public String ackTs;

    public String fromClient;//消息来自哪个端

    public boolean shake;

    public int state;//消息发送状态

    public boolean dir;

    public int retrans;

    public boolean receipt;//消息已读回执

    public String uuid;//消息uuid

    /** Received without a uuid: the one it holds was made by {@link cn.com.obmenix.pm.content.msg.MessageBuilder#build()}. */
    public boolean uuidMade;

    /**
     * Stays null until putExtra or setExtras is called; the is*Msg checks and getPerViewContent
     * read marker keys from it, and it crosses a parcel as a JSON string.
     */
    private HashMap<String, String> extras = null;

    public int sendAck;

    public boolean show = true; //是否参与显示

    public int fireTime; //阅后即焚


    public String refUuid;

    /**
     * 是否是分享消息
     */
    public boolean isShareMsg() {
        // TextUtils.isEmpty treats both a missing key and an empty value as absent, so a marker
        // key counts only when it maps to a non-empty string; the checks below follow the same
        // rule.
        return !TextUtils.isEmpty(getExtra("extra_type_share"));
    }

    /**
     * 是否是合并转发
     */
    public boolean isMergeForward() {
        return !TextUtils.isEmpty(getExtra("extra_type_merge"));
    }

    /**
     * 是否是撤回的消息
     */
    public boolean isWithDrawMsg() {
        return !TextUtils.isEmpty(getExtra("extra_type_with_draw"));
    }

    /**
     * 是否是地理位置类型
     */
    public boolean isLocationMsg() {
        return !TextUtils.isEmpty(getExtra("extra_type_location"));
    }


    /**
     * 是否是红包消息
     */
    public boolean isRedPacketMsg() {
        return !TextUtils.isEmpty(getExtra("redpacket"));
    }

    /**
     * 是否是表情类型
     */
    public boolean isEmotions() {
        return !TextUtils.isEmpty(getExtra("extra_type_emotion"));
    }


    /**
     * 是否是会议消息
     */
    public boolean isMucMsg() {
        return !TextUtils.isEmpty(getExtra("extra_type_muc"));
    }

    /**
     * 增加附件
     */
    public void addAttachment(Attachment attach) {
        attachments.add(attach);
    }

    /**
     * Builds and appends the attachment and returns it so the caller can set the fields not passed
     * here, such as msgId (left at 0) and remotePath.
     */
    public Attachment addAttachment(String path, Attachment.FtType ftType, boolean direction_upload, String name,
            String format, int size, String guid, int time) {
        Attachment attachment = new Attachment();
        attachment.ftType = ftType;
        attachment.direction_upload = direction_upload;
        attachment.path = path;
        attachment.name = name;
        attachment.format = format;
        attachment.size = size;
        attachment.guid = guid;
        attachment.time = time;
        attachments.add(attachment);
        return attachment;
    }

    public boolean in() {
        // msgSendFromMyOtherClient can only be true for outgoing messages, so for an incoming
        // message this comes down to the direction check.
        return (direction == DIRECTION_IN) && !msgSendFromMyOtherClient();
    }

    /**
     * 消息是否由自己登录的电脑端发出
     */
    public boolean msgSendFromMyOtherClient() {
        // All three must hold: outgoing, sent under the logged-in user's id, and fromClient equal
        // to "computer".
        return direction == DIRECTION_OUT && TextUtils.equals(from, PmApp.getInstance().getLoginUserId())
                && TextUtils.equals(fromClient, "computer");
    }

    public boolean out() {
        return direction == DIRECTION_OUT;
    }

    /**
     * 消息是否在发送中
     */
    public boolean sendingInProgress() {
        // Incoming messages, messages sent from the user's other client and notices are never
        // shown as in flight, whatever their state.
        if (direction != DIRECTION_OUT) {
            return false;
        }

        if (msgSendFromMyOtherClient()) {
            return false;
        }

        if (mType == TYPE_NOTICE) {
            return false;
        }

        return (state == MSG_STATE_SENDING);
    }

    /**
     * 消息是否发送成功
     */
    public boolean sendSuccess() {
        // Incoming, other-client and notice messages always count as delivered; only the user's
        // own outgoing messages depend on state.
        if (direction == DIRECTION_IN) {
            return true;
        }

        if (msgSendFromMyOtherClient()) {
            return true;
        }

        if (mType == TYPE_NOTICE) {
            return true;
        }
        return (state == MSG_STATE_SUCCESS);
    }

    /**
     * 消息是否发送失败
     */
    public boolean sendFail() {
        // Unlike sendingInProgress and sendSuccess, a notice is not excluded here, so an outgoing
        // notice with state MSG_STATE_FAILED reports a failure.
        if (direction == DIRECTION_IN) {
            return false;
        }

        if (msgSendFromMyOtherClient()) {
            return false;
        }
        return (state == MSG_STATE_FAILED);

    }

    public long time() {
        return m_unixtime;
    }

    public String who() {
        // Returns the peer: the sender for an incoming message, the recipient otherwise.
        return direction == DIRECTION_IN ? from : to;
    }

    public String contactId() {
        // One-to-one chats are keyed by the peer id; every other contact type is keyed by gid.
        if (type == Contact.Type.user) {
            return who();
        } else {
            //group discuss
            return gid;
        }
    }

    public boolean isFromMyClient() {
        // True for a one-to-one chat whose peer is the logged-in user, meaning a chat with one's
        // own account.
        return TextUtils.equals(contactId(), PmApp.getInstance().getLoginUserId())
                && type == Contact.Type.user;
    }

    public void setTime(long time) {
        m_unixtime = time;
    }

    public boolean hasAttachments() {
        // Both null and empty lists count as having no attachments.
        return attachments != null && attachments.isEmpty() == false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Fields are assigned one by one rather than through Object.clone; the attachments list
        // and extras map are shared with the original, so changes to either through the copy show
        // in both.
        Message cloned = new Message();
        cloned.id = id;
        cloned.seq = seq;
        cloned.type = type;
        cloned.from = from;
        cloned.to = to;
        cloned.gname = gname;
        cloned.gid = gid;
        cloned.m_unixtime = m_unixtime;
        cloned.opaqueTimestamp = opaqueTimestamp;
        cloned.subject = subject;
        cloned.body = body;
        cloned.name = name;
        cloned.direction = direction;
        cloned.url = url;
        cloned.autoreply = autoreply;
        cloned.read = read;
        cloned.prevUnloadCnt = prevUnloadCnt;
        cloned.ownUid = ownUid;
        cloned.attachments = attachments;
        cloned.mType = mType;
        cloned.secret = secret;
        cloned.destroy = destroy;
        cloned.openSecret = openSecret;
        cloned.ackTs = ackTs;
        cloned.fromClient = fromClient;
        cloned.shake = shake;
        cloned.extras = extras;
        cloned.refUuid = refUuid;
        return cloned;
    }

    @Override
    public String toString() {
        // Example: a user message to peer "u1" with body "hi" prints "u1 : hi".
        return String.format("%s : %s", contactId(), body);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests on id alone, matching hashCode, so two objects loaded separately for the
        // same stored row compare equal.
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Message message = (Message) obj;
        return id == message.id;
    }

    /**
     * 消息附件
     */
    public static class Attachment implements Parcelable {
        /**
         * URL scheme that toUrl writes and that parseUrl's stream handler is given to resolve.
         */
        public static final String URL_PROTOCOL = "pmfile";

        public static enum FtType {
            COMMON,
            AUTODOWNLOAD,
            AUTODISPLAY,
            AUTOVIDEOPLAY
        }

        public long msgId;

        public int progress = 0;

        public FtResult ftresult = FtResult.UNSTART;

        public FtType ftType = FtType.COMMON;

        public int size = 0;

        public int time = 0;

        public String name = null;

        public String format = null;

        public String guid = null;

        public String path = null;

        public String remotePath = null;

        public int playStatus = 0;

        public long lastModified = 0;

        public int transferLen = 0;

        public int smallPicLoad = 0;

        public boolean direction_upload = false;

        public enum FtResult {
            /**
             * Values are bit flags; the two *_LOST states combine a base state with the 0x10 lost
             * flag, giving 0x11 and 0x18.
             */
            UNSTART(0x0),
            SUCCESS(0x1),
            FAIL(0x2),
            CANCEL(0x4),
            INPROGRESS(0x8),
            SUCCESS_LOST(0x1 | 0x10),
            INPROGRESS_LOST(0x8 | 0x10);

            private static final int FLAG_UNSTART = 0x0;
            private static final int FLAG_SUCCESS = 0x1;
            private static final int FLAG_FAIL = 0x2;
            private static final int FLAG_CANCEL = 0x4;
            private static final int FLAG_INPROGRESS = 0x8;
            private static final int FLAG_LOST = 0x10;

            private int value;

            private FtResult(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }

            /**
             * 根据状态值取传输结果
             */
            public static FtResult fromInt(int value) {
                // Maps a stored int back to its state; for example 0x18 gives INPROGRESS_LOST,
                // while a combination with no constant, such as 0x12, throws
                // IllegalArgumentException.
                switch (value) {
                    case FLAG_UNSTART:
                        return UNSTART;
                    case FLAG_SUCCESS:
                        return SUCCESS;
                    case FLAG_FAIL:
                        return FAIL;
                    case FLAG_CANCEL:
                        return CANCEL;
                    case FLAG_INPROGRESS:
                        return INPROGRESS;
                    case FLAG_SUCCESS | FLAG_LOST:
                        return SUCCESS_LOST;
                    case FLAG_INPROGRESS | FLAG_LOST:
                        return INPROGRESS_LOST;
                    default:
                        throw new IllegalArgumentException("unexpected value: " + value);
                }
            }

        }

        public static Attachment fromUrl(Context context, URL u) {
            // The guid is the path between the leading '/' and the first '.' after it; for
            // "/abc123.jpg" it is "abc123". A path with no such dot makes substring throw
            // StringIndexOutOfBoundsException.
            String path = u.getPath();

            //file service guid
            String guid = path.substring(1, path.indexOf('.', 1));
            AppClient appClient = AppClient.getInstance();
            return appClient.getMessageManager().findAttachmentByGuid(guid);
        }

        public static URL parseUrl(Context context, String url) throws MalformedURLException {
            try {
                // Any failure while building the URL is printed and rethrown as
                // MalformedURLException carrying the input string.
                return new URL(null, url, new PmfileURLStreamHandler(context));
            } catch (Exception e) {
                e.printStackTrace();
                throw new MalformedURLException(url);
            }
        }

        public String absoluteFile() {
            // Passing null makes the overload look up the owning message by msgId to decide
            // direction.
            return absoluteFile(null);
        }

        public void setAutoDisplay(boolean autoDisplay) {
            // Turning the flag off resets ftType to COMMON only if it is currently AUTODISPLAY;
            // for example an AUTODOWNLOAD attachment stays AUTODOWNLOAD. The two setters below
            // behave the same way.
            if(autoDisplay) {
                ftType = FtType.AUTODISPLAY;
            }
            else if(this.ftType == FtType.AUTODISPLAY) {
                ftType = FtType.COMMON;
            }
        }

        public void setAutoDownload(boolean autoDownload) {
            if(autoDownload) {
                ftType = FtType.AUTODOWNLOAD;
            }
            else if(this.ftType == FtType.AUTODOWNLOAD) {
                ftType = FtType.COMMON;
            }
        }

        public void setAutoVideoPlay(boolean autoVideoPlay) {
            if(autoVideoPlay) {
                ftType = FtType.AUTOVIDEOPLAY;
            }
            else if(this.ftType == FtType.AUTOVIDEOPLAY) {
                ftType = FtType.COMMON;
            }
        }

        public String toUrl() {
            ServerProfile serverProfile = ServerProfileManager.getInstance().getSelectedProfile();
            return String.format("%s://%s:%s/%s.%s", URL_PROTOCOL, serverProfile.addr.host,
                    serverProfile.addr.port, guid, format);
        }

        public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
            @Override
            public Attachment createFromParcel(Parcel source) {
                Attachment attach = new Attachment();
                // Reads must mirror writeToParcel exactly; msgId, ftresult, transferLen and
                // smallPicLoad are not in the parcel and come back at their field defaults.
                attach.progress = source.readInt();
                // int2FtType throws for any code other than 0 to 3, so an ftType that FtType2Int
                // wrote as -1 fails here.
                attach.ftType = int2FtType(source.readInt());
                attach.size = source.readInt();
                attach.time = source.readInt();
                attach.name = source.readString();
                attach.format = source.readString();
                attach.guid = source.readString();
                attach.path = source.readString();
                attach.direction_upload = (source.readInt() == 1);
                attach.playStatus = source.readInt();
                attach.lastModified = source.readLong();
                attach.remotePath = source.readString();
                return attach;
            }

            @Override
            public Attachment[] newArray(int size) {
                return new Attachment[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(progress);
            dest.writeInt(FtType2Int(ftType));
            dest.writeInt(size);
            dest.writeInt(time);
            dest.writeString(name);
            dest.writeString(format);
            dest.writeString(guid);
            dest.writeString(path);
            dest.writeInt(direction_upload ? 1 : 0);
            dest.writeInt(playStatus);
            dest.writeLong(lastModified);
            dest.writeString(remotePath);
        }

        @Override
        public String toString() {
            return name;
        }

        public String absoluteFile(Message msg) {
            if (msg == null) {
                // If no message is found for msgId, the attachment is treated as incoming, so
                // path/name is used.
                msg = AppClient.getInstance().getMessageManager().findMessageById(msgId);
            }

            return absoluteFile(msg != null ? msg.direction : Message.DIRECTION_IN);
        }

        /**
         * Incoming files are always path/name. For outgoing files, path/name is used only if it
         * exists and its length equals size; otherwise the name is looked up under
         * PmApp.downloadPath. If canonicalising fails, the plain path is returned.
         */
        public String absoluteFile(int direction) {
            final String filePath ;
            if (direction == Message.DIRECTION_IN) {
                filePath   = path + "/" + name;
            } else {//输出消息 检索下载的临时文件
                String _filePath = path + "/" + name;
                // The size check compares the file length with the int size field; a file present
                // but of a different length, such as a partial copy, falls through to the download
                // location.
                if(new File(_filePath).exists() && new File(_filePath).length() == size){//本地已经存在文件
                    filePath = _filePath;
                }else {
                    // downloadPath and name are joined directly with no separator added.
                    filePath = PmApp.downloadPath + name;

                }
            }

            try {
                // getCanonicalPath resolves "." and ".." segments and symbolic links; the
                // uncanonicalised path is the fallback when that lookup throws.
                return new File(filePath).getCanonicalPath();
            } catch (IOException e) {
                e.printStackTrace();
                return filePath;
            }
        }

        public boolean isAutoDownload(){
            // ftType holds a single value, so at most one of these four checks is true for an
            // attachment.
            return ftType == FtType.AUTODOWNLOAD ? true : false;
        }

        public boolean isAutoVideoPlay() {
            return ftType == FtType.AUTOVIDEOPLAY ? true : false;
        }

        public boolean isAutoDisplay() {
            return ftType == FtType.AUTODISPLAY ? true : false;
        }

        public boolean isCommon() {
            return ftType == FtType.COMMON ? true : false;
        }

        private static int FtType2Int(FtType ftType) {
            // The int codes are not the enum ordinals (AUTODISPLAY is 1 here but ordinal 2), so
            // this table and int2FtType must be changed together; any other value, including null,
            // becomes -1.
            if (ftType == FtType.COMMON) {
                return 0;
            } else if (ftType == FtType.AUTODISPLAY) {
                return 1;
            } else if (ftType == FtType.AUTODOWNLOAD) {
                return 2;
            } else if (ftType == FtType.AUTOVIDEOPLAY) {
                return 3;
            } else {
                return -1;
            }
        }

        private static FtType int2FtType(int value) {
            switch (value) {
                case 0:
                    return FtType.COMMON;

                case 1:
                    return FtType.AUTODISPLAY;

                case 2:
                    return FtType.AUTODOWNLOAD;

                case 3:
                    return FtType.AUTOVIDEOPLAY;

                default:
                    throw new RuntimeException("invalid int value for FtType: " + value);
            }
        }

    }

    /**
     * 是否是视频通话
     */
    public static boolean isVideoCall(String body) {
        // Only the suffix is checked; a body like "[Video Call]hi" does not match.
        return body != null && body.endsWith(TAG_VIDEO_CALL);
    }

    /**
     * 是否是语音通话
     */
    public static boolean isVoiceCall(String body) {

        return body != null && body.endsWith(TAG_VOICE_CALL);
    }


    /**
     * 当前是否是通话
     */
    public static boolean isChatCall(String body) {
        return isVoiceCall(body) || isVideoCall(body);
    }

    public void setVoiceCallTag() {
        // Appends unconditionally, so calling it twice leaves the tag twice at the end of body.
        body += TAG_VOICE_CALL;
    }

    public void setVideCallTag() {
        body += TAG_VIDEO_CALL;
    }

    public static String getTagExcludeBody(String body) {
        // Anything not ending in the voice tag yields the video display text, so callers check
        // isChatCall first.
        if(isVoiceCall(body)) {
            return TAG_VOICE_CALL_DISPLAY;
        }
        return TAG_VIDEO_CALL_DISPLAY;
    }

    public static String getBodyExcludeCallTag(String body) {
        if(isVoiceCall(body)) {
            // Example: "hi[Voice Call]" becomes "hi". replace removes every occurrence, not only
            // the trailing one.
            return body.replace(TAG_VOICE_CALL, "");
        }

        return isVideoCall(body) ? body.replace(TAG_VIDEO_CALL, "") : body;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format read by CREATOR; seq, spanned, ownUid, atDatas,
        // uuidMade, sendAck, show, retrans and isAttachmentReused are not written. type goes out
        // as its text and is read back with Contact.Type.fromText.
        dest.writeLong(id);
        dest.writeString(type.toString());
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(gid);
        dest.writeString(gname);
        dest.writeLong(m_unixtime);
        dest.writeString(opaqueTimestamp);
        dest.writeString(subject);
        dest.writeString(body);
        dest.writeString(name);
        dest.writeInt(direction);
        dest.writeString(url);
        dest.writeInt(autoreply ? 1 : 0);
        dest.writeInt(read ? 1 : 0);
        dest.writeInt(prevUnloadCnt);
        dest.writeTypedList(attachments);
        dest.writeString(atList);
        dest.writeInt(mType);
        dest.writeInt(secret ? 1 : 0);
        dest.writeInt(destroy ? 1 : 0);
        dest.writeInt(openSecret ? 1 : 0);
        dest.writeString(ackTs);
        dest.writeString(fromClient);
        dest.writeInt(shake ? 1 : 0);
        dest.writeInt(state);
        dest.writeInt(dir ? 1 : 0);
        dest.writeInt(receipt ? 1 : 0);
        dest.writeString(uuid);
        // A null or empty map is written as a null string, and the reader then leaves extras null.
        if (!CheckUtils.isEmptyMap(extras)) {
            dest.writeString(GsonUtil.toJson2(extras));
        } else {
            dest.writeString(null);
        }
        dest.writeInt(fireTime);
        dest.writeString(refUuid);
    }

    public String getContent() {
        // Shake messages get a sent or received text based on whether the logged-in user sent
        // them; dir messages get a notice naming the sender; everything else returns body
        // unchanged.
        if (shake) {
            if (TextUtils.equals(from, PmApp.getInstance()
                    .getLoginUserId())) {
                return ResourcesUtil.getString(R.string.shake_send);
            }
            return ResourcesUtil.getString(R.string.shake_receive,
                    ContactNameHelper.getMessageContactName(this));

        } else {
            if (dir) {
                return ResourcesUtil.getString(R.string.conversation_notice,
                        ContactNameHelper.getUserDisplayName(from));
            } else {
                return body;
            }
        }

    }

    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            // A fresh Message is filled in write order; fields not in the parcel keep their
            // declared defaults, for example show stays true and seq stays null.
            final Message message = new Message();
            message.id = source.readLong();
            message.type = Contact.Type.fromText(source.readString());
            message.from = source.readString();
            message.to = source.readString();
            message.gid = source.readString();
            message.gname = source.readString();
            message.m_unixtime = source.readLong();
            message.opaqueTimestamp = source.readString();
            message.subject = source.readString();
            message.body = source.readString();
            message.name = source.readString();
            message.direction = source.readInt();
            message.url = source.readString();
            message.autoreply = (source.readInt() == 1);
            message.read = (source.readInt() == 1);
            message.prevUnloadCnt = source.readInt();
            // Fills the attachments list the new Message already created rather than replacing it.
            source.readTypedList(message.attachments, Attachment.CREATOR);
            message.atList = source.readString();
            message.mType = source.readInt();
            message.secret = source.readInt() == 1;
            message.destroy = source.readInt() == 1;
            message.openSecret = source.readInt() == 1;
            message.ackTs = source.readString();
            message.fromClient = source.readString();
            message.shake = source.readInt() == 1;
            message.state = source.readInt();
            message.dir = source.readInt() == 1;
            message.receipt = source.readInt() == 1;
            message.uuid = source.readString();
            String extrasJson = source.readString();
            // Empty or null JSON leaves extras null, which matches how writeToParcel encodes an
            // empty map.
            if (!StringUtils.isEmpty(extrasJson)) {
                message.extras = GsonUtil.fromJsonType(extrasJson, new TypeToken<HashMap<String, String>>() {
                }.getType());
            }
            message.fireTime = source.readInt();
            message.refUuid = source.readString();
            return message;

        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }

    };

    public String getExtra(String key) {
        // Returns null both when extras is unset and when the key is missing.
        if (extras != null) {
            return extras.get(key);
        }
        return null;
    }

    public HashMap<String, String> getExtras() {
        // When extras is null a new empty map is returned; writing to that map does not change the
        // message, so use putExtra to add entries.
        if (extras != null) {
            return extras;
        } else {
            return new HashMap<>();
        }
    }

    public synchronized void putExtra(String key, String value) {
        // Creates the map lazily on first put; the method is synchronized on this message together
        // with setExtras.
        if (extras == null) {
            extras = new HashMap<>();
        }
        extras.put(key, value);
    }


    public synchronized void setExtras(HashMap<String, String> extras) {
        // Stores the caller's map itself, so later changes the caller makes to it show through
        // getExtra.
        this.extras = extras;
    }

    /**
     * 目标应用的信息
     */
    public ApplicationInfo getTargetApp(Context ctx) {
        // The extra is "package:class"; only the part before ':' is used. A missing package or any
        // other exception is printed and null is returned.
        String toCompont = getExtra("target-component");
        if (toCompont != null) {
            try {
                String[] split = toCompont.split(":");
                return ctx.getPackageManager().getApplicationInfo(split[0], 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public ComponentName getTargetComponent() {
        String toCompont = getExtra("target-component");
        if (toCompont != null) {
            try {
                // A value without ':' makes split[1] throw; the exception is caught and null is
                // returned.
                String[] split = toCompont.split(":");
                return new ComponentName(split[0], split[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public List<AtData> getAtDatas() {
        return atDatas;
    }

    public void setAtDatas(List<AtData> atDatas) {
        this.atDatas = atDatas;
    }


    //附件是否复用本地文件
    private boolean isAttachmentReused = false;

    public boolean isAttachmentReused() {
        return isAttachmentReused;
    }

    public void setAttachmentReused(boolean attachmentReused) {
        isAttachmentReused = attachmentReused;
    }

    public String getAtRegex() {
        // Each name is quoted and wrapped as "(@name)", and the groups are joined with "|"; names
        // "Tom" and "A.B" give "(@\QTom\E)|(@\QA.B\E)", so dots and other regex characters in
        // names match literally.
        if (CheckUtils.isEmpty(atDatas)) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < atDatas.size(); i++) {
            sb.append(String.format("(@%s)", Pattern.quote(atDatas.get(i).name)));
            if (i != atDatas.size() - 1) {
                sb.append("|");
            }
        }
        return sb.toString();
    }

    public String getPerViewContent() {

        // Starts from body; red packet and withdraw cases return early, later checks overwrite
        // perView in order, and a final step adjusts it for the chat type.
        String perView = body;
        if (isRedPacketMsg()) {
            try {
                // isRedPacketMsg guarantees extras is non-null here; malformed JSON is printed and
                // the plain "[label]" is returned.
                JSONObject jsonObject = new JSONObject(extras.get("redpacket"));
                String remark = null;
                if (jsonObject.has("remark")) {
                    remark = jsonObject.getString("remark");
                }

                if (!StringUtils.isEmpty(remark)) {
                    return "[" + ResourcesUtil.getString(R.string.conversation_redpacket) + "]" + remark;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "[" + ResourcesUtil.getString(R.string.conversation_redpacket) + "]";
        }
        if (isWithDrawMsg()) {
            try {
                // If the withdraw JSON cannot be parsed the code falls through to the later checks
                // instead of returning.
                JSONObject jsonObject = new JSONObject(extras.get("extra_type_with_draw"));
                return ResourcesUtil.getString(R.string.notice_withdraw, jsonObject.optString("content"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Secret messages return the secret-state text before any type-specific preview is built.
        if (secret) { //消息是密文
            return ResourcesUtil.getString(R.string.conversation_state_secret);
        }
        // Location, conference and call checks run one after another, so when several apply the
        // last matching one wins, and the branch below can overwrite them all.
        if (isLocationMsg()) { //消息是定位消息
            perView = ResourcesUtil.getString(R.string.map_location);
        }
        if (isMucMsg()) {
            perView = "[" + ResourcesUtil.getString(R.string.mui_conference_application) + "]";
        }
        if (isChatCall(body)) { //消息是通话记录
            perView = getTagExcludeBody(body);
        }
        // A direction-specific extra text takes priority over everything computed from the body
        // and attachments.
        if (direction == DIRECTION_IN && getExtra("text-for-receiver") != null) {//消息是接受消息 & 消息存在extra扩展字段(text-for-receiver)，取消息extra字段
            perView = getExtra("text-for-receiver");
        } else if (direction == DIRECTION_OUT && getExtra("text-for-sender") != null) {//消息是发送消息 & 消息存在extra扩展字段(text-for-sender)，取消息extra字段
            perView = getExtra("text-for-sender");
        } else {
            String stripAttachmentTags = TextProcessor.stripAttachmentTags(this);
            //多媒体消息本身内容
            if (stripAttachmentTags != null && stripAttachmentTags.startsWith("[") && stripAttachmentTags.endsWith("]")) {
                perView = stripAttachmentTags;
            } else if (attachments.size() > 0) {//如果消息内容里面存在附加信息
                // Two or more attachments always use the generic attachment hint; with exactly
                // one, its ftType picks the hint text.
                if (attachments.size() != 1) {//存在多个媒体附加信息
                    perView = ResourcesUtil.getString(R.string.conversion_attach_with_content, TextUtils.isEmpty(stripAttachmentTags) ? "" : stripAttachmentTags);
                } else {//存在多媒体，友好提示
                    if (attachments.get(0).isAutoVideoPlay()) {
                        perView = ResourcesUtil.getString(R.string.conversion_autovideoplay_with_content, TextUtils.isEmpty(stripAttachmentTags) ? "" : stripAttachmentTags);
                    } else if (attachments.get(0).isAutoDisplay()) {
                        perView = ResourcesUtil.getString(R.string.conversion_autoplay_with_content, TextUtils.isEmpty(stripAttachmentTags) ? "" : stripAttachmentTags);
                    } else if (attachments.get(0).isAutoDownload()) {
                        perView = ResourcesUtil.getString(R.string.conversion_autodownload_with_content, TextUtils.isEmpty(stripAttachmentTags) ? "" : stripAttachmentTags);
                    } else {
                        perView = ResourcesUtil.getString(R.string.conversion_attach_with_content, TextUtils.isEmpty(stripAttachmentTags) ? "" : stripAttachmentTags);
                    }
                }
            }
        }

        // For one-to-one chats, a sender or recipient flagged as MiLiao replaces the whole preview
        // with the secret-state text, sender checked first.
        if (type != Contact.Type.group && type != Contact.Type.discuss) {
            //发送方或接收方是MiLiao端用户时显示密文提示
            if(from != null && MessageUtils.buildMsgUidAttribute(from).isMiLiao()) {
                perView = ResourcesUtil.getString(R.string.conversation_state_secret);

            } else if (to != null && MessageUtils.buildMsgUidAttribute(to).isMiLiao()){
                perView = ResourcesUtil.getString(R.string.conversation_state_secret);
            }
        } else if (msgType() == Message.TYPE_NOTICE) {
            // Only group and discuss chats reach this branch; a notice preview is wrapped in the
            // withdraw text unless it already contains "撤回", so it is not wrapped twice.
            if(perView != null && !perView.contains("撤回")) {
                perView = ResourcesUtil.getString(R.string.notice_withdraw, perView);
            }
        } else if (!TextUtils.equals(from, PmApp.getInstance().getLoginUserId())) {
            // Group previews from other members get a "name: " prefix, e.g. "Alice: hello"; the
            // user's own messages show without it.
            perView = String.format("%s: %s", ContactNameHelper.resolveDisplayName(from, gid, type),
                    perView);
        }

        // A non-secret shake message ignores everything above and shows getContent() instead.
        return !secret && shake ? getContent() : perView;
    }

    public int msgType(){
        // Returns mType, which holds TYPE_MESSAGE or TYPE_NOTICE.
        return mType;
    }

}
