package unnamed;

import android.view.View;
import android.view.ViewParent;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewParentCompat;

/**
 * NestedScrollHelperはViewにネストされたスクロールの子としての実装を
 * 追加するためのヘルパーです。
 */
public class NestedScrollHelper {

    /**
     * タッチによるスクロール（タイプ0）のネストされた親。
     */
    private ViewParent nestedParent;

    /**
     * タッチ以外によるスクロール（タイプ1）のネストされた親。
     */
    private ViewParent nestedParentSecondary;

    /**
     * consumedが指定されなかった場合に使う一時配列
     */
    private int[] tempConsumed;

    /**
     * 対象のビュー
     */
    private final View view;

    /**
     * ネストされたスクロールが有効かどうかを示すフラグ。
     */
    private boolean nestedScrollingEnabled;

    /**
     * @param view 対象のViewインスタンス
     */
    public NestedScrollHelper(View view) {
        this.view = view;
    }

    /**
     * 指定されたタイプのネストされた親を取得します。
     *
     * @param type 0:タッチ、1:タッチ以外
     * @return ネストされた親、なければnull
     */
    private ViewParent getNestedParent(int type) {
        // Only types 0 and 1 exist. Any other type reads as having no parent, and setNestedParent
        // ignores it.
        switch (type) {
            case ViewCompat.TYPE_NON_TOUCH:
                return this.nestedParentSecondary;
            case ViewCompat.TYPE_TOUCH:
                return this.nestedParent;
            default:
                return null;
        }
    }

    /**
     * 指定されたタイプのネストされた親を設定します。
     *
     * @param type   0:タッチ、1:タッチ以外
     * @param parent ネストされた親（nullで解除）
     */
    private void setNestedParent(int type, ViewParent parent) {
        switch (type) {
            case ViewCompat.TYPE_TOUCH:
                this.nestedParent = parent;
                break;
            case ViewCompat.TYPE_NON_TOUCH:
                this.nestedParentSecondary = parent;
                break;
        }
    }

    /**
     * ネストされたスクロールの親にflingを通知します。
     *
     * @param velocityX X velocity in pixels per second
     * @param velocityY Y velocity in pixels per second
     * @param consumed  flingが子ビューによって消費されたかどうか
     * @return 親がflingを消費したかどうか
     */
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {

        if (this.isNestedScrollingEnabled()) {
            // Flings always go to the touch (type 0) parent, even while a type 1 scroll is active.
            ViewParent parent = this.getNestedParent(ViewCompat.TYPE_TOUCH);
            if (parent != null) {
                return ViewParentCompat.onNestedFling(
                        parent, this.view, velocityX, velocityY, consumed);
            }
        }
        return false;
    }

