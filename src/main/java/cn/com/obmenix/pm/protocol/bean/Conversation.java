/*
 * Mutable entry for one conversation. It holds display data (name, logo, preview content, time),
 * flags for stick, disturb, badge, @-mention, sending, send-failed, draft, receipt and online, an
 * unread count, and the peer as contactId plus contactType text. Identity rests on contactId and
 * contactType alone, so an updated copy for the same peer equals and hashes like the old one.
 * Every isX type check and getContact parses contactType with Contact.Type.fromText, so it must
 * hold a contact spelling from Contact.Type.toString. setContact and getContact convert to and
 * from Contact, and clone gives a shallow field copy.
 */
package cn.com.obmenix.pm.protocol.bean;

import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;

import java.util.Objects;

public class Conversation implements Cloneable {

    /**
     * Kept separate from contactId, and plays no part in equals or hashCode.
     */
    private String id; //远程主键
    private boolean online;//是否在线
    private long time;//消息时间
    private boolean stick;//置顶
    private boolean disturb;//免打扰
    private boolean showBadge; //显示未读数
    /**
     * Stored independently of showBadge. Nothing here ties the count to the badge flag or to atme.
     */
    private int unReadCount;
    private boolean atme;//检测到有人@我

    private String name;//会话名称
    private String logoUrl;//logo
    private String content;//会话预览内容
    private boolean sending;
    private boolean sendFailed;
    private boolean hasDraft;
    private boolean receipt;
    private String contactId;
    private String contactType;
    /**
     * Kept as an unparsed string, separate from the long time field. Nothing here compares the
     * two.
     */
    private String lastTs;

    public boolean getAtme() {
        return atme;
    }

    public String getContactId() {
        return contactId;
    }

    public String getContactType() {
        return contactType;
    }

    public String getContent() {
        return content;
    }

    public boolean getDisturb() {
        return disturb;
    }

    public boolean getHasDraft() {
        return hasDraft;
    }

    public String getId() {
        return id;
    }

    public String getLastTs() {
        return lastTs;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getName() {
        return name;
    }

    public boolean getReceipt() {
        return receipt;
    }

    public boolean getSendFailed() {
        return sendFailed;
    }

    public boolean getSending() {
        return sending;
    }

    public boolean getShowBadge() {
        return showBadge;
    }

    public boolean getStick() {
        return stick;
    }

    public long getTime() {
        return time;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts nulls, so a conversation with no contact still hashes. Equal
        // contactId and contactType give equal hashes, as equals requires.
        return Objects.hash(contactId,contactType);
    }

    public boolean isAtme() {
        return atme;
    }

    public boolean isDiscuss() {
        // Each check parses contactType anew. A null contactType throws NullPointerException, and
        // a message spelling such as "groupchat" throws RuntimeException, because only contact
        // spellings such as "group" are accepted.
        return Contact.Type.fromText(contactType) == Contact.Type.discuss;
    }
    public boolean isOnline() {
        return online;
    }

    public boolean isDisturb() {
        return disturb;
    }

    public boolean isGroup() {
        return Contact.Type.fromText(contactType) == Contact.Type.group;
    }

    public boolean isHasDraft() {
        return hasDraft;
    }

    public boolean isNotice() {
        return Contact.Type.fromText(contactType) == Contact.Type.discuss_notice;
    }

    public boolean isReceipt() {
        return receipt;
    }

    public boolean isSendFailed() {
        return sendFailed;
    }

    public boolean isSending() {
        return sending;
    }

    public boolean isService() {
        return Contact.Type.fromText(contactType) == Contact.Type.service;
    }

    public boolean isShowBadge() {
        return showBadge;
    }

    public boolean isStick() {
        return stick;
    }

    public boolean isSub() {
        return Contact.Type.fromText(contactType) == Contact.Type.subscription;
    }

    public boolean isUser() {
        return Contact.Type.fromText(contactType) == Contact.Type.user;
    }
    public boolean isMyPc(){
        // True only when the type parses to user and contactId equals PmApp.currentUserId(). This
        // is the same test Contact.getName uses to replace the display name.
        return Contact.Type.fromText(contactType)==Contact.Type.user&& TextUtils.equals(contactId, PmApp.currentUserId());
    }

    public void setAtme(boolean atme) {
        this.atme = atme;
    }





    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setContactType(String contactType) {
        this.contactType = contactType;
    }

    /**
     * Copies the id and the contact spelling of the type. The Contact's name is not copied, so the
     * name has to be set separately.
     */
    public void setContact(Contact contact) {
        setContactId(contact.id);
        setContactType(contact.type.toString());
    }

    public Contact getContact() {
        // Builds a new Contact from contactId and the parsed contactType, then copies in this
        // conversation's name. A round trip through setContact keeps id and type. Contact.getName
        // may still override the name for the current user.
        final Contact contact = Contact.create(
                getContactId(),
                Contact.Type.fromText(getContactType()));
        contact.name = getName();
        return contact;
    }


    public void setContent(String content) {
        this.content = content;
    }

    public void setDisturb(boolean disturb) {
        this.disturb = disturb;
    }

    public void setHasDraft(boolean hasDraft) {
        this.hasDraft = hasDraft;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastTs(String lastTs) {
        this.lastTs = lastTs;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setReceipt(boolean receipt) {
        this.receipt = receipt;
    }

    public void setSendFailed(boolean sendFailed) {
        this.sendFailed = sendFailed;
    }

    public void setSending(boolean sending) {
        this.sending = sending;
    }

    public void setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
    }

    public void setStick(boolean stick) {
        this.stick = stick;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }


    /**
     * Sets every field except online, which stays false.
     */
    public Conversation(String id, long time, boolean atme, boolean showBadge, int unReadCount, boolean disturb, boolean stick, String name, String content, boolean sendFailed, boolean hasDraft, boolean sending, boolean receipt, String lastTs, String contactId, String contactType, String logoUrl) {
        this.id = id;
        this.time = time;
        this.atme = atme;
        this.showBadge = showBadge;
        this.unReadCount = unReadCount;
        this.disturb = disturb;
        this.stick = stick;
        this.name = name;
        this.content = content;
        this.sendFailed = sendFailed;
        this.hasDraft = hasDraft;
        this.sending = sending;
        this.receipt = receipt;
        this.lastTs = lastTs;
        this.contactId = contactId;
        this.contactType = contactType;
        this.logoUrl = logoUrl;
    }

    public Conversation() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Conversation that = (Conversation) o;

        // Only contactId and contactType are compared, and String.equals is called on this
        // instance's values, so both must be set here.
        return contactId.equals(that.contactId) && contactType.equals(that.contactType);
    }

    @Override
    public String toString() {
        // Prints a subset of the fields; id, contactId, unread state and the flags other than
        // stick are left out.
        return "Conversation{" +
                "time=" + time +
                ", stick=" + stick +
                ", name='" + name + '\'' +
                ", lastTs='" + lastTs + '\'' +
                ", contactType='" + contactType + '\'' +
                '}';
    }


    @Override
    public Conversation clone() throws CloneNotSupportedException {
        return (Conversation) super.clone();
    }
}
