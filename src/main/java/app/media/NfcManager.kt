/*
 * Bridges Android NFC tag discovery to script callbacks, one scan session at a time. The lifecycle
 * hooks set up the plumbing: onCreate builds a PendingIntent back to the current activity,
 * onResume enables foreground dispatch for NDEF and plain tag discoveries, and onPause disables
 * it. startScan records the callbacks and options and arms a timeout. onNewIntent wraps each
 * discovered tag, attaches any NDEF messages and posts it to the tag-found callback. A session
 * ends through stopScan, through the timeout, or after the first tag when scanning is not
 * continuous, and cancelScan clears the shared state in each of these cases.
 */
package app.media

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NdefMessage
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Build
import android.os.Bundle
import com.solvavo.android.KonyApplication
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.ffi.KonyActivityLifeCycleListener
import com.solvavo.js.api.KonyJSObject
import com.solvavo.vm.Function
import com.solvavo.vm.LuaError
import com.solvavo.vm.LuaNil
import com.solvavo.vm.LuaTable
import com.solvavo.vmintf.KonyJSVM

/**
 *
 *  Scans for nfc tags (With/Without ndef message) and notifies corresponding JS callback function
 * 1. To report the found or or error cases, the caller should supply callback functions
 */
object NfcManager : KonyActivityLifeCycleListener() {
    /**
     * Set together by startScan and nulled by cancelScan; notifyError and notifyTagFound post to
     * whatever these hold at call time.
     */
    private var errorCallback: Function? = null
    private var tagFoundCallback: Function? = null
    private const val KEY_SCAN_CONTINUOUSLY = "scanContinuously"
    private const val KEY_SCAN_TIME_OUT = "scanTimeOut"
    /**
     * Scan options live on the object, so a startScan call that omits a key keeps the value from
     * the previous scan, starting from 60000 and true.
     */
    private var scanTimeOutMillis = 60000L
    private var scanContinuously = true
    /**
     * True only between a successful startScan and cancelScan; it gates tag delivery and makes
     * overlapping startScan calls return early.
     */
    private var scanInProgress = false
    private const val LOG_TAG = "VoltMXNFCManager"

    /**
     * Reports only whether the device has an NFC adapter; the adapter can still be disabled in
     * settings, which startScan checks separately.
     */
    @JvmStatic
    fun isNfcAvailable(): Boolean {
        val adapter: NfcAdapter? = NfcAdapter.getDefaultAdapter(KonyMain.getAppContext())
        return adapter != null
    }

