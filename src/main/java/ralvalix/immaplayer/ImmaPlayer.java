/*
 * Wraps a one-renderer ExoPlayer that plays a single audio source and reports its lifecycle and
 * position to two listener slots of each kind: a public one and a protected one used by
 * ImmaPlayerView. A setAudioFrom method must run before play, since it supplies both the Uri and
 * the matching DataSource that startPlayer feeds into an ExtractorSampleSource. The first play
 * builds a fresh player, and later calls only resume it. isStarted becomes true only when
 * ExoPlayer reports STATE_READY, which also starts a Handler loop that polls the position while
 * playing. Stop and natural end release the player and clear isStarted, so the next play rebuilds
 * it.
 */
package ralvalix.immaplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.AssetDataSource;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.upstream.FileDataSource;

import java.io.File;

public class ImmaPlayer {
    /**
     * Segments are 64 KiB, and with 256 of them the sample source may buffer up to 65536 * 256 =
     * 16777216 bytes.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int BUFFER_SEGMENT_COUNT = 256;

    private Context mContext;
    private ExoPlayer mPlayer;
    private DataSource mDataSource;
    /**
     * The Uri and the data source are always set together by the setAudioFrom methods, so the
     * reader always matches the kind of Uri it opens.
     */
    private Uri mAudioFile;

    private ProgressListener mProgressListener;
    /**
     * The view slots let ImmaPlayerView get the same callbacks without taking the public slots,
     * and in every callback the view slot is notified before the public one.
     */
    private ProgressListener mViewProgressListener;

    private StateListener mStateListener;
    private StateListener mViewStateListener;

    private ErrorListener mErrorListener;

    private Handler mHandler;
    /**
     * Milliseconds between position polls, so 100 gives about ten progress callbacks per second
     * while playing.
     */
    private long mProgressUpdateDelay;


    /**
     * Set only once ExoPlayer reaches STATE_READY, not when play is called, so a play call made
     * before readiness goes to startPlayer again.
     */
    private boolean isStarted;

    public ImmaPlayer(Context context) {
        mContext = context;
        mHandler = new Handler();
        mProgressUpdateDelay = 100;
        isStarted = false;
    }

    public void setAudioFromUri(Uri uri) {
        mAudioFile = uri;
        // The second argument is the user agent string that DefaultUriDataSource sends with
        // network requests.
        mDataSource = new DefaultUriDataSource(mContext, "ImmaPlayer");
    }

    public void setAudioFromFile(File filePath) {
        mAudioFile = Uri.fromFile(filePath);
        mDataSource = new FileDataSource();
    }

    public void setAudioFromAssets(String audioFileName) {
        // The name is parsed as a bare Uri path that AssetDataSource looks up among the app's
        // assets.
        mAudioFile = Uri.parse(audioFileName);
        mDataSource = new AssetDataSource(mContext);
    }

    public void setProgressListener(ProgressListener listener) {
        mProgressListener = listener;
    }

    public void setStateListener(StateListener listener) {
        mStateListener = listener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        mErrorListener = errorListener;
    }

    protected void setViewProgressListener(ProgressListener listener) {
        mViewProgressListener = listener;
    }

    protected void setViewStateListener(StateListener listener) {
        mViewStateListener = listener;
    }

    /**
     * Position in milliseconds, and the call is ignored until a player has been created.
     */
    public void setProgress(long progress) {
        if (mPlayer != null) {
            mPlayer.seekTo(progress);
        }
    }

    public long getProgress() {
        return mPlayer.getCurrentPosition();
    }

    public long getAudioDuration() {
        return mPlayer.getDuration();
    }

    /**
     * True only between STATE_READY and a stop or natural end, not while the first buffering is
     * still under way.
     */
    public boolean isStarted() {
        return mPlayer != null && isStarted;
    }

    /**
     * Reflects the requested play flag rather than audible output, so it stays true while
     * ExoPlayer is buffering.
     */
    public boolean isPlaying() {
        return mPlayer != null && mPlayer.getPlayWhenReady();
    }

    /**
     * The first call, or any call after a stop or natural end, builds a new player; otherwise the
     * existing player is resumed.
     */
    public void play() {
        if (isStarted) {
            resumePlayer();
        } else {
            startPlayer();
        }
    }

