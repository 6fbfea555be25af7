/*
 * Bridges a CollectionView2 item-display callback to a script function. It uses the view's model
 * to map the adapter position to the item and to its section and item indices, then calls the
 * function through the VM executor.
 */
package app.media;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.VMFunctionExecutor;

/**
 * Calls the script's onItemDisplay(widget, sectionIndex, itemIndex) when the layout manager places
 * an item; headers and footers are not reported.
 */
final class ItemDisplayHandler implements CollectionView2.ItemCallback {
    private final CollectionView2 owner;
    private final Function callback;

    ItemDisplayHandler(CollectionView2 owner, Function callback) {
        this.owner = owner;
        this.callback = callback;
    }

    public void onItemDisplay(int position) {
        ItemState item = this.owner.model.getItem(position);
        int[] indices = this.owner.model.getIndices(position);
        // If there is no item or no index pair, nothing is called.
        if (item == null || indices == null || item.isHeader || item.isFooter) {
            return;
        }
        LuaTable args = new LuaTable();
        args.add(this.owner);
        // The indices go as cached number objects: indices[0] is the section and indices[1] the
        // item, in the callback's argument order.
        args.add(CommonUtil.getCachedNumber(indices[0]));
        args.add(CommonUtil.getCachedNumber(indices[1]));
        VMFunctionExecutor.callFunction(this.callback, args);
    }
}
