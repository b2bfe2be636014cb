/*
 * Holds a platform WindowInsets as a plain Object and exposes its system-window insets and
 * consumed flag by casting on each call. wrap and unwrap map null to null in both directions, and
 * replaceSystemWindowInsets returns a new wrapper rather than changing this one. Equality and hash
 * follow the wrapped object.
 */
package unnamed;

import android.view.WindowInsets;

public class WindowInsetsCompat {
    /**
     * Every getter throws ClassCastException if this is not a WindowInsets.
     */
    private final Object insets;

    private WindowInsetsCompat(Object insets) {
        this.insets = insets;
    }

    static Object unwrap(WindowInsetsCompat insetsCompat) {
        return insetsCompat == null ? null : insetsCompat.insets;
    }

    static WindowInsetsCompat wrap(Object insets) {
        return insets == null ? null : new WindowInsetsCompat(insets);
    }

    public int getSystemWindowInsetBottom() {
        return ((WindowInsets) insets).getSystemWindowInsetBottom();
    }

    public int getSystemWindowInsetLeft() {
        return ((WindowInsets) insets).getSystemWindowInsetLeft();
    }

    public int getSystemWindowInsetRight() {
        return ((WindowInsets) insets).getSystemWindowInsetRight();
    }

    public int getSystemWindowInsetTop() {
        return ((WindowInsets) insets).getSystemWindowInsetTop();
    }

    public boolean isConsumed() {
        return ((WindowInsets) insets).isConsumed();
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Equal when the classes match and the wrapped objects are equal, or when both are null.
        return (obj == null || getClass() != obj.getClass() || (this.insets != null ? !this.insets.equals(((WindowInsetsCompat) obj).insets) : ((WindowInsetsCompat) obj).insets != null)) ? false : true;
    }

    public WindowInsetsCompat replaceSystemWindowInsets(int left, int top, int right, int bottom) {
        return new WindowInsetsCompat(((WindowInsets) insets).replaceSystemWindowInsets(left, top, right, bottom));
    }

    public int hashCode() {
        Object obj = this.insets;
        if (obj == null) {
            return 0;
        }
        return obj.hashCode();
    }
}
