/*
 * Stops a fling of the scrolling content once the app bar can move no further in that direction.
 * Both nested-scroll callbacks first let the base behavior move the bar. They then pass the
 * vertical delta to stopScrollAtEdge, which compares the bar's resulting offset with its fully
 * expanded and fully collapsed positions.
 */
package np.com.pacificregmi.all.nepali.fm.radio.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class AppBarLayoutBehavior extends AppBarLayout.Behavior {

    public AppBarLayoutBehavior() {
    }

    /**
     * Constructor used when the behavior is declared in a layout; the attributes go to the base
     * behavior.
     */
    public AppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        // The base call runs first, so the offset read in stopScrollAtEdge already reflects this
        // step's movement.
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        stopScrollAtEdge(dy, child, target, type);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // Only the part the scrolling child could not use is checked here, because that is what
        // would push against the bar.
        stopScrollAtEdge(dyUnconsumed, child, target, type);
    }

    // Stops a fling once the app bar has reached its top or bottom edge.
    public final void stopScrollAtEdge(int dy, AppBarLayout appBarLayout, View target, int type) {
        // Touch drags are left alone; only flings (non-touch scrolls) are cut off.
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            int topAndBottomOffset = getTopAndBottomOffset();

            // A negative dy scrolls toward the top, and an offset of 0 means the bar is fully
            // expanded.
            if (dy < 0 && topAndBottomOffset == 0) {
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
            }

            // Fully collapsed means the offset equals minus the scroll range, e.g. range 200 and
            // offset -200.
            if (dy > 0 && topAndBottomOffset == -appBarLayout.getTotalScrollRange()) {
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
            }
        }
    }

}
