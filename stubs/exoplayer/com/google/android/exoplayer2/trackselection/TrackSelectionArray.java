// Stand-in for ExoPlayer 2.8's TrackSelectionArray: only passed to listener callbacks.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
