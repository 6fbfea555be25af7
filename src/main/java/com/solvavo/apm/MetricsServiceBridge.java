/*
 * Bridges script-side metrics calls onto a metrics service obtained from a CMS client, and
 * forwards many of the same calls to every registered APM provider. The constructor takes the
 * client from an ApmMetricsService argument, registers a platform event listener, and posts a
 * start task to the current looper; that task hands the bridge to the dispatcher as message 14.
 * Most script-facing methods take an argument array whose element 0 is skipped, convert the later
 * elements, log a banner, then call the service; they do nothing unless status is 1. A static
 * name-to-enum map translates event names, and the tracked-event list together with a per-object
 * table decides whether crash reporting is switched on. buildCrashReport packs crash details and
 * plugin versions into the same argument layout that sendEvent reads.
 */
package com.solvavo.apm;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.wellato.cms.client.KonyCMSClient;
import com.wellato.cms.common.KonyCMSException;
import com.wellato.cms.services.metrics.MetricsService;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.JsonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import app.media.EventObserver;

import org.json.JSONObject;

public final class MetricsServiceBridge extends KonyJSObject {
    /**
     * Script event name to service enum, filled once by the static block; lookups are
     * case-sensitive, so "formentry" is not found.
     */
    private static Hashtable<String, MetricsService.EventType> eventTypeMap = new Hashtable(12);
    /**
     * Persistent VM handle created whenever a nonzero script object is attached.
     */
    long jsPersistent;
    /**
     * Starts at 0; the gated methods act only when this is 1, and setStatus is the only way to
     * change it.
     */
    private int status;
    private MetricsService metricsService = null;
    /**
     * Event names taken directly from a script table's list part; null means nothing is tracked.
     */
    private Vector trackedEvents = null;
    private KonyCMSClient cmsClient = null;
    public Object userData = null;
    public Object tag = null;
    /**
     * Keyed by script object handle; each value records whether that object's tracked list
     * contained "Crash". These values are combined to decide whether crash reporting is enabled.
     */
    private Hashtable<Long, Boolean> trackingByObject;

    /**
     * Expects args[0] to be an ApmMetricsService that supplies the CMS client. Any failure is
     * logged and rethrown, so the caller sees the same exception.
     */
    public MetricsServiceBridge(Object[] args) throws Exception {
        this.status = 0;
        this.trackingByObject = new Hashtable(2);
        try {
            if (args.length > 0 && args[0] instanceof ApmMetricsService) {
                this.cmsClient = ((ApmMetricsService)args[0]).cmsClient;
            }

            // A null service ends construction with an exception, so every method that runs
            // afterwards can rely on metricsService being set.
            this.metricsService = this.cmsClient.getMetricsService();
            if (this.metricsService == null) {
                KonyApplication.getInstance().log(0, "KonyAPMMetricsService", "***************** Not Able to Create MetricsService Object ***********************");
                throw new Exception("Not able to create SDK MetricsService Object");
            }

            // The listener is registered before the start task is posted, so it is already in
            // place when dispatch 14 runs on this looper.
            EventObserver.addObserver(new PlatformEventListener(this));
            (new Handler(Looper.myLooper())).post(new MetricsStartTask(this));
        } catch (Exception e) {
            // Logged at level 2 with the full stack trace before the exception is rethrown
            // unchanged.
            KonyApplication.getInstance().log(2, "KonyAPMMetricsService", Log.getStackTraceString(e));
            throw e;
        }
    }

    /**
     * Static check that tells whether a name has a service event type, without needing an
     * instance.
     */
    public static boolean isKnownEventType(String eventType) {
        boolean known = false;
        // Hashtable rejects null keys, so null is answered with false here instead of being looked
        // up.
        if (eventType != null) {
            known = eventTypeMap.containsKey(eventType);
        }

        return known;
    }

