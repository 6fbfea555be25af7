/*
 * Writes an NDEF message through whichever of the two Android NFC technologies the tag offers,
 * checking an NDEF tag for writability and size first.
 */
package app.media

import android.nfc.NdefMessage
import android.nfc.Tag
import android.nfc.tech.Ndef
import android.nfc.tech.NdefFormatable
import java.io.IOException

object NdefWriter {
    /**
     * Writes the message over the tag's NDEF content. An NDEF tag must be writable and large
     * enough for the whole message; a tag that is not yet NDEF-formatted is formatted with it.
     */
    @JvmStatic
    @Throws(IOException::class, NdefSizeException::class, NotWritableException::class)
    fun writeMessage(message: NdefMessage, tag: Tag) {
        val ndef = Ndef.get(tag)
        // Ndef.get gives null for a tag without NDEF support, which then falls through to
        // formatting.
        if (ndef != null) {
            ndef.connect()
            try {
                if (!ndef.isWritable) {
                    throw NotWritableException()
                }
                // The size is checked against the serialized length, so a message that is too
                // large fails with the tag's capacity instead of failing during the write.
                if (message.toByteArray().size > ndef.maxSize) {
                    throw NdefSizeException(ndef.maxSize)
                }
                ndef.writeNdefMessage(message)
            } finally {
                ndef.close()
            }
            return
        }
        // A tag that offers neither technology fails with an IOException.
        val formatable = NdefFormatable.get(tag) ?: throw IOException("The tag does not support NDEF.")
        formatable.connect()
        try {
            formatable.format(message)
        } finally {
            formatable.close()
        }
    }
}
