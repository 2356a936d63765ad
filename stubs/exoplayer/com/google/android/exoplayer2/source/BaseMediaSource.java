// Stand-in for ExoPlayer 2.8's BaseMediaSource: a media URI read through a data source factory.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public abstract class BaseMediaSource implements MediaSource {

    protected final DataSource.Factory dataSourceFactory;
    protected final Uri uri;

    protected BaseMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    @Override
    public Uri resolveMediaUri() throws IOException {
        return uri;
    }

    @Override
    public DataSource.Factory getDataSourceFactory() {
        return dataSourceFactory;
    }
}
