/*
 * Robolectric tests of ImmaPlayer in which playback time is the clock that Robolectric advances
 * when the main looper idles. Each test sets audio, calls play, then idles to run the posted work,
 * the progress ticks and the end. State callbacks and ticks share one events list, so assertions
 * check their values and their order together, while errors go to a list of their own.
 */
package ralvalix.immaplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.*;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import javax.sound.sampled.*;

@RunWith(RobolectricTestRunner.class)
public class ImmaPlayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> events = new ArrayList<>();
    private final List<Exception> errors = new ArrayList<>();
    /**
     * Declared before the initializer block, so the player already exists when the listeners are
     * attached to it.
     */
    private final ImmaPlayer player = new ImmaPlayer(RuntimeEnvironment.getApplication());

    {
        // Hears each state as "onPlayerStarted 1000", "onPlayerPaused" and so on.
        player.setStateListener((ImmaPlayer.StateListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ImmaPlayer.StateListener.class},
                (proxy, method, args) -> events.add(method.getName() + (args == null ? "" : " " + args[0]))));
        player.setProgressListener(progress -> events.add("progress " + progress));
        player.setErrorListener(errors::add);
    }

    /** A WAV of silence that lasts the given milliseconds. */
    private File wav(int ms) throws Exception {
        // One byte per frame at 8000 Hz is 8 frames per millisecond, so wav(1000) holds 8000
        // frames, which read back as 8000 * 1000 / 8000 = 1000 ms.
        AudioFormat format = new AudioFormat(8000, 8, 1, false, false);
        File file = folder.newFile();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[ms * 8]), format, ms * 8),
                AudioFileFormat.Type.WAVE, file);
        return file;
    }

    /**
     * Advances the clock that SystemClock.uptimeMillis reads and runs each main-looper task due by
     * then; it is static so the view tests can reuse it.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String last() {
        return events.get(events.size() - 1);
    }

    @Test
    public void playsFileWithProgressUntilFinished() throws Exception {
        player.setAudioFromFile(wav(1000));
        player.play();
        // In 350 ms the ticks come at 100, 200 and 300, after onPlayerStarted carries the 1000 ms
        // length.
        idle(350);
        assertEquals(List.of("onPlayerStarted 1000", "progress 100", "progress 200", "progress 300"), events);
        assertTrue(player.isStarted());
        assertTrue(player.isPlaying());

        // The clock now passes the 1000 ms end, so finishing must be the last event.
        idle(700);
        assertEquals("onPlayerFinished", last());
        assertFalse(player.isStarted());
    }

    @Test
    public void playsUri() throws Exception {
        player.setAudioFromUri(Uri.fromFile(wav(700)));
        player.play();
        idle(0);
        assertEquals(List.of("onPlayerStarted 700"), events);
    }

    @Test
    public void playsAssets() {
        player.setAudioFromAssets("ring.wav");
        player.play();
        idle(0);
        assertEquals(List.of("onPlayerStarted 500"), events);
    }

    @Test
    public void pausesHoldingPositionAndResumes() throws Exception {
        player.setAudioFromFile(wav(1000));
        player.play();
        idle(300);
        player.pause();
        assertFalse(player.isPlaying());
        // While paused, the position must stay at 300 and no ticks may be added.
        idle(500);
        assertEquals(300, player.getProgress());

        player.play();
        idle(200);
        assertEquals(500, player.getProgress());
        assertEquals(List.of("onPlayerStarted 1000", "progress 100", "progress 200", "progress 300",
                "onPlayerPaused", "onPlayerResumed", "progress 400", "progress 500"), events);
    }

    @Test
    public void stopsAndStartsAgainFromTheBeginning() throws Exception {
        player.setAudioFromFile(wav(1000));
        player.play();
        // A second play before the audio is ready must not throw.
        player.play(); // pressed again before it is ready
        idle(400);
        player.stop();
        assertFalse(player.isStarted());
        // Idling past the old 1000 ms end checks that stopping cancelled it, so onPlayerStopped
        // must stay last.
        idle(1000);
        assertEquals("onPlayerStopped", last());

        player.play();
        idle(0);
        assertEquals("onPlayerStarted 1000", last());
        assertEquals(0, player.getProgress());
    }

    @Test
    public void seeksToTheEnd() throws Exception {
        player.setAudioFromFile(wav(1000));
        player.play();
        idle(100);
        player.setProgress(800);
        assertEquals(800, player.getProgress());
        assertEquals(1000, player.getAudioDuration());
        // After the seek, 1000 - 800 = 200 ms remain, so idle(200) is just long enough to reach
        // the end.
        idle(200);
        assertEquals("onPlayerFinished", last());
    }

    @Test
    public void reportsErrors() throws Exception {
        // With no audio set, play must throw exactly RuntimeException; the getClass check rules
        // out subclasses.
        assertEquals(RuntimeException.class, assertThrows(RuntimeException.class, player::play).getClass());

        player.setAudioFromFile(new File(folder.getRoot(), "missing.wav"));
        player.play();
        idle(0);
        File text = folder.newFile();
        Files.write(text.toPath(), "not audio".getBytes());
        player.setAudioFromFile(text);
        player.play();
        idle(0);

        // Load failures arrive through the error listener in a wrapper, so the cause holds the I/O
        // or format exception.
        assertTrue(errors.get(0).getCause() instanceof FileNotFoundException);
        assertTrue(errors.get(1).getCause() instanceof UnsupportedAudioFileException);
        assertEquals(List.of(), events);
    }
}
