package com.peldebex.device;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Periodic timers for the SDK (the push session's heartbeat). Ticks run on one timer thread;
 * each timer has an id, starting at 1, that cancel takes.
 */
public class TaskScheduler {

    public interface TimerCallback {
        void onTick();
    }

    private static ScheduledExecutorService executor;
    private static final AtomicInteger nextId = new AtomicInteger(1);
    private static final Map<Integer, ScheduledFuture<?>> timers = new ConcurrentHashMap<>();

    /** Starts the timer thread; the context is not needed by it. */
    public static synchronized void init(Context context) {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
    }

    public static int schedulePeriodic(final TimerCallback callback, long delay, long period) {
        int id = nextId.getAndIncrement();
        ScheduledFuture<?> future = executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onTick();
                } catch (Exception e) {
                    // a failing tick must not end the timer
                    e.printStackTrace();
                }
            }
        }, delay, period, TimeUnit.MILLISECONDS);
        timers.put(id, future);
        return id;
    }

    public static void cancel(int id) {
        ScheduledFuture<?> future = timers.remove(id);
        if (future != null) {
            future.cancel(false);
        }
    }
}
