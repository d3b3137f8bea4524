/*
 * Records uncaught exceptions as stored event records and hands stored records to an event sink
 * from time to time. The singleton installs itself as the default uncaught handler on first
 * getInstance, keeping whatever handler was installed before it. On each crash it collects one
 * event from every registered TrackSource, turns them and the exception into records, stores them,
 * and only then passes the crash on to the earlier handler. One single-thread executor runs both
 * crash storage and flushes, so they never overlap. Flushes are posted through the main looper:
 * once five seconds after creation, then after every fifth stored crash.
 */
package com.heytap.nearx.track.crash;

import android.os.Handler;
import android.os.Looper;

import com.heytap.nearx.track.EventSink;
import com.heytap.nearx.track.TrackSource;
import com.heytap.nearx.track.crash.storage.EventRecord;
import com.heytap.nearx.track.crash.storage.EventStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
    private final EventSink sink = new EventDispatcher();
    private Set<TrackSource> listeners = new HashSet<>();
    /**
     * One worker thread, so crash tasks and flushes run one at a time in the order they were
     * submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts crashes stored since the last count-triggered flush; it is only changed inside the
     * crash task on the executor and stays between 0 and 4 between tasks.
     */
    private int crashCount = 0;
    /**
     * Read before the constructor replaces the default handler, so it holds the previous handler,
     * or null if there was none.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    private static volatile CrashReporter instance = null;

    private CrashReporter() {
        Thread.setDefaultUncaughtExceptionHandler(this);
        // The first drain of whatever the store already holds happens five seconds after the
        // reporter is created.
        this.scheduleFlush(5000L);
    }

    public static CrashReporter getInstance() {
        // Double-checked locking: the volatile field lets later callers skip the lock once the
        // instance is published.
        if (instance == null) {
            synchronized(CrashReporter.class) {
                if (instance == null) {
                    instance = new CrashReporter();
                }
            }
        }

        return instance;
    }

    // Drains the stored records into the sink on the executor after the given delay.
    private void scheduleFlush(long delayMillis) {
        this.handler.postDelayed(new Runnable() {
            public final void run() {
                CrashReporter.this.executor.execute(new Runnable() {
                    public final void run() {
                        // EventIterator is an inner class of the store instance, hence the
                        // qualified new on getInstance().
                        EventStore.EventIterator eventIterator = EventStore.getInstance().new EventIterator();

                        while (eventIterator.hasNext()) {
                            List<EventRecord> batch = eventIterator.nextBatch();
                            Iterator<EventRecord> batchIterator = batch.iterator();

                            while (batchIterator.hasNext()) {
                                CrashReporter.this.sink.accept(batchIterator.next());
                            }

                            // Called once per batch, only after every record of that batch has
                            // been given to the sink.
                            eventIterator.remove();
                        }

                    }
                });
            }
        }, delayMillis);
    }

    public final synchronized void addListener(TrackSource source) {
        this.listeners.add(source);
    }

    public void uncaughtException(final Thread thread, final Throwable throwable) {
        // Snapshot of the listeners handed to the worker thread, so a later addListener does not
        // change the set being read; taken under addListener's lock.
        final Set<TrackSource> listeners;
        synchronized (this) {
            listeners = new HashSet<>(this.listeners);
        }
        FutureTask<Boolean> task = new FutureTask<>(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                List<TrackEvent> events = new ArrayList<>();
                Iterator<TrackSource> listenerIterator = listeners.iterator();

                while (listenerIterator.hasNext()) {
                    events.add(listenerIterator.next().getEvent());
                }

                EventProcessor processor = new EventProcessor(events);
                List<EventRecord> records = processor.process(thread, throwable);
                EventStore.insert(records);
                // The count resets to zero when it reaches five, so immediate flushes follow the
                // 5th, 10th, 15th stored crash, and so on.
                CrashReporter.this.crashCount++;
                if (CrashReporter.this.crashCount >= 5) {
                    CrashReporter.this.crashCount = 0;
                    CrashReporter.this.scheduleFlush(0L);
                }

                return Boolean.TRUE;
            }
        });

        this.executor.execute(task);

        try {
            // Blocks the crashing thread until the records are stored, so the earlier handler only
            // receives the crash afterward.
            task.get();
        } catch (Exception ignored) {
            // the previous handler is still invoked below
        } finally {
            if (this.defaultHandler != null) {
                this.defaultHandler.uncaughtException(thread, throwable);
            }

        }

    }
}
