/*
 * Records microphone audio as AAC in an MPEG-4 file for script code. The constructor takes the
 * target IoFile and optional onSuccess and onFailure callbacks. start checks permission, requests
 * audio focus, renames the target to .m4a and starts the MediaRecorder; stop finishes the file and
 * hands it back as a new voltmx.io.File object. Every failure path goes through sendCallback,
 * which resets the recorder and abandons focus before posting to the main handler, and the idle
 * flag keeps that reset from running twice.
 */
package app.media;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AudioRecorder extends KonyJSObject implements MediaRecorder.OnErrorListener {
   private MediaRecorder recorder = null;
   private AudioFocusHelper focusHelper = null;
   private boolean recording = false;
   /**
    * True once the recorder has been reset after a session; start clears it, so resetRecorder only
    * runs when there is something to undo.
    */
   private boolean idle = false;
   /**
    * Set by the first successful rename and kept, so later starts record into the same .m4a path.
    */
   private String outputPath = null;
   private File outputFile = null;
   private Object onSuccessCallback = null;
   private Object onFailureCallback = null;
   boolean hasFocus = false;
   private AudioManager.OnAudioFocusChangeListener focusListener = null;

   public AudioRecorder(Object[] args, long lngJSObjId) {
      this.setJSObject(lngJSObjId);
      this.recorder = new MediaRecorder();
      this.recorder.setOnErrorListener(this);
      // args[1] is optional; when it is a LuaTable, its onSuccess and onFailure entries become the
      // callbacks, otherwise both stay null.
      if(args.length > 1) {
         Object options = args[1];
         if(options != null && options instanceof LuaTable) {
            LuaTable table = (LuaTable)options;
            this.onSuccessCallback = table.getTable("onSuccess");
            this.onFailureCallback = table.getTable("onFailure");
         }
      }

      // args[0] must be an IoFile; its file is the target that start renames.
      this.outputFile = ((com.solvavo.api.io.IoFile)args[0]).getFile();
      this.focusHelper = new AudioFocusHelper(KonyMain.getAppContext());
   }

   @Override
   public final void onError(MediaRecorder mr, int what, int extra) {
      KonyApplication.getInstance().log(0, "MediaRecorder", "MediaRecorder-Error Media Error Listener called");
      String message = null;
      // Only codes 100 and 1 are handled; any other code is ignored and recording goes on.
      if(what == 100) {
         message = "MEDIA_ERROR_SERVER_DIED";
      }

      if(what == 1) {
         message = "MEDIA_RECORDER_ERROR_UNKNOWN";
      }

      if(message != null) {
         this.recording = false;
         this.sendCallback(this.onFailureCallback, message);
      }

   }

   public final void start() {
      try {
         // Any exception from the permission check counts as a denial and is reported to
         // onFailure.
         RuntimePermissions.ensurePermission(256, "denied");
      } catch (Exception e) {
         KonyApplication.getInstance().log(0, "MediaRecorder", "Permission Denied");
         this.sendCallback(this.onFailureCallback, "PermissionDenied");
         return;
      }

      // Ignored while already recording.
      if(this.recorder != null && !this.recording) {
         if(this.focusListener == null) {
            this.focusListener = new AudioFocusHandler(this);
         }
         // Usage 1 and content type 2 are the platform's media usage and music content type.
         AudioAttributes audioAttributes = (new AudioAttributes.Builder()).setUsage(1).setContentType(2).build();
         this.hasFocus = AudioFocusHelper.requestFocus(this.focusListener, 3, 1, audioAttributes);
         if(this.hasFocus) {
            try {
               // the recording is written as .m4a, so the target file is renamed first
               if(this.outputPath == null && this.outputFile != null) {
                  String filePath = this.outputFile.getName();
                  int at = filePath.lastIndexOf('.');
                  String extension;
                  // Read from the name, as folders may have dots; a dot at its start or end is no
                  // extension.
                  if(at > 0 && at < filePath.length() - 1) {
                     extension = filePath.substring(at + 1);
                  } else {
                     extension = "";
                  }

                  // Examples: "memo.3gp" becomes "memo.m4a", "memo" becomes "memo.m4a", and
                  // ".memo" becomes ".memo.m4a".
                  if(extension.equals("")) {
                     this.outputPath = this.outputFile + ".m4a";
                  } else {
                     // The quoted extension anchored at $ replaces only the final extension, and
                     // quoteReplacement keeps the replacement literal.
                     this.outputPath = this.outputFile.toString().replaceFirst(Pattern.quote("." + extension) + "$", Matcher.quoteReplacement(".m4a"));
                  }

                  File renamedFile = new File(this.outputPath);
                  boolean renamed = this.outputFile.renameTo(renamedFile);
                  // If the rename fails, outputPath stays null and the next start tries the rename
                  // again.
                  if(!renamed) {
                     this.outputPath = null;
                  }
               }

               // reset brings a reused recorder back to its initial state; the setters that follow
               // must run in this order (source, format, output, encoder) before prepare and
               // start.
               this.recorder.reset();
               this.idle = false;
               this.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
               this.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
               this.recorder.setOutputFile(this.outputPath);
               this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
               this.recorder.prepare();
               this.recorder.start();
               this.recording = true;
            }  catch(FileNotFoundException e) {
               this.sendCallback(this.onFailureCallback, e.getMessage());
            } catch (IllegalStateException e) {
               this.sendCallback(this.onFailureCallback, "Recorder started in Illegal State");
            } catch (IOException e) {
               this.sendCallback(this.onFailureCallback, e.getMessage());
            }
         } else {
            this.sendCallback(this.onFailureCallback, "Record Focus not Granted");
         }
      }
   }

   private void resetRecorder() {
      if(this.recorder != null && !this.idle) {
         if(this.focusListener != null) {
            AudioFocusHelper.abandonFocus(this.focusListener);
            this.hasFocus = false;
         }

         this.recorder.reset();
         this.idle = true;
      }

   }

   public final void stop() {
      if(this.recorder != null && this.recording) {
         try {
            // stop throws a RuntimeException when no valid audio was captured, for example right
            // after start; the failure path then resets through sendCallback.
            this.recorder.stop();
         } catch (RuntimeException e) {
            this.recording = false;
            this.sendCallback(this.onFailureCallback, e.getMessage());
            return;
         }
         // Wraps the recorded path in a new script file object, which is sent as "key0".
         com.solvavo.api.io.IoFile outputFile = (com.solvavo.api.io.IoFile)KonyJSVM.createJSObject("voltmx.io.File", new Object[]{new File(this.outputPath)});
         Object callback = this.onSuccessCallback;
         if(callback != LuaNil.nil) {
            Message succMsg = Message.obtain();
            succMsg.what = 1;
            succMsg.obj = callback;
            Bundle succBundle = new Bundle(0);
            com.solvavo.api.io.IoFile succVal = outputFile;
            succBundle.putSerializable("key0", succVal);
            succMsg.setData(succBundle);
            KonyMain.getActContext();
            KonyMain.getMainHandler().sendMessage(succMsg);
         }

         this.recording = false;
         // recording is cleared first so that a later release does not call stop again.
         this.resetRecorder();
      }

   }

   public final void release() {
      if(this.recorder != null) {
         // Stopping first delivers the success callback for a recording that is still running.
         if(this.recording) {
            this.stop();
         }

         this.resetRecorder();
         this.recorder.release();
         this.focusListener = null;
         this.recorder = null;
         this.outputFile = null;
      }

   }

   private void sendCallback(Object callback, String message) {
      // Reset comes first, so focus is given up even when no callback is set.
      this.resetRecorder();
      if(callback != LuaNil.nil) {
         Message errorMsg = Message.obtain();
         errorMsg.what = 1;
         errorMsg.obj = callback;
         Bundle errorBundle = new Bundle(0);
         String errorVal = message;
         errorBundle.putSerializable("key0", errorVal);
         errorMsg.setData(errorBundle);
         KonyMain.getActContext();
         KonyMain.getMainHandler().sendMessage(errorMsg);
      }

   }
}
