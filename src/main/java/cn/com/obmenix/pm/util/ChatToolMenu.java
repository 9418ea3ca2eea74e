/*
 * Builds the ordered list of extra-tool buttons for a chat, each made of an icon resource, a
 * localized title and a TOOL_BUTTON code. buildToolMenu picks one of three builders by contact. A
 * chat with the logged-in user gets a fixed four-item list. Other user chats get a list shaped by
 * the contact id, installed apps and app config flags. Group chats get a list that adds a vote
 * entry for discuss contacts and always a multi-talk entry. A lazily created shared instance
 * serves all callers.
 */
package cn.com.obmenix.pm.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.protocol.bean.Contact;

import java.util.ArrayList;
import java.util.List;

public class ChatToolMenu
{
  /**
   * Created on the first getInstance call; the class holds no other state.
   */
  public static ChatToolMenu instance;

  public static ChatToolMenu getInstance()
  {
    if (instance == null)
      instance = new ChatToolMenu();
    return instance;
  }

  /**
   * Photo, camera, video message and file, in that order, with no config or contact checks.
   */
  public List<MoreParam> buildSelfToolMenu(Context context)
  {
    ArrayList<MoreParam> list = new ArrayList<MoreParam>();
    MoreParam photoParam = new MoreParam();
    // Icon ids are fixed resource ids, repeated across the three builders for the same button.
    photoParam.iconRes = 2131230959;
    photoParam.title = context.getString(R.string.chat_picture);
    photoParam.button = TOOL_BUTTON.PHOTO;
    list.add(photoParam);
    MoreParam cameraParam = new MoreParam();
    cameraParam.iconRes = 2131230954;
    cameraParam.title = context.getString(R.string.chat_camera);
    cameraParam.button = TOOL_BUTTON.CAMERA;
    list.add(cameraParam);
    MoreParam videoMsgParam = new MoreParam();
    videoMsgParam.iconRes = 2131230964;
    videoMsgParam.title = context.getString(R.string.chat_video_msg);
    videoMsgParam.button = TOOL_BUTTON.VIDEO_MSG;
    list.add(videoMsgParam);
    MoreParam fileParam = new MoreParam();
    fileParam.iconRes = 2131230955;
    fileParam.title = context.getString(R.string.chat_file);
    fileParam.button = TOOL_BUTTON.FILE;
    list.add(fileParam);
    return list;
  }

  /**
   * contact must not be null, since its id and type are read directly. The self-chat case needs
   * both the login id match and the user type; any non-user type, including discuss, goes to the
   * group menu.
   */
  public List<MoreParam> buildToolMenu(Context context, Contact contact)
  {
    // Chatting with oneself only offers the basic tools
    if ((TextUtils.equals(contact.id, PmApp.getInstance().getLoginUserId())) && (contact.type == Contact.Type.user))
      return buildSelfToolMenu(context);
    // Reached for user contacts other than oneself.
    if (contact.type == Contact.Type.user)
      return buildUserToolMenu(context, contact);
    return buildGroupToolMenu(context, contact);
  }

