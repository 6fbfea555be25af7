/*
 * Runs a script timer. schedule posts this Runnable after delay, and run sends the wrapped
 * callback in a message to the VM handler. When the VM executes RepeatingFunction, it reschedules
 * if repeat is set and the timer is not cancelled; otherwise it removes key from
 * ScriptCache.timers.
 */
package com.solvavo.js.api;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.HandlerWrapper;

final class ScheduledCallback implements Runnable
{

	String          key;
	RepeatingFunction callback;
	long            delay;
	boolean         repeat = false;
	private volatile boolean cancelled = false;
	private HandlerWrapper handler = null;

	final class RepeatingFunction extends Function
	{
		private Function function;

		public RepeatingFunction(Function call)
		{
			this.function = call;
		}

		@Override
		public synchronized Object[] execute(Object[] args) throws Exception
		{
			function.execute(args);
			// Re-posting only after each run gives a fixed delay between runs rather than a fixed
			// rate.
			if (repeat && !cancelled)
			{
				schedule();
			}
			else
			{
				ScriptCache.timers.remove(key);
			}
			return null;
		}
	}

	public void schedule()
	{
		handler = KonyMain.getVmHandler();
		KonyMain.postDelayed(this, delay);
	}

	public synchronized void cancel()
	{
		// Removes any pending post. The flag also stops a run waiting on this lock from sending
		// its message.
		KonyMain.removeCallbacks(this, key);
		cancelled = true;
	}

	public synchronized void setCallback(Function call)
	{
		if (call != null)
		{
			this.callback = new RepeatingFunction(call);
		}
		else
		{
			this.callback = null;
		}
	}

	public void run()
	{
		synchronized (this) // Lock for setCallback
		{
			if (!cancelled)
			{
				Message msg = Message.obtain();
				// timer callback message
				msg.what = 7;
				msg.obj = callback;
				Bundle b = new Bundle(2);
				b.putSerializable("hideProgress", Boolean.TRUE);
				b.putSerializable("keepVKBOpen", Boolean.TRUE);
				msg.setData(b);

				handler.sendMessage(msg);
			}
		}
	}
}
