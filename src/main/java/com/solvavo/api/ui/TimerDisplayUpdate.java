/*
 * Runnable that ElapsedTimeTask posts to the main thread. It writes one tick's HH:MM:SS text and
 * spoken label onto the owner's timer cell, using the owner's current accessibility mode.
 */
package com.solvavo.api.ui;

final class TimerDisplayUpdate implements Runnable
  {
    private ElapsedTimeTask task;
    
    private String timeText;
    
    private String accessibilityText;
    
    TimerDisplayUpdate(ElapsedTimeTask task, String timeText, String accessibilityText)
    {
      this.task = task;
      this.timeText = timeText;
      this.accessibilityText = accessibilityText;
    }
    
    @Override
    public final void run()
    {
      this.task.owner.timerView.setText(this.timeText);
      this.task.owner.timerView.setAccessibilityLabel(this.accessibilityText, this.task.owner.accessibilityMode);
    }
  }
