// Stand-in for saschpe's exoplayer2-ext-icy IcyHttpDataSourceFactory: makes IcyHttpDataSources
// with the given user agent and ICY listeners.
package saschpe.exoplayer2.ext.icy;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Every source made shares the builder's user agent and listeners; an unset listener stays null,
 * and the sources then skip that callback.
 */
public final class IcyHttpDataSourceFactory implements DataSource.Factory {

    private final String userAgent;
    private final IcyHttpDataSource.IcyHeadersListener icyHeadersListener;
    private final IcyHttpDataSource.IcyMetadataListener icyMetadataListener;

    private IcyHttpDataSourceFactory(Builder builder) {
        userAgent = builder.userAgent;
        icyHeadersListener = builder.icyHeadersListener;
        icyMetadataListener = builder.icyMetadataListener;
    }

    @Override
    public DataSource createDataSource() {
        return new IcyHttpDataSource(userAgent, icyHeadersListener, icyMetadataListener);
    }

    public static final class Builder {

        private final String userAgent;
        private IcyHttpDataSource.IcyHeadersListener icyHeadersListener;
        private IcyHttpDataSource.IcyMetadataListener icyMetadataListener;

        public Builder(String userAgent) {
            this.userAgent = userAgent;
        }

        public Builder setIcyHeadersListener(IcyHttpDataSource.IcyHeadersListener listener) {
            icyHeadersListener = listener;
            return this;
        }

        public Builder setIcyMetadataChangeListener(IcyHttpDataSource.IcyMetadataListener listener) {
            icyMetadataListener = listener;
            return this;
        }

        public IcyHttpDataSourceFactory build() {
            return new IcyHttpDataSourceFactory(this);
        }
    }
}
