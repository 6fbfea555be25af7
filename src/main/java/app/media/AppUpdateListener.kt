/*
 * Forwards each install-state change from a Play in-app update to the script callback as a
 * LuaTable holding the statusCode looked up from installStatusCodes and, while downloading, byte
 * progress. setCallback must run before the first onStateUpdate, because callback is lateinit and
 * reading it unset throws.
 */
package app.media

import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus
import com.solvavo.android.KonyApplication
import com.solvavo.api.util.CommonUtil
import com.solvavo.vm.Function
import com.solvavo.vm.LuaTable

object AppUpdateListener : InstallStateUpdatedListener {
  private lateinit var callback: Function
  @JvmStatic
  fun setCallback(function: Function) {
    callback = function
  }

  private val downloadInfo = LuaTable()
  /**
   * Both tables are reused across updates and no entry is removed, so downloadingInfo stays in
   * statusTable with the last byte counts after the download phase ends.
   */
  private var statusTable = LuaTable()

  override fun onStateUpdate(state: InstallState) {
    KonyApplication.getInstance().log(1, "KonyAppUpdateManager", " RequestForAppUpdateListener : InstallStatus : " + state.installStatus())
    if (state.installStatus() == InstallStatus.DOWNLOADING) {
      downloadInfo.setTable("bytesDownloaded", state.bytesDownloaded())
      downloadInfo.setTable("totalBytes", state.totalBytesToDownload())
      statusTable.setTable("downloadingInfo", downloadInfo)
    }
    // The lookup uses the raw install status as the key. A status missing from
    // installStatusCodes gives null.
    statusTable.setTable("statusCode", KonyAppUpdateManager.installStatusCodes[state.installStatus()])
    CommonUtil.postTableCallback(statusTable, callback)
  }

}