  public final List<MoreParam> buildUserToolMenu(Context context, Contact contact)
  {
    ArrayList<MoreParam> list = new ArrayList<MoreParam>();
    MoreParam photoParam = new MoreParam();
    photoParam.iconRes = 2131230959;
    photoParam.title = context.getString(R.string.chat_picture);
    photoParam.button = TOOL_BUTTON.PHOTO;
    list.add(photoParam);
    MoreParam cameraParam = new MoreParam();
    cameraParam.iconRes = 2131230954;
    cameraParam.title = context.getString(R.string.chat_camera);
    cameraParam.button = TOOL_BUTTON.CAMERA;
    list.add(cameraParam);
    // For ids whose message attribute reports isMiLiao, the menu stops after photo and camera.
    if (MessageUtils.buildMsgUidAttribute(contact.id).isMiLiao())
      return list;
    MoreParam videoMsgParam = new MoreParam();
    videoMsgParam.iconRes = 2131230964;
    videoMsgParam.title = context.getString(R.string.chat_video_msg);
    videoMsgParam.button = TOOL_BUTTON.VIDEO_MSG;
    list.add(videoMsgParam);
    MoreParam fileParam = new MoreParam();
    fileParam.iconRes = 2131230955;
    fileParam.title = context.getString(R.string.chat_file);
    fileParam.button = TOOL_BUTTON.FILE;
    list.add(fileParam);
    MoreParam locationParam = new MoreParam();
    locationParam.iconRes = 2131230957;
    locationParam.title = context.getString(R.string.chat_location);
    locationParam.button = TOOL_BUTTON.LOCATION;
    list.add(locationParam);
    // The receipt entry offers the opposite of the current state. With receipts on, it shows the
    // chat_receipt_off title and its matching icon, so the label names what a tap would do.
    boolean receiptEnabled = AppClient.getInstance().getReceiptMsgManager().isReceiptOn(contact);
    MoreParam receiptParam = new MoreParam();
    receiptParam.iconRes = receiptEnabled ? 2131232813 : 2131232812;
    receiptParam.title = context.getString(receiptEnabled ? R.string.chat_receipt_off : R.string.chat_receipt_on);
    receiptParam.button = TOOL_BUTTON.RECEIPT;
    list.add(receiptParam);
    // This flag hides audio only when it equals "1"; a missing or other value leaves the entry
    // shown.
    if (!TextUtils.equals("1", PmApp.getInstance().getConfigValue("auido_disabled")))
    {
      MoreParam audioParam = new MoreParam();
      audioParam.iconRes = 2131230953;
      audioParam.title = context.getString(R.string.chat_audio);
      audioParam.button = TOOL_BUTTON.AUDIO;
      list.add(audioParam);
    }
    // video_disabled gates the combined video and voice entry, with the same "1" rule.
    if (!TextUtils.equals("1", PmApp.getInstance().getConfigValue("video_disabled")))
    {
      MoreParam videoParam = new MoreParam();
      videoParam.iconRes = 2131230963;
      videoParam.title = context.getString(R.string.chat_video_voice);
      videoParam.button = TOOL_BUTTON.VIDEO;
      list.add(videoParam);
    }
    // Only offered when an app handling the crypt action is installed
    if (!context.getPackageManager().queryIntentActivities(new Intent("cn.com.obmenix.pm.intent.action.CRYPT"), PackageManager.MATCH_DEFAULT_ONLY).isEmpty())
    {
      MoreParam cryptParam = new MoreParam();
      cryptParam.iconRes = 2131231000;
      cryptParam.title = context.getString(R.string.chat_crypt);
      cryptParam.button = TOOL_BUTTON.CRYPT;
      list.add(cryptParam);
    }
    // Only the contact whose id is testuser gets the send-log entry, which reuses the file icon.
    if (TextUtils.equals("testuser", contact.id))
    {
      MoreParam sendLogParam = new MoreParam();
      sendLogParam.iconRes = 2131230955;
      sendLogParam.title = context.getString(R.string.send_log);
      sendLogParam.button = TOOL_BUTTON.SENDLOG;
      list.add(sendLogParam);
    }
    // SMS reminder is opt-in: the flag must equal "1", so an absent setting hides it.
    if (TextUtils.equals("1", PmApp.getInstance().getConfigValue("sms_reminder_enabled")))
    {
      MoreParam smsRemindParam = new MoreParam();
      smsRemindParam.iconRes = 2131230961;
      smsRemindParam.title = context.getString(R.string.chat_sms_remind);
      smsRemindParam.button = TOOL_BUTTON.SMSREMIND;
      list.add(smsRemindParam);
    }
    // Red packet is opt-out: it is shown unless redpacket_disabled is "1".
    if (!TextUtils.equals("1", PmApp.getInstance().getConfigValue("redpacket_disabled")))
    {
      MoreParam redPacketParam = new MoreParam();
      redPacketParam.iconRes = 2131230960;
      redPacketParam.title = context.getString(R.string.rp_red_packet);
      redPacketParam.button = TOOL_BUTTON.REDPACKET;
      list.add(redPacketParam);
    }
    // Shake ends the list for every user chat that gets past the isMiLiao check.
    MoreParam shakeParam = new MoreParam();
    shakeParam.iconRes = 2131230962;
    shakeParam.title = context.getString(R.string.chat_shake_window);
    shakeParam.button = TOOL_BUTTON.SHAKE;
    list.add(shakeParam);
    return list;
  }

