package unnamed;

import android.widget.EdgeEffect;

/**
 * Helper for accessing {@link android.widget.EdgeEffect}.
 */
public final class EdgeEffectHelper {

    /**
     * Call onPull(float, float) on an EdgeEffect.
     */
    public static void pullEdge(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
        // displacement is the pointer position along the edge, from 0 to 1.
        edgeEffect.onPull(deltaDistance, displacement);
    }

}
