/*
 * Mutable record for one analytics call: an int id, the user, platform, system and version
 * strings, a stay-page id with an int page type, a tag key and a long timestamp. Callers fill it
 * through setters and read it back through getters. Nothing is checked, so unset strings stay null
 * and unset numbers stay 0. The string constants are action codes held beside the record; the
 * class itself never reads them.
 */
package cn.com.obmenix.pm.protocol.bean;

/**
 * 应用分析调用接口dto
 */
public class Analysis {

    /**
     * Each code is a distinct fixed string. Renaming a value changes it for every caller that
     * stores or compares it, and the class has no lookup from a value back to its constant.
     */
    public static final String CODE_VOTEGROUP = "voteGroup";//群组投票
    public static final String CODE_VIDEOGROUP = "videoGroup";//群组视频
    public static final String CODE_VIDEOCHAT = "videoChat";//单聊视频
    public static final String CODE_TRANSFERFILE = "transferFile";//中转文件助手
    public static final String CODE_SWITCHCOMPANY = "switchCompany";//切换单位
    public static final String CODE_SHAKEWINCHAT = "shakeWinChat";//抖动窗口
    public static final String CODE_CAMERAGROUP = "cameraGroup";//群组拍照
    public static final String CODE_CAMERACHAT = "cameraChat";//单聊拍照
    public static final String CODE_SENDIMGCHAT = "sendImgChat";//发送图片 单聊
    public static final String CODE_SENDIMGGROUP = "sendImgGroup";//发送图片 群组
    public static final String CODE_SENDLOCATIONCHAT = "sendLocationChat";//发送位置 单聊
    public static final String CODE_SENDLOCATIONGROUP = "sendLocationGroup";//发送位置 群组
    public static final String CODE_SENDFILECHAT = "sendFileChat";//发送文件 单聊
    public static final String CODE_SENDFILEGROUP = "sendFileGroup";//发送文件 群组
    public static final String CODE_ASKONLINECHAT = "askOnlineChat";//申请上线 单聊
    public static final String CODE_ASKONLINEGROUP = "askOnlineGroup";//申请上线 群组
    public static final String CODE_ASKRECEITCHAT = "askReceitChat";//申请回执 单聊
    public static final String CODE_ASKRECEITGROUP = "askReceitGroup";//申请回执 群组
    public static final String CODE_VOICECHAT = "voiceChat";//语音 单聊
    public static final String CODE_CREATEGROUP = "createGroup";//创建群组
    public static final String CODE_ADDCONTACT = "addContact";//添加联系人
    public static final String CODE_SEARCHCONTACT = "searchContact";//查找联系人
    /**
     * The value mixes case ("logOut"), so a case-sensitive String.equals against "logout" would
     * not match.
     */
    public static final String CODE_LOGOUT = "logOut";//logOut
    public static final String CODE_SCANQR = "scanQR";//扫一扫


    /**
     * An int that defaults to 0, so a record that never had setAnalysisId called cannot be told
     * apart from one with a real id of 0.
     */
    private int analysisId;
    private String userId;
    private String platform;
    private String stayPageId;
    private int stayPageType;
    private String system;
    private String tagKey;
    /**
     * Stored as given, with no unit conversion. The getter and toString return exactly what the
     * caller set.
     */
    private long timestamp;
    private String version;

    public int getAnalysisId() {
        return analysisId;
    }

    public String getPlatform() {
        return platform;
    }

    public String getStayPageId() {
        return stayPageId;
    }

    public int getStayPageType() {
        return stayPageType;
    }

    public String getSystem() {
        return system;
    }

    public String getTagKey() {
        return tagKey;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUserId() {
        return userId;
    }

    public String getVersion() {
        return version;
    }

    public void setAnalysisId(int analysisId) {
        this.analysisId = analysisId;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setStayPageId(String stayPageId) {
        this.stayPageId = stayPageId;
    }

    public void setStayPageType(int stayPageType) {
        this.stayPageType = stayPageType;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public void setTagKey(String tagKey) {
        this.tagKey = tagKey;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Fields print in a different order from their declaration, with timestamp second. String
        // fields are wrapped in single quotes, so a null prints as 'null'.
        return "Analysis{" +
                "analysisId=" + analysisId +
                ", timestamp=" + timestamp +
                ", stayPageId='" + stayPageId + '\'' +
                ", stayPageType=" + stayPageType +
                ", userId='" + userId + '\'' +
                ", platform='" + platform + '\'' +
                ", system='" + system + '\'' +
                ", version='" + version + '\'' +
                ", tagKey='" + tagKey + '\'' +
                '}';
    }
}
