/*
 * Runs WorkerTask objects one at a time, in posting order, on a dedicated HandlerThread. post()
 * and postTask() wrap a task in a Message for WorkerHandler, which passes the detector to
 * execute(), and quit() drops pending tasks and stops the thread.
 */
package com.telriren.sdk.liveness;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class StageWorker {

    private HandlerThread thread;

    private WorkerHandler handler;

    public StageWorker(LD detector) {
        // The thread is named after the current time in milliseconds; the name has no other use
        // here.
        thread = new HandlerThread(String.valueOf(System.currentTimeMillis()));
        thread.start();
        handler = new WorkerHandler(thread.getLooper(), detector);
    }

    public void post(WorkerTask task) {
        postTask(0, task);
    }

    public void postTask(int what, WorkerTask task) {
        if (handler != null) {
            Message msg = Message.obtain(handler, what, task);
            handler.sendMessage(msg);
        }
    }

    /**
     * Removing messages before nulling handler discards queued tasks, and later post calls then
     * see a null handler and do nothing.
     */
    public void quit() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (thread != null) {
            thread.quit();
        }
    }

    public class WorkerHandler extends Handler {

        /**
         * Held weakly so queued tasks do not keep the detector alive; execute() receives null once
         * it has been collected.
         */
        WeakReference<LD> detectorRef;

        WorkerHandler(Looper looper, LD detector) {
            super(looper);
            detectorRef = new WeakReference<>(detector);
        }

        @Override
        public void handleMessage(Message msg) {
            Object works = msg.obj;
            if (works instanceof WorkerTask) {
                // Exceptions are caught and printed so one failing task does not end the thread
                // and later tasks still run.
                try {
                    ((WorkerTask) works).execute(detectorRef.get());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public interface WorkerTask {
        void execute(LD owner);
    }

}
