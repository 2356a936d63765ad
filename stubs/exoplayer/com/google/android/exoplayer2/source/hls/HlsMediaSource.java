// Stand-in for ExoPlayer 2.8's HlsMediaSource: the playlist is fetched through the data source;
// its first entry (resolved against the playlist URI) is the stream that is played.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;

public final class HlsMediaSource extends BaseMediaSource {

    private HlsMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        super(dataSourceFactory, uri);
    }

    @Override
    public Uri resolveMediaUri() throws IOException {
        DataSource dataSource = dataSourceFactory.createDataSource();
        ByteArrayOutputStream playlist = new ByteArrayOutputStream();
        Uri playlistUri;
        try {
            dataSource.open(new DataSpec(uri));
            playlistUri = dataSource.getUri();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
                playlist.write(buffer, 0, read);
            }
        } finally {
            dataSource.close();
        }
        for (String line : playlist.toString(StandardCharsets.UTF_8.name()).split("\\r?\\n")) {
            line = line.trim();
            // Only the first URI line is taken and played as one stream, whereas ExoPlayer parses
            // tags, variants and segments and plays the segments in turn.
            if (!line.isEmpty() && !line.startsWith("#")) {
                return Uri.parse(URI.create(playlistUri.toString()).resolve(line).toString());
            }
        }
        throw new IOException("No media in playlist " + uri);
    }

    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(dataSourceFactory, uri);
        }
    }
}
