/*
 * Converts between script-side record tables and Android NDEF records: toNdefRecords builds
 * records from a list of tables keyed by type, data and mimeType, and toLuaTable produces the same
 * keys from a ParsedRecord.
 */
package app.media

import android.nfc.NdefRecord
import com.solvavo.api.io.RawBytes
import com.solvavo.vm.LuaNil
import com.solvavo.vm.LuaTable
import java.util.Locale

object NfcRecordCodec {
    @JvmStatic
    @Throws(NfcParseException::class)
    fun toNdefRecords(rs: LuaTable?): ArrayList<NdefRecord> {
        // A null table yields an empty list.
        val tables = rs?.list
        val records = arrayListOf<NdefRecord>()
        tables?.forEach { entry ->
            val ntable = entry as LuaTable
            val data = ntable.getTable("data")
            // type arrives as a script number; 103 is MIME, 102 is URI and 101 is text, and any
            // other value throws NfcParseException, discarding the records built so far.
            val type = (ntable.getTable("type") as Double).toInt()
            when (type) {
                103 -> {
                    val mimeT = ntable.getTable("mimeType")
                    if (mimeT == LuaNil.nil) { throw NfcParseException() }
                    // MIME entries need both a mimeType and RawBytes data.
                    val rawData = data as? RawBytes ?: throw NfcParseException()
                    val mime = rawData.getByteArray()
                    val mimeType = mimeT as String
                    val record = NdefRecord.createMime(mimeType, mime)
                    records.add(record)
                }
                102 -> {
                    val str = data as String
                    val uriRecord = NdefRecord.createUri(str)
                    records.add(uriRecord)
                }
                101 -> {
                    val str = data as String
                    // The language code comes from the device default locale, not from the table.
                    val locale = Locale.getDefault()
                    val textRecord = NdefRecord.createTextRecord(locale.language, str)
                    records.add(textRecord)
                }
                else -> {
                    throw NfcParseException()
                }
            }
        }
        return records
    }

    @JvmStatic
    fun createApplicationRecord(str: String):NdefRecord{
        return NdefRecord.createApplicationRecord(str);
    }

    @JvmStatic
    fun toLuaTable(record: ParsedRecord): LuaTable {
        val ntRecord = LuaTable()
        ntRecord.setTable("type", record.dataType)
        ntRecord.setTable("data", record.data)
        // mimeType is left out of the table rather than set to nil when it is absent.
        if (record.mimeType != null) {
            ntRecord.setTable("mimeType", record.mimeType)
        }
        return ntRecord
    }
}
