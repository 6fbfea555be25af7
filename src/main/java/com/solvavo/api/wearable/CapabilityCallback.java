/*
 * Turns the outcome of a capability lookup into a result for script code. When the lookup
 * completes, the matched nodes become a LuaTable of per-node tables, stored in the shared holder
 * of the owning CapabilityTask. The holder gets an empty Vector instead when nothing matched or
 * the lookup failed. If the task carries a callback, the result is then posted to the main handler
 * in a Bundle along with two flags.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Node;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.util.Set;
import java.util.Vector;

final class CapabilityCallback implements OnCompleteListener<CapabilityInfo> {
    private CapabilityTask capabilityTask;

    CapabilityCallback(final CapabilityTask capabilityTask) {
        this.capabilityTask = capabilityTask;
    }

    @Override
    public final void onComplete(final Task<CapabilityInfo> task) {
        if (task.isSuccessful()) {
            final Set<Node> nodes = ((CapabilityInfo)task.getResult()).getNodes();
            if (nodes.size() > 0) {
                // Each node becomes a three-field table (displayName, nodeId, isNearby), appended
                // in set iteration order; two nodes give a two-entry table.
                final LuaTable t2 = new LuaTable(nodes.size(), 0);
                for (final Node node : nodes) {
                    final LuaTable t3 = new LuaTable(0, 3);
                    t3.setTable("displayName", node.getDisplayName());
                    t3.setTable("nodeId", node.getId());
                    t3.setTable("isNearby", node.isNearby());
                    t2.add((Object)t3);
                }
                this.capabilityTask.holder.value = t2;
            } else {
                // An empty Vector, not an empty table, stands for no nodes; the failure path below
                // stores the same value, so a script cannot tell the two apart from the result
                // alone.
                this.capabilityTask.holder.value = new Vector();
            }
        } else {
            KonyApplication.getLogger().log(2, WearableModule.TAG, " CapabilityAPI on result  Failed. ");
            this.capabilityTask.holder.value = new Vector();
        }

        if (this.capabilityTask.callback != null) {
            KonyApplication.getLogger().log(0, WearableModule.TAG, "CapabilityAPI callback is called.");
            final Message obj = Message.obtain();
            obj.what = 1;
            obj.obj = this.capabilityTask.callback;
            final Bundle data = new Bundle(3);
            // The holder is untyped here, so the value is cast to its concrete Serializable type
            // to pick the putSerializable call.
            if (this.capabilityTask.holder.value instanceof LuaTable) {
                data.putSerializable("key0", (LuaTable) this.capabilityTask.holder.value);
            } else {
                data.putSerializable("key0", (Vector) this.capabilityTask.holder.value);
            }
            data.putSerializable("hideProgress", true);
            data.putSerializable("keepVKBOpen", true);
            obj.setData(data);
            KonyMain.getMainHandler().sendMessage(obj);
        }
    }
}
