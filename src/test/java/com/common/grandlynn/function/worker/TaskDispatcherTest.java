/*
 * Checks that the dispatcher orders one start-up batch by dependsOn rather than by insertion
 * order. The test adds three tasks: a task that depends on Background, a Plain task, and then
 * Background itself. Background sleeps off the main looper, and the other two are expected on the
 * main looper. After start() returns, the log must hold all three entries in dependency order. A
 * second start() must add nothing.
 */
package com.common.grandlynn.function.worker;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.common.grandlynn.function.worker.task.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Start-up tasks: dependencies first, main-thread tasks done when start() returns. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskDispatcherTest {
    /**
     * A copy-on-write list, because Background appends from a worker thread while the test thread
     * reads the log right after start().
     */
    private final List<String> log = new CopyOnWriteArrayList<>();

    class Background extends Task {
        @Override public boolean runOnMainThread() { return false; }
        @Override public void run() {
            // The 50 ms delay leaves time for the dependent task to run early. A dispatcher that
            // ignored dependsOn would then log "dependent" before "background".
            try { Thread.sleep(50); } catch (InterruptedException ignored) { }
            log.add("background main=" + (Looper.myLooper() == Looper.getMainLooper()));
        }
    }

    class NeedsBackground extends Task {
        @Override public List<Class<? extends Task>> dependsOn() { return Collections.singletonList(Background.class); }
        @Override public void run() { log.add("dependent main=" + (Looper.myLooper() == Looper.getMainLooper())); }
    }

    class Plain extends Task {
        @Override public void run() { log.add("plain"); }
    }

    @Test
    public void runsDependenciesFirstAndMainTasksInline() {
        TaskDispatcher.init(RuntimeEnvironment.getApplication());
        TaskDispatcher.getInstance().addTask(new NeedsBackground()).addTask(new Plain()).addTask(new Background()).start();
        assertEquals(java.util.Arrays.asList("background main=false", "dependent main=true", "plain"), log);

        // A second start() with no new tasks must run none of the earlier ones again, so the log
        // stays at three entries.
        TaskDispatcher.getInstance().start(); // the batch was used up
        assertEquals(3, log.size());
    }
}
