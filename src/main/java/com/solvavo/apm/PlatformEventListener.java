/*
 * Turns platform callbacks for widgets, service requests, responses and errors into KonyAPMEvent
 * objects for one target bridge. Each callback returns early when there are no observers or the
 * target does not track that event type. It then fills in the event fields and sets target before
 * calling dispatchEvent, because the dispatcher ignores events without a target. Widget event
 * names go through a static mapping table, and requests and responses share the same way of
 * resolving the service id.
 */
package com.solvavo.apm;

import android.net.Uri;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.KonyJSException;

import java.util.Hashtable;

import app.media.EventObserver;

import org.json.JSONObject;

public final class PlatformEventListener extends EventObserver {
    /**
     * Maps FormPreShow to FormEntry and FormOnHide to FormExit; the other listed names map to
     * themselves.
     */
    private static Hashtable<String, String> formEventNames = null;
    private MetricsServiceBridge target;

    static {
        PlatformEventListener.formEventNames = new Hashtable<>(7);
        PlatformEventListener.formEventNames.put("FormPreShow", "FormEntry");
        PlatformEventListener.formEventNames.put("FormOnHide", "FormExit");
        PlatformEventListener.formEventNames.put("Touch", "Touch");
        PlatformEventListener.formEventNames.put("Orientation", "Orientation");
        PlatformEventListener.formEventNames.put("Gesture", "Gesture");
        PlatformEventListener.formEventNames.put("AppTransition", "AppTransition");
        PlatformEventListener.formEventNames.put("AppLoad", "AppLoad");
    }

    public PlatformEventListener(MetricsServiceBridge target) {
        super();

        this.target = target;
    }

    @Override
    public final void onWidgetEvent(String formId, String eventName, String widgetId, JSONObject metaData) {
        if(!KonyAPM.hasObservers()) {
            return;
        }

        // mappedName is null for any name not in the table, and that null is what isTrackedEvent
        // receives.
        String mappedName = PlatformEventListener.formEventNames.get(eventName);
        if(!this.target.isTrackedEvent(mappedName)) {
            return;
        }

        // The == checks below compare references; they match values taken from the table, whose
        // strings are interned literals.
        String eventType = mappedName == null ? eventName : mappedName;
        KonyAPMEvent event = KonyAPMEvent.obtain(formId, eventType, widgetId);
        // Other types, such as Touch or Gesture, keep the ids that obtain received and get no
        // metadata.
        if(eventType != "FormEntry" && eventType != "FormExit") {
            // AppTransition clears both ids, while AppLoad keeps formId.
            if(eventType == "AppTransition") {
                event.widgetId = null;
                event.formId = null;
                if(metaData != null) {
                    KonyApplication.getLogger().log(0, "KonyAPMPlatformEventListener", "META DATA :: foreground Duration meta data ::" + metaData.toString());
                    event.metaData = metaData.toString();
                }
            }
            else if(eventType == "AppLoad") {
                event.widgetId = null;
                event.formId = formId;
                if(metaData != null) {
                    KonyApplication.getLogger().log(0, "KonyAPMPlatformEventListener", "META DATA App load Duration meta data ::" + metaData.toString());
                    event.metaData = metaData.toString();
                }
            }
        }
        else {
            // For form entry and exit the form id comes from the widgetId parameter. For example,
            // ("frmA", "FormPreShow", "frmLogin", md) gives a FormEntry event with formId frmLogin
            // and widgetId null.
            event.widgetId = null;
            event.formId = widgetId;
            if(metaData != null) {
                KonyApplication.getLogger().log(0, "KonyAPMPlatformEventListener", "META DATA :: formDuration meta data ::" + metaData.toString());
                event.metaData = metaData.toString();
            }
        }

        event.target = this.target;
        ApmMetricsDispatcher.dispatchEvent(event);
    }

    @Override
    public final void onTableEvent(String url, String serviceId) {
        if(!KonyAPM.hasObservers()) {
            return;
        }

        if(!this.target.isTrackedEvent("ServiceRequest")) {
            return;
        }

        // For MWServlet URLs, a given serviceId is kept, or the serviceID query parameter is used.
        // For other URLs any given id is discarded. Whatever is still null falls back to the URL
        // up to the first '?', so "a/b?c=1" gives "a/b".
        if(url.contains("MWServlet")) {
            if(serviceId == null) {
                try {
                    // A parse failure leaves the id null, so the URL fallback below applies.
                    serviceId = Uri.parse(url).getQueryParameter("serviceID");
                }
                catch(Exception e) {
                    serviceId = null;
                }
            }
        }
        else {
            serviceId = null;
        }

        if(serviceId == null) {
            serviceId = url.split("\\?")[0];
        }

        KonyAPMEvent event = KonyAPMEvent.obtain("ServiceRequest", serviceId);
        event.target = this.target;
        ApmMetricsDispatcher.dispatchEvent(event);
    }

    @Override
    public final void onJsonEvent(String url, String serviceId, JSONObject metaData) {
        if(!KonyAPM.hasObservers()) {
            return;
        }

        if(!this.target.isTrackedEvent("ServiceResponse")) {
            return;
        }

        if(url.contains("MWServlet")) {
            if(serviceId == null) {
                try {
                    serviceId = Uri.parse(url).getQueryParameter("serviceID");
                }
                catch(Exception e) {
                    serviceId = null;
                }
            }
        }
        else {
            serviceId = null;
        }

        if(serviceId == null) {
            serviceId = url.split("\\?")[0];
        }

        // Unlike requests, the response fills eventType and subEventType directly and attaches
        // metaData when it is present.
        KonyAPMEvent event = KonyAPMEvent.obtain();
        event.eventType = "ServiceResponse";
        event.subEventType = serviceId;
        if(metaData != null) {
            event.metaData = metaData.toString();
        }

        event.target = this.target;
        ApmMetricsDispatcher.dispatchEvent(event);
    }

    @Override
    public final void onError(Throwable error) {
        if(!KonyAPM.hasObservers()) {
            return;
        }

        if(error == null) {
            return;
        }

        if(!this.target.isTrackedEvent("Error")) {
            return;
        }

        // subEventType starts as the exception message and is replaced by the JS message for a
        // KonyJSException. The details record that message, the file, the sourceLine as the
        // method, the line number and the stack.
        KonyAPMEvent event = KonyAPMEvent.obtain("Error", error.getMessage());
        try {
            JSONObject details = new JSONObject();
            if((error instanceof KonyJSException)) {
                KonyJSException jsError = (KonyJSException)error;
                event.subEventType = jsError.message;
                details.put("errmsg", jsError.message);
                details.put("errfile", jsError.fileName);
                details.put("errmethod", jsError.sourceLine);
                details.put("errline", jsError.lineNumber);
                details.put("errstacktrace", jsError.stackTrack);
            }
            else {
                details.put("errmsg", error.getMessage());
            }

            event.metaData = details.toString();
            event.target = this.target;
            ApmMetricsDispatcher.dispatchEvent(event);
        }
        catch(Exception e) {
            // If building the JSON fails, it is logged and the event is not dispatched.
            KonyApplication.getLogger().log(2, "KonyAPMPlatformEventListener", Log.getStackTraceString(e));
        }
    }
}
