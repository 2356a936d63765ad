/*
 * Holds the background drawable a TemplateView is styled with. The nested Builder sets fields on
 * the one instance it owns, and build returns that same instance, so two build calls give the same
 * object.
 */
package np.com.pacificregmi.all.nepali.fm.radio.utils.nativead;

import android.graphics.drawable.ColorDrawable;

/**
 * Style for TemplateView: its main background.
 */
public class NativeTemplateStyle {

    /**
     * Stays null unless the builder sets it; setStyles then passes null to setBackground, which
     * leaves the view with no background.
     */
    public ColorDrawable mainBackgroundColor;

    public static class Builder {
        private final NativeTemplateStyle style = new NativeTemplateStyle();

        public Builder withMainBackgroundColor(ColorDrawable mainBackgroundColor) {
            style.mainBackgroundColor = mainBackgroundColor;
            return this;
        }

        public NativeTemplateStyle build() {
            return style;
        }
    }
}
