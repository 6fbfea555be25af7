/*
 * Wraps one scanned NFC tag and the NDEF messages read from it, so scripts can read its records or
 * write new ones through success and failure callbacks. The tag comes only from the two-argument
 * constructor and the messages only from setNdefMessages, so messages must be supplied before
 * readTag has data to return. readTag runs each message through NfcMessageParser and
 * NfcRecordCodec to build tables. writeTag and writeRecord build one NdefMessage, optionally
 * keeping the records of the first stored message, and pass it to NdefWriter. Missing callbacks
 * throw; every later failure goes through sendError with a numeric code, and success receives a
 * table.
 */
package app.media

import android.Manifest
import android.content.pm.PackageManager
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.Tag
import androidx.core.content.ContextCompat
import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.js.api.KonyJSObject
import com.solvavo.vm.Function
import com.solvavo.vm.LuaError
import com.solvavo.vm.LuaTable

class NfcTag : KonyJSObject {

    private val logTag = "JSNFCTag"
    private var tag: Tag? = null
    private var ndefMessages: List<NdefMessage>? = null

    constructor() : super()

    /**
     * Stores tagRef in the inherited handle next to the platform Tag. The no-argument constructor
     * leaves tag null, which makes both write methods fail with code 5.
     */
    constructor(tag: Tag, tagRef: Long) : this() {
        this.handle = tagRef
        this.tag = tag
    }

    fun setNdefMessages(ndefMessages: List<NdefMessage>?) {
        this.ndefMessages = ndefMessages
    }

    /**
     * Once both callbacks are present, exactly one of them is called: success with all records of
     * all stored messages, or failure with a single error.
     */
    fun readTag(success: Function?, failure: Function?) {
        // check for callbacks
        if (success == null || failure == null) {
            KonyApplication.getLogger().log(2, logTag, "callbacks not supplied")
            throw LuaError(
                101, "Error", "callbacks not supplied"
            )
        }
        // check for no data
        if (ndefMessages == null) {
            // Only null counts as no data here. An empty list passes this check, and success then
            // receives an empty table.
            KonyApplication.getLogger().log(2, logTag, "No data to read from the Tag.")
            sendError(failure, 99999, "No data to read from the Tag.")
            return
        }
        // extract ndef records from tag
        val records = ArrayList<LuaTable>()
        // The property is copied to a local because Kotlin cannot smart-cast a mutable property to
        // non-null.
        val messages = ndefMessages
        if (messages != null) {
            for (message in messages) {
                // A parse error in any message ends the whole read. Records gathered from earlier
                // messages are dropped, failure gets code 8 for NfcParseException or 99999 for any
                // other exception, and success is not called.
                try {
                    // parse each ndef message
                    val recordList: List<ParsedRecord> = NfcMessageParser.parseMessage(message)

                    for (record in recordList) {
                        // build LuaTable of record and add to list
                        val luaRecord = NfcRecordCodec.toLuaTable(record)
                        records.add(luaRecord)
                    }
                } catch (ex: NfcParseException) {
                    KonyApplication.getLogger().log(2, logTag, "Unsupported data type")
                    sendError(failure, 8, ex.message)
                    return
                } catch (ex: Exception) {
                    KonyApplication.getLogger().log(
                        2, logTag, NfcManager.getErrorMessages()[99999]
                    )
                    sendError(failure, 99999, ex.message)
                    return
                }
            }
        }

        // Records keep their message order. Two messages holding two records and one record give a
        // result table with three entries, with the first message's records first.
        val luaRecords = records.toTypedArray()
        val resultTable = LuaTable()
        for (luaRecord in luaRecords) {
            resultTable.add(luaRecord)
        }
        CommonUtil.postTableCallback(resultTable, success)
    }

    /**
     * The failure payload holds errorCode and errorMessage; errorMessage is null when the
     * exception carries no message.
     */
    private fun sendError(failure: Function, errorCode: Int, errorMessage: String?) {
        val errorTable = LuaTable()
        errorTable.setTable("errorCode", errorCode)
        errorTable.setTable("errorMessage", errorMessage)
        CommonUtil.postTableCallback(errorTable, failure)

    }

