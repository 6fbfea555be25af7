/*
 * Stands in for the NFC tag service behind a Tag, so that Ndef calls made in a test reach this
 * object instead of hardware. tag() stores the message here and builds a Tag whose only technology
 * is NDEF. That technology's extras carry the capacity, the read-only or read-write state, type 2
 * and the message, and this object is the tag's service. Ndef reads then return the stored message
 * and writes replace it, so a test can read back what the code under test wrote; every other call
 * answers a fixed value.
 */
package app.media;

import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.IBinder;

/**
 * An NDEF tag held to the device in a test: the tag service answers for it, and a write replaces
 * its message.
 */
public final class TagDevice implements INfcTag {
    /**
     * Shared by tag(), ndefRead and ndefWrite: it holds the latest written message, so each tag
     * needs its own TagDevice.
     */
    public NdefMessage message;

    /** A tag of this NDEF capacity, writable or not, holding the message. */
    public static Tag tag(TagDevice device, NdefMessage message, int maxSize, boolean writable) {
        device.message = message;
        Bundle ndef = new Bundle();
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, maxSize);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, writable ? Ndef.NDEF_MODE_READ_WRITE : Ndef.NDEF_MODE_READ_ONLY);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
        // The service handle 1 and the cookie 0 are what the Tag passes to the calls below, which
        // ignore the handle and accept any cookie.
        Tag tag = new Tag(new byte[]{4, 1, 2, 3}, new int[]{TagTechnology.NDEF}, new Bundle[]{ndef}, 1, 0L, device);
        // Robolectric's BasicTagTechnology.connect only flags the technology object; the tag
        // itself is marked connected here, as the real connect does.
        tag.setConnectedTechnology(TagTechnology.NDEF);
        return tag;
    }

    @Override public int connect(int handle, int technology) { return 0; }
    @Override public int reconnect(int handle) { return 0; }
    @Override public int[] getTechList(int handle) { return new int[]{TagTechnology.NDEF}; }
    @Override public boolean isNdef(int handle) { return true; }
    @Override public boolean isPresent(int handle) { return true; }
    @Override public TransceiveResult transceive(int handle, byte[] data, boolean raw) { return null; }
    @Override public NdefMessage ndefRead(int handle) { return message; }
    @Override public int ndefWrite(int handle, NdefMessage written) { message = written; return 0; }
    @Override public int ndefMakeReadOnly(int handle) { return 0; }
    @Override public boolean ndefIsWritable(int handle) { return true; }
    @Override public int formatNdef(int handle, byte[] key) { return 0; }
    @Override public Tag rediscover(int handle) { return null; }
    @Override public int setTimeout(int technology, int timeout) { return 0; }
    @Override public int getTimeout(int technology) { return 0; }
    @Override public void resetTimeouts() { }
    @Override public boolean canMakeReadOnly(int ndefType) { return false; }
    @Override public int getMaxTransceiveLength(int technology) { return 253; }
    @Override public boolean getExtendedLengthApdusSupported() { return false; }
    @Override public boolean isTagUpToDate(long cookie) { return true; }
    @Override public IBinder asBinder() { return null; }
}
