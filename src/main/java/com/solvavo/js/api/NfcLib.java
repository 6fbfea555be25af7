/*
 * Forwards voltmx.nfc calls to NfcManager by interned name; only isNfcAvailable returns a value,
 * and unknown names return null.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

import app.media.NfcManager;

/**
 * Script binding for voltmx.nfc: isNfcAvailable, startScan(config, onTagFound, onError) and
 * stopScan, over NfcManager; a tag found reaches onTagFound as a list of voltmx.nfc.JSNFCTag.
 */
public final class NfcLib extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "voltmx.nfc";
	}

	@Override
	public Object[] execute(String methodName, Object[] args) {
		String name = methodName.intern();
		KonyApplication.getLogger().log(1, "JSNfcLib", " ENTER voltmx.nfc." + name);
		if (name == "isNfcAvailable") {
			return new Object[]{NfcManager.isNfcAvailable()};
		} else if (name == "startScan") {
			// The script's arguments go to the shared instance as they are; nothing checks them
			// here.
			NfcManager.INSTANCE.startScan(args);
		} else if (name == "stopScan") {
			NfcManager.INSTANCE.stopScan();
		}
		return null;
	}
}
