/*
 * Keeps one countdown timer per integer key in a process-wide singleton, so starting a countdown
 * under a key that is already in use cancels the old timer first. Callers use getInstance, then
 * startCountdown (finish only, 100 ms ticks) or startCountdownWithInterval (ticks and finish).
 * Both wrap the listener in a CountdownTimer, start it and store it in the shared SparseArray.
 * Each timer drives itself through its own Handler against SystemClock.elapsedRealtime until its
 * target time passes.
 */
package com.telriren.sdk.liveness;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.SparseArray;

/**
 * Store and manage multiple countdown timer
 *
 */
public class CountdownManager {
    /**
     * Maps key to CountdownTimer. An entry is replaced only by a new start under the same key and
     * dropped only by cancelAll, never when its timer finishes.
     */
    private SparseArray<CountdownTimer> timers = new SparseArray<>();

    private CountdownManager() {
    }

    /**
     * Lazy holder: the instance is created when getInstance first touches this class, and class
     * initialisation guarantees that happens once.
     */
    private static abstract class SingletonHolder {
        private static CountdownManager instance = new CountdownManager();
    }

    public static CountdownManager getInstance() {
        return SingletonHolder.instance;
    }


    private void cancelTimer(CountdownTimer timer) {
        if (null != timer) {
            timer.cancel();
        }
    }

    /**
     * A null listener returns before anything is touched, so any timer already running under this
     * key keeps running.
     */
    public void startCountdown(int key, long duration, final FinishListener listener) {
        if (listener == null) {
            return;
        }
        startCountdownWithInterval(key, duration, 100, new TickListener() {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (null != listener) {
                    listener.onFinish();
                }
            }
        });
    }

    public void startCountdownWithInterval(int key, long duration, final long countdownInterval, final TickListener listener) {
        if (listener == null) {
            return;
        }
        // The previous timer for the key must be cancelled before it is replaced, or both would
        // keep firing into their listeners.
        CountdownTimer timer = timers.get(key);
        cancelTimer(timer);

        timer = new CountdownTimer(duration, countdownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (null != listener) {
                    listener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (null != listener) {
                    listener.onFinish();
                }
            }
        };
        // When duration is zero or negative, start calls onFinish at once on the calling thread,
        // before the timer is stored in the map.
        timer.start();
        timers.put(key, timer);
    }

    public void cancelAll() {
        CountdownTimer timer;
        for (int i = 0; i < timers.size(); i++) {
            int key = timers.keyAt(i);
            timer = timers.get(key);
            cancelTimer(timer);
        }
        timers.clear();
    }

    public interface FinishListener {
        void onFinish();
    }

    public interface TickListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    public static abstract class CountdownTimer {
        private final long millisInFuture;
        private final long countdownInterval;
        private long targetTime;
        private boolean cancelled = false;

        public CountdownTimer(long millisInFuture, long countdownInterval) {
            this.millisInFuture = millisInFuture;
            this.countdownInterval = countdownInterval;
        }

        /**
         * Sets the flag and drops this timer's queued messages. Both run under the same lock as
         * handleMessage, so a message already being handled cannot tick after cancel returns.
         */
        public final synchronized void cancel() {
            cancelled = true;
            handler.removeMessages(MSG);
        }

        /**
         * The first message is posted with no delay, so the first tick comes from the handler's
         * looper rather than from this call. A repeat call resets cancelled and targetTime.
         */
        public final synchronized CountdownTimer start() {
            cancelled = false;
            if (millisInFuture <= 0) {
                onFinish();
                return this;
            }
            targetTime = SystemClock.elapsedRealtime() + millisInFuture;
            Message msg = handler.obtainMessage(MSG);
            handler.sendMessage(msg);
            return this;
        }

        public abstract void onTick(long millisUntilFinished);

        public abstract void onFinish();

        private static final int MSG = 1;

        /**
         * The no-argument Handler binds to the Looper of the thread that constructs the timer, so
         * timers must be created on a thread that has one. That thread also receives every onTick
         * and onFinish.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                synchronized (CountdownTimer.this) {
                    if (cancelled) {
                        return;
                    }

                    // The time left is measured against the fixed target rather than by counting
                    // ticks, so slow ticks do not stretch the countdown.
                    final long millisLeft = targetTime - SystemClock
                            .elapsedRealtime();

                    if (millisLeft <= 0) {
                        onFinish();
                    } else {
                        long lastTickStart = SystemClock.elapsedRealtime();
                        onTick(millisLeft);

                        // take into account user's onTick taking time to
                        // execute
                        long delay;
                        // Last stretch example: with interval 100 and 40 ms left, an onTick taking
                        // 5 ms gives delay 35, floored at 0. The next message then sees no time
                        // left and finishes.
                        if (millisLeft < countdownInterval) {
                            delay = millisLeft - (SystemClock.elapsedRealtime() - lastTickStart);

                            if (delay < 0)
                                delay = 0;
                        } else {
                            // Example with interval 100: an onTick taking 30 ms gives delay 70.
                            // One taking 250 ms gives -150, raised by 100 twice to 50, so missed
                            // ticks are skipped rather than fired in a burst.
                            delay = countdownInterval - (SystemClock.elapsedRealtime() - lastTickStart);

                            while (delay < 0)
                                delay += countdownInterval;
                        }

                        sendMessageDelayed(obtainMessage(MSG), delay);
                    }
                }
            }
        };
    }
}
