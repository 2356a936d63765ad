// Stand-in for saschpe's exoplayer2-ext-icy IcyHttpDataSource: an ICY (SHOUTcast/Icecast) HTTP
// client. It asks for in-stream metadata ("Icy-MetaData: 1"), reports the icy-* response headers,
// strips the metadata blocks (one length byte L and L*16 bytes after every icy-metaint audio
// bytes) from what read() returns, and reports each new StreamTitle/StreamUrl. Listeners are
// called on the reading thread.
package saschpe.exoplayer2.ext.icy;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Connects with HttpURLConnection and sends no Range header, so DataSpec.position is ignored and
 * each open reads the stream from its start, whereas the DataSource contract has reading begin at
 * that offset; the length open returns is likewise not reduced by it.
 */
public final class IcyHttpDataSource implements DataSource {

    private static final Pattern METADATA_FIELD = Pattern.compile("(\\w+)='(.*?)';");

    private final String userAgent;
    private final IcyHeadersListener icyHeadersListener;
    private final IcyMetadataListener icyMetadataListener;

    private HttpURLConnection connection;
    private DataInputStream input;
    private Uri uri;
    private int metadataInterval;
    private int bytesUntilMetadata;
    private String lastMetadata;

    IcyHttpDataSource(String userAgent, IcyHeadersListener icyHeadersListener,
                      IcyMetadataListener icyMetadataListener) {
        this.userAgent = userAgent;
        this.icyHeadersListener = icyHeadersListener;
        this.icyMetadataListener = icyMetadataListener;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setInstanceFollowRedirects(true);
        connection.setRequestProperty("User-Agent", userAgent);
        connection.setRequestProperty("Icy-MetaData", "1");
        int responseCode = connection.getResponseCode();
        // A status outside 200..299 ends in a plain IOException here, where ExoPlayer's HTTP data
        // sources throw their InvalidResponseCodeException, so callers testing for that type never
        // see it from this stub.
        if (responseCode < 200 || responseCode > 299) {
            connection.disconnect();
            throw new IOException("Response code: " + responseCode + " for " + uri);
        }
        uri = Uri.parse(connection.getURL().toString());
        input = new DataInputStream(connection.getInputStream());

        String metaint = connection.getHeaderField("icy-metaint");
        metadataInterval = metaint == null ? 0 : Integer.parseInt(metaint.trim());
        bytesUntilMetadata = metadataInterval;
        IcyHeaders headers = new IcyHeaders(connection);
        if (icyHeadersListener != null && headers.hasAny()) {
            icyHeadersListener.onIcyHeaders(headers);
        }
        // With metadata interleaved, the content length (if any) is not the audio length.
        return metadataInterval > 0 ? C.LENGTH_UNSET : connection.getContentLengthLong();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (metadataInterval > 0) {
            if (bytesUntilMetadata == 0) {
                readMetadata();
                bytesUntilMetadata = metadataInterval;
            }
            readLength = Math.min(readLength, bytesUntilMetadata);
        }
        int read = input.read(buffer, offset, readLength);
        if (read == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        if (metadataInterval > 0) {
            bytesUntilMetadata -= read;
        }
        return read;
    }

    private void readMetadata() throws IOException {
        int length = input.read() * 16;
        if (length <= 0) {
            return;
        }
        byte[] block = new byte[length];
        input.readFully(block);
        String metadata = new String(block, StandardCharsets.UTF_8).replace("\0", "").trim();
        if (!metadata.isEmpty() && !metadata.equals(lastMetadata)) {
            lastMetadata = metadata;
            if (icyMetadataListener != null) {
                icyMetadataListener.onIcyMetaData(new IcyMetadata(metadata));
            }
        }
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
            input = null;
        }
    }

    public interface IcyHeadersListener {
        void onIcyHeaders(IcyHeaders icyHeaders);
    }

    public interface IcyMetadataListener {
        void onIcyMetaData(IcyMetadata icyMetadata);
    }

    /** The icy-* response headers (nothing reads them but toString); absent ones are null or 0. */
    public static final class IcyHeaders {

        private final int bitRate;
        private final String genre;
        private final String name;
        private final String url;
        private final boolean isPublic;
        private final int metadataInterval;

        IcyHeaders(HttpURLConnection connection) {
            bitRate = parseInt(connection.getHeaderField("icy-br"));
            genre = connection.getHeaderField("icy-genre");
            name = connection.getHeaderField("icy-name");
            url = connection.getHeaderField("icy-url");
            isPublic = "1".equals(connection.getHeaderField("icy-pub"));
            metadataInterval = parseInt(connection.getHeaderField("icy-metaint"));
        }

        private static int parseInt(String value) {
            return value == null ? 0 : Integer.parseInt(value.trim());
        }

        boolean hasAny() {
            return bitRate != 0 || genre != null || name != null || url != null || isPublic
                    || metadataInterval != 0;
        }

        @Override
        public String toString() {
            return "IcyHeaders{bitRate=" + bitRate + ", genre='" + genre + "', name='" + name
                    + "', url='" + url + "', isPublic=" + isPublic + ", metadataInterval="
                    + metadataInterval + "}";
        }
    }

    /** One in-stream metadata block; absent fields are empty strings. */
    public static final class IcyMetadata {

        private String streamTitle = "";
        private String streamUrl = "";

        IcyMetadata(String metadata) {
            Matcher matcher = METADATA_FIELD.matcher(metadata);
            while (matcher.find()) {
                if ("StreamTitle".equals(matcher.group(1))) {
                    streamTitle = matcher.group(2);
                } else if ("StreamUrl".equals(matcher.group(1))) {
                    streamUrl = matcher.group(2);
                }
            }
        }

        public String getStreamTitle() {
            return streamTitle;
        }

        public String getStreamUrl() {
            return streamUrl;
        }

        @Override
        public String toString() {
            return "IcyMetadata{streamTitle='" + streamTitle + "', streamUrl='" + streamUrl + "'}";
        }
    }
}
