/*
 * Turns a MIME media record into a type-103 ParsedRecord whose data is a script raw-bytes object
 * wrapping the payload, with the MIME type taken from NdefRecord.toMimeType.
 */
package app.media

import android.nfc.NdefRecord
import com.solvavo.android.KonyApplication
import com.solvavo.js.api.KonyJSObject
import com.solvavo.vmintf.KonyJSVM

object NfcMimeParser {
    @JvmStatic
    fun parse(record: NdefRecord): ParsedRecord {
        KonyApplication.getInstance().log(1, "MediaParser", "NFC Parsing Media data ENTER")
        val arg = arrayOfNulls<Any>(1)
        arg[0] = record.getPayload()
        val rawBytes: KonyJSObject = KonyJSVM.createJSObject("voltmx.types.RawBytes", arg)
        val mimeType = record.toMimeType()
        KonyApplication.getInstance().log(1, "MediaParser", "NFC Parsing Media data EXIT")
        val pr = ParsedRecord(103, rawBytes, mimeType)
        return pr
    }
}
