/*
 * Decodes an NFC Forum text record payload into a type-101 ParsedRecord without a mimeType.
 */
package app.media

import android.nfc.NdefRecord
import com.solvavo.android.KonyApplication
import java.nio.charset.Charset

object NfcTextParser {
    @JvmStatic
    fun parse(record: NdefRecord): ParsedRecord {
        KonyApplication.getInstance().log(1, "TextParser", "NFC Parsing text data ENTER")
        val payload = record.getPayload()
        if (payload == null || payload.isEmpty()) {
            throw NfcParseException()
        }
        // The status byte holds the encoding in bit 7 and the language code length in its low six
        // bits; for the payload 0x02 'e' 'n' 'H' 'i', a length of 2 gives textLength 5-2-1=2 and
        // the text Hi from offset 3.
        val textEncoding = if ((payload[0].toInt() and 128) == 0) "UTF-8" else "UTF-16"
        val languageCodeLength = payload[0].toInt() and 63
        val textLength = (payload.size - languageCodeLength) - 1
        // A language length larger than the payload throws here rather than reading out of range.
        if (textLength < 0) {
            throw NfcParseException()
        }
        val text =
            String(payload, languageCodeLength + 1, textLength, Charset.forName(textEncoding))
        KonyApplication.getInstance().log(1, "TextParser", "NFC Parsing text data EXIT")
        val pr = ParsedRecord(101, text, null, 4)
        return pr
    }
}
