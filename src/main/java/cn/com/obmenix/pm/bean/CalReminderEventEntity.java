/*
 * Plain mutable holder for a calendar reminder event: type and reminder id as ints, remind time,
 * content and time as strings, plus an array of user ids.
 */
package cn.com.obmenix.pm.bean;

public class CalReminderEventEntity {

  private int type;
  private int reminderId;
  private String remindTime;
  private String content;
  private String time;
  private String[] userIds;

  public String getContent() {
    return content;
  }

  public String getRemindTime() {
    return remindTime;
  }

  public int getReminderId() {
    return reminderId;
  }

  public String getTime() {
    return time;
  }

  public int getType() {
    return type;
  }

  /**
   * Returns the stored array itself, so changes a caller makes to its elements are seen by this
   * object.
   */
  public String[] getUserIds() {
    return userIds;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setRemindTime(String remindTime) {
    this.remindTime = remindTime;
  }

  public void setReminderId(int reminderId) {
    this.reminderId = reminderId;
  }

  public void setTime(String time) {
    this.time = time;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setUserIds(String[] userIds) {
    this.userIds = userIds;
  }
}