    /**
     * Flattens the records of every NDEF message in the intent into one array of tables, in
     * message then record order; for example, two messages with two records and one record give
     * three tables. Returns null when the intent has no NDEF extra, and a NfcParseException from
     * any record propagates.
     */
    @JvmStatic
    fun getTablesFromIntent(intent: Intent): Array<LuaTable>? {
        val parcelableMsgs =
            intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES) ?: return null
        val messages = parcelableMsgs.map { it as NdefMessage }
        val ltables = arrayListOf<LuaTable>()
        messages.forEach { message ->
            val records = NfcMessageParser.parseMessage(message)
            records.forEach { record ->
                val ltable = NfcRecordCodec.toLuaTable(record)
                ltables.add(ltable)
            }
        }
        return ltables.toTypedArray()
    }

    /**
     * Codes for notifyError; of these, only 1, 5 and 10 are raised by this object itself.
     */
    private val ERROR_MESSAGES = mapOf<Int, String>(
        1 to "Scan time out",
        2 to "Scan cancelled by user",
        3 to "Scan terminated",
        4 to "The tag is not supported.",
        5 to "No Tag available to read.",
        99999 to "NFC Unknown Error while read or write operation",
        9 to "NFC permission is not added to manifest",
        10 to "NFC is not enabled from settings"
    )


    @JvmStatic
    fun getErrorMessages(): Map<Int, String> {
        return ERROR_MESSAGES
    }

    /**
     * Handles both NDEF and plain tag discoveries delivered by foreground dispatch; other actions
     * and a null intent are ignored.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        KonyApplication.getInstance()
            .log(0, LOG_TAG, "VoltMXNFCManager onNewIntent called")
        if (intent != null && NfcAdapter.ACTION_NDEF_DISCOVERED == intent.action) {
            KonyApplication.getInstance()
                .log(0, LOG_TAG, "VoltMXNFCManager ACTION_NDEF_DISCOVERED")
            val intentExtra = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)
            if (intentExtra != null) {
                // A discovery without the Tag extra is reported as error 5 and returns before the
                // scan state is touched.
                val tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
                if (tag == null) {
                    KonyApplication.getInstance()
                        .log(2, LOG_TAG, "NFC tag is null")
                    notifyError(5, ERROR_MESSAGES[5])
                    return
                }
                val nfcTag: NfcTag = createNfcTag(tag)
                val messages = intentExtra.map { msg -> msg as NdefMessage }
                nfcTag.setNdefMessages(messages)
                // Tags arriving outside a scan are wrapped but not delivered; a scan with no
                // tag-found callback is torn down before the LuaError is thrown.
                if (scanInProgress) {
                    if (tagFoundCallback == null) {
                        cancelScan()
                        KonyApplication.getInstance()
                            .log(2, LOG_TAG, "NFC tag found callback is null")
                        throw LuaError(101, "Error",  "tagFoundCallback is NULL")
                    }
                    notifyTagFound(arrayOf(nfcTag))
                }
            }
            // Runs even when no messages were attached, so a single-shot scan ends on the first
            // NDEF discovery.
            if (!scanContinuously) {
                cancelScan()
            }
        } else if (intent != null && NfcAdapter.ACTION_TAG_DISCOVERED == intent.action) {
            KonyApplication.getInstance()
                .log(0, LOG_TAG, "VoltMXNFCManager ACTION_TAG_DISCOVERED")
            // The typed getParcelableExtra overload exists only from API 33; older releases use
            // the untyped one.
            val tag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(NfcAdapter.EXTRA_TAG, Tag::class.java)
            } else {
                intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
            }
            if (tag == null) {
                KonyApplication.getInstance()
                    .log(2, LOG_TAG, "NFC tag is null")
                notifyError(5, ERROR_MESSAGES[5])
                return
            }
            val nfcTag: NfcTag = createNfcTag(tag)
            val intentExtra = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)
            // Plain tag discoveries may carry no NDEF content, so messages are attached only when
            // present.
            if (intentExtra != null) {
                val messages = intentExtra.map { msg -> msg as NdefMessage }
                nfcTag.setNdefMessages(messages)
            }
            if (scanInProgress) {
                if (tagFoundCallback == null) {
                    cancelScan()
                    KonyApplication.getInstance()
                        .log(2, LOG_TAG, "NFC tag found callback is null")
                    throw LuaError(101, "Error",  "tagFoundCallback is NULL")
                }
                notifyTagFound(arrayOf(nfcTag))
            }
            if (!scanContinuously) {
                cancelScan()
            }
        }
    }


    /**
     * Removing the pending timeout keeps a stale scanTimeOutTask from reporting after the scan has
     * ended; clearing the callbacks means the next startScan must supply new ones.
     */
    private fun cancelScan() {
        KonyMain.removeCallbacks(scanTimeOutTask, "scanTimeOutTask")
        scanInProgress = false
        tagFoundCallback = null
        errorCallback = null
    }


    /**
     * Kept as one instance so the removal in cancelScan matches the runnable posted by startScan.
     */
    private val scanTimeOutTask: Runnable = Runnable {
        onScanTimeOut()
    }

    /**
     * Set in onCreate and read in onResume, so onCreate must run first or onResume throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pendingIntent: PendingIntent
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = Intent(
            KonyMain.getAppContext(),
            KonyMain.getActContext().javaClass
        )
        // SINGLE_TOP makes the dispatched tag intent reach the running activity through
        // onNewIntent instead of starting a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        KonyApplication.getInstance()
            .log(0, LOG_TAG, "VoltMXNFCManager on onCrate called")
        // From Android 12 a mutability flag is mandatory, and the system must be able to add the
        // tag extras, hence FLAG_MUTABLE.
        pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // Android 12
            PendingIntent.getActivity(KonyMain.getAppContext(), 0, intent, PendingIntent.FLAG_MUTABLE)
        } else {
            PendingIntent.getActivity(KonyMain.getAppContext(), 0, intent, 0)
        }
    }

    /**
     * Turns off the foreground dispatch that onResume enabled; devices without NFC have no adapter
     * and skip this.
     */
    override fun onPause() {
        super.onPause()
        KonyApplication.getInstance()
            .log(0, LOG_TAG, "VoltMXNFCManager on Pause called")
        val adapter: NfcAdapter? = NfcAdapter.getDefaultAdapter(KonyMain.getAppContext())
        if (adapter != null) {
            adapter.disableForegroundDispatch(KonyMain.getActContext() as Activity)
        }
    }

    override fun onResume() {
        super.onResume()
        KonyApplication.getInstance()
            .log(0, LOG_TAG, "VoltMXNFCManager on Resume called")
        val discoveryFilter = IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED)
        try {
            discoveryFilter.addDataType("*/*")
        } catch (e: IntentFilter.MalformedMimeTypeException) {
            KonyApplication.getInstance()
                .log(2, LOG_TAG, "Error while adding NFC Intent filter")
            throw RuntimeException("Error while adding NFC Intent filter", e)
        }
        val discoveryFilter2 = IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)
        val adapter: NfcAdapter? = NfcAdapter.getDefaultAdapter(KonyMain.getAppContext())
        if (adapter != null) {
            adapter.enableForegroundDispatch(
                KonyMain.getActContext() as Activity, pendingIntent,
                arrayOf(discoveryFilter, discoveryFilter2), null
            )
        }
    }

    /**
     * args[0] - table containing scan options (scanContinuously, scanTimeOut)
     * args[1] - tag found callback
     * args[2] - error callback
     */
    fun startScan(args: Array<Any?>?) {
        // A second startScan during a scan is ignored, keeping the first session's callbacks and
        // timeout.
        if (scanInProgress) {
            KonyApplication.getInstance()
                .log(0, LOG_TAG, "VoltMXNFCManager scan already in-progress")
            return
        }
        if (args != null && args.isEmpty()) {
            throw LuaError(101, "Error",  "callbacks not supplied")
        }
        val scanParams = args!![0] as LuaTable
        var tintf = scanParams.getTable(KEY_SCAN_CONTINUOUSLY)
        if (tintf != LuaNil.nil) {
            // A present scanContinuously value must be a Boolean, otherwise the cast throws
            // ClassCastException.
            val b = tintf as Boolean
            scanContinuously = b
        }
        tintf = scanParams.getTable(KEY_SCAN_TIME_OUT)
        // Script numbers arrive as Double and are truncated, so 1500.9 becomes 1500; a non-numeric
        // value is ignored.
        if (tintf != LuaNil.nil && tintf is Double) {
            val d = tintf as Double
            scanTimeOutMillis = d.toLong()
        }
        // The callbacks are stored before the adapter check because notifyError posts to
        // errorCallback, so the disabled-NFC error reaches the new callback; the scan then does
        // not start.
        tagFoundCallback = args[1] as Function
        errorCallback = args[2] as Function
        val adapter: NfcAdapter? = NfcAdapter.getDefaultAdapter(KonyMain.getAppContext())
        if (adapter == null || !adapter.isEnabled) {
            notifyError(10, ERROR_MESSAGES[10])
            return
        }
        scanInProgress = true
        KonyMain.postDelayed(scanTimeOutTask, scanTimeOutMillis)
    }

    fun stopScan() {
        if (scanInProgress) {
            cancelScan()
        } else {
            KonyApplication.getInstance()
                .log(
                    0,
                    LOG_TAG,
                    "NFC no scan in progress to stop, stop request is ignored."
                )
        }
    }

    /**
     * Fires when no scan has ended within scanTimeOutMillis; with no error callback it throws
     * LuaError instead of reporting.
     */
    private fun onScanTimeOut() {
        if (errorCallback == null) {
            KonyApplication.getInstance()
                .log(2, LOG_TAG, "erro callback not supplied")
            throw LuaError(101, "Error",  "errorCallback is NULL")
        }
        KonyApplication.getInstance().log(2, LOG_TAG, "NFC scan time out")
        // Must precede cancelScan, which nulls errorCallback.
        notifyError(1, ERROR_MESSAGES[1])
        cancelScan()
    }

    /**
     * Notifies the caller with found tags
     * @param foundTags - Found tag [NfcTag] objects
     */
    private fun notifyTagFound(foundTags: Array<NfcTag>) {
        // Builds a list table from the first element of foundTags only; both callers in
        // onNewIntent pass a one-element array.
        val table = LuaTable()
        for (i in 0 until 1) {
            table.add(foundTags[i])
        }
        CommonUtil.postTableCallback(table, tagFoundCallback)
    }


    /**
     * Notifies the caller with error code and message
     * @param code - the error code
     * @param message - the error message
     */
    private fun notifyError(code: Int, message: String?) {
        // Posts a table with errorCode and errorMessage keys to the current error callback; for
        // example, startScan sends errorCode 10 with the disabled-NFC message.
        val errorTable = LuaTable()
        errorTable.setTable("errorCode", Integer.valueOf(code))
        errorTable.setTable("errorMessage", message)
        CommonUtil.postTableCallback(errorTable, errorCallback)
    }

    /**
     * Wraps the Android Tag in a script-side tag object; the cast throws if the created object is
     * not an NfcTag.
     */
    private fun createNfcTag(tag: Tag): NfcTag {
        val nfcTag: KonyJSObject = KonyJSVM.createJSObject(
            "voltmx.nfc.JSNFCTag",
            arrayOf(tag)
        )
        return nfcTag as NfcTag
    }
}
