/*
 * Bridges a debugger websocket client on a loopback port to the native runtime's connect,
 * sendCommand and disconnect. Until the runtime is ready, incoming messages move from commandQueue
 * to deferredCommands. Meanwhile start blocks on lock until a Runtime.runIfWaitingForDebugger
 * message or StopThread clears waitingForDebugger, then flushes the deferred commands. After that,
 * each incoming message posts pollTask to the script thread to drain the queue. Outgoing messages
 * from handleMessage wait in pendingMessages for the connection's SocketWriter thread.
 */
package com.solvavo.js.debug;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class JSDebugAgent {
   private final String instanceId;
   /**
    * Monitor guarding waitingForDebugger, shared by start, onMessage and StopThread.
    */
   private final Object lock;
   private DebugServer server;
   private final int port;
   private boolean waitingForDebugger = true;
   /**
    * Set once start stops waiting; onMessage reads it to choose between deferring and forwarding.
    */
   private AtomicBoolean runtimeReady = new AtomicBoolean(false);
   /**
    * Outgoing messages for the client; STOP_MESSAGE is the sentinel that ends a SocketWriter.
    */
   private LinkedBlockingQueue<String> pendingMessages = new LinkedBlockingQueue();
   /**
    * Incoming client commands, visible to PollCommandsTask; onClose adds the text stop as a
    * sentinel.
    */
   LinkedBlockingQueue<String> commandQueue = new LinkedBlockingQueue();
   private LinkedBlockingQueue<String> deferredCommands = new LinkedBlockingQueue();
   /**
    * One task reposted for every message after startup; each run drains the whole queue.
    */
   private final Runnable pollTask = new PollCommandsTask(this);
   private StopThread stopThread;

   public JSDebugAgent(int port) {
      this.port = port;
      this.instanceId = "" + KonyMain.appInstanceId;
      this.stopThread = new StopThread();
      this.lock = new Object();
   }

   /**
    * Queues text for the client; the queue is unbounded, so this never blocks, and messages wait
    * there until a writer thread takes them.
    */
   public void handleMessage(String message) {
      this.pendingMessages.offer(message);
   }

   /**
    * Blocks until a command arrives, and returns null when the taken text is exactly stop or the
    * wait is interrupted.
    */
   public String waitForMessage() {
      try {
         String message = (String)this.commandQueue.take();
         if(!message.equals("stop")) {
            return message;
         }
      } catch (InterruptedException e) {
         KonyApplication.getInstance().log(2, "JSDebugAgent", "Failed to retrieve next message from debugger" + e);
      }

      return null;
   }

   /**
    * A failure to start the server is only logged; connect still runs and the wait proceeds. The
    * finally block marks the runtime ready and flushes deferred commands even if the wait is
    * interrupted.
    */
   public void start() {
      try {
         this.server = new DebugServer(this.port);
         this.server.start();
      } catch (Exception e) {
         KonyApplication.getInstance().log(2, "JSDebugAgent", "Failed to start websocket server agent to handle debugger connection" + e);
      }

      this.connect();

      // Block until the debugger asks the runtime to run or the wait is cancelled
      synchronized(this.lock) {
         try {
            // The flag is rechecked after every wakeup, so a wakeup before it is cleared keeps
            // waiting.
            while(this.waitingForDebugger) {
               this.lock.wait();
            }
         } catch (InterruptedException e) {
            KonyApplication.getInstance().log(3, "JSDebugAgent", "Debugger did not connect within 60 seconds");
         } finally {
            this.runtimeReady.getAndSet(true);
            this.flushDeferredCommands();
         }
      }
   }

   /**
    * Disconnects the native side before stopping the server; does nothing if start never created
    * one.
    */
   public void stop() {
      if(this.server != null) {
         this.disconnect();

         try {
            this.server.stop();
         } catch (IOException e) {
            KonyApplication.getInstance().log(2, "JSDebugAgent", Log.getStackTraceString(e));
         } catch (InterruptedException e) {
            KonyApplication.getInstance().log(2, "JSDebugAgent", Log.getStackTraceString(e));
         }
      }
   }

   private void flushDeferredCommands() {
      while(!this.deferredCommands.isEmpty()) {
         this.sendCommand((String)this.deferredCommands.poll());
      }

   }

   /**
    * Runs shutdown on StopThread, so the dialog callback that calls this does not wait for the
    * server to stop.
    */
   public void disconnectDebugger() {
      this.stopThread.start();
   }

   public native void connect();

   public native void sendCommand(String command);

   public native void disconnect();

   /**
    * Bound to the loopback address, so only clients on the device itself can connect.
    */
   final class DebugServer extends WebSocketServer {
      final JSDebugAgent agent = JSDebugAgent.this;
      private SocketWriter writer;

      public DebugServer(int port) throws UnknownHostException {
         super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
      }

      /**
       * Hides the waiting dialog and starts a writer thread for this socket; any exception here is
       * discarded.
       */
      public final void onOpen(WebSocket socket, ClientHandshake handshake) {
         try {
            KonyMain.postToUiThread(new HideDialogTask(this));
            KonyApplication.getInstance().log(3, "JSDebugAgent", "Debugger client connected");
            this.writer = JSDebugAgent.this.new SocketWriter(socket);
            (new Thread(this.writer)).start();
         } catch (Exception e) {
         }
      }

      /**
       * Acts only when a writer exists: the stop sentinel releases waitForMessage, the writer is
       * told to end, and native disconnect is posted to the script thread.
       */
      public final void onClose(WebSocket socket, int code, String reason, boolean remote) {
         if(this.writer != null) {
            JSDebugAgent.this.commandQueue.offer("stop");
            this.writer.signalStop();
            this.writer = null;
            KonyMain.getScriptThread().post(new DisconnectTask(this));
         }
      }

      public final void onError(WebSocket socket, Exception e) {
         KonyApplication.getInstance().log(2, "JSDebugAgent", "Error with websocket server" + e);
      }

      public final void onMessage(WebSocket socket, String message) {
         JSDebugAgent.this.commandQueue.offer(message);
         // Example: before startup, a message is queued, then everything in commandQueue moves to
         // deferredCommands; if it is the run request, start is woken.
         if(!JSDebugAgent.this.runtimeReady.get()) {
            // Hold commands until the runtime has started; they are flushed once waiting ends
            for(String command = (String)JSDebugAgent.this.commandQueue.poll(); command != null; command = (String)JSDebugAgent.this.commandQueue.poll()) {
               JSDebugAgent.this.deferredCommands.offer(command);
            }

            // A plain substring test on the raw text, quotes included.
            if(message.contains("\"Runtime.runIfWaitingForDebugger\"")) {
               synchronized(JSDebugAgent.this.lock) {
                  JSDebugAgent.this.waitingForDebugger = false;
                  JSDebugAgent.this.lock.notify();
               }
            }
         } else {
            // After startup the script thread drains the queue, so commands reach sendCommand on
            // that thread.
            KonyMain.getScriptThread().post(JSDebugAgent.this.pollTask);
         }
      }

      public final void onMessage(WebSocket socket, ByteBuffer buffer) {
      }

      public final void onWebsocketMessageFragment(WebSocket socket, Framedata frame) {
      }

      public final void onStart() {
      }
   }

   private final class SocketWriter implements Runnable {
      private JSDebugAgent agent;
      private AtomicBoolean stopped;
      private WebSocket socket;

      public SocketWriter(WebSocket socket) throws IOException {
         this.stopped = new AtomicBoolean(false);
         this.agent = JSDebugAgent.this;
         this.socket = socket;
      }

      /**
       * Marks the writer stopped and queues the sentinel to wake a blocked take.
       */
      public final void signalStop() {
         this.stopped.set(true);
         this.agent.pendingMessages.offer("STOP_MESSAGE");
      }

      @Override
      public final void run() {
         // Keep taking until the sentinel so it never stays behind in the shared queue.
         while(true) {
            try {
               String message = (String)this.agent.pendingMessages.take();
               if(message.equals("STOP_MESSAGE")) {
                  break;
               }

               // Once stopped, remaining messages are taken and dropped instead of sent.
               if(!this.stopped.get()) {
                  this.socket.send(message);
               }
            } catch (Throwable e) {
            }
         }

         this.socket.close();
      }
   }

   /**
    * Ends the wait in start by notifying and clearing waitingForDebugger under lock; start only
    * rechecks the flag after reacquiring the lock, so notifying first still works. Then it
    * disconnects natively and stops the server.
    */
   private final class StopThread extends Thread {
      private JSDebugAgent agent = JSDebugAgent.this;

      private StopThread() {
      }

      @Override
      public final void run() {
         try {
            Object monitor = this.agent.lock;
            synchronized(monitor) {
               this.agent.lock.notify();
               this.agent.waitingForDebugger = false;
            }

            this.agent.disconnect();
            if(this.agent.server != null) {
               this.agent.server.stop();
            }
         } catch (Exception e) {
            KonyApplication.getInstance().log(2, "JSDebugAgent", Log.getStackTraceString(e));
         }

      }
   }
}
