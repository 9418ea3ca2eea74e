package com.syrorix.im.push.model;

/**
 * Vendor-neutral payload handed to listeners; text fields start as empty strings, but the setters
 * accept null.
 */
public class ReceiverInfo {



    //数据来源
    public PushTargetEnum pushTarget = PushTargetEnum.JPUSH;

    //消息标题
    public String title = "";

    // 消息内容
    public String content = "";
    // 扩展信息
    public String extra = "";

    /**
     * Holds the vendor's own message object or data map, so its type depends on the source; it may
     * stay null.
     */
    public Object rawData;



    /**
     * 设置 内容
     *
     * @param content 要设置的 内容
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 设置  扩展信息
     *
     * @param extra 要设置的  扩展信息
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * 设置 数据来源
     *
     * @param pushTarget 要设置的 数据来源
     */
    public void setPushTarget(PushTargetEnum pushTarget) {
        this.pushTarget = pushTarget;
    }

    /**
     * 设置 原始数据
     *
     * @param rawData 要设置的 原始数据
     */
    public void setRawData(Object rawData) {
        this.rawData = rawData;
    }

    /**
     * 设置 消息标题
     *
     * @param title 要设置的 消息标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "ReceiverInfo{" +
                "pushTarget=" + pushTarget +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", extra='" + extra + '\'' +
                ", rawData=" + rawData +
                '}';
    }
}
