package ralvalix.immaplayer;

import android.app.Activity;
import android.os.Bundle;

/** The library in use: a control on screen that plays a WAV from the assets. */
public class ExampleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmaPlayer player = new ImmaPlayer(this);
        player.setAudioFromAssets("ring.wav");

        // With no attributes the view uses its default icons; setController makes its button and
        // bar follow this player.
        ImmaPlayerView playerView = new ImmaPlayerView(this, null);
        playerView.setController(player);
        setContentView(playerView);
    }
}
