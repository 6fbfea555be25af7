/*
 * Runnable holding a widget and a script table; run reads the widget's renderer at that moment and
 * hands each String in the table's list to removeModel, skipping other entries.
 */
package app.media;

import com.solvavo.vm.LuaTable;

/**
 * Removes the models whose ids the script lists (ARRendererLibrary's remove) from the renderer, on
 * the UI thread, where their nodes live; ids of no model are passed over.
 */
final class ARStartTask implements Runnable {
    private ARWidget owner;
    private LuaTable config;

    ARStartTask(ARWidget owner, LuaTable config) {
        this.owner = owner;
        this.config = config;
    }

    @Override
    public final void run() {
        ARRenderer renderer = owner.renderer;
        // Without a renderer nothing is removed and the table is not read.
        if (renderer == null) {
            return;
        }
        for (Object modelId : config.list) {
            if (modelId instanceof String) {
                renderer.removeModel((String) modelId);
            }
        }
    }

}
