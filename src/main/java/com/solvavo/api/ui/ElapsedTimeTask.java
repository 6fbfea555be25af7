/*
 * Counts recording time on the Timer thread, one second per run, and posts the result to the main
 * thread through TimerDisplayUpdate. It builds both an HH:MM:SS string and a spoken string from
 * the owner's accessibility table.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;

import java.util.TimerTask;

final class ElapsedTimeTask extends TimerTask
{
	private int hours = 0;

	private int minutes = 0;

	private int seconds = 0;

	final VideoCameraView owner;

	ElapsedTimeTask(VideoCameraView view)
	{
		super();
		owner = view;
	}

	@Override
	public final void run()
	{
		int i = this.seconds;
		int j = 1;
		this.seconds = (j + i);
		// Each unit rolls over at 60 and carries into the next; hours wrap to 0 after 24.
		if (this.seconds == 60)
		{
			this.seconds = 0;
			j = minutes;
			int k = 1;
			this.minutes = (k + j);
			if (this.minutes == 60)
			{
				this.minutes = 0;
				j = this.hours;
				int m = 1;
				this.hours = (m + j);
				if (this.hours == 24)
				{
					this.hours = 0;
				}
			}
		}
		Object timeText = String.format("%02d", this.hours) + ":" + String.format("%02d", this.minutes) + ":" + String.format("%02d", this.seconds);

		StringBuilder builder = new StringBuilder();
		if (this.hours > 0)
		{
			builder.append(this.hours + "hours");
		}
		if (this.minutes > 0)
		{
			builder.append(this.minutes + "minutes");
		}

		// Seconds are always spoken; for example, 2 minutes 3 seconds gives 00:02:03 and
		// 2minutes3seconds.
		builder.append(seconds + "seconds");
		String text = null;
		if(owner.accessibilityTable != null )
			text = VideoCameraView.getLabelString(owner, owner.accessibilityTable, builder.toString());
		else
			text = builder.toString();
			
		KonyMain.runOnMainThread(new TimerDisplayUpdate(this, (String) timeText, text));
	}

}