    /**
     * 子ビューが処理する前に、ネストされたスクロールの親にflingを通知します。
     *
     * @param velocityX X velocity in pixels per second
     * @param velocityY Y velocity in pixels per second
     *
     * @return 親がflingを消費したかどうか
     */
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        if (this.isNestedScrollingEnabled()) {
            ViewParent parent = this.getNestedParent(ViewCompat.TYPE_TOUCH);
            if (parent != null) {
                return ViewParentCompat.onNestedPreFling(
                        parent, this.view, velocityX, velocityY);
            }
        }
        return false;
    }

    /**
     * タッチによるスクロールの前に、ネストされたスクロールの親にスクロール距離を通知します。
     *
     * @param dx             水平方向のスクロール距離。
     * @param dy             垂直方向のスクロール距離。
     * @param consumed       親が消費した距離を受け取る配列（または null）
     * @param offsetInWindow ウィンドウ内のビュー位置の変化を受け取る配列（または null）
     *
     * @return 親が距離の一部を消費したかどうか
     */
    public boolean dispatchNestedPreScroll(
            int dx, int dy, int[] consumed, int[] offsetInWindow) {

        return this.dispatchNestedPreScrollForType(dx, dy, consumed,
                offsetInWindow, ViewCompat.TYPE_TOUCH);
    }

    /**
     * スクロールの前に、ネストされたスクロールの親にスクロール距離を通知します。
     *
     * @param dx             水平方向のスクロール距離。
     * @param dy             垂直方向のスクロール距離。
     * @param consumed       親が消費した距離を受け取る配列（または null）
     * @param offsetInWindow ウィンドウ内のビュー位置の変化を受け取る配列（または null）
     * @param type           0:タッチ、1:タッチ以外
     *
     * @return 親が距離の一部を消費したかどうか
     */
    public boolean dispatchNestedPreScrollForType(
            int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {

        boolean handled = false;
        if (this.isNestedScrollingEnabled()) {
            ViewParent parent = this.getNestedParent(type);
            // With no parent for this type, offsetInWindow is left untouched and the result is
            // false.
            if (parent == null) {
                return false;
            }
            if (dx != 0 || dy != 0) {
                int startX = 0;
                int startY = 0;

                // 通知前のウィンドウ内の位置を保存します。
                if (offsetInWindow != null) {
                    this.view.getLocationInWindow(offsetInWindow);
                    startX = offsetInWindow[0];
                    startY = offsetInWindow[1];
                }

                // The shared tempConsumed is reused on each call without a caller array, so the
                // view's thread must be the only caller.
                if (consumed == null) {
                    if (this.tempConsumed == null) {
                        this.tempConsumed = new int[2];
                    }
                    consumed = this.tempConsumed;
                }
                // consumed is zeroed before the call, so the parent only reports what it took on
                // this call.
                consumed[0] = 0;
                consumed[1] = 0;
                ViewParentCompat.onNestedPreScroll(
                        parent, this.view, dx, dy, consumed, type);

                if (offsetInWindow != null) {
                    this.view.getLocationInWindow(offsetInWindow);
                    // This turns the position into a delta. If the view sat at y=100 before and
                    // y=80 after, offsetInWindow[1] becomes -20.
                    offsetInWindow[0] -= startX;
                    offsetInWindow[1] -= startY;
                }
                handled = consumed[0] != 0 || consumed[1] != 0;
            } else if (offsetInWindow != null) {
                offsetInWindow[0] = 0;
                offsetInWindow[1] = 0;
            }
        }
        return handled;
    }

    /**
     * タッチによるスクロールの進行をネストされたスクロールの親に通知します。
     *
     * @param dxConsumed 子が消費した水平距離
     * @param dyConsumed 子が消費した垂直距離
     * @param dxUnconsumed 子が消費できなかった水平距離
     * @param dyUnconsumed 子が消費できなかった垂直距離
     * @param offsetInWindow ウィンドウ内のビュー位置の変化を受け取る配列（または null）
     *
     * @return 親に通知した場合true
     */
    public boolean dispatchNestedScroll(
            int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
            int[] offsetInWindow) {

        return this.dispatchNestedScrollForType(dxConsumed, dyConsumed, dxUnconsumed,
                dyUnconsumed, offsetInWindow, ViewCompat.TYPE_TOUCH);
    }

    /**
     * スクロールの進行をネストされたスクロールの親に通知します。
     *
     * @param dxConsumed     子が消費した水平距離
     * @param dyConsumed     子が消費した垂直距離
     * @param dxUnconsumed   子が消費できなかった水平距離
     * @param dyUnconsumed   子が消費できなかった垂直距離
     * @param offsetInWindow ウィンドウ内のビュー位置の変化を受け取る配列（または null）
     * @param type           0:タッチ、1:タッチ以外
     *
     * @return 親に通知した場合true
     */
    public boolean dispatchNestedScrollForType(
            int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
            int[] offsetInWindow, int type) {

        if (this.isNestedScrollingEnabled()) {
            ViewParent parent = this.getNestedParent(type);
            if (parent == null) {
                return false;
            }

            if (dxConsumed != 0 || dyConsumed != 0
                    || dxUnconsumed != 0 || dyUnconsumed != 0) {
                int startX = 0;
                int startY = 0;
                if (offsetInWindow != null) {
                    this.view.getLocationInWindow(offsetInWindow);
                    startX = offsetInWindow[0];
                    startY = offsetInWindow[1];
                }
                ViewParentCompat.onNestedScroll(
                        parent, this.view, dxConsumed, dyConsumed,
                        dxUnconsumed, dyUnconsumed, type);

                if (offsetInWindow != null) {
                    this.view.getLocationInWindow(offsetInWindow);
                    offsetInWindow[0] -= startX;
                    offsetInWindow[1] -= startY;
                }
                // This returns true once the parent is notified, even if the parent moved nothing.
                return true;
            } else if (offsetInWindow != null) {
                offsetInWindow[0] = 0;
                offsetInWindow[1] = 0;
            }
        }
        return false;
    }

    /**
     * タッチによるスクロールのネストされた親があるかどうかを返します。
     *
     * @return ネストされた親があればtrue
     */
    public boolean hasNestedScrollingParent() {
        return this.hasNestedScrollingParentForType(ViewCompat.TYPE_TOUCH);
    }

    /**
     * 指定されたタイプのネストされた親があるかどうかを返します。
     *
     * @param type 0:タッチ、1:タッチ以外
     * @return ネストされた親があればtrue
     */
    public boolean hasNestedScrollingParentForType(int type) {
        return this.getNestedParent(type) != null;
    }

    /**
     * ネストされたスクロールが有効かどうかを返します。
     *
     * @return 有効ならtrue
     */
    public boolean isNestedScrollingEnabled() {
        return this.nestedScrollingEnabled;
    }

    /**
     * ネストされたスクロールの有効／無効を設定します。
     * 有効だった場合は、進行中のネストされたスクロールを止めてから設定します。
     *
     * @param enabled ネストされたスクロールに参加するかどうか
     */
    public void setNestedScrollingEnabled(boolean enabled) {
        // A running scroll is stopped whenever scrolling was enabled, including when it is enabled
        // again.
        if (this.nestedScrollingEnabled) {
            ViewCompat.stopNestedScroll(this.view);
        }
        this.nestedScrollingEnabled = enabled;
    }

    /**
     * タッチによるネストされたスクロールを開始します。
     *
     * @param axes スクロールの軸
     * @return ネストされたスクロールを受け入れる親が見つかった場合true
     */
    public boolean startNestedScroll(int axes) {
        return this.startNestedScrollForType(axes, ViewCompat.TYPE_TOUCH);
    }

    /**
     * 指定されたタイプのネストされたスクロールを開始します。
     * 祖先をたどり、最初に受け入れた親をネストされた親とします。
     *
     * @param axes スクロールの軸
     * @param type 0:タッチ、1:タッチ以外
     * @return ネストされたスクロールを受け入れる親が見つかった場合true
     */
    public boolean startNestedScrollForType(int axes, int type) {
        // An existing parent for this type is kept, and the ancestors are not walked again.
        if (this.hasNestedScrollingParentForType(type)) {
            return true;
        }
        if (this.isNestedScrollingEnabled()) {
            ViewParent p = this.view.getParent();
            View child = this.view;
            while (p != null) {
                if (ViewParentCompat.onStartNestedScroll(
                        p, child, this.view, axes, type)) {
                    this.setNestedParent(type, p);
                    ViewParentCompat.onNestedScrollAccepted(
                            p, child, this.view, axes, type);
                    return true;
                }
                // child tracks the nearest View directly below p, while the target passed is
                // always this.view. A non-View parent does not replace child.
                if (p instanceof View) {
                    child = (View) p;
                }
                p = p.getParent();
            }
        }
        return false;
    }

    /**
     * タッチによるネストされたスクロールの終了を親に通知します。
     */
    public void stopNestedScroll() {
        this.stopNestedScrollForType(ViewCompat.TYPE_TOUCH);
    }

    /**
     * 指定されたタイプのネストされたスクロールの終了を親に通知し、
     * ネストされた親を解除します。
     *
     * @param type 0:タッチ、1:タッチ以外
     */
    public void stopNestedScrollForType(int type) {
        ViewParent parent = this.getNestedParent(type);
        if (parent != null) {
            // Only the given type is cleared; a parent of the other type stays attached.
            ViewParentCompat.onStopNestedScroll(parent, this.view, type);
            this.setNestedParent(type, null);
        }
    }

}
