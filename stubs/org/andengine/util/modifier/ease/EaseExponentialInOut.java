// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.util.modifier.ease;

/** Exponential ease in the first half, out in the second. */
public class EaseExponentialInOut implements IEaseFunction {
    private static EaseExponentialInOut INSTANCE;

    private EaseExponentialInOut() {
    }

    public static EaseExponentialInOut getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new EaseExponentialInOut();
        }
        return INSTANCE;
    }

    @Override
    public float getPercentage(final float pSecondsElapsed, final float pDuration) {
        final float t = pSecondsElapsed / pDuration;
        if (t <= 0) {
            return 0;
        }
        if (t >= 1) {
            return 1;
        }
        if (t < 0.5f) {
            return (float) (0.5 * Math.pow(2, 20 * t - 10));
        }
        return (float) (1 - 0.5 * Math.pow(2, -20 * t + 10));
    }
}
