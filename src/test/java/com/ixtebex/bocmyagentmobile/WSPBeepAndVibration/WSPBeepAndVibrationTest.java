/*
 * Calls the beep and vibration plug-in from a script, against Robolectric's vibrator and media
 * player shadows. Each MediaPlayer the plug-in creates is collected through the create listener,
 * so the test can count the sounds and check their source and state. The vibrator shadow tells
 * whether, and for how long, the plug-in asked it to vibrate.
 */
package com.ixtebex.bocmyagentmobile.WSPBeepAndVibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.provider.Settings;

import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.jsbindings.BindingsApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The beep and vibration plug-in as a script calls it (JS bindings on). */
@RunWith(RobolectricTestRunner.class)
@Config(application = BindingsApplication.class)
public class WSPBeepAndVibrationTest {
    @Test
    public void scriptVibratesAndPlaysTheNotificationSound() throws Exception {
        AppDriver.startApp();
        Context context = KonyMain.getAppContext();
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The device: a notification sound of 300 ms, and the ringer's volume up.
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // Every data source reports 300 ms of length and no preparation delay, so a player can
        // reach STARTED.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        assertTrue(AppDriver.run("var Beep = com.ixtebex.bocmyagentmobile.WSPBeepAndVibration.WSPBeepAndVibration;\n"
                + "Beep.beepWithVibration(false);"));
        // false plays the sound only: no vibration, and one player started on the default
        // notification sound.
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(DataSource.toDataSource(context, Settings.System.DEFAULT_NOTIFICATION_URI), players.get(0).getDataSource());

        assertTrue(AppDriver.run("Beep.beepWithVibration(true);"));
        assertTrue(shadowOf(vibrator).isVibrating());
        // true adds a 500 ms vibration to a second sound.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());

        // Stops the earlier vibration, so isVibrating below reflects only vibration().
        vibrator.cancel();
        assertTrue(AppDriver.run("Beep.vibration();"));
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        // vibration() creates no player, so the count stays at 2.
        assertEquals(2, players.size());
    }
}
