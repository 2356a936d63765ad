// Stand-in for RelativePopupWindow (com.labo.kaji.relativepopupwindow): a PopupWindow shown relative to an anchor view.

package com.labo.kaji.relativepopupwindow;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

public class RelativePopupWindow extends PopupWindow {

    public static final class VerticalPosition {
        public static final int CENTER = 0;
        public static final int ABOVE = 1;
        public static final int BELOW = 2;
    }

    public static final class HorizontalPosition {
        public static final int CENTER = 0;
        public static final int LEFT = 1;
        public static final int RIGHT = 2;
    }

    public RelativePopupWindow(Context context) {
        super(context);
    }

    /** Measures the content and shows it above, below or over the centre of the anchor. */
    public void showOnAnchor(View anchor, int vertPos, int horizPos) {
        View content = getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();

        // showAsDropDown places the popup's top-left at the anchor's bottom-left plus (x, y).
        int y;
        if (vertPos == VerticalPosition.ABOVE) {
            y = -anchor.getHeight() - height;
        } else if (vertPos == VerticalPosition.BELOW) {
            y = 0;
        } else {
            y = -(anchor.getHeight() + height) / 2;
        }
        int x;
        if (horizPos == HorizontalPosition.LEFT) {
            x = -width;
        } else if (horizPos == HorizontalPosition.RIGHT) {
            x = anchor.getWidth();
        } else {
            x = (anchor.getWidth() - width) / 2;
        }
        showAsDropDown(anchor, x, y);
    }
}
