/*
 * Holds a replaceable Android Handler and forwards posting, sending and thread lookup to it. Each
 * forwarding method copies the field into a local before the null check, so the check and the call
 * use the same handler even if setHandler runs in between. With no handler, every post or send
 * returns false and getHandlerThread returns null, instead of throwing.
 */
package com.solvavo.vm;

import android.os.Handler;
import android.os.Message;

import com.solvavo.api.worker.WorkerTask;

public final class HandlerWrapper
{
  /**
   * May be null; null makes all posts and sends no-ops that return false.
   */
  Handler handler;
  
  public HandlerWrapper(Handler handler)
  {
    this.handler = handler;
  }
  
  public final void setHandler(Handler handler)
  {
    this.handler = handler;
  }
  
  public final boolean hasHandler()
  {
    boolean bool;
    if (handler != null) {
      bool = true;
    } else {
      bool = false;
    }
    return bool;
  }
  
  public final Handler getHandler()
  {
    return handler;
  }
  
  public final Thread getHandlerThread()
  {
    Handler handler = this.handler;
    if (handler != null) {
      // VMFunctionExecutor compares this thread with the caller's thread to decide between running
      // a function inline and posting it.
      return handler.getLooper().getThread();
    }
    return null;
  }
  
  public final boolean postRunnable(Runnable runnable)
  {
    Handler handler = this.handler;
    if (handler != null) {
      return handler.post(runnable);
    }
    return false;
  }
  
  public final boolean postMessageAtFrontOfQueue(Message paramMessage)
  {
    Handler handler = this.handler;
    if (handler != null) {
      return handler.sendMessageAtFrontOfQueue(paramMessage);
    }
    return false;
  }
  
  public final boolean sendMessage(Message paramMessage)
  {
    Handler handler = this.handler;
    if (handler != null) {
      return handler.sendMessage(paramMessage);
    }
    return false;
  }
  
  public final boolean postTaskAtFrontOfQueue(WorkerTask task)
  {
    Handler handler = this.handler;
    if (handler != null) {
      return handler.postAtFrontOfQueue(task);
    }
    return false;
  }
}
