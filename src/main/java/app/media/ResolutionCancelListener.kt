/*
 * Reports a dismissed resolution dialog: posts statusCode 2002 with the requestCode to the
 * manager's callback, then registers null for that requestCode as the result handlers in
 * GooglePlayServiceManager do.
 */
package app.media

import android.content.DialogInterface
import com.solvavo.android.KonyMain
import com.solvavo.api.util.CommonUtil
import com.solvavo.vm.LuaTable

class ResolutionCancelListener(
    private val requestCode: Int,
    private val manager: GooglePlayServiceManager
): DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        val resultTable = LuaTable()
        resultTable.map.put("requestCode", requestCode)
        resultTable.map.put("statusCode", 2002)
        CommonUtil.postTableCallback(resultTable, manager.getCallback())
        KonyMain.getActContext().registerActivityResultListener(requestCode, null)
    }
}
