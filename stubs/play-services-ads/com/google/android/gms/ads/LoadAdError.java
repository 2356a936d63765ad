// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no ad network here; every load reports failure.

package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class LoadAdError {
    /** The code reported when no ad fills a request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    /** No ad fills here: the failure goes later, on the main looper, to the listener set by then. */
    static void reportNoFill(final Supplier<AdListener> adListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener.get() != null) {
                    adListener.get().onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No fill."));
                }
            }
        });
    }

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + "}";
    }
}