    /**
     * Returns seven slots in sendEvent's parameter layout: this, "Crash", sub type, form id, nil
     * widget id, nil flow tag, and metadata JSON text. A field holding its -1 or null sentinel is
     * left out of the metadata. For example, errorCode -1 with errorLine 42 produces
     * {"errline":42} and no errcode key.
     */
    public final Object[] buildCrashReport(CrashReporter.CrashInfo crashInfo) {
        Object[] report = new Object[7];
        report[0] = this;
        report[1] = "Crash";
        report[2] = crashInfo.subEventType;
        report[3] = crashInfo.formId;
        report[4] = LuaNil.nil;
        report[5] = LuaNil.nil;

        try {
            JSONObject metaData = new JSONObject();
            String value;
            // -1 marks an integer field as absent; every other value, including 0, is written.
            if (crashInfo.errorCode != -1) {
                metaData.put("errcode", crashInfo.errorCode);
            }

            if (crashInfo.errorMessage != null) {
                metaData.put("errmsg", crashInfo.errorMessage);
            }

            if (crashInfo.errorFile != null) {
                metaData.put("errfile", crashInfo.errorFile);
            }

            if (crashInfo.errorMethod != null) {
                metaData.put("errmethod", crashInfo.errorMethod);
            }

            if (crashInfo.errorLine != -1) {
                metaData.put("errline", crashInfo.errorLine);
            }

            if (crashInfo.stackTrace != null) {
                metaData.put("errstacktrace", crashInfo.stackTrace);
            }

            if (crashInfo.crashReport != null) {
                metaData.put("errcrashreport", crashInfo.crashReport);
            }

            if (crashInfo.sessionId != null) {
                metaData.put("sessionid", crashInfo.sessionId);
            }

            // Device figures are written to the log as well as to the metadata, between two banner
            // lines.
            KonyApplication.getInstance().log(0, "KonyAPMMetricsService", "*****************Crash MetaData******************");
            // Doubles use -1.0 as their absent marker, so a real reading of 0.0 is still reported.
            if (crashInfo.cpuUsage != -1.0D) {
                KonyApplication.getInstance().log(0, "KonyAPMMetricsService", "cpuUtilized ::" + crashInfo.cpuUsage);
                metaData.put("cpu", crashInfo.cpuUsage);
            }

            if (crashInfo.ramUsed != -1.0D) {
                KonyApplication.getInstance().log(0, "KonyAPMMetricsService", "ramused ::" + crashInfo.ramUsed);
                metaData.put("ramused", crashInfo.ramUsed);
            }

            if (crashInfo.diskMemFree != -1.0D) {
                KonyApplication.getInstance().log(0, "KonyAPMMetricsService", "diskmemfree ::" + crashInfo.diskMemFree);
                metaData.put("diskmemfree", crashInfo.diskMemFree);
            }

            if (crashInfo.diskMemTotal != -1.0D) {
                KonyApplication.getInstance().log(0, "KonyAPMMetricsService", "diskmemtot ::" + crashInfo.diskMemTotal);
                metaData.put("diskmemtot", crashInfo.diskMemTotal);
            }

            if (crashInfo.chargeLevel != -1.0D) {
                KonyApplication.getInstance().log(0, "KonyAPMMetricsService", "chargelevel ::" + crashInfo.chargeLevel);
                metaData.put("chargelevel", crashInfo.chargeLevel);
            }

            if (crashInfo.networkType != null) {
                KonyApplication.getInstance().log(0, "KonyAPMMetricsService", "networktype ::" + crashInfo.networkType);
                metaData.put("networktype", crashInfo.networkType);
            }

            KonyApplication.getInstance().log(0, "KonyAPMMetricsService", "*************************************************");

            // Plugin versions are read from an asset file. An IOException here is only logged, and
            // the metadata is still produced without the plugin keys.
            try {
                InputStream stream;
                // Universal apps running on a tablet read the file from the "tab/" asset folder;
                // all other cases read it from the asset root.
                value = KonyApplication.isUniversalApp && KonyApplication.isTabletDevice ? "tab/" : "";
                stream = KonyMain.getAppContext().getAssets().open(value + "pluginversions.properties");
                Properties properties = new Properties();
                properties.load(stream);
                // Choosing the platform version: TargetBuild "Tablet" selects Tablet_Android, and
                // "Mobile" selects Android. Any other TargetBuild leaves the value null. With no
                // TargetBuild, Android is preferred over Tablet_Android.
                String targetBuild = properties.getProperty("TargetBuild");
                value = null;
                if (targetBuild != null) {
                    if (targetBuild.equalsIgnoreCase("Mobile")) {
                        value = (String)properties.getProperty("Android");
                    } else if (targetBuild.equalsIgnoreCase("Tablet")) {
                        value = (String)properties.getProperty("Tablet_Android");
                    }
                } else if (properties.containsKey("Android")) {
                    value = (String)properties.getProperty("Android");
                } else if (properties.containsKey("Tablet_Android")) {
                    value = (String)properties.getProperty("Tablet_Android");
                }

                // JSONObject.put with a null value removes the key, so pluginverplat is absent
                // when no platform version was found.
                metaData.put("pluginverplat", value);
                JSONObject pluginVersions = new JSONObject();
                // Every key except the three platform keys goes into a nested object; for example,
                // Camera=1.2 becomes {"Camera":"1.2"}, which is stored as a string.
                Iterator iterator = properties.keySet().iterator();

                while (iterator.hasNext()) {
                    Object key = iterator.next();
                    if (!key.equals("Android") && !key.equals("Tablet_Android") && !key.equals("TargetBuild")) {
                        String keyName = key.toString();
                        pluginVersions.put(keyName, properties.getProperty(keyName));
                    }
                }

                stream.close();
                metaData.put("pluginveride", pluginVersions.toString());
            } catch (IOException e) {
                KonyApplication.getInstance().log(2, "KonyAPMMetricsService", Log.getStackTraceString(e));
            }

            // Reached only if every put succeeded; the metadata is stored as JSON text.
            report[6] = metaData.toString();
        } catch (Exception e) {
            // Any other failure, such as a JSON error, sets only the metadata slot to nil and
            // keeps the other six slots.
            report[6] = LuaNil.nil;
        }

        return report;
    }