  public final List<MoreParam> buildGroupToolMenu(Context context, Contact contact)
  {
    // Group chats get video message, file and location unconditionally, with no isMiLiao cut, but
    // no audio, video call, crypt or shake entries.
    ArrayList<MoreParam> list = new ArrayList<MoreParam>();
    MoreParam photoParam = new MoreParam();
    photoParam.iconRes = 2131230959;
    photoParam.title = context.getString(R.string.chat_picture);
    photoParam.button = TOOL_BUTTON.PHOTO;
    list.add(photoParam);
    MoreParam cameraParam = new MoreParam();
    cameraParam.iconRes = 2131230954;
    cameraParam.title = context.getString(R.string.chat_camera);
    cameraParam.button = TOOL_BUTTON.CAMERA;
    list.add(cameraParam);
    MoreParam videoMsgParam = new MoreParam();
    videoMsgParam.iconRes = 2131230964;
    videoMsgParam.title = context.getString(R.string.chat_video_msg);
    videoMsgParam.button = TOOL_BUTTON.VIDEO_MSG;
    list.add(videoMsgParam);
    MoreParam fileParam = new MoreParam();
    fileParam.iconRes = 2131230955;
    fileParam.title = context.getString(R.string.chat_file);
    fileParam.button = TOOL_BUTTON.FILE;
    list.add(fileParam);
    MoreParam locationParam = new MoreParam();
    locationParam.iconRes = 2131230957;
    locationParam.title = context.getString(R.string.chat_location);
    locationParam.button = TOOL_BUTTON.LOCATION;
    list.add(locationParam);
    // Same receipt toggle logic as for users, keyed by the group contact.
    boolean receiptEnabled = AppClient.getInstance().getReceiptMsgManager().isReceiptOn(contact);
    MoreParam receiptParam = new MoreParam();
    receiptParam.iconRes = receiptEnabled ? 2131232813 : 2131232812;
    receiptParam.title = context.getString(receiptEnabled ? R.string.chat_receipt_off : R.string.chat_receipt_on);
    receiptParam.button = TOOL_BUTTON.RECEIPT;
    list.add(receiptParam);
    // Vote appears only for discuss contacts, placed before multi-talk.
    if (contact.type == Contact.Type.discuss)
    {
      MoreParam voteParam = new MoreParam();
      voteParam.iconRes = 2131232997;
      voteParam.title = context.getString(R.string.vote_vote);
      voteParam.button = TOOL_BUTTON.VOTE;
      list.add(voteParam);
    }
    // Multi-talk is added for every group contact, with no config check.
    MoreParam multiTalkParam = new MoreParam();
    multiTalkParam.iconRes = 2131230958;
    multiTalkParam.title = context.getString(R.string.mutil_talk_meeting);
    multiTalkParam.button = TOOL_BUTTON.MULTITALK;
    list.add(multiTalkParam);
    // Same SMS-reminder and red-packet config rules as the user menu.
    if (TextUtils.equals("1", PmApp.getInstance().getConfigValue("sms_reminder_enabled")))
    {
      MoreParam smsRemindParam = new MoreParam();
      smsRemindParam.iconRes = 2131230961;
      smsRemindParam.title = context.getString(R.string.chat_sms_remind);
      smsRemindParam.button = TOOL_BUTTON.SMSREMIND;
      list.add(smsRemindParam);
    }
    if (!TextUtils.equals("1", PmApp.getInstance().getConfigValue("redpacket_disabled")))
    {
      MoreParam redPacketParam = new MoreParam();
      redPacketParam.iconRes = 2131230960;
      redPacketParam.title = context.getString(R.string.rp_red_packet);
      redPacketParam.button = TOOL_BUTTON.REDPACKET;
      list.add(redPacketParam);
    }
    return list;
  }

  /**
   * Identifies which action a MoreParam stands for; list position, not enum order, decides where
   * it appears.
   */
  public static enum TOOL_BUTTON
  {
    AUDIO,
    VIDEO,
    FILE,
    PHOTO,
    VIDEO_MSG,
    CRYPT,
    SENDLOG,
    SMSREMIND,
    SHAKE,
    CAMERA,
    REDPACKET,
    RECEIPT,
    LOCATION,
    VOTE,
    MULTITALK;
  }

  /**
   * One menu entry: an icon resource id, the already resolved title text and its TOOL_BUTTON code.
   */
  public static class MoreParam
  {
    public int iconRes;
    public String title;
    public ChatToolMenu.TOOL_BUTTON button;
  }
}
