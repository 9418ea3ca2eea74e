package cn.com.obmenix.pm.protocol;

import android.text.TextUtils;

import java.io.Serializable;

public  class PresenceNotification$PresenceInfo implements Serializable {

  private static final long serialVersionUID = 1L;
  public String from;
  public String deviceType;
  public boolean online;


  /**
   * Only these three device names count as mobile. Null or any other value does not.
   */
  public boolean isMobileClient() {
      return TextUtils.equals("android", deviceType)
              || TextUtils.equals("iphone", deviceType)
              || TextUtils.equals("phone",deviceType);
  }
}