    /**
     * A nonzero handle gets a persistent reference. A zero handle removes the crash-tracking entry
     * keyed by the current getJSObject() value, so that entry no longer counts toward enabling
     * crash reporting.
     */
    @Override
    public final void setJSObject(long jsObject) {
        super.setJSObject(jsObject);
        if (jsObject != 0L) {
            this.jsPersistent = KonyJSVM.createPersistent(jsObject);
        } else {
            this.trackingByObject.remove(Long.valueOf(this.getJSObject()));
        }

    }

    /**
     * Setting this to 1 enables the gated script methods; any other value turns them into no-ops.
     */
    public final void setStatus(int status) {
        this.status = status;
    }

    /**
     * parameters[1] is converted and cast to String. If it is missing or cannot be converted, the
     * user id is cleared both in the service and in each provider.
     */
    public final void setUserId(Object[] parameters) {
        if (this.status == 1) {
            Object userId = null;
            if (parameters.length > 1) {
                userId = CommonUtil.convertToType(parameters[1], 2);
            }

            StringBuffer buffer = (new StringBuffer("*****************setUserID***********************\n")).append("UserId   =" + userId + "\n").append("**************************************************");
            KonyApplication.getInstance().log(0, "KonyAPMMetricsService", buffer.toString());
            this.metricsService.setUserId(userId != null ? (String)userId : null);
            // Each provider receives the same user id as the service, in registration order.
            if (KonyAPM.getProviderCount() > 0) {
                Iterator iterator = KonyAPM.providers.iterator();

                while(iterator.hasNext()) {
                    IKonyAPMProvider provider = (IKonyAPMProvider)iterator.next();
                    provider.setUserId(userId != null ? (String)userId : null);
                }
            }
        }

    }

