// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no ad network here; every load reports failure.

package com.google.android.gms.ads;

public class LoadAdError {
    /** The code reported when no ad fills a request. */
    public static final int ERROR_CODE_NO_FILL = 3;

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
