// Stand-in for Paper's API (not the product): written from what JalnoVia calls, for the stand-in server.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import org.bukkit.plugin.Plugin;

/**
 * Runs plug-in tasks: runTask on the main thread, timers by the ticks of the server's clock
 * (which advances only when the host calls tick).
 */
public class BukkitScheduler {
    private final Executor mainThread;
    private final Executor asyncThreads;
    private final List<BukkitTask> timed = new CopyOnWriteArrayList<>();
    private volatile long currentTick;

    /** Host side: a scheduler queueing on the main thread and running async tasks on the given threads. */
    public BukkitScheduler(Executor mainThread, Executor asyncThreads) {
        this.mainThread = mainThread;
        this.asyncThreads = asyncThreads;
    }

    /** Queues the task on the main thread. */
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        // Unlike Paper, the task runs as soon as the main thread is free rather than at the next
        // tick, and a disabled plug-in is not refused.
        BukkitTask scheduled = new BukkitTask(plugin, task, false, currentTick, -1);
        mainThread.execute(scheduled::run);
        return scheduled;
    }

    /** Runs the task off the main thread after delay ticks, then every period ticks. */
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(plugin, task, true, currentTick + Math.max(1, delay), Math.max(1, period));
        timed.add(scheduled);
        return scheduled;
    }

    public void cancelTasks(Plugin plugin) {
        timed.stream().filter(t -> t.owner == plugin).forEach(BukkitTask::cancel);
    }

    /** Host side, on the main thread: advances the clock one tick and runs the tasks due. */
    public void tick() {
        currentTick++;
        for (BukkitTask task : timed) {
            if (task.isCancelled()) {
                timed.remove(task);
            } else if (task.nextTick <= currentTick) {
                if (task.period > 0) task.nextTick += task.period; else timed.remove(task);
                if (task.async) asyncThreads.execute(task::run); else task.run();
            }
        }
    }
}
