// Stand-in for ExoPlayer 2.8's TransferListener: the only caller passes null; no transfer is
// reported.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
