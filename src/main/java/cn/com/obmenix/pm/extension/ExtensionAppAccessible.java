package cn.com.obmenix.pm.extension;

/**
 * A built-in workbench app that has work to do once the user is logged in and keeps a badge count
 * for its workbench entry.
 */
public interface ExtensionAppAccessible {

    /** Runs the app's start work (e.g. a first query) after a successful login. */
    void doActionAfterLogin();

    /** Current badge count of the app's workbench entry; 0 hides the badge. */
    int getBadge();
}
