/*
 * Wraps a task so that it starts only after the latch of each task it waits for has opened, and
 * opens its own latch however the task ends.
 */
package com.common.grandlynn.function.worker.task;

import android.util.Log;

import java.util.Collections;
import java.util.List;

/**
 * Runs a task once the tasks it waits for have finished, then marks it finished (also when it
 * throws).
 */
public class DispatchRunnable implements Runnable {

    private final Task task;
    private final List<Task> waitFor;

    public DispatchRunnable(Task task) {
        this(task, Collections.<Task>emptyList());
    }

    public DispatchRunnable(Task task, List<Task> waitFor) {
        this.task = task;
        this.waitFor = waitFor;
    }

    @Override
    public void run() {
        try {
            for (Task dependency : waitFor) {
                // Blocks the current thread; with an empty list the task runs at once.
                dependency.finished.await();
            }
            task.run();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the task itself does not run.
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            Log.e("DispatchRunnable", task.getClass().getSimpleName() + " failed", e);
        } finally {
            // In finally, so tasks waiting on this one are released even after an exception or an
            // interrupt.
            task.finished.countDown();
        }
    }
}
