/*
 * Routes "voltmx.notificationsettings" calls by name to static NotificationSettingsBridge methods.
 * createAction and createCategory return the bridge's result, while the other four recognised
 * names run only for their effect and yield null, as does any unrecognised name. The name is
 * interned so the == tests match the literals.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.notification.NotificationSettingsBridge;

public final class NotificationSettingsLib extends com.solvavo.libintf.JSLibrary {

    @Override
    public final Object[] execute(String function, Object[] args) {
        String methodName =  function.intern();
        KonyApplication.getLogger().log(1, "JSNotificaitonSetingsLib", " EXIT kony.notificationSettings."+ methodName);

        if(methodName == "createAction") 
        	return NotificationSettingsBridge.createAction(args);
        else if(methodName == "createCategory")
        	return NotificationSettingsBridge.createCategory(args);
        else if(methodName == "registerCategory")
        	NotificationSettingsBridge.registerCategory(args);
        else if(methodName == "setProperties")
        	NotificationSettingsBridge.setProperties(args);
        else if(methodName == "setShowBadge")
        	NotificationSettingsBridge.setShowBadge(args);
        else if(methodName == "pickTitleAndDescriptionFromPushPayload")
        	NotificationSettingsBridge.pickTitleAndDescriptionFromPushPayload(args);

        // Reached after the four void bridge calls and for unknown names.
        return null;
    }

    @Override
    public final String getNameSpace() {
        return "voltmx.notificationsettings";
    }

}
