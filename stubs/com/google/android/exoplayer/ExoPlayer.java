// Stand-in for ExoPlayer r1's ExoPlayer: plays on SystemClock instead of a sound device.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class ExoPlayer {
    public static final int STATE_IDLE = 1;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
        void onPlayWhenReadyCommitted();
        void onPlayerError(ExoPlaybackException error);
    }

    public static final class Factory {
        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayer();
        }
    }

    private final Handler handler = new Handler();
    private final List<Listener> listeners = new ArrayList<>();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs;
    private long positionMs;
    private long positionSince;

    private final Runnable end = new Runnable() {
        public void run() {
            setState(STATE_ENDED);
        }
    };

    /**
     * Unlike ExoPlayer, which prepares renderers on its own playback thread and passes through
     * PREPARING and BUFFERING, this reads only the duration in a posted task and goes straight
     * from IDLE to READY.
     */
    public void prepare(final MediaCodecAudioTrackRenderer renderer) {
        handler.post(new Runnable() {
            public void run() {
                try {
                    durationMs = renderer.sampleSource.readDurationMs();
                } catch (Exception e) {
                    for (Listener listener : listeners) {
                        listener.onPlayerError(new ExoPlaybackException(e));
                    }
                    return;
                }
                setState(STATE_READY);
            }
        });
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * ExoPlayer tells listeners when playWhenReady changes and later calls
     * onPlayWhenReadyCommitted; this stub does neither.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        long position = getCurrentPosition();
        this.playWhenReady = playWhenReady;
        seekTo(position);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public long getCurrentPosition() {
        if (!isRunning()) return positionMs;
        return Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - positionSince);
    }

    public long getDuration() {
        return durationMs;
    }

    public void stop() {
        setState(STATE_IDLE);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
    }

    private boolean isRunning() {
        return state == STATE_READY && playWhenReady;
    }

    /** Runs on from the given position while READY with playWhenReady, until the end. */
    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
        positionSince = SystemClock.uptimeMillis();
        handler.removeCallbacks(end);
        if (isRunning()) {
            handler.postDelayed(end, durationMs - positionMs);
        }
    }

    private void setState(int state) {
        long position = getCurrentPosition();
        this.state = state;
        seekTo(position);
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
