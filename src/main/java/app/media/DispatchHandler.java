/*
 * Handles messages on the given looper's thread. Codes 1 and 7 go to the JS VM, and code 6 cancels
 * pending code-1 messages that carry the same obj. Any exception is swallowed.
 */
package app.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvavo.android.KonyMain;

final class DispatchHandler extends Handler {
    private UuidCache.AutomationThread host;
    DispatchHandler(UuidCache.AutomationThread host, Looper looper) {
        super(looper);
        this.host = host;
    }
    
	@Override
	public final void handleMessage(Message message) {
		try {
		    if (message.what == 1 ||
		    	message.what == 7) {
		        KonyMain.getJsVm().dispatchMessage(message);
		    }else if(message.what == 6){
		    	removeMessages(1,message.obj);
		    }
		}catch(Exception e){
		}
	}
}
