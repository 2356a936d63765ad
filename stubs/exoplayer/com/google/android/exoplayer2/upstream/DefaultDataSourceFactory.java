// Stand-in for ExoPlayer 2.8's DefaultDataSourceFactory: local files (file:// URIs and plain
// paths) are read straight from the file system; every other URI goes through the base factory.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Context and listener are ignored here, unlike ExoPlayer, whose DefaultDataSource reports
 * transfers to the listener and reads asset and content URIs itself rather than passing them to
 * the base factory as this stub does.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, TransferListener listener,
                                    DataSource.Factory baseDataSourceFactory) {
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return new DefaultDataSource();
    }

    private final class DefaultDataSource implements DataSource {

        private Uri uri;
        private RandomAccessFile file;
        private DataSource network;

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            uri = dataSpec.uri;
            String scheme = uri.getScheme();
            if (scheme == null || "file".equals(scheme)) {
                file = new RandomAccessFile(uri.getPath(), "r");
                file.seek(dataSpec.position);
                return file.length() - dataSpec.position;
            }
            network = baseDataSourceFactory.createDataSource();
            return network.open(dataSpec);
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            if (network != null) {
                return network.read(buffer, offset, readLength);
            }
            int read = file.read(buffer, offset, readLength);
            return read == -1 ? C.RESULT_END_OF_INPUT : read;
        }

        @Override
        public Uri getUri() {
            return network != null ? network.getUri() : uri;
        }

        @Override
        public void close() throws IOException {
            if (network != null) {
                network.close();
            }
            if (file != null) {
                file.close();
            }
        }
    }
}
