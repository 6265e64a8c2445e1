/*
 * Robolectric tests of ImmaPlayerView that find its play button and bar by id, click or drag them,
 * and advance time with ImmaPlayerTest.idle. Icons are compared by the resource id each drawable
 * came from, and the bar's max and progress are milliseconds of audio.
 */
package ralvalix.immaplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ralvalix.immaplayer.ImmaPlayerTest.idle;

import android.app.Activity;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImmaPlayerViewTest {
    private final ImmaPlayer player = new ImmaPlayer(RuntimeEnvironment.getApplication());
    /**
     * Not final, since one test rebuilds the view and button from attributes; view must come
     * first, because button and bar are found inside it.
     */
    private ImmaPlayerView view = view(null);
    private ImageButton button = view.findViewById(R.id.audioPlayerPlayButton);
    private final SeekBar bar = view.findViewById(R.id.audioPlayerProgressBar);

    private static ImmaPlayerView view(AttributeSet attrs) {
        return new ImmaPlayerView(RuntimeEnvironment.getApplication(), attrs);
    }

    private static int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void exampleActivityPlaysAndPausesFromTheButton() {
        // setup() runs onCreate, which wires a player to ring.wav; at 250 ms the bar should show
        // the 500 ms length and the tick at 200.
        Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        button = activity.findViewById(R.id.audioPlayerPlayButton);
        SeekBar bar = activity.findViewById(R.id.audioPlayerProgressBar);

        button.performClick();
        idle(250);
        assertEquals(R.mipmap.ic_imma_player_pause, icon(button));
        assertEquals(500, bar.getMax());
        assertEquals(200, bar.getProgress());

        button.performClick();
        assertEquals(R.mipmap.ic_imma_player_play, icon(button));
    }

    @Test
    public void takesIconsAndLayoutFromAttributes() {
        view = view(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.play_icon, "@android:drawable/ic_media_play")
                .addAttribute(R.attr.pause_icon, "@android:drawable/ic_media_pause")
                .build());
        button = view.findViewById(R.id.audioPlayerPlayButton);
        assertEquals(android.R.drawable.ic_media_play, icon(button));
        // Called directly to show that a start event alone switches the view to the pause icon,
        // with no player attached.
        view.onPlayerStarted(1000);
        assertEquals(android.R.drawable.ic_media_pause, icon(button));

        // A layout with no player button.
        AttributeSet layout = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.player_layout, "@android:layout/simple_list_item_1").build();
        // Building the view must fail with NullPointerException when the layout lacks the play
        // button.
        assertThrows(NullPointerException.class, () -> view(layout));
    }

    @Test
    public void draggingTheBarReportsAndSeeksOnRelease() {
        long[] tracked = {0};
        view.setProgressTrackingListener(progress -> tracked[0] = progress);
        // The listener the view set on the bar, called directly to fake a touch drag.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        player.setAudioFromAssets("ring.wav");
        view.setController(player);
        player.play();
        idle(0);

        drag.onStartTrackingTouch(bar);
        assertTrue(view.isProgressTracking());
        bar.setProgress(400);
        // Ticks during the drag must leave the bar at 400, and the player seeks only on release.
        idle(200);
        assertEquals(400, bar.getProgress());
        drag.onStopTrackingTouch(bar);
        assertFalse(view.isProgressTracking());
        assertEquals(400, player.getProgress());
        assertEquals(400, tracked[0]);
    }

    @Test
    public void finishedOrStoppedResetsTheControl() {
        // With no controller set yet, clicking must throw exactly RuntimeException.
        assertEquals(RuntimeException.class, assertThrows(RuntimeException.class, button::performClick).getClass());
        player.setAudioFromAssets("ring.wav");
        view.setController(player);

        button.performClick();
        idle(300);
        player.stop();
        // Stopping resets the icon and the bar at once, with no idle.
        assertEquals(R.mipmap.ic_imma_player_play, icon(button));
        assertEquals(0, bar.getProgress());

        button.performClick();
        idle(300);
        assertEquals(300, bar.getProgress());
        // Passing the 500 ms end must reset the control just as stopping does.
        idle(300);
        assertEquals(R.mipmap.ic_imma_player_play, icon(button));
        assertEquals(0, bar.getProgress());
    }
}
