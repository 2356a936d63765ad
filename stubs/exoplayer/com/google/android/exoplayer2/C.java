// Stand-in for ExoPlayer 2.8's constants (com.google.android.exoplayer2.C): the ones the
// stand-in player and its callers use.
package com.google.android.exoplayer2;

public final class C {

    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final long LENGTH_UNSET = -1;
    public static final int RESULT_END_OF_INPUT = -1;

    private C() {
    }
}