    /**
     * A KonyCMSException from the service is logged and not rethrown, so the script call always
     * returns normally.
     */
    public final void setFlowTag(Object[] parameters) {
        if (this.status != 1) {
            return;
        }
        Object flowTag;
        if (parameters.length > 1) {
            flowTag = CommonUtil.convertToType(parameters[1], 2);
        } else {
            flowTag = null;
        }
        StringBuffer buffer;
        (buffer = (new StringBuffer("*****************setEventFlowTag***********************\n")).append("FlowTag   =" + flowTag + "\n")).append("**************************************************");
        KonyApplication.getInstance().log(0, "KonyAPMMetricsService", buffer.toString());

        try {
            this.metricsService.setFlowTag(flowTag != null ? (String)flowTag : null);
        } catch (KonyCMSException e) {
            KonyApplication.getInstance().log(2, "KonyAPMMetricsService", Log.getStackTraceString(e));
        }
    }

    /**
     * Ignored unless status is 1.
     */
    public final void clearFlowTag() {
        if (this.status != 1) {
            return;
        }
        this.metricsService.clearFlowTag();
    }

    /**
     * Needs at least three entries. The mode name is matched case-insensitively against "Instant"
     * and "Buffer", and any other name keeps buffer mode.
     */
    public final void setEventConfig(Object[] parameters) {
        if (this.status != 1) {
            return;
        }
        if (parameters.length < 3) {
            return;
        }
        MetricsService.EventConfigType type = MetricsService.EventConfigType.CONF_TYPE_BUFFER;
        Object parameter = parameters[1];
        String configTypeName;
        if ((parameter = CommonUtil.convertToType(parameter, 2)) != null && parameter instanceof String) {
            configTypeName = (String)parameter;
            if (configTypeName.equalsIgnoreCase("Instant")) {
                type = MetricsService.EventConfigType.CONF_TYPE_INSTANT;
            } else if (configTypeName.equalsIgnoreCase("Buffer")) {
                type = MetricsService.EventConfigType.CONF_TYPE_BUFFER;
            }
        }

        parameter = parameters[2];
        // Defaults of 15 and 1000 apply when the argument is missing or cannot be converted. The
        // double-to-int cast truncates toward zero, so 20.7 becomes 20.
        int eventBufferAutoFlushCount = 15;
        if ((parameter = CommonUtil.convertToType(parameter, 1)) != null) {
            eventBufferAutoFlushCount = (int)(double)(Double)parameter;
        }

        // The maximum count is optional, so three-entry calls keep the 1000 default.
        parameter = parameters.length > 3 ? parameters[3] : null;
        int eventBufferMaxCount = 1000;
        if ((parameter = CommonUtil.convertToType(parameter, 1)) != null) {
            eventBufferMaxCount = (int)(double)(Double)parameter;
        }

        StringBuilder builder;
        (builder = (new StringBuilder("*****************setEventConfig***********************\n")).append("reportingmode   =" + parameters[1] + "\n").append("eventBufferAutoFlushCount   =" + parameters[2] + "\n")).append("eventBufferMaxCount   =" + eventBufferMaxCount + "\n").append("**************************************************");
        KonyApplication.getInstance().log(0, "KonyAPMMetricsService", builder.toString());

        try {
            this.metricsService.setEventConfig(type, eventBufferAutoFlushCount, eventBufferMaxCount);
        } catch (KonyCMSException e) {
            KonyApplication.getInstance().log(2, "KonyAPMMetricsService", Log.getStackTraceString(e));
        }

    }

