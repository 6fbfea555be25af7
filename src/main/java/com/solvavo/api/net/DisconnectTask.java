package com.solvavo.api.net;

import com.solvavo.api.util.CommonUtil;

/**
 * Disconnects the owner's connection, marks the owner as disconnected and closes its input stream
 * quietly. It does nothing when no connection is set.
 */
final class DisconnectTask implements Runnable {
	private ServiceInvokerURLConnection owner;

	DisconnectTask(ServiceInvokerURLConnection owner) {
		this.owner = owner;
	}

	public final void run() {
		if (owner.connection != null) {
			owner.connection.disconnect();
			owner.disconnected = true;
			CommonUtil.closeQuietly(owner.inputStream);

		}
	}
}
