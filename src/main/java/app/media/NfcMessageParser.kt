/*
 * Converts an NDEF message into parsed records in message order, sending each record by its type
 * name format and record type to the text, URI or MIME parser.
 */
package app.media

import android.nfc.NdefMessage
import android.nfc.NdefRecord
import java.util.Arrays

object NfcMessageParser {
    @JvmStatic
    @Throws(NfcParseException::class)
    fun parseMessage(ndefMessage: NdefMessage): ArrayList<ParsedRecord> {
        val messageRecords = arrayListOf<ParsedRecord>()
        for (record in ndefMessage.getRecords()) {
            when {
                // Well-known records other than text and URI produce no entry, so the result can
                // be shorter than the record count.
                record.getTnf() == NdefRecord.TNF_WELL_KNOWN -> {
                    when {
                        Arrays.equals(record.getType(), NdefRecord.RTD_TEXT) -> {
                            messageRecords.add(NfcTextParser.parse(record))
                        }
                        Arrays.equals(record.getType(), NdefRecord.RTD_URI) -> {
                            messageRecords.add(NdefUriParser.parseUri(record))
                        }
                        else -> {

                        }
                    }
                }
                record.getTnf() == NdefRecord.TNF_MIME_MEDIA -> {
                    messageRecords.add(NfcMimeParser.parse(record))
                }
                else -> {
                    // Any other format aborts the whole message, dropping records already parsed.
                    throw NfcParseException()
                }
            }
        }
        return messageRecords
    }
}
