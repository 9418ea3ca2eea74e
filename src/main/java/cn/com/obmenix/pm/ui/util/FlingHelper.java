/*
 * Applies the spline fling model of Android scrolling to convert between a fling velocity and the
 * distance it travels. The constructor sets the static mPhysicalCoeff from screen density, and all
 * instances share it. One instance must therefore be built before any method is called, since
 * until then the coefficient is 0.
 */
package cn.com.obmenix.pm.ui.util;

import android.content.Context;
import android.view.ViewConfiguration;

public class FlingHelper {

    /**
     * This is about 2.358, the exponent that links velocity to distance.
     */
    public static float decelerationRate = (float) (Math.log(0.78) / Math.log(0.9));
    private static float INFLEXION = 0.35f;

    public static float mPhysicalCoeff;

    public static float scrollFriction = ViewConfiguration.getScrollFriction();

    public FlingHelper(Context context){
        mPhysicalCoeff = context.getResources().getDisplayMetrics().density * 160.0f * 386.0878f * 0.84f;
    }
    public final double getSplineDeceleration(int velocity) {
        return Math.log(INFLEXION * Math.abs(velocity) / (scrollFriction * mPhysicalCoeff));
    }

    public final double getSplineFlingDuration(double distance) {
        return (decelerationRate - 1.0) * Math.log(distance / (scrollFriction * mPhysicalCoeff)) / decelerationRate;
    }

    public double getSplineFlingDistance(int velocity) {
        final double decelMinusOne = decelerationRate / (decelerationRate - 1.0);
        return scrollFriction * mPhysicalCoeff * Math.exp(decelMinusOne * getSplineDeceleration(velocity));
    }

    public int getVelocityForDistance(double distance) {
        // Inverts getSplineFlingDistance: with c = scrollFriction·mPhysicalCoeff and r =
        // decelerationRate, it computes c·(distance/c)^((r−1)/r)/INFLEXION.
        return Math.abs((int) ((Math.exp(getSplineFlingDuration(distance)) * scrollFriction * mPhysicalCoeff) / INFLEXION));
    }

}
