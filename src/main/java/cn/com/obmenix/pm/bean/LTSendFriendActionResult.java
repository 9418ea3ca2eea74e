/*
 * Plain holder for seven strings describing a sent friend action: action, sender and target ids,
 * session id, message and two group fields. It has only get and set methods, no Parcelable support
 * and no equality override, so instances compare by identity.
 */
package cn.com.obmenix.pm.bean;

public class LTSendFriendActionResult {

  private String action;
  private String fromId;
  private String group;
  private String group1;
  private String message;
  private String sessionId;
  private String toId;

  /**
   * The no-argument constructor leaves every field null until its setter runs.
   */
  public LTSendFriendActionResult() {
  }

  public String getAction() {
    return action;
  }

  public String getFromId() {
    return fromId;
  }

  public String getGroup() {
    return group;
  }

  public String getGroup1() {
    return group1;
  }

  public String getMessage() {
    return message;
  }

  public String getSessionId() {
    return sessionId;
  }

  public String getToId() {
    return toId;
  }

  public void setAction(String action) {
    this.action = action;
  }

  public void setFromId(String fromId) {
    this.fromId = fromId;
  }

  public void setGroup(String group) {
    this.group = group;
  }

  public void setGroup1(String group1) {
    this.group1 = group1;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  public void setToId(String toId) {
    this.toId = toId;
  }
}
