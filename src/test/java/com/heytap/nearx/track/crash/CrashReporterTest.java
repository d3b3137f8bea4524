/*
 * Tests CrashReporter under Robolectric. Each test creates a Host and swaps the default uncaught
 * handler for one that collects forwarded exceptions. It then crashes a worker thread and checks
 * the records in EventStore and the "crash record:" lines EventDispatcher logs. Simulated time
 * advances through host.run, and idle() waits until the reporter's worker has drained its queue.
 * tearDown calls Host.restartProcess() and puts the saved handler back.
 */
package com.heytap.nearx.track.crash;

import static org.junit.Assert.*;

import com.heytap.nearx.track.EventSink;
import com.heytap.nearx.track.TrackSource;
import com.heytap.nearx.track.crash.storage.EventRecord;
import com.heytap.nearx.track.crash.storage.EventStore;
import com.norneVio.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
    private final List<Throwable> forwarded = new CopyOnWriteArrayList<>();
    private Thread.UncaughtExceptionHandler saved;
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
        saved = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before any test calls CrashReporter.getInstance(), so the reporter finds this
        // handler as the one it forwards crashes to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> forwarded.add(e));
    }

    @After
    public void tearDown() {
        Host.restartProcess();
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    private static void crash(String message) throws InterruptedException {
        Thread t = new Thread(() -> {
            throw new IllegalStateException(message);
        }, "worker");
        t.start();
        t.join();
    }

    /**
     * Reflection reaches CrashReporter's private "executor" and "sink" fields.
     */
    private static Field field(String name) throws Exception {
        Field f = CrashReporter.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Lets the reporter's worker finish what it was given. */
    private static void idle() throws Exception {
        ((ExecutorService) field("executor").get(CrashReporter.getInstance())).submit(() -> null).get(2, TimeUnit.SECONDS);
    }

    /**
     * Keeps only the messages EventDispatcher.accept writes, one per record that reached the sink.
     */
    private static List<String> sunk() {
        return ShadowLog.getLogsForTag("CrashReporter").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("crash record:")).collect(Collectors.toList());
    }

    /**
     * A fresh iterator each call reads from the oldest record, and because remove is never called
     * this only reads the store.
     */
    private static List<EventRecord> stored() {
        EventStore.EventIterator it = EventStore.getInstance().new EventIterator();
        List<EventRecord> all = new ArrayList<>();
        while (it.hasNext()) all.addAll(it.nextBatch());
        return all;
    }

    private static TrackSource source(String name) {
        return () -> new TrackEvent(name, Collections.singletonMap("k", "v"));
    }

    @Test
    public void crashGivesRecordPerSourceForwardsAndReachesSinkFiveSecondsLater() throws Exception {
        CrashReporter reporter = CrashReporter.getInstance();
        // getInstance() is expected to install the reporter as the default uncaught handler.
        assertSame(reporter, Thread.getDefaultUncaughtExceptionHandler());
        reporter.addListener(source("game"));
        reporter.addListener(source("net"));
        crash("boom");
        assertEquals("boom", forwarded.get(0).getMessage());
        assertEquals(2, stored().size());
        // Nothing may reach the sink at 4900 ms; after another 100 ms, at 5000 ms in total, both
        // records must.
        host.run(4900);
        idle();
        assertTrue(sunk().isEmpty());
        host.run(100);
        idle();
        List<String> sunk = sunk();
        assertEquals(2, sunk.size());
        for (String s : sunk) assertTrue(s, s.contains("thread=worker, exception=java.lang.IllegalStateException: boom"));
        // Exactly one of the two lines comes from the game source; the XOR leaves their order
        // open.
        assertTrue(sunk.get(0).contains("source=game") ^ sunk.get(1).contains("source=game"));
        assertTrue(stored().isEmpty());
    }

    @Test
    public void fifthCrashFlushesAtOnce() throws Exception {
        CrashReporter.getInstance();
        // Four crashes stay stored without reaching the sink; the fifth must flush all five at
        // once, with no simulated time passing.
        for (int i = 1; i <= 4; i++) crash("c" + i);
        host.settle();
        idle();
        assertTrue(sunk().isEmpty());
        assertEquals(4, stored().size());
        // With no sources registered, EventProcessor gives a single record named "crash" per
        // crash.
        assertEquals("crash", stored().get(0).getSource());
        crash("c5");
        host.settle();
        idle();
        assertEquals(5, sunk().size());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void batchStaysStoredWhenSinkThrows() throws Exception {
        CrashReporter reporter = CrashReporter.getInstance();
        // Replaces the sink with one that throws, so the batch must stay in the store.
        field("sink").set(reporter, (EventSink) r -> {
            throw new IllegalStateException("sink down");
        });
        crash("boom");
        host.run(5000);
        idle();
        assertEquals("java.lang.IllegalStateException: boom", stored().get(0).getException());
    }

    @Test
    public void recordsSurviveRestart() throws Exception {
        CrashReporter.getInstance();
        crash("before restart");
        // The crash is stored before the restart; the new reporter must still deliver it after
        // 5000 ms.
        Host.restartProcess();
        CrashReporter.getInstance();
        host.run(5000);
        idle();
        assertEquals(1, sunk().size());
        assertTrue(sunk().get(0).contains("exception=java.lang.IllegalStateException: before restart"));
    }
}