    fun writeTag(
        records: LuaTable?,
        isAppendRecord: Boolean,
        success: Function?,
        failure: Function?
    ) {
        // check for callbacks
        if (success == null || failure == null) {
            KonyApplication.getLogger().log(2, logTag, "callbacks not supplied")
            throw LuaError(
                101, "Error", "callbacks not supplied"
            )
        }
        // check for permission
        if (ContextCompat.checkSelfPermission(
                KonyMain.getAppContext(), Manifest.permission.NFC
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // This permission check runs before the tag check, so without the NFC permission code
            // 9 is reported even when tag is null.
            sendError(
                failure, 9,
                NfcManager.getErrorMessages()[9]
            )
            return
        }
        // check for null tag
        if (tag == null) {
            KonyApplication.getLogger()
                .log(2, logTag, "NFC tag is null")
            sendError(
                failure, 5,
                NfcManager.getErrorMessages()[5]
            )
            return
        }
        // records to write on the tag
        val ndefRecords = ArrayList<NdefRecord>()
        // create records to add to tag
        val records1: List<NdefRecord>
        // Records are converted before the tag is touched, so a bad records table fails with code
        // 8 or 99999 and nothing is written.
        try {
            val newRecords = NfcRecordCodec.toNdefRecords(records)
            records1 = newRecords
        } catch (ex: NfcParseException) {
            KonyApplication.getLogger().log(
                2, logTag, "NFC unsupported data type"
            )
            sendError(failure, 8, ex.message)
            return
        } catch (e: Exception) {
            KonyApplication.getLogger().log(
                2, logTag, "NFC Exception while creating data :: " + e.message
            )
            sendError(failure, 99999, e.message)
            return
        }

        // Only the first stored message is kept. Appending C to a tag whose first message holds A
        // and B writes A, B, C, and any further stored messages are left out of the new message.
        // Without append, or with no stored messages, only the new records are written.
        if (isAppendRecord) {
            if (ndefMessages != null && ndefMessages!!.isNotEmpty()) {
                //Append new records at the end of old ones
                val message = ndefMessages!![0]
                ndefRecords.addAll(message.records)
                ndefRecords.addAll(records1)
            } else {
                //No data is available to append only records passed wil be written
                ndefRecords.addAll(records1)
            }
        } else {
            //Setting all the records passed by the developer on tag
            ndefRecords.addAll(records1)
        }
        // write records to NFC tag
        try {
            // Each write failure posts one error and returns, so success is reached only after
            // writeMessage returns normally.
            val message = NdefMessage(ndefRecords.toTypedArray())
            NdefWriter.writeMessage(message, tag!!)
        } catch (ex: NdefSizeException) {
            // message size is greater than tag capacity
            KonyApplication.getLogger().log(
                2, logTag, "NFC Data size exceeded"
            )
            sendError(failure, 7, ex.message)
            return
        } catch (ex: NotWritableException) {
            // read only ndef tag
            KonyApplication.getLogger().log(
                2, logTag, "NFC read only card"
            )
            sendError(failure, 6, ex.message)
            return
        } catch (e: Exception) {
            KonyApplication.getLogger().log(
                2, logTag, "NFC exception while writing data ::" + e.message
            )
            sendError(failure, 99999, e.message)
            return
        }

        // Success receives an empty table; nothing about the written records is passed back.
        CommonUtil.postTableCallback(LuaTable(), success)
    }

    /**
     * Unlike writeTag, this method always keeps the records of the first stored message and offers
     * no switch to replace them.
     */
    fun writeRecord(data: String, success: Function?, failure: Function?) {
        // check for callbacks
        if (success == null || failure == null) {
            KonyApplication
                .getLogger()
                .log(
                    2, logTag, "callbacks not supplied"
                )
            throw LuaError(101, "Error", "callbacks not supplied")
        }
        // check for null tag
        if (tag == null) {
            KonyApplication.getLogger()
                .log(
                    2, logTag, "NFC tag is null"
                )
            sendError(
                failure,
                5,
                NfcManager.getErrorMessages().get(5)
            )
            return
        }

        // create record to add to tag
        val record = NfcRecordCodec.createApplicationRecord(data)
        // get existing records on tag
        val ndefRecords = ArrayList<NdefRecord>()
        // Only the first stored message's records are carried over. With no stored messages, the
        // written message holds the application record alone.
        if (ndefMessages != null && ndefMessages!!.isNotEmpty()) {
            val existingMessage = ndefMessages!![0]
            ndefRecords.addAll(existingMessage.records)
        }

        // the application record is added after any existing Ndef Records
        ndefRecords.add(record)

        // write records to NFC tag
        try {
            // The try covers only building and writing the message, so an exception from
            // createApplicationRecord above reaches the caller rather than failure.
            val message = NdefMessage(ndefRecords.toTypedArray())
            NdefWriter.writeMessage(message, tag!!)
        } catch (ex: NdefSizeException) {
            // message size is greater than tag capacity
            KonyApplication.getLogger().log(
                2, logTag, "NFC Data size exceeded"
            )
            sendError(failure, 7, ex.message)
            return
        } catch (ex: NotWritableException) {
            // read only ndef tag
            KonyApplication.getLogger().log(
                2, logTag, "NFC read only card"
            )
            sendError(failure, 6, ex.message)
            return
        } catch (e: Exception) {
            KonyApplication.getLogger().log(
                2, logTag, "NFC exception while writing application record ::" + e.message
            )
            sendError(failure, 99999, e.message)
            return
        }

        CommonUtil.postTableCallback(LuaTable(), success)
    }

}
