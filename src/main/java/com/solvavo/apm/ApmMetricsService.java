/*
 * Sets up the CMS client and lazily builds the JS-side metrics service bridge. init reads the key,
 * the secret and the service document from args 1 to 3, and sets state 1 on success or 3 on any
 * exception. getMetricsService works only in state 1. Building the bridge starts the dispatcher
 * thread and marks APM ready.
 */
package com.solvavo.apm;

import android.util.Log;

import com.wellato.cms.client.KonyCMSClient;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.JsonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Hashtable;

import org.json.JSONObject;

public final class ApmMetricsService extends KonyJSObject {
    private int state;
    KonyCMSClient cmsClient;
    private MetricsServiceBridge metricsService;

    public ApmMetricsService() {
        super();

        this.state = 0;
        this.cmsClient = null;
        this.metricsService = null;
    }

    /**
     * args[3] must be a LuaTable; if it fails part way, cmsClient may already be assigned while
     * state becomes 3.
     */
    public final void init(Object[] args) {
        try {
            Object obj = CommonUtil.convertToType(args[1], 2);
            String appKey = obj != null ? ((String)obj) : null;
            obj = CommonUtil.convertToType(args[2], 2);
            String appSecret = obj != null ? ((String)obj) : null;
            this.cmsClient = new KonyCMSClient();
            JSONObject serviceDoc = JsonUtil.toJSONObject(((LuaTable)args[3]).map);
            this.cmsClient.initWithServiceDoc(KonyMain.getAppContext(), appKey, appSecret, serviceDoc);
            this.state = 1;
        }
        catch(Exception e) {
            this.state = 3;
            KonyApplication.getLogger().log(2, "KonyAPMMetricsService", Log.getStackTraceString(e));
        }
    }

    /**
     * Reuses the cached bridge while its JS handle is nonzero; otherwise it asks the VM for a new
     * one and passes this object as the argument. It returns null in state 0 (before init) or
     * state 3 (after a failed init).
     */
    public final KonyJSObject getMetricsService() {
        if(this.state != 1) {
            return null;
        }

        if(this.metricsService != null && this.metricsService.getJSObject() != 0) {
            return this.metricsService;
        }

        this.metricsService = ((MetricsServiceBridge)KonyJSVM.createJSObject("voltmx.internal.sdk.MetricsService", new Object[]{this}));
        if(this.metricsService != null) {
            // The state passed here is always 1, because of the check above.
            this.metricsService.setStatus(this.state);
            ApmMetricsDispatcher.ensureStarted();
            KonyAPM.setMetricsServiceReady(true);
        }

        return this.metricsService;
    }

    @Override
    public final void setJSObject(long jsObject) {
        super.setJSObject(jsObject);
        // When this object's JS handle is cleared to 0, the bridge's persistent reference is
        // released and zeroed, so a second clear releases nothing.
        if(jsObject == 0 && this.metricsService != null) {
            if(this.metricsService.jsPersistent != 0) {
                KonyJSVM.releasePersistent(this.metricsService.jsPersistent);
            }

            this.metricsService.jsPersistent = 0;
        }
    }

    /**
     * Ignored unless init succeeded.
     */
    public final void setClientParams(Hashtable params) {
        if(this.state == 1) {
            if(this.cmsClient != null) {
                this.cmsClient.setClientParams(params);
            }
        }
    }
}
