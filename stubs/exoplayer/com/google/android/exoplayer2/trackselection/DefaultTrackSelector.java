// Stand-in for ExoPlayer 2.8's DefaultTrackSelector: handed to the player factory, not consulted.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
