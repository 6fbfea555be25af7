/*
 * Exposes a MediaPlayer to script code as a JS object. The constructor picks a file or URL source
 * and starts asynchronous preparation, onPrepared marks the player ready and starts it if a start
 * is pending, and play, pause, stop, seekTo and release drive it from script. Playback requests
 * audio focus, listens for the becoming-noisy broadcast and runs a one-second ProgressTask timer;
 * reset tears these down once per preparation, guarded by the released flag. Callbacks reach
 * script as Messages with what 1, sent to the main handler with the callback as obj and any value
 * under "key0".
 */
package app.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

public final class AudioPlayer extends KonyJSObject implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    /**
     * Set to null by release; nearly every method checks it first, so after release calls do
     * nothing.
     */
    MediaPlayer mediaPlayer = null;
    private AudioFocusHelper focusHelper = null;
    /**
     * True from onPrepared until reset; seeking, pausing, stopping and starting all require it.
     */
    boolean prepared = false;
    /**
     * Set by pause; startPlayback uses it to tell a resume from a fresh start.
     */
    private boolean pausedByApp = false;
    /**
     * Set by stop, so the next play prepares again and onPrepared then starts playback.
     */
    private boolean pendingStart = false;
    /**
     * True while prepareAsync is in flight; play ignores every call during that time.
     */
    private boolean preparing = false;
    /**
     * Set by reset and cleared by onPrepared, so teardown runs once per preparation even when
     * error, stop and release each call reset.
     */
    private boolean released = false;
    boolean volumeDucked = false;
    boolean resumeAfterFocusLoss = false;
    boolean wasPlayingBeforeFocusLoss = false;
    private com.solvavo.api.io.IoFile fileSource = null;
    private String urlSource = null;
    private static int UNSET_SOURCE_TYPE = -1;
    // 1 = file source, 2 = URL source
    private int sourceType = UNSET_SOURCE_TYPE;
    // -1 loops forever
    private int loopCount = 1;
    float volume = 1.0F;
    Object progressCallback = null;
    private Object completionCallback = null;
    private Object errorCallback = null;
    private Timer progressTimer = null;
    /**
     * Package-private so AudioFocusListener can update it along with the duck and resume flags.
     */
    boolean hasAudioFocus = false;
    private AudioManager.OnAudioFocusChangeListener focusListener = null;
    private NoisyReceiver noisyReceiver = null;
    private IntentFilter noisyFilter = null;
    private static Context appContext;
    private AudioAttributes audioAttributes;

    private final class NoisyReceiver extends BroadcastReceiver {
        private AudioPlayer owner;
        
        private NoisyReceiver() {
            this.owner = AudioPlayer.this;
        }

         @Override
         public final void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("android.media.AUDIO_BECOMING_NOISY")) {
               this.owner.pause();
            }
         }
    }

    public AudioPlayer(Object[] args, long lngJSObjId) {
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setOnPreparedListener(this);
        this.mediaPlayer.setOnCompletionListener(this);
        this.mediaPlayer.setOnErrorListener(this);
        // An IoFile source gives type 1 and a String URL gives type 2; anything else leaves
        // UNSET_SOURCE_TYPE, so setSource returns false and the rest of the setup is skipped.
        Object src = args[0];
        if (src instanceof com.solvavo.api.io.IoFile) {
            this.sourceType = 1;
            this.fileSource = (com.solvavo.api.io.IoFile)src;
        }

        if (src instanceof String) {
            this.sourceType = 2;
            this.urlSource = (String)src;
        }

        if (this.setSource(this.sourceType)) {
            this.setJSObject(lngJSObjId);
            // Usage 1 and content type 2 are the platform's media usage and music content type;
            // the same attributes go with every focus request.
            this.audioAttributes = (new android.media.AudioAttributes.Builder()).setUsage(1).setContentType(2).build();
            this.mediaPlayer.setAudioAttributes(this.audioAttributes);
            this.setVolume(this.volume);
            // Kept in a static field because the noisy receiver is registered and unregistered
            // through this context.
            appContext = KonyMain.getAppContext();
            this.focusHelper = new AudioFocusHelper(appContext);
        }

    }

    /**
     * Returns true once a data source is set and prepareAsync has been called; any exception is
     * logged and gives false. FileNotFoundException is caught ahead of IOException because it is a
     * subclass.
     */
    private boolean setSource(int source) {
        if (this.mediaPlayer == null || source == UNSET_SOURCE_TYPE) {
            return false;
        }

        FileInputStream fileSourceStream = null;
        try {
            if (source == 1) {
                try {
                    File file = this.fileSource.getFile();
                    fileSourceStream = new FileInputStream(file);
                    // The player takes the stream's file descriptor; the finally block closes the
                    // stream on every path, including this successful return.
                    this.mediaPlayer.setDataSource(fileSourceStream.getFD());
                    this.prepareAsync();
                    return true;
                } catch (FileNotFoundException e) {
                    KonyApplication.getInstance().log(0, "MediaServer", e.getMessage());
                } catch (IllegalStateException e) {
                    KonyApplication.getInstance().log(0, "MediaServer", "MediaPlayer-started in an Illegal State");
                } catch (IllegalArgumentException e) {
                    KonyApplication.getInstance().log(0, "MediaServer", "Illegal Argument Passed to create,File/URL is not  valid");
                } catch (IOException e) {
                    KonyApplication.getInstance().log(0, "MediaServer", e.getMessage());
                }
            } else if (source == 2) {
                try {
                    this.mediaPlayer.setDataSource(this.urlSource);
                    this.prepareAsync();
                    return true;
                } catch (FileNotFoundException e) {
                    KonyApplication.getInstance().log(0, "MediaServer", e.getMessage());
                } catch (IllegalStateException e) {
                    KonyApplication.getInstance().log(0, "MediaServer", "MediaPlayer-started in an Illegal State");
                } catch (IllegalArgumentException e) {
                    KonyApplication.getInstance().log(0, "MediaServer", "Illegal Argument Passed to create,File/URL is not  valid");
                } catch (IOException e) {
                    KonyApplication.getInstance().log(0, "MediaServer", e.getMessage());
                }
            }

            return false;
        } finally {
            CommonUtil.closeQuietly(fileSourceStream);
        }
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        KonyApplication.getInstance().log(0, "MediaServer", "MediaServer-onComplete OnPlayBackCompleted");
        Object completeCallback = this.completionCallback;
        // The completion message carries only the callback, with no Bundle.
        if (completeCallback != LuaNil.nil) {
            Message succMsg = Message.obtain();
            succMsg.what = 1;
            succMsg.obj = completeCallback;
            KonyMain.getActContext();
            KonyMain.getMainHandler().sendMessage(succMsg);
        }

        // Example: loopCount 3 completes, drops to 2 and restarts; completes, drops to 1 and
        // restarts; completes again, no branch matches, so there are three plays in total.
        if (this.loopCount == -1) {
            this.restartPlayback(-1);
        } else if (this.loopCount > 1) {
        	loopCount--;
            this.restartPlayback(loopCount);
        }

    }

    @Override
    public final void onPrepared(MediaPlayer mp) throws IllegalStateException {
        KonyApplication.getInstance().log(0, "MediaServer", "MediaServer-onPrepared Media Prepared Listener called");
        this.prepared = true;
        this.preparing = false;
        // Clearing released lets reset tear down this new preparation.
        this.released = false;

        try {
            // pendingStart is only set by stop, so this starts playback that play asked for after
            // a stop; the first preparation after construction does not start on its own.
            if (this.pendingStart) {
                this.pendingStart = false;
                this.startPlayback();
            }
        } catch (IllegalStateException e) {
            KonyApplication.getInstance().log(0, "MediaServer", "MediaPlayer-started in an Illegal State");
            throw e;
        }

    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        String message = null;
        // These codes are mapped to the names of MediaPlayer's error constants. Any other code
        // leaves message null, so the callback receives null and nothing is logged.
        if (what == -1004) {
            message = "MEDIA_ERROR_IO";
        }

        if (what == -110) {
            message = "MEDIA_ERROR_TIMED_OUT";
        }

        if (what == 100) {
            message = "MEDIA_ERROR_SERVER_DIED";
        }

        if (what == -1010) {
            message = "MEDIA_ERROR_UNSUPPORTED";
        }

        if (what == 1) {
            message = "MEDIA_ERROR_UNKNOWN";
        }

        if (what == -1007) {
            message = "MEDIA_ERROR_MALFORMED";
        }

        // notifyError resets first, so an error stops the timer, gives up focus and unregisters
        // the receiver before the callback is posted.
        this.notifyError(this.errorCallback, message);
        if (message != null) {
            KonyApplication.getInstance().log(0, "MediaServer", "MediaServer-OnError " + message);
        }

        // Returning true marks the error as handled, so the platform does not follow it with
        // onCompletion.
        return true;
    }

    private void createFocusListener() {
        this.focusListener = new AudioFocusListener(this);
    }

    @Override
    public final void setTable(Object forWhat, Object parm1) {
        // Interned so that the == comparisons with literals below compare string contents.
        String key = ((String)forWhat).intern();
        if (key == "volume" && parm1 != LuaNil.nil) {
            // A non-nil volume must arrive as a Double; it is narrowed to float before clamping.
            Float volume = ((Double)parm1).floatValue();
            this.setVolume(volume);
        }
    }

    @Override
    public final Object getTable(Object forWhat) {
        String key = ((String)forWhat).intern();
        Object result;
        if (key == "isPlaying") {
            if (this.mediaPlayer != null) {
                result = this.mediaPlayer.isPlaying();
            } else {
                result = false;
            }

            return result;
        } else if (key == "volume") {
            // Returns the requested volume as stored, which may lie outside 0 to 1, or 0.0 after
            // release.
            return this.mediaPlayer != null?(double)this.volume:0.0D;
        } else if (key == "data") {
            // Returns the source object given to the constructor, or null once release has cleared
            // the type.
            if (this.sourceType == 1) {
                return this.fileSource;
            } else {
                return this.sourceType == 2?this.urlSource:null;
            }
        } else if (key == "duration") {
            return this.getDuration();
        } else {
            return super.getTable(forWhat);
        }
    }

    private void restartPlayback(int loopCount) {
        // Rewinds and goes through play, which only starts a prepared player that is not playing,
        // as is the case right after completion.
        if (this.mediaPlayer != null && this.prepared) {
            this.mediaPlayer.seekTo(0);
            this.play(loopCount);
        }

    }

    final Double getDuration() {
        int mediaLengthInMilliseconds = 0;
        if (this.mediaPlayer != null && this.prepared) {
            mediaLengthInMilliseconds = this.mediaPlayer.getDuration();
        }

        // CommonUtil.millisToSeconds converts the player's milliseconds for script use; the
        // unprepared case yields 0 before conversion.
        mediaLengthInMilliseconds = CommonUtil.millisToSeconds(mediaLengthInMilliseconds);
        return new Double((double)mediaLengthInMilliseconds);
    }

    private void setVolume(float volume) {
        // Example: 1.5 is stored as 1.5 but the player gets 1.0; -0.2 sends 0.0. Both channels
        // always get the same value.
        float clampedVolume = volume;
        if ((double)volume > 1.0D) {
            clampedVolume = 1.0F;
        }

        if ((double)volume < 0.0D) {
            clampedVolume = 0.0F;
        }

        if (this.mediaPlayer != null) {
            // the requested value is kept, the player gets the clamped one
            this.volume = volume;
            this.mediaPlayer.setVolume(clampedVolume, clampedVolume);
        }

    }

    private void prepareAsync() throws IllegalStateException {
        try {
            this.mediaPlayer.prepareAsync();
            // Set only if prepareAsync did not throw; a thrown exception is logged and passed on
            // to the caller.
            this.preparing = true;
        } catch (IllegalStateException e) {
            KonyApplication.getInstance().log(0, "MediaServer", "MediaPlayer-Prepared in an Illegal State");
            throw e;
        }

    }

    /**
     * Starts only a prepared player, and only if focus is granted; a refusal leaves playback
     * stopped and sends no callback.
     */
    final void startPlayback() throws IllegalStateException {
        if (this.mediaPlayer != null && this.prepared) {
            try {
                this.hasAudioFocus = this.requestAudioFocus();
                if (this.hasAudioFocus) {
                    // After a pause the receiver and timer from the earlier start are still in
                    // place, so only a fresh start sets them up.
                    if (!this.pausedByApp) {
                        this.registerNoisyReceiver();
                        this.startProgressTimer();
                    }

                    // A loop count of 0 stops instead of playing; stop then resets, which undoes
                    // the receiver and timer just set up.
                    if (this.loopCount == 0) {
                        this.stop();
                        return;
                    }

                    this.mediaPlayer.start();
                    this.pausedByApp = false;
                }
            } catch (IllegalStateException e) {
                KonyApplication.getInstance().log(0, "MediaServer", "MediaPlayer-Prepared in an Illegal State");
                throw e;
            }
        }

    }

    /**
     * Stores loopCount and either prepares again after a stop or starts a prepared, idle player.
     * Calls made while preparing or while already playing change nothing, not even loopCount.
     */
    public final void play(int loopCount) {
        if (this.mediaPlayer != null && !this.preparing) {
            try {
                if (!this.prepared && this.pendingStart) {
                    this.loopCount = loopCount;
                    this.prepareAsync();
                } else if (this.prepared && !this.mediaPlayer.isPlaying()) {
                    this.loopCount = loopCount;
                    this.startPlayback();
                }
            } catch (IllegalStateException e) {
                KonyApplication.getInstance().log(0, "MediaServer", "MediaPlayer Started in IllegalState");
                this.notifyError(this.errorCallback, "MediaPlayer Started in IllegalState");
            }
        }

    }

    private void registerNoisyReceiver() {
        // Receiver and filter are created once and reused; each call registers the same receiver
        // again.
        if (this.noisyReceiver == null) {
            this.noisyReceiver = new NoisyReceiver();
            this.noisyFilter = new IntentFilter("android.media.AUDIO_BECOMING_NOISY");
        }

        appContext.registerReceiver(this.noisyReceiver, this.noisyFilter);
    }

    @SuppressWarnings("deprecation")
	private boolean requestAudioFocus() {
        // The listener is created on first use and kept, so abandonAudioFocus later passes the
        // same object that requested focus.
        if (this.focusListener == null) {
            this.createFocusListener();
        }

        this.hasAudioFocus = AudioFocusHelper.requestFocus(this.focusListener, 3, 1, this.audioAttributes);
        return this.hasAudioFocus;
    }

    private void unregisterNoisyReceiver() {
        // Unregistering a receiver that is not registered throws, for example after an earlier
        // reset; that is caught and logged.
        try {
            if (this.noisyReceiver != null) {
                appContext.unregisterReceiver(this.noisyReceiver);
            }
        } catch (Exception e) {
            KonyApplication.getInstance().log(0, "MediaServer", "Noisy receiver not yet registered");
        }

    }

    @SuppressWarnings("deprecation")
	private void abandonAudioFocus() {
        // There is nothing to abandon if focus was never requested.
        if (this.focusListener != null) {
            AudioFocusHelper.abandonFocus(this.focusListener);
            this.hasAudioFocus = false;
            this.volumeDucked = false;
        }

    }

    private void startProgressTimer() {
        // Each call cancels any earlier Timer before making a new one, so only one runs at a
        // time.
        this.stopProgressTimer();
        // A cancelled Timer cannot schedule again, so a new one is made each time; the task runs
        // at once and then every 1000 ms.
        this.progressTimer = new Timer();
        // ProgressTask reads the duration when it is built, which works here because startPlayback
        // runs only on a prepared player.
        TimerTask timerTask = new ProgressTask(this);
        this.progressTimer.schedule(timerTask, 0L, 1000L);
    }

    private void stopProgressTimer() {
        if (this.progressTimer != null) {
            this.progressTimer.cancel();
        }

        // Cleared so that the next start does not cancel an already cancelled timer.
        this.progressTimer = null;
    }

    public final void pause() {
        // Acts only on a player that is actually playing; pausedByApp makes the next startPlayback
        // a resume.
        if (this.mediaPlayer != null && this.prepared && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
            this.pausedByApp = true;
        }

    }

    public final void stop() {
        if (this.mediaPlayer != null && this.prepared) {
            this.mediaPlayer.stop();
            // The stopped player cannot start again until prepared, so this marks that the next
            // play must prepare and then start.
            this.pendingStart = true;
            this.reset();
        }

    }

    private void reset() {
        // Runs once per preparation; loopCount goes back to 1 so that the next play sets it
        // afresh.
        if (this.mediaPlayer != null && !this.released) {
            this.prepared = false;
            this.preparing = false;
            this.pausedByApp = false;
            this.released = true;
            this.loopCount = 1;
            this.stopProgressTimer();
            this.abandonAudioFocus();
            this.unregisterNoisyReceiver();
        }
    }

    public final void release() {
        if (this.mediaPlayer != null) {
            // Teardown runs before the MediaPlayer is released; afterwards the source, listener
            // and receiver fields are cleared and the null mediaPlayer disables the other methods.
            this.reset();
            this.mediaPlayer.release();
            this.sourceType = UNSET_SOURCE_TYPE;
            this.fileSource = null;
            this.urlSource = null;
            this.focusListener = null;
            this.noisyReceiver = null;
            this.noisyFilter = null;
            this.mediaPlayer = null;
        }
    }

    public final void seekTo(int position) {
        if (this.mediaPlayer != null && this.prepared) {
            // CommonUtil.secondsToMillis converts the script position into the milliseconds seekTo
            // expects.
            position = CommonUtil.secondsToMillis(position);
            this.mediaPlayer.seekTo(position);
        }

    }

    public final void setCallbacks(Object pCallback, Object onSuccessCallback, Object onErrorCallback) {
        // After release the callbacks are not stored.
        if (this.mediaPlayer != null) {
            this.progressCallback = pCallback;
            this.completionCallback = onSuccessCallback;
            this.errorCallback = onErrorCallback;
        }

    }

    private void notifyError(Object currentCallbackVar, String message) {
        // Reset runs even when no error callback is set, so every error tears playback down.
        this.reset();
        if (currentCallbackVar != LuaNil.nil) {
            Message succMsg = Message.obtain();
            succMsg.what = 1;
            succMsg.obj = currentCallbackVar;
            Bundle succBundle = new Bundle(0);
            Serializable succVal = message;
            // The message text, which may be null, goes to script under "key0".
            succBundle.putSerializable("key0", succVal);
            succMsg.setData(succBundle);
            KonyMain.getActContext();
            KonyMain.getMainHandler().sendMessage(succMsg);
        }

    }
}
