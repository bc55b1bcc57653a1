// Stand-in for Paper's API (not the product): written from what JalnoVia calls, for the stand-in server.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;
import org.slf4j.LoggerFactory;

/** A scheduled task; cancel stops it from running again. */
public class BukkitTask {
    final Plugin owner;
    final boolean async;
    final long period;
    long nextTick;
    private final Runnable task;
    private volatile boolean cancelled;

    BukkitTask(Plugin owner, Runnable task, boolean async, long nextTick, long period) {
        this.owner = owner;
        this.task = task;
        this.async = async;
        this.nextTick = nextTick;
        this.period = period;
    }

    /**
     * Unlike Bukkit, no getTaskId, getOwner or isSync is offered.
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Runs the task unless cancelled; an exception is logged, as the server goes on. */
    void run() {
        if (cancelled) return;
        try {
            task.run();
        } catch (Throwable e) {
            LoggerFactory.getLogger("Server").warn("A task of " + owner.getName() + " generated an exception", e);
        }
    }
}
