/*
 * A view that is as tall as the status bar. It records the top system inset when insets are
 * applied and measures itself at that height across the full width it is offered.
 */
package np.com.pacificregmi.all.nepali.fm.radio.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;

public class StatusBarView extends View {

    public int statusBarHeight;

    public StatusBarView(Context context) {
        this(context, null);
    }

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The fullscreen layout flag lets content lay out under the status bar, so the top inset
        // is delivered to this view.
        this.setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        statusBarHeight = insets.getSystemWindowInsetTop();
        return insets.consumeSystemWindowInsets();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until insets arrive, statusBarHeight is 0, so the view measures with zero height.
        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                statusBarHeight
        );
    }
}
