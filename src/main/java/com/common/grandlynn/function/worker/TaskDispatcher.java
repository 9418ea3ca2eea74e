/*
 * Runs start-up tasks from one shared dispatcher. addTask collects tasks in a pending list.
 * start() takes that list under the lock, clears it, and sorts it so that dependencies come first.
 * Each task then gets a DispatchRunnable holding the tasks it must wait for, and the waiting
 * happens inside that runnable, so executor tasks may start at once and block until their
 * dependencies finish. getContext returns null until init runs.
 */
package com.common.grandlynn.function.worker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.common.grandlynn.function.worker.task.DispatchRunnable;
import com.common.grandlynn.function.worker.task.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects tasks with addTask and runs them on start(): dependencies first, otherwise in the
 * order added. Main-thread tasks run inside start() when it is called on the main thread (else
 * they are posted to it); the others go to their executors.
 */
public class TaskDispatcher {

    /**
     * The application context, so holding it in a static field keeps no activity alive.
     */
    private static Context context;
    private static final TaskDispatcher instance = new TaskDispatcher();

    private final List<Task> pending = new ArrayList<>();

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static TaskDispatcher getInstance() {
        return instance;
    }

    /**
     * A null task is ignored; returning this lets calls chain.
     */
    public synchronized TaskDispatcher addTask(Task task) {
        if (task != null) pending.add(task);
        return this;
    }

    public void start() {
        List<Task> tasks;
        synchronized (this) {
            // Sorting and clearing under one lock means a task added during start() goes into the
            // next batch, so it is neither lost nor run twice.
            tasks = sort(pending);
            pending.clear();
        }
        // Checked once, for the thread that calls start().
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        for (Task task : tasks) {
            // Dependencies are looked up only in this batch; a dependsOn class with no task in the
            // batch is not waited for.
            DispatchRunnable runnable = new DispatchRunnable(task, dependenciesOf(task, tasks));
            if (!task.runOnMainThread()) {
                task.getExecutor().execute(runnable);
            } else if (onMain) {
                // Runs inline, so if its dependency runs on an executor, the main thread blocks
                // until that task finishes.
                runnable.run();
            } else {
                new Handler(Looper.getMainLooper()).post(runnable);
            }
        }
    }

    /** Stable topological order: a task comes after the tasks of its dependsOn classes. */
    private static List<Task> sort(List<Task> tasks) {
        List<Task> sorted = new ArrayList<>();
        List<Task> visiting = new ArrayList<>();
        for (Task task : tasks) {
            visit(task, tasks, sorted, visiting);
        }
        return sorted;
    }

    private static void visit(Task task, List<Task> all, List<Task> sorted, List<Task> visiting) {
        // sorted holds finished visits and visiting holds the current path. Meeting a task that is
        // already on the path means a cycle: if A depends on B and B depends on A, visiting A
        // reaches A again through B and throws.
        if (sorted.contains(task)) return;
        if (visiting.contains(task)) {
            throw new IllegalStateException("Circular task dependency at " + task.getClass().getName());
        }
        visiting.add(task);
        for (Task dependency : dependenciesOf(task, all)) {
            visit(dependency, all, sorted, visiting);
        }
        visiting.remove(task);
        sorted.add(task);
    }

    private static List<Task> dependenciesOf(Task task, List<Task> all) {
        List<Task> result = new ArrayList<>();
        List<Class<? extends Task>> classes = task.dependsOn();
        if (classes == null) return result;
        for (Task other : all) {
            // Matches the exact class, so a subclass of a listed class does not count; other !=
            // task keeps a task from waiting on itself.
            if (other != task && classes.contains(other.getClass())) result.add(other);
        }
        return result;
    }
}
