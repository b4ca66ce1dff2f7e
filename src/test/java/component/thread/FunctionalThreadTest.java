/*
 * Checks FunctionalThread's plans as callers build them. A background step hands its return value
 * to a main-thread step. A task given two 10L timing arguments runs repeatedly. Background tasks
 * that throw do not stop a later background task from running. Each test first initialises
 * FunctionalThread with the Robolectric application.
 */
package component.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import component.thread.base.ParamRunnable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Chained and periodic tasks through FunctionalThread in the callers' forms.
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionalThreadTest {

    @Before
    public void setUp() {
        // Runs before every test so that getInstance works with an application context.
        FunctionalThread.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void backgroundStepHandsItsResultToMainThreadStep() throws Exception {
        // Synchronized because the two steps add from different threads.
        final List<String> order = Collections.synchronizedList(new ArrayList<String>());
        final AtomicReference<Thread> backgroundThread = new AtomicReference<>();
        final AtomicReference<Thread> mainStepThread = new AtomicReference<>();
        final AtomicReference<String> received = new AtomicReference<>();

        FunctionalThread.getInstance().plan(new ParamRunnable<Object, String>() {
            @Override
            public String run(Object input) {
                backgroundThread.set(Thread.currentThread());
                order.add("background");
                return "chapter-1";
            }
        }).onBackground().next(new ParamRunnable<String, Object>() {
            @Override
            public Object run(String input) {
                received.set(input);
                order.add("main");
                // Set last, so the poll below stops only after order and received have been
                // filled.
                mainStepThread.set(Thread.currentThread());
                return null;
            }
        }).onMainThread().execute();

        // The main-thread step is posted to the main looper, which runs only when idleMainLooper
        // drains it; the poll gives up after 5 s.
        long deadline = System.currentTimeMillis() + 5000;
        while (mainStepThread.get() == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        assertEquals(Arrays.asList("background", "main"), order);
        assertEquals("chapter-1", received.get());
        assertNotNull(backgroundThread.get());
        // The first step must not have run on the main thread.
        assertNotSame(Looper.getMainLooper().getThread(), backgroundThread.get());
        assertSame(Looper.getMainLooper().getThread(), mainStepThread.get());
    }

    @Test
    public void periodicTaskRunsAgainEachPeriod() throws Exception {
        // Counts the first three runs; the fourth run throws instead of counting.
        final CountDownLatch threeRuns = new CountDownLatch(3);
        final AtomicInteger runs = new AtomicInteger();

        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                // A throw ends a fixed-rate schedule, so the task stops after the third run.
                if (runs.incrementAndGet() > 3) {
                    throw new IllegalStateException("enough runs");
                }
                threeRuns.countDown();
            }
        }).onBackground().execute(10L, 10L);

        // True only if three runs happened within 5 s.
        assertTrue(threeRuns.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void aBackgroundTaskThatThrowsLeavesRoomForTheNextOnes() throws Exception {
        // as many failing tasks as the background limit could ever admit at once
        int failing = Runtime.getRuntime().availableProcessors();
        // Submits one throwing task per available processor before the task that must run.
        for (int i = 0; i < failing; i++) {
            FunctionalThread.getInstance().plan(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("the chapter file is gone");
                }
            }).onBackground().execute();
        }
        final CountDownLatch ran = new CountDownLatch(1);
        FunctionalThread.getInstance().plan(new Runnable() {
            @Override
            public void run() {
                ran.countDown();
            }
        }).onBackground().execute();

        // If the failed tasks kept their places, the last task would never start and the latch
        // would time out after 5 s.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
