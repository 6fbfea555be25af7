/*
 * Stand-in for the Wearable API's node client (play-services-wearable), whose data layer is Google
 * Play services' (not on this device): the connected nodes are the stand-in watches of
 * com.solvavo.stubs.PairedWatch.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.solvavo.stubs.PairedWatch;

import java.util.List;

public class NodeClient {
    NodeClient() {
    }

    public Task<List<Node>> getConnectedNodes() {
        return Tasks.forResult(PairedWatch.connectedNodes());
    }
}
