/*
 * Replays map operations that were asked for before the map had rendered, once the render listener
 * fires. It sets scroll and zoom from the layout's initialized state. It then applies any stored
 * camera, pending bounds and pending fit-to-bounds, in that order, and clears each pending value
 * after applying it.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class BoundsListener implements MapLayout.RenderListener {
    private BaseWidgetController controller;

    BoundsListener(BaseWidgetController controller) {
        this.controller = controller;
    }

    @Override
    public final void onRendered() {
        if (this.controller.mapLayout != null) {
            // XOR with true negates, so scrolling and zooming are enabled only while
            // isInitialized() returns false.
            this.controller.setScrollEnabled(this.controller.mapLayout.isInitialized() ^ true);
            this.controller.setZoomEnabled(this.controller.mapLayout.isInitialized() ^ true);
            // The camera is applied only when one was stored as a real value, neither Java null
            // nor the nil sentinel.
            if (!(this.controller.pendingCamera == null || this.controller.pendingCamera == LuaNil.nil)) {
                this.controller.applyCamera(this.controller.pendingCamera, this.controller.pendingCameraParam);
            }
            Object pendingBounds = BaseWidgetController.getPendingValue(this.controller, "setBounds");
            if (pendingBounds != LuaNil.nil) {
                this.controller.setBounds((LuaTable) pendingBounds);
                BaseWidgetController.clearPendingValue(this.controller, "setBounds", LuaNil.nil);
            }
            Object pendingMarkers = BaseWidgetController.getPendingFit(this.controller, "fitToBounds");
            if (pendingMarkers != LuaNil.nil) {
                this.controller.fitToBounds((LuaTable) pendingMarkers);
                BaseWidgetController.clearPendingFit(this.controller, "fitToBounds", LuaNil.nil);
            }
        }
    }
}
