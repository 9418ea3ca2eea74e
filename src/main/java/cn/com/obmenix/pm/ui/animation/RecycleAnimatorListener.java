package cn.com.obmenix.pm.ui.animation;

/**
 * Told when a list's item animations have all ended. Callers implement either name;
 * {@link #onAnimationFinished()} is the one the animator calls.
 */
public interface RecycleAnimatorListener {

    default void onAnimationEnd() {
    }

    default void onAnimationFinished() {
        onAnimationEnd();
    }
}
