package cn.com.obmenix.pm.event;

/**
 * Posted on "tag_login_sg" when the login to the core server succeeded.
 */
public class LoginEvent {
    public final long time = System.currentTimeMillis();
}
