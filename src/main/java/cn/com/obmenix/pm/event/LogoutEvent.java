package cn.com.obmenix.pm.event;

/**
 * Posted on "tag_user_logout" when the user logs out.
 */
public class LogoutEvent {
    public final long time = System.currentTimeMillis();
}
