/*
 * Tests the script's media player objects against Robolectric's ShadowMediaPlayer. The setup
 * registers fake media with a duration and a preparation delay, create() builds the script object
 * m with callbacks that append to events, and the tests advance the main looper's clock to drive
 * playback, progress reports and completion. Preparation, progress and completion are all posted
 * on the main looper, so the tests check results through await, which idles the app until a
 * condition holds. The After step releases m, so its progress timer does not outlive the test.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.FileJSLib;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.Callable;
import java.nio.file.Files;
import java.time.Duration;

/** voltmx.media's Media objects: a file or a URL played on the device's media player, as a script drives it. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /**
     * Neither URL is fetched; the shadow player answers from the media info registered for it.
     */
    private static final String SONG = "http://media.example/song.mp3";
    private static final String SLOW = "http://media.example/slow.mp3";

    @Before
    public void startApp() throws Exception {
        AppDriver.startApp();
        KonyJavaScriptVM vm = KonyMain.getJsVm();
        // A 10 s song, prepared at once; the slow one takes half a second to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // MediaInfo(10000, 500) means a 10000 ms duration and a 500 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SLOW), new ShadowMediaPlayer.MediaInfo(10000, 500));
    }

    /** Lets the player go, and with it the timer that reports its progress. */
    @After
    public void release() throws Exception {
        // Guarded with typeof because a test can fail before m is created.
        AppDriver.run("if (typeof m != 'undefined') m.releaseMedia();");
    }

    /** Creates m from the source expression, with callbacks that note what the player reports in events. */
    private static AudioPlayer create(String source) throws Exception {
        // m is a script global, so later run calls can reach it. Progress is pushed as 'at' plus
        // the position, completion as 'done', and a failure as the value it is reported with.
        assertTrue(AppDriver.run("var events = [];\n"
                + "var m = voltmx.media." + source + ";\n"
                + "m.setCallbacks({onProgressCallBack: function (p) { events.push('at ' + p); },\n"
                + "    onMediaCompleted: function () { events.push('done'); },\n"
                + "    onMediaFailed: function (e) { events.push(e); }});"));
        // The script object evaluates to the native AudioPlayer, whose mediaPlayer and prepared
        // fields the tests read directly.
        return (AudioPlayer) AppDriver.eval("m");
    }

    /** Runs the app until the condition holds, and fails if it does not within the time. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked again after idling, so a timeout fails the test instead of
        // letting it go on.
        AppDriver.idleUntil(condition);
        assertTrue(condition.call());
    }

    private static String events() throws Exception {
        return (String) AppDriver.eval("events.join()");
    }

    private static void advance(int seconds) {
        // Moves the main looper's clock forward, running the player's scheduled progress and
        // completion events for that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static ShadowMediaPlayer.State state(AudioPlayer player) {
        // The shadow tracks the player's lifecycle state, which MediaPlayer itself does not
        // expose, so tests can see PAUSED, STOPPED or END.
        return shadowOf(player.mediaPlayer).getState();
    }

    @Test
    public void aUrlPlaysAndReportsItsProgressAndEnd() throws Exception {
        AudioPlayer player = create("createFromUri('" + SONG + "')");
        // A play while preparing is dropped, so the test waits for prepared first.
        await(() -> player.prepared);
        assertTrue(AppDriver.run("m.play();"));
        assertEquals(true, AppDriver.eval("m.isPlaying"));
        // The duration is given in seconds: 10000 ms becomes 10.0.
        assertEquals(10.0, AppDriver.eval("m.duration"));
        assertEquals(SONG, AppDriver.eval("m.data"));
        // After 3 s of playback a progress report of 3 is due; 8 s more passes the 10 s end, so
        // completion must follow.
        advance(3);
        await(() -> events().contains("at 3"));
        advance(8);
        await(() -> events().endsWith("done"));
        assertEquals(false, AppDriver.eval("m.isPlaying"));
    }

    @Test
    public void aFilePausesSeeksStopsAndPlaysAgain() throws Exception {
        File song = new File(KonyMain.getAppContext().getFilesDir(), "song.mp3");
        // The file's bytes do not matter: the descriptor transform makes the shadow treat any
        // opened descriptor as "song file", which is then registered as a 10 s medium.
        Files.write(song.toPath(), new byte[] {1, 2, 3});
        DataSource.setFileDescriptorTransform((fd, offset) -> "song file");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("song file"), new ShadowMediaPlayer.MediaInfo(10000, 0));
        AudioPlayer player = create("createFromFile(new voltmx.io.File('" + song.getAbsolutePath() + "'))");
        // For a file source, data is the script's file object, so its name is the file's name.
        assertEquals("song.mp3", AppDriver.eval("m.data.name"));
        await(() -> player.prepared);

        assertTrue(AppDriver.run("m.play();"));
        advance(2);
        assertTrue(AppDriver.run("m.pause();"));
        assertEquals(ShadowMediaPlayer.State.PAUSED, state(player));
        // While paused the clock moves on 3 s, but the position stays at the 2000 ms reached
        // before the pause.
        advance(3);
        assertEquals(2000, player.mediaPlayer.getCurrentPosition());
        // seek takes seconds, so 6.8 moves playback to 6800 ms; the wait accepts any progress
        // report that begins with 6.
        assertTrue(AppDriver.run("m.seek(6.8); m.play();"));
        assertEquals(ShadowMediaPlayer.State.STARTED, state(player));
        await(() -> events().contains("at 6"));

        // After stop, play prepares the player again and then starts it.
        assertTrue(AppDriver.run("m.stop();"));
        assertEquals(ShadowMediaPlayer.State.STOPPED, state(player));
        assertTrue(AppDriver.run("m.play();"));
        // Preparing again runs asynchronously, so the test waits until the player is actually
        // playing.
        await(() -> player.mediaPlayer.isPlaying());
        assertEquals(ShadowMediaPlayer.State.STARTED, state(player));
        // Once released, the object does nothing more.
        MediaPlayer released = player.mediaPlayer;
        // After release, play and seek must be ignored without a script error, which run's true
        // result shows.
        assertTrue(AppDriver.run("m.releaseMedia(); m.play(); m.seek(1);"));
        // END is the shadow's state for a released player; the reference is taken before release
        // so the old player can still be checked.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(released).getState());
        assertEquals(false, AppDriver.eval("m.isPlaying"));
    }

    @Test
    public void aPlayWhilePreparingIsDroppedAndTheCountRepeats() throws Exception {
        // SLOW needs 500 ms to prepare, so the play right after creation arrives while it is still
        // preparing.
        AudioPlayer player = create("createFromUri('" + SLOW + "')");
        // A play while the player prepares is dropped, not kept for later.
        assertTrue(AppDriver.run("m.play();"));
        advance(1);
        await(() -> player.prepared);
        // Still PREPARED, not STARTED: the early play was not kept.
        assertEquals(ShadowMediaPlayer.State.PREPARED, state(player));
        // A count of 0 plays nothing: the player is stopped.
        assertTrue(AppDriver.run("m.play(0);"));
        assertEquals(ShadowMediaPlayer.State.STOPPED, state(player));
        // Twice, and then it stays done.
        assertTrue(AppDriver.run("m.play(2.9);"));
        // A count of 2.9 gives two plays, so it is cut to a whole 2. The 1 s advance covers SLOW's
        // 500 ms preparation after the earlier stop.
        advance(1);
        await(() -> player.mediaPlayer.isPlaying());
        // At 10 s the first play ends with 'done', but the player starts again for the second one,
        // so its state is STARTED.
        advance(10);
        await(() -> events().contains("done"));
        assertEquals(ShadowMediaPlayer.State.STARTED, state(player));
        // The second play's end brings the second 'done', and the player stays in
        // PLAYBACK_COMPLETED with no third start.
        advance(10);
        await(() -> Double.valueOf(2).equals(AppDriver.eval("events.filter(function (e) { return e == 'done'; }).length")));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, state(player));
    }

    @Test
    public void playingFollowsAudioFocusAndHeadphones() throws Exception {
        // The shadow audio manager lets the test choose the answer to the next focus request and
        // reach the listener the player registered.
        ShadowAudioManager audio = shadowOf((AudioManager) KonyMain.getAppContext().getSystemService(Context.AUDIO_SERVICE));
        AudioPlayer player = create("createFromUri('" + SONG + "')");
        await(() -> player.prepared);
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        assertTrue(AppDriver.run("m.play();"));
        // With focus refused, play leaves the player prepared but not started.
        assertEquals(ShadowMediaPlayer.State.PREPARED, state(player));
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        // The script keeps 1.5 as given, but the player is set to 1.0, the top of MediaPlayer's
        // volume range.
        assertTrue(AppDriver.run("m.play(); m.volume = 1.5;"));
        assertEquals(1.0f, shadowOf(player.mediaPlayer).getLeftVolume(), 0);
        assertEquals(1.5, AppDriver.eval("m.volume"));
        // This 0.5 is the volume that comes back after ducking ends.
        assertTrue(AppDriver.run("m.volume = 0.5;"));

        AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;
        // A transient loss pauses the player, and the next gain resumes it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(ShadowMediaPlayer.State.PAUSED, state(player));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(ShadowMediaPlayer.State.STARTED, state(player));
        // Ducking mutes the player until the focus comes back.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking sets the player's volume to 0 while it keeps playing; the following gain
        // restores the 0.5 set earlier.
        assertEquals(0f, shadowOf(player.mediaPlayer).getLeftVolume(), 0);
        assertEquals(ShadowMediaPlayer.State.STARTED, state(player));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(0.5f, shadowOf(player.mediaPlayer).getLeftVolume(), 0);
        // A lasting loss pauses for good.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // After AUDIOFOCUS_LOSS, even a later gain leaves the player paused.
        assertEquals(ShadowMediaPlayer.State.PAUSED, state(player));

        // Unplugged headphones pause the player.
        assertTrue(AppDriver.run("m.play();"));
        // ACTION_AUDIO_BECOMING_NOISY is the broadcast Android sends when audio is about to move
        // to the speaker, such as when headphones are unplugged; the receiver runs once the main
        // looper idles.
        KonyMain.getAppContext().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, state(player));
    }

    @Test
    public void aPlayerErrorReachesOnMediaFailed() throws Exception {
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(10000, 0);
        // The shadow raises MEDIA_ERROR_IO 3000 ms into playback; onMediaFailed must receive it
        // under that constant's name.
        broken.scheduleErrorAtOffset(3000, MediaPlayer.MEDIA_ERROR_IO, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/broken.mp3"), broken);
        AudioPlayer player = create("createFromUri('http://media.example/broken.mp3')");
        await(() -> player.prepared);
        assertTrue(AppDriver.run("m.play();"));
        advance(3);
        await(() -> events().endsWith("MEDIA_ERROR_IO"));
        // An error also clears prepared.
        assertFalse(player.prepared);
    }

    @Test
    public void wrongArgumentsThrow100() throws Exception {
        AudioPlayer player = create("createFromUri('" + SONG + "')");
        await(() -> player.prepared);
        // Each attempt pushes the thrown code, or 'none' when nothing is thrown, so a call that
        // wrongly succeeds shows in the joined string.
        assertTrue(AppDriver.run("var codes = [];\n"
                + "function attempt(f) { try { f(); codes.push('none'); } catch (e) { codes.push(e.code); } }\n"
                + "var f = new voltmx.io.File('/tmp/rec.m4a');\n"
                + "attempt(function () { voltmx.media.createFromUri(5); });\n"
                + "attempt(function () { voltmx.media.createFromFile('/tmp/song.mp3'); });\n"
                + "attempt(function () { voltmx.media.record('/tmp/rec.m4a'); });\n"
                + "attempt(function () { voltmx.media.record(f, {onSuccess: 'yes'}); });\n"
                + "attempt(function () { voltmx.media.record(f, {onFailure: 1}); });\n"
                + "attempt(function () { m.play('twice'); });\n"
                + "attempt(function () { m.seek(); });\n"
                + "attempt(function () { m.seek('end'); });\n"
                + "attempt(function () { m.setCallbacks({onProgressCallBack: 1}); });\n"
                + "attempt(function () { m.setCallbacks({onMediaCompleted: {}}); });\n"
                + "attempt(function () { m.setCallbacks({onMediaFailed: true}); });"));
        // Eleven attempts, each expected to throw 100: a non-string URI, a path string where a
        // file object is needed (for createFromFile and record), non-function record callbacks, a
        // non-numeric play count, a missing or non-numeric seek, and non-function media callbacks.
        assertEquals("100,100,100,100,100,100,100,100,100,100,100", AppDriver.eval("codes.join()"));
    }
}
