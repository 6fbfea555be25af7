/*
 * Keeps one static list of observers and passes widget, table, JSON and error events to each of
 * them in the order they were added. The list is created on the first addObserver call. Until
 * then, and whenever it is empty, every dispatch method does nothing.
 */
package app.media;

import com.solvavo.api.ui.LuaWidget;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

public abstract class EventObserver {
	
	/**
	 * Duplicates are kept, so an observer added twice is notified twice for each event.
	 */
	private static ArrayList<EventObserver> observers;
	
	public abstract void onWidgetEvent(String widgetId, String actionType, String parameter, JSONObject extra);
	
	public abstract void onTableEvent(String tableId, String actionType);
	
	public abstract void onJsonEvent(String actionType, String uuid, JSONObject node);
	
	public abstract void onError(Throwable t);
	
	public static void addObserver(EventObserver eventListener) {
		if (observers == null) {
			observers = new ArrayList<EventObserver>();
		}
		observers.add(eventListener);
	}
	
	public static final void dispatchWidgetEvent(LuaWidget widget, String actionType, String parameter) {
		if (observers != null && observers.size() > 0) {
	        // The id is read from the widget's ATTR_WIDGET_ID entry. A null widget still
	        // dispatches the event, with a null id.
	        String widgetId = widget != null ? (String)widget.getTable(LuaWidget.ATTR_WIDGET_ID) : null;
	        for (EventObserver observer : observers) {
	        	observer.onWidgetEvent(widgetId, actionType, parameter, null);
	        }
		}    
    }    

	/**
	 * Same as the three-argument overload, except that observers receive the extra JSON instead of
	 * null.
	 */
	public static final void dispatchWidgetEvent(LuaWidget widget, String actionType, String parameter, JSONObject extra) {
		if (observers != null && observers.size() > 0) {
	        String widgetId = widget != null ? (String)widget.getTable(LuaWidget.ATTR_WIDGET_ID) : null;
	        for (EventObserver observer : observers) {
	        	observer.onWidgetEvent(widgetId, actionType, parameter, extra);
	        }
		}
    }

	/**
	 * Only tableId and actionType reach the observers; the params table is not passed on.
	 */
	public static final void dispatchTableEvent(String tableId, Hashtable params, String actionType) {
		if (observers != null && observers.size() > 0) {
	        for (EventObserver observer : observers) {
	        	observer.onTableEvent(tableId, actionType);
	        }
		}
	}

	public static final void dispatchJsonEvent(String actionType, String uuid, JSONObject jsonObject) {
		if (observers != null && observers.size() > 0) {
	        for (EventObserver observer : observers) {
	        	observer.onJsonEvent(actionType, uuid, jsonObject);
	        }
		}
	}

	public static final void dispatchError(Throwable t) {
		if (observers != null && observers.size() > 0) {
	        for (EventObserver observer : observers) {
	        	observer.onError(t);
	        }
		}
	}
	
	/**
	 * True only after at least one observer has been added.
	 */
	public static boolean hasObservers() {
		return (observers != null ? observers.size() : 0) > 0;
	}

}
