// Stand-in for ExoPlayer 2.8's DefaultExtractorsFactory: nothing is demuxed or decoded here.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
