/*
 * Posts statusCode 2004 to the manager's current callback when the makeGooglePlayServicesAvailable
 * task succeeds; the task result p1 is ignored, and the callback is read at completion time.
 */
package app.media

import com.solvavo.android.KonyApplication
import com.solvavo.api.util.CommonUtil
import com.solvavo.vm.LuaTable

class PlayServicesSuccessListener(private val manager: GooglePlayServiceManager) :
    Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        val resultTable = LuaTable()
        resultTable.map.put("statusCode", 2004)
        CommonUtil.postTableCallback(resultTable, manager.getCallback())
        KonyApplication.getInstance().log(0, "KonyGPlayServiceManager", "kony.gms.makeGooglePlayServicesAvailable api call successful")
    }
}
