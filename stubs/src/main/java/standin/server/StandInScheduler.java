// Stand-in game server: the scheduler; main-thread tasks run on ticks, async tasks on a small pool.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInScheduler implements BukkitScheduler {
    /**
     * There are at most four threads, so extra async tasks wait in a queue where Paper's async
     * pool would start another thread.
     */
    final ExecutorService async = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "Stand-in async worker");
        thread.setDaemon(true);
        return thread;
    });
    private final AtomicInteger running = new AtomicInteger();
    private final List<Task> tasks = new ArrayList<>();
    private int nextId = 1;
    long currentTick;

    private class Task implements BukkitTask {
        private final int id;
        private final Plugin owner;
        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private volatile boolean cancelled;

        Task(Plugin owner, Runnable runnable, long delay, long period) {
            this.id = nextId++;
            this.owner = owner;
            this.runnable = runnable;
            this.period = period;
            this.nextRun = currentTick + Math.max(delay, 0);
        }

        void run() {
            try {
                runnable.run();
            } catch (Throwable t) {
                owner.getLogger().log(java.util.logging.Level.WARNING, "Plugin " + owner + " generated an exception while executing task " + id, t);
            }
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    private synchronized BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(plugin, runnable, delay, period == 0 ? 1 : period);
        tasks.add(task);
        return task;
    }

    void tick() {
        List<Task> due;
        synchronized (this) {
            currentTick++;
            tasks.removeIf(task -> task.cancelled || !task.owner.isEnabled());
            due = tasks.stream().filter(task -> task.nextRun <= currentTick).toList();
        }
        for (Task task : due) {
            if (task.cancelled || !task.owner.isEnabled()) {
                continue;
            }
            task.run();
            synchronized (this) {
                if (task.period > 0) {
                    task.nextRun += task.period;
                } else {
                    tasks.remove(task);
                }
            }
        }
    }

    void awaitIdle(long deadline) {
        while (busy() && System.nanoTime() < deadline) {
            java.util.concurrent.locks.LockSupport.parkNanos(1_000_000);
        }
    }

    boolean busy() {
        return running.get() > 0;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period);
    }

    @Override
    public synchronized BukkitTask runTaskAsynchronously(Plugin plugin, Runnable runnable) {
        Task task = new Task(plugin, runnable, 0, -1);
        running.incrementAndGet();
        async.execute(() -> {
            try {
                if (!task.cancelled) {
                    task.run();
                }
            } finally {
                running.decrementAndGet();
            }
        });
        return task;
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        // Async tasks are not in this list, so unlike Bukkit this leaves async tasks that have not
        // started yet uncancelled.
        tasks.stream().filter(task -> task.owner == plugin).forEach(Task::cancel);
    }
}
