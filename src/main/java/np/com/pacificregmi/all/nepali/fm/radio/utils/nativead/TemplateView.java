/*
 * Builds a vertical column of two text views in code and fills them from a native ad's headline
 * and body. setStyles applies the background carried by a NativeTemplateStyle. Both can be called
 * in any order once the view is constructed.
 */
package np.com.pacificregmi.all.nepali.fm.radio.utils.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Shows a native ad's headline and body. Its views are built here, so it needs no layout.
 */
public class TemplateView extends FrameLayout {

    public TextView headlineView;
    public TextView bodyView;

    public TemplateView(Context context) {
        this(context, null);
    }

    /**
     * Both constructors end here, so the two text views exist before any setter runs and
     * setNativeAd can be called right after construction.
     */
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        headlineView = new TextView(context);
        bodyView = new TextView(context);
        layout.addView(headlineView);
        layout.addView(bodyView);
        addView(layout);
    }

    public void setStyles(NativeTemplateStyle style) {
        setBackground(style.mainBackgroundColor);
    }

    /**
     * Each call replaces both texts; a null headline or body shows as empty text.
     */
    public void setNativeAd(NativeAd nativeAd) {
        headlineView.setText(nativeAd.getHeadline());
        bodyView.setText(nativeAd.getBody());
    }
}
