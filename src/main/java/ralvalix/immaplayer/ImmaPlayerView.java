/*
 * Inflates a play/pause button and a SeekBar and binds them to an ImmaPlayer through its protected
 * view listener slots, so the player's state and progress callbacks drive the button icon and the
 * bar position. Button clicks call pause or play depending on the player's state. Dragging the bar
 * suspends progress updates until the finger lifts, and then seeks to the chosen position.
 * setController must be called before the button is pressed or the bar is released.
 */
package ralvalix.immaplayer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ImmaPlayerView extends LinearLayout implements
        ImmaPlayer.ProgressListener,
        ImmaPlayer.StateListener {

    private ImmaPlayer mController;
    private ProgressTrackingListener mProgressTrackingListener;

    private ImageButton mPlayButton;
    private SeekBar mProgressBar;

    private Drawable playIcon;
    private Drawable pauseIcon;

    private boolean mIsProgressTracking;

    public ImmaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int playerLayout = -1;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ImmaPlayerView);

        if (ta != null) {
            // Icons given in the XML attributes take priority, and the bundled mipmaps are used
            // otherwise.
            playIcon = (ta.hasValue(R.styleable.ImmaPlayerView_play_icon))
                    ? ta.getDrawable(R.styleable.ImmaPlayerView_play_icon)
                    : getResources().getDrawable(R.mipmap.ic_imma_player_play);

            pauseIcon = (ta.hasValue(R.styleable.ImmaPlayerView_pause_icon))
                    ? ta.getDrawable(R.styleable.ImmaPlayerView_pause_icon)
                    : getResources().getDrawable(R.mipmap.ic_imma_player_pause);

            // A custom layout must contain views with the ids audioPlayerPlayButton and
            // audioPlayerProgressBar, since both are looked up right after inflation.
            playerLayout = ta.getResourceId(R.styleable.ImmaPlayerView_player_layout, R.layout.imma_player_layout);
            // Recycling hands the TypedArray back to the framework, so it has to come after every
            // read from it.
            ta.recycle();
        }

        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing true attaches the inflated views directly under this LinearLayout.
        inflater.inflate(playerLayout, this, true);

        mPlayButton = findViewById(R.id.audioPlayerPlayButton);
        mPlayButton.setImageDrawable(playIcon);
        mPlayButton.setOnClickListener(mPlayButtonOnClickListener);

        mProgressBar = findViewById(R.id.audioPlayerProgressBar);
        mProgressBar.setOnSeekBarChangeListener(mSeekBarListener);

        mIsProgressTracking = false;
    }

    public void setController(ImmaPlayer controller) {
        mController = controller;

        // Takes the view slots rather than the public ones, so the app can still register its own
        // listeners on the same player.
        controller.setViewProgressListener(this);
        controller.setViewStateListener(this);
    }

    public void setProgressTrackingListener(ProgressTrackingListener progressTrackingListener) {
        mProgressTrackingListener = progressTrackingListener;
    }

    @Override
    public void onPlayerProgress(long progress) {
        // Skips updates while the user drags the thumb, so polling does not pull it away from
        // under the finger.
        if (mIsProgressTracking) return;
        // Progress and max are both milliseconds cast to int; for example, a three-minute track
        // gives a max of 180000.
        mProgressBar.setProgress((int) progress);
    }

    @Override
    public void onPlayerStarted(long audioDuration) {
        mPlayButton.setImageDrawable(pauseIcon);
        mProgressBar.setMax((int) audioDuration);

        onPlayerProgress(0);
    }

    @Override
    public void onPlayerStopped() {
        // A stop resets the button and the bar the same way a natural end does.
        onPlayerFinished();
    }

    @Override
    public void onPlayerPaused() {
        mPlayButton.setImageDrawable(playIcon);
    }

    @Override
    public void onPlayerResumed() {
        mPlayButton.setImageDrawable(pauseIcon);
    }

    @Override
    public void onPlayerFinished() {
        mPlayButton.setImageDrawable(playIcon);
        mProgressBar.setProgress(0);
    }

    public boolean isProgressTracking() {
        return mIsProgressTracking;
    }


    private View.OnClickListener mPlayButtonOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mController == null) {
                throw new RuntimeException("Контроллер не установлен");
            }

            // A started player toggles between pause and resume, while an unstarted one, including
            // one still preparing, is sent to play, which starts it again.
            if (mController.isStarted()) {
                if (mController.isPlaying()) {
                    mController.pause();
                } else {
                    mController.play();
                }
            } else {
                mController.play();
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Fires both for user drags and for setProgress calls made by polling, since fromUser
            // is not checked.
            if (mProgressTrackingListener != null) {
                mProgressTrackingListener.onPlayerTracking(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mIsProgressTracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks only when the finger lifts, using the bar position in milliseconds, and then
            // lets polling update the bar again.
            mController.setProgress(seekBar.getProgress());
            mIsProgressTracking = false;
        }
    };

    public interface ProgressTrackingListener {
        void onPlayerTracking(long progress);
    }
}
