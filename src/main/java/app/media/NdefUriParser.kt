/*
 * Turns a URI NDEF record into a ParsedRecord holding the URI text, with a null third field; a
 * record that toUri cannot map fails with NfcParseException.
 */
package app.media

import android.nfc.NdefRecord

object NdefUriParser {
    /**
     * A well-known URI record (or an absolute-URI record) as its full URI, its prefix code
     * expanded; type 102 is what NfcRecordCodec writes back as a URI record.
     */
    @JvmStatic
    fun parseUri(record: NdefRecord): ParsedRecord {
        val uri = record.toUri() ?: throw NfcParseException()
        return ParsedRecord(102, uri.toString(), null)
    }
}
