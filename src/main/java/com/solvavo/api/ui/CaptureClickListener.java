/*
 * Forwards record-button taps to VideoCameraView.toggleCapture, which starts recording when idle
 * and stops it otherwise.
 */
package com.solvavo.api.ui;

import android.view.View;

final class CaptureClickListener implements View.OnClickListener
{
	private VideoCameraView owner;	

	CaptureClickListener(VideoCameraView view)
	{
		this.owner = view;
	}

	@Override
	public final void onClick(View v)
	{
		VideoCameraView.toggleCapture(this.owner);
	}
}