    private void resumePlayer() {
        mPlayer.setPlayWhenReady(true);

        if (mViewStateListener != null) {
            mViewStateListener.onPlayerResumed();
        }

        if (mStateListener != null) {
            mStateListener.onPlayerResumed();
        }

        // Restarts the polling loop, which ends itself whenever a poll finds the player paused.
        updateProgressBar();
    }

    private void startPlayer() {
        if (mAudioFile == null) {
            throw new RuntimeException("Аудиофайл не установлен");
        }

        // Releases any player from an earlier start before its reference is replaced.
        if (mPlayer != null) {
            mPlayer.release();
        }

        // One renderer slot, matching the single audio renderer passed to prepare.
        mPlayer = ExoPlayer.Factory.newInstance(1);
        Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);

        ExtractorSampleSource sampleSource = new ExtractorSampleSource(
                mAudioFile, mDataSource, allocator, BUFFER_SEGMENT_SIZE * BUFFER_SEGMENT_COUNT
        );

        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT);

        mPlayer.prepare(audioRenderer);
        // The started, finished and error callbacks all arrive through this listener, and setting
        // playWhenReady makes audio begin as soon as enough data is buffered.
        mPlayer.addListener(mPlayerListener);

        mPlayer.setPlayWhenReady(true);
    }

    public void stop() {
        // Only a player that has reached STATE_READY is stopped; before that the call returns
        // without effect.
        if (!isStarted) return;

        mPlayer.stop();
        mPlayer.release();
        isStarted = false;

        if (mViewStateListener != null) {
            mViewStateListener.onPlayerStopped();
        }

        if (mStateListener != null) {
            mStateListener.onPlayerStopped();
        }
    }

    public void pause() {
        mPlayer.setPlayWhenReady(false);

        if (mViewStateListener != null) {
            mViewStateListener.onPlayerPaused();
        }

        if (mStateListener != null) {
            mStateListener.onPlayerPaused();
        }
    }

    private void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, mProgressUpdateDelay);
    }

    /**
     * Runs on the thread that constructed this object, and it reposts itself only while playing,
     * so a pause ends the loop until resumePlayer or onPlayerStarted posts it again.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            if (!isStarted()) return;

            if (isPlaying()) {
                if (mViewProgressListener != null) {
                    mViewProgressListener.onPlayerProgress(getProgress());
                }

                if (mProgressListener != null) {
                    mProgressListener.onPlayerProgress(getProgress());
                }

                mHandler.postDelayed(this, mProgressUpdateDelay);
            }
        }
    };


    private ExoPlayer.Listener mPlayerListener = new ExoPlayer.Listener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // The isStarted check keeps later READY transitions, such as after a seek or
            // rebuffering, from repeating the started callbacks.
            if (playbackState == ExoPlayer.STATE_READY && !isStarted) {
                onPlayerStarted();
            }

            if (playbackState == ExoPlayer.STATE_ENDED) {
                onPlayerFinished();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            if (mErrorListener != null) {
                mErrorListener.onPlayerError(error);
            }

        }

        @Override
        public void onPlayWhenReadyCommitted() {
        }
    };

    private void onPlayerStarted() {
        updateProgressBar();

        isStarted = true;

        if (mViewStateListener != null) {
            mViewStateListener.onPlayerStarted(getAudioDuration());
        }

        if (mStateListener != null) {
            mStateListener.onPlayerStarted(getAudioDuration());
        }
    }

    private void onPlayerFinished() {
        // The player is released but the reference is kept, and because isStarted becomes false
        // the next play creates a new one.
        mPlayer.release();
        isStarted = false;

        if (mViewStateListener != null) {
            mViewStateListener.onPlayerFinished();
        }

        if (mStateListener != null) {
            mStateListener.onPlayerFinished();
        }
    }

    /**
     * Receives the position in milliseconds on each poll while playing.
     */
    public interface ProgressListener {
        void onPlayerProgress(long progress);
    }

    public interface StateListener {
        void onPlayerStarted(long audioDuration);
        void onPlayerStopped();
        void onPlayerPaused();
        void onPlayerResumed();
        void onPlayerFinished();
    }

    public interface ErrorListener {
        void onPlayerError(Exception error);
    }
}
