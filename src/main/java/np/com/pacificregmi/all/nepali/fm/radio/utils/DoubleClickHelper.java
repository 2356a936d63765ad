/*
 * Debounces clicks by passing one to the callback only when at least 300 ms have passed since the
 * last accepted click.
 */
package np.com.pacificregmi.all.nepali.fm.radio.utils;

import android.view.View;

public class DoubleClickHelper implements View.OnClickListener {

    public Callback callback;
    public long lastClickTime;

    public DoubleClickHelper(Callback callback) {
        lastClickTime = System.currentTimeMillis();
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // For example, with a click accepted at 1000 ms, a click at 1250 is dropped and one at
        // 1300 passes. Dropped clicks do not reset the timer. The timer starts at construction.
        if (currentTime - lastClickTime < 300) {
            return;
        }
        lastClickTime = currentTime;
        callback.handleClick();
    }

    public interface Callback {
        void handleClick();
    }
}
