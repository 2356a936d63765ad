// Stand-in for ExoPlayer 2.8's SimpleExoPlayer: a player with no decoder and no audio device. It
// really opens the prepared source through its data source factory on a daemon thread and keeps
// reading it while playing, at the pace of a 128 kbit/s MP3 (16 bytes per millisecond), which
// also turns file lengths into durations and seek positions into byte offsets. The position
// advances with wall time while READY and playing. Events reach listeners on the main looper.
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

public class SimpleExoPlayer implements Player {

    private static final long BYTES_PER_MS = 16;
    /** How far reading runs ahead of the playback position. */
    private static final long BUFFER_AHEAD_MS = 2000;
    /**
     * Session ids come from this process-wide counter starting at 1, not from the audio system as
     * in ExoPlayer.
     */
    private static final AtomicInteger nextAudioSessionId = new AtomicInteger(1);

    /**
     * Events always go to the main looper here, whereas ExoPlayer posts them on the looper of the
     * thread that built the player; onTracksChanged is never called in this stub.
     */
    private final Handler eventHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final int audioSessionId = nextAudioSessionId.getAndIncrement();

    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private MediaSource mediaSource;
    private Loader loader;
    /** The media's total length in bytes, once known. */
    private long lengthBytes = C.LENGTH_UNSET;
    /** The byte offset reading has reached. */
    private long loadedBytes;
    private long positionBaseMs;
    private long clockStartNanos;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public synchronized void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        lengthBytes = C.LENGTH_UNSET;
        startLoading(0);
    }

    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            setState(playWhenReady, playbackState);
            notifyAll();
        }
    }

    public synchronized boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public synchronized int getPlaybackState() {
        return playbackState;
    }

    /** Only media of known length (files) can seek; live streams ignore it. */
    public synchronized void seekTo(long positionMs) {
        // A seek while IDLE is dropped here, whereas ExoPlayer keeps it for the next prepare.
        if (playbackState != STATE_IDLE && lengthBytes != C.LENGTH_UNSET) {
            startLoading(positionMs);
        }
    }

    public synchronized void stop() {
        cancelLoading();
        if (playbackState != STATE_IDLE) {
            setState(playWhenReady, STATE_IDLE);
        }
    }

    public synchronized void release() {
        cancelLoading();
        playbackState = STATE_IDLE;
        eventHandler.removeCallbacksAndMessages(null);
    }

    public synchronized long getCurrentPosition() {
        long position = positionBaseMs;
        if (playWhenReady && playbackState == STATE_READY) {
            // Position follows the wall clock rather than any audio output, since nothing is
            // decoded or played.
            position += (System.nanoTime() - clockStartNanos) / 1000000;
        }
        long duration = getDuration();
        return duration == C.TIME_UNSET ? position : Math.min(position, duration);
    }

    public synchronized long getDuration() {
        // Duration comes from the byte length at a fixed 16 bytes per millisecond, not from the
        // media itself as in ExoPlayer.
        return lengthBytes == C.LENGTH_UNSET ? C.TIME_UNSET : lengthBytes / BYTES_PER_MS;
    }

    public synchronized int getBufferedPercentage() {
        return lengthBytes <= 0 ? 0 : (int) (loadedBytes * 100 / lengthBytes);
    }

    public int getAudioSessionId() {
        return audioSessionId;
    }

    private void startLoading(long positionMs) {
        cancelLoading();
        setState(playWhenReady, STATE_BUFFERING);
        positionBaseMs = positionMs;
        loadedBytes = positionMs * BYTES_PER_MS;
        loader = new Loader(mediaSource, loadedBytes);
        loader.start();
    }

    private void cancelLoading() {
        if (loader != null) {
            loader.canceled = true;
            loader = null;
            notifyAll();
        }
    }

    /** Takes the new state (the clock runs only while READY and playing) and reports it. */
    private void setState(final boolean playWhenReady, final int playbackState) {
        positionBaseMs = getCurrentPosition();
        clockStartNanos = System.nanoTime();
        this.playWhenReady = playWhenReady;
        this.playbackState = playbackState;
        eventHandler.post(() -> {
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
        });
    }

    /** Opens the source and reads it until its end, an error or cancellation. */
    private final class Loader extends Thread {

        private final MediaSource source;
        private final long startByte;
        private boolean canceled;

        Loader(MediaSource source, long startByte) {
            super("ExoPlayer:Loader");
            setDaemon(true);
            this.source = source;
            this.startByte = startByte;
        }

        @Override
        public void run() {
            final SimpleExoPlayer player = SimpleExoPlayer.this;
            DataSource dataSource = null;
            try {
                Uri uri = source.resolveMediaUri();
                dataSource = source.getDataSourceFactory().createDataSource();
                long length = dataSource.open(new DataSpec(uri, startByte));
                synchronized (player) {
                    if (canceled) {
                        return;
                    }
                    if (length != C.LENGTH_UNSET) {
                        lengthBytes = startByte + length;
                    }
                }
                byte[] buffer = new byte[4096];
                boolean ready = false;
                while (true) {
                    synchronized (player) {
                        while (ready && !canceled
                                && loadedBytes >= (getCurrentPosition() + BUFFER_AHEAD_MS) * BYTES_PER_MS) {
                            player.wait(50);
                        }
                        if (canceled) {
                            return;
                        }
                    }
                    int read = dataSource.read(buffer, 0, buffer.length);
                    synchronized (player) {
                        if (canceled) {
                            return;
                        }
                        if (read == C.RESULT_END_OF_INPUT) {
                            lengthBytes = loadedBytes;
                            break;
                        }
                        loadedBytes += read;
                        if (!ready) {
                            ready = true;
                            setState(playWhenReady, STATE_READY);
                        }
                    }
                }
                synchronized (player) {
                    while (!canceled && getCurrentPosition() < getDuration()) {
                        player.wait(50);
                    }
                    if (!canceled) {
                        loader = null;
                        setState(playWhenReady, STATE_ENDED);
                    }
                }
            } catch (final IOException e) {
                synchronized (player) {
                    if (!canceled) {
                        loader = null;
                        final ExoPlaybackException error = ExoPlaybackException.createForSource(e);
                        eventHandler.post(() -> {
                            for (EventListener listener : listeners) {
                                listener.onPlayerError(error);
                            }
                        });
                        setState(playWhenReady, STATE_IDLE);
                    }
                }
            } catch (InterruptedException e) {
                // Nothing interrupts the loader; cancellation goes through the canceled flag.
            } finally {
                if (dataSource != null) {
                    try {
                        dataSource.close();
                    } catch (IOException ignored) {
                        // Nothing is left to read.
                    }
                }
            }
        }
    }
}