    /**
     * Interning both strings makes the reference comparison behave like equals. The scan is linear
     * and stops at the first match, and a null list or a null name returns false.
     */
    public final boolean isTrackedEvent(String eventType) {
        if (this.trackedEvents != null && eventType != null) {
            String internedType = eventType.intern();
            Iterator iterator = this.trackedEvents.iterator();

            String tracked;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                tracked = ((String)iterator.next()).intern();
            } while(tracked != internedType);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends a platform-generated event to the service and then to each provider. A service failure
     * is logged, and the providers still receive the event.
     */
    public final void reportAutoEvent(KonyAPMEvent event) {
        MetricsService.EventType type;
        try {
            type = (MetricsService.EventType)eventTypeMap.get(event.eventType);
            StringBuffer buffer = (new StringBuffer("*****************sendEvent(Auto)***********************\n")).append("event     =" + event.eventType + "\n").append("Sub event =" + event.subEventType + "\n").append("Widget ID =" + event.widgetId + "\n").append("Form ID   =" + event.formId + "\n").append("FlowTag   =" + event.flowTag + "\n").append("MetaInfo   =" + event.metaData + "\n").append("**************************************************");
            KonyApplication.getInstance().log(0, "KonyAPMMetricsService", buffer.toString());
            this.metricsService.sendEvent(type, event.subEventType, event.formId, event.widgetId, event.flowTag, event.metaData);
        } catch (Exception e) {
            KonyApplication.getInstance().log(2, "KonyAPMMetricsService", Log.getStackTraceString(e));
        }

        if (KonyAPM.getProviderCount() > 0) {
            Iterator iterator = KonyAPM.providers.iterator();

            while(iterator.hasNext()) {
                IKonyAPMProvider provider = (IKonyAPMProvider)iterator.next();
                provider.sendEvent(event);
            }
        }

        // The event is recycled after all providers have seen it, so neither callers nor providers
        // may keep it afterwards.
        if (event != null) {
            event.recycle();
        }

    }

    /**
     * Entries 1 to 6 are event name, sub type, form id, widget id, flow tag and metadata. Each one
     * that is missing or cannot be converted becomes null.
     */
    public final void sendEvent(Object[] parameters) {
        if (this.status != 1) {
            KonyApplication.getInstance().log(0, "KonyAPMMetricsService", "%%%%%%% Volt MX APM not initialized %%%%%%%");
        } else {
            Object tempParam;
            String eventType = null;
            if (parameters.length > 1 && (tempParam = CommonUtil.convertToType(parameters[1], 2)) != null) {
                eventType = (String)tempParam;
            }

            String subEventType = null;
            if (parameters.length > 2 && (tempParam = CommonUtil.convertToType(parameters[2], 2)) != null) {
                subEventType = (String)tempParam;
            }

            String formId = null;
            if (parameters.length > 3 && (tempParam = CommonUtil.convertToType(parameters[3], 2)) != null) {
                formId = (String)tempParam;
            }

            String widgetId = null;
            if (parameters.length > 4 && (tempParam = CommonUtil.convertToType(parameters[4], 2)) != null) {
                widgetId = (String)tempParam;
            }

            String flowTag = null;
            if (parameters.length > 5 && (tempParam = CommonUtil.convertToType(parameters[5], 2)) != null) {
                flowTag = (String)tempParam;
            }

            String metaInfo = null;
            if (parameters.length > 6 && (tempParam = CommonUtil.convertToType(parameters[6], 2)) != null) {
                metaInfo = (String)tempParam;
            }

            // A name that is not in the map gives a null type, and that null is passed on to the
            // service.
            MetricsService.EventType evtType = (MetricsService.EventType)eventTypeMap.get(eventType);

            StringBuilder builder;
            (builder = (new StringBuilder("*****************sendEvent***********************\n")).append("event     =" + eventType + "\n").append("Sub event =" + subEventType + "\n").append("Form ID   =" + formId + "\n").append("Widget ID =" + widgetId + "\n").append("FlowTag   =" + flowTag + "\n").append("MetaInfo   =" + metaInfo + "\n")).append("**************************************************");
            KonyApplication.getInstance().log(0, "KonyAPMMetricsService", builder.toString());

            try {
                this.metricsService.sendEvent(evtType, subEventType, formId, widgetId, flowTag, metaInfo);
            } catch (Exception e) {
                KonyApplication.getInstance().log(2, "KonyAPMMetricsService", Log.getStackTraceString(e));
            }

            // A pooled event is filled only when providers exist, which avoids the allocation when
            // there are none.
            if (KonyAPM.getProviderCount() > 0) {
                KonyAPMEvent event = KonyAPMEvent.obtain(widgetId, eventType, subEventType);
                event.formId = formId;
                event.flowTag = flowTag;
                event.metaData = metaInfo;

                IKonyAPMProvider provider;
                // The send is in the loop's update clause, so it runs right after each provider is
                // read.
                for(Iterator iterator = KonyAPM.providers.iterator(); iterator.hasNext(); provider.sendEvent(event)) {
                    provider = (IKonyAPMProvider)iterator.next();
                }

                // Returned to the pool after the loop; providers must not hold a reference to it.
                event.recycle();
            }

        }
    }

    /**
     * Needs at least three entries. LuaNil and Java null are treated the same for both the group
     * id and the metrics.
     */
    public final void sendCustomMetrics(Object[] parameter) {
        if (this.status != 1) {
            return;
        }
        if (parameter.length < 3) {
            return;
        }
        String groupId = null;
        if (parameter[1] != LuaNil.nil && parameter[1] != null) {
            groupId = parameter[1].toString();
        }

        Object metrics = null;
        if (parameter[2] != LuaNil.nil && parameter[2] != null) {
            metrics = parameter[2];
        }

        KonyApplication.getInstance().log(0, "KonyAPMMetricsService", "*****************sendCustomMetrics***********************");
        if (groupId != null) {
            KonyApplication.getInstance().log(0, "KonyAPMMetricsService", "GroupID =" + groupId);
        } else {
            KonyApplication.getInstance().log(0, "KonyAPMMetricsService", "GroupID = null");
        }
        if (metrics != null) {
            KonyApplication.getInstance().log(0, "KonyAPMMetricsService", "custom metrics =" + metrics);
        } else {
            KonyApplication.getInstance().log(0, "KonyAPMMetricsService", "custom metrics = null");
        }
        KonyApplication.getInstance().log(0, "KonyAPMMetricsService", "**************************************************");
        try {
            // A table with a non-empty list part becomes a JSON array, for example {1,2} becomes
            // [1,2]. Otherwise its map part becomes an object, for example {a=1} becomes {"a":1}.
            // Values that are not tables pass through unchanged.
            if (metrics instanceof LuaTable) {
                LuaTable table = (LuaTable)metrics;
                Hashtable map = null;
                if (table.list.size() > 0) {
                    Vector list = table.list;
                    metrics = JsonUtil.toJSONArray(list);
                } else {
                    map = table.map;
                    metrics = JsonUtil.toJSONObject(map);
                }
            }

            // Any exception from the conversion or the send is caught below and only logged.
            this.metricsService.sendCustomMetrics((String)groupId, metrics);
        } catch (Exception e) {
            KonyApplication.getInstance().log(2, "KonyAPMMetricsService", Log.getStackTraceString(e));
        }

    }

    /**
     * Ignored unless status is 1.
     */
    public final void flushEvents() {
        if (this.status != 1) {
            return;
        }
        this.metricsService.flushEvents();
    }

    /**
     * Four optional string entries (code, type, message, details); each one that is missing or
     * cannot be converted becomes null.
     */
    public final void reportError(Object[] parameter) {
        if (this.status != 1) {
            return;
        }

        String errorCode = null;
        if (parameter.length > 1 && (errorCode = (String)CommonUtil.convertToType(parameter[1], 2)) != null) {
            errorCode = (String)errorCode;
        }

        String errorType = null;
        if (parameter.length > 2 && (errorType = (String)CommonUtil.convertToType(parameter[2], 2)) != null) {
            errorType = (String)errorType;
        }

        String errorMessage = null;
        if (parameter.length > 3 && (errorMessage = (String)CommonUtil.convertToType(parameter[3], 2)) != null) {
            errorMessage = (String)errorMessage;
        }

        String errorDetails = null;
        if (parameter.length > 4 && (errorDetails = (String)CommonUtil.convertToType(parameter[4], 2)) != null) {
            errorDetails = (String)errorDetails;
        }

        StringBuilder buffer;
        (buffer = (new StringBuilder("*****************reportError***********************\n")).append("errorcode   =" + errorCode + "\n").append("errorType   =" + errorType + "\n")).append("errorMessage   =" + errorMessage + "\n").append("errorDetails   =" + errorDetails + "\n").append("**************************************************");
        KonyApplication.getInstance().log(0, "KonyAPMMetricsService", buffer.toString());

        // A KonyCMSException from the service is logged, and the script call returns normally.
        try {
            this.metricsService.reportError((String)errorCode, (String)errorType, (String)errorMessage, (String)errorDetails);
        } catch (KonyCMSException e) {
            KonyApplication.getInstance().log(2, "KonyAPMMetricsService", Log.getStackTraceString(e));
        }

    }

    /**
     * Same argument layout and failure handling as reportError, sent to the service's
     * handled-exception call instead.
     */
    public final void reportHandledException(Object[] parameter) {
        if (this.status != 1) {
            return;
        }
        String exceptionCode = null;
        if (parameter.length > 1 && (exceptionCode = (String)CommonUtil.convertToType(parameter[1], 2)) != null) {
            exceptionCode = (String)exceptionCode;
        }

        String exceptionType = null;
        if (parameter.length > 2 && (exceptionType = (String)CommonUtil.convertToType(parameter[2], 2)) != null) {
            exceptionType = (String)exceptionType;
        }

        String exceptionMessage = null;
        if (parameter.length > 3 && (exceptionMessage = (String)CommonUtil.convertToType(parameter[3], 2)) != null) {
            exceptionMessage = (String)exceptionMessage;
        }

        String exceptionDetails = null;
        if (parameter.length > 4 && (exceptionDetails = (String)CommonUtil.convertToType(parameter[4], 2)) != null) {
            exceptionDetails = (String)exceptionDetails;
        }

        StringBuilder buffer;
        (buffer = (new StringBuilder("*****************reportHandledException***********************\n")).append("exceptioncode   =" + exceptionCode + "\n").append("exceptionType   =" + exceptionType + "\n")).append("exceptionMessage   =" + exceptionMessage + "\n").append("exceptionDetails   =" + exceptionDetails + "\n").append("**************************************************");
        KonyApplication.getInstance().log(0, "KonyAPMMetricsService", buffer.toString());

        try {
            this.metricsService.reportHandledException((String)exceptionCode, (String)exceptionType, (String)exceptionMessage, (String)exceptionDetails);
        } catch (KonyCMSException e) {
            KonyApplication.getInstance().log(2, "KonyAPMMetricsService", Log.getStackTraceString(e));
        }

    }

    /**
     * Works regardless of status. Nil or a missing argument clears tracking, and a table replaces
     * the list with the table's own list part, so later changes to that list part are visible
     * here. Any other value leaves the list unchanged.
     */
    public final void setEventTracking(Object[] parameter) {
        if (parameter.length > 1 && parameter[1] != LuaNil.nil && parameter[1] != null) {
            Object events = null;
            if (parameter[1] != LuaNil.nil && parameter[1] != null) {
                events = parameter[1];
            }

            if (events instanceof LuaTable) {
                LuaTable table = (LuaTable)events;
                this.trackedEvents = table.list;
            }
        } else {
            this.trackedEvents = null;
        }

        if (this.isTrackedEvent("Crash")) {
            // Records this object's crash choice under its current script handle, replacing any
            // earlier entry for that handle.
            this.trackingByObject.put(this.getJSObject(), Boolean.TRUE);
        } else {
            this.trackingByObject.put(this.getJSObject(), Boolean.FALSE);
        }

        // Crash reporting stays on while any registered object tracks crash events.
        Iterator<Long> iterator = this.trackingByObject.keySet().iterator();

        // Example: object A tracks Crash and object B does not, so reporting is enabled. After A's
        // entry is removed and B calls again, reporting is disabled.
        boolean crashTracked = false;

        while (iterator.hasNext()) {
            Long key = iterator.next();
            if (this.trackingByObject.get(key).booleanValue()) {
                crashTracked = true;
            }
        }

        if (crashTracked) {
            CrashReporter.enableCrashReporting();
        } else {
            CrashReporter.disableCrashReporting();
        }

        StringBuilder builder;
        (builder = (new StringBuilder("*****************setEventTracking***********************\n")).append("Events   =" + this.trackedEvents + "\n")).append("**************************************************");
        KonyApplication.getInstance().log(0, "KonyAPMMetricsService", builder.toString());
    }

    /**
     * The converted id is given to both the service and the crash reporter; a missing argument
     * clears it in both.
     */
    public final void setSessionId(Object[] parameter) {
        if (this.status != 1) {
            return;
        }

        Object sessionId = null;
        if (parameter.length > 1) {
            sessionId = CommonUtil.convertToType(parameter[1], 2);
        }

        this.metricsService.setSessionId(sessionId != null ? (String)sessionId : null);
        CrashReporter.setSessionId(sessionId);
    }

    /**
     * Unlike most setters, this one ignores status. The raw argument is logged before it is
     * converted.
     */
    public final void setBatchSize(Object[] parameter) {
        KonyApplication.getInstance().log(0, "KonyAPMMetricsService", "*****************setBatchSize***********************");
        if (parameter.length >= 2) {
            KonyApplication.getInstance().log(0, "KonyAPMMetricsService", "batchsize   =" + parameter[1]);
        }

        KonyApplication.getInstance().log(0, "KonyAPMMetricsService", "**************************************************");
        int batchSize;
        // Calls with fewer than two entries log the banner and nothing more.
        if (parameter.length >= 2) {
            try {
                Object value = CommonUtil.convertToType(parameter[1], 1);
                if (value == null) {
                    KonyApplication.getInstance().log(0, "KonyAPMMetricsService", "Improper value is passed to setBatchSize");
                    return;
                }

                // Truncated toward zero, so 10.9 becomes a batch size of 10.
                batchSize = ((Double)value).intValue();
                this.metricsService.setBatchSize(batchSize);
            } catch (KonyCMSException e) {
                KonyApplication.getInstance().log(2, "KonyAPMMetricsService", Log.getStackTraceString(e));
            }

        }
    }

    static {
        // Thirteen names are registered once, when the class loads, and the map is never changed
        // afterwards in this class.
        eventTypeMap.put("FormEntry", MetricsService.EventType.EVENT_TYPE_FORM_ENTRY);
        eventTypeMap.put("FormExit", MetricsService.EventType.EVENT_TYPE_FORM_EXIT);
        eventTypeMap.put("Gesture", MetricsService.EventType.EVENT_TYPE_GESTURE);
        eventTypeMap.put("Crash", MetricsService.EventType.EVENT_TYPE_CRASH);
        eventTypeMap.put("Custom", MetricsService.EventType.EVENT_TYPE_CUSTOM);
        eventTypeMap.put("Error", MetricsService.EventType.EVENT_TYPE_ERROR);
        eventTypeMap.put("HandledException", MetricsService.EventType.EVENT_TYPE_EXCEPTION);
        eventTypeMap.put("Orientation", MetricsService.EventType.EVENT_TYPE_ORIENTATION);
        eventTypeMap.put("ServiceRequest", MetricsService.EventType.EVENT_TYPE_SERVICE_REQUEST);
        eventTypeMap.put("ServiceResponse", MetricsService.EventType.EVENT_TYPE_SERVICE_RESPONSE);
        eventTypeMap.put("Touch", MetricsService.EventType.EVENT_TYPE_TOUCH);
        eventTypeMap.put("AppTransition", MetricsService.EventType.EVENT_TYPE_APPTRANSITION);
        eventTypeMap.put("AppLoad", MetricsService.EventType.EVENT_TYPE_APPLOAD);
    }
}
