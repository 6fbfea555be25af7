package com.solvavo.android;

import android.view.KeyEvent;

import com.solvavo.api.ui.GestureHelperPlain;
import com.solvavo.vm.LuaNil;

/**
 * Back navigation step: lets a playing video, then the active form's swipe handling, consume the
 * event before any form change happens.
 */
final class PlaybackTickTask implements Runnable {

    private KonyMain.BackNavigation holder;

    PlaybackTickTask(KonyMain.BackNavigation holder) {
        this.holder = holder;
    }


    @Override
    public final void run() {
        if (holder.main.videoView != null && holder.main.videoView.isPlaying()) {
            KonyMain.access$3200(holder.main, 4, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        // Layout mode 9 outside app mode 1 passes true to handleSwipe; every other case passes
        // false.
        if (KonyMain.appMode == 1 || holder.main.activeForm == null || holder.main.activeForm.layoutMode != 9) {
            if (holder.main.activeForm != null) {
                if (holder.main.activeForm.handleSwipe(false)) {
                    return;
                }
            }
        } else {
            if (holder.main.activeForm != null) {
                if (holder.main.activeForm.handleSwipe(true)) {
                    return;
                }
            }
        }


        // A locked navigation state stops here, after video and swipe handling have already had
        // their chance.
        if (holder.main.navigationLocked)
            return;


        String formName = KonyMain.access$6000(holder.main);

        // A null form name means there is nothing to go back to, so access$6100 runs instead of
        // showing a form.
        if (formName != null) {
            if (GestureHelperPlain.getForm(formName).getTable(GestureHelperPlain.formConfigKey) != LuaNil.nil) {
                holder.main.pendingFormName = formName;
                KonyMain.access$3300(holder.main, true);
            }
        } else {
            KonyMain.access$6100(holder.main);
            return;
        }

        holder.main.prepareFormChange();
        // Set before showForm so the form change can see it is a backward navigation.
        holder.main.navigatingBack = true;
        GestureHelperPlain.showForm(formName);


    }
}
