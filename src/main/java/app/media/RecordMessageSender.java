/*
 * Builds one Record message, holding the given message data and a UUID, and sends it as JSON text
 * over the recorder's socket when run as a Runnable.
 */
package app.media;

import android.util.Log;

import com.solvavo.api.ui.LuaWidget;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

final class RecordMessageSender implements Runnable {
	private UuidCache recorder;
    
    private JSONObject messageData;
    
    private String uuid;
    
    private LuaWidget widget;
    
    private String widgetName;
    
    RecordMessageSender(UuidCache recorder,
    		JSONObject messageData,
    		String uuid,
    		LuaWidget widget,
    		String widgetName) {
    	this.recorder = recorder;
    	this.messageData = messageData;
    	this.uuid = uuid;
    	this.widget = widget;
    	this.widgetName = widgetName;
    }
    
    @Override
    public final void run() {
        JSONObject rootNode = new JSONObject();
        try {
        	rootNode.put("messageType", "Record");
        	rootNode.put("messageData", messageData);
        	// The UUID comes from the explicit uuid when one is given. Otherwise the widget
        	// supplies it, with append set to true unless widgetType equals "widget". With no
        	// widget either, a random UUID is used.
        	if (uuid == null) {
        		boolean append = false;
        		if (messageData.get("widgetType") == null || 
        				!messageData.get("widgetType").equals("widget")) {
        			append = true;
        		}
        		if (widget != null) {
        			rootNode.put("UUID", widget.getUUID(widgetName, append));
        		} else {
        			rootNode.put("UUID", UUID.randomUUID().toString());
        		}
        	}else{
        		rootNode.put("UUID", uuid);
        	}
        	
    		Log.d("Automation Recorder","sending message:"+rootNode.toString());
    		// When the socket is closed the message is dropped, although the line above has
    		// already logged it.
    		if (recorder.socket.isOpen()) {
    			recorder.socket.send(rootNode.toString());
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    }
}
