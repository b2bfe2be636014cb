/*
 * Forwards a Factory2 to the inflater's setFactory2 and does nothing else.
 */
package unnamed;

import android.view.LayoutInflater;

public final class LayoutInflaterCompat {

    public static void setFactory(LayoutInflater inflater, LayoutInflater.Factory2 factory) {
        inflater.setFactory2(factory);
    }
}
