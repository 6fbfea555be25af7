/*
 * Handles a back navigation request for KonyMain.BackNavigation by trying each consumer in turn. A
 * playing video is stopped first, then the active form may consume the request as a swipe, and
 * otherwise the previous form is shown again. With no previous form the request goes to the
 * system, and a locked navigation stops it before any form change.
 */
package com.solvavo.android;

import android.view.KeyEvent;

import com.solvavo.api.ui.ContainerWidget2;
import com.solvavo.vm.LuaNil;

final class PlaybackTickTask implements Runnable {

    private KonyMain.BackNavigation holder;

    PlaybackTickTask(KonyMain.BackNavigation holder) {
        this.holder = holder;
    }


    @Override
    public final void run() {
        if (holder.main.videoView != null && holder.main.videoView.isPlaying()) {
            holder.main.stopVideo(4, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return;
        }
        // handleSwipe(true) is used only when the app type is not 1 and an active form has
        // layoutMode 9; every other case uses false. A true result means the form consumed the
        // request.
        if (KonyMain.getAppType() == 1 || holder.main.activeForm == null || holder.main.activeForm.layoutMode != 9) {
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


        // The lock is checked after the video and swipe steps, so those can still consume the
        // request while navigation is locked.
        if (holder.main.navigationLocked)
            return;


        String formName = holder.main.getPreviousFormName();

        // A null form name means there is nothing to go back to, so the key goes to the system
        // instead of showing a form.
        if (formName != null) {
            // If the target form has an in-transition entry, its name is stored as pendingFormName
            // and navigation is locked, so later requests stop at the lock check above; this form
            // is still shown below.
            if (ContainerWidget2.findForm(formName).getTable(ContainerWidget2.inTransitionKey) != LuaNil.nil) {
                holder.main.pendingFormName = formName;
                holder.main.setNavigationLocked(true);
            }
        } else {
            holder.main.backToSystem();
            return;
        }

        holder.main.prepareFormChange();
        holder.main.navigatingBack = true;
        ContainerWidget2.showForm(formName);


    }
}
