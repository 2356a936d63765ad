// Stand-in for ExoPlayer 2.8's MediaSource: the media a player reads, and the data source
// factory to read it with.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public interface MediaSource {

    /** The URI of the media bytes themselves (may fetch a playlist first; call off the main thread). */
    Uri resolveMediaUri() throws IOException;

    DataSource.Factory getDataSourceFactory();
}
