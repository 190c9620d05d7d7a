// Stand-in for the maker's task engine (not the real library): a poller that runs each enabled Task_Input
// whose SCHEDULE_TIME has come (or is unset), on a small pool; and runs a task at once with a user object.
package com.adventnet.taskengine;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.Settings;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class TaskEngine
{
    private static Logger logger = Logger.getLogger(TaskEngine.class.getName());
    private static final int ENABLED = 3;
    private static final int FINISHED = 5;
    private static TaskEngine instance;

    /** Held while due tasks run, so that the poller and a direct call never run the same row twice. */
    private final Object runLock = new Object();
    private final AtomicInteger threadCount = new AtomicInteger();
    private ScheduledExecutorService poller;
    private ExecutorService pool;

    private TaskEngine() {
    }

    public static synchronized TaskEngine getInstance() {
        if (instance == null) {
            instance = new TaskEngine();
        }
        return instance;
    }

    public synchronized void start() {
        if (poller != null) {
            return;
        }
        String setting = Settings.get("taskengine.poll.seconds");
        long seconds = setting == null || setting.isBlank() ? 10 : Long.parseLong(setting.trim());
        poller = Executors.newSingleThreadScheduledExecutor(r -> thread(r, "TaskEngine-poller"));
        poller.scheduleWithFixedDelay(() -> {
            try {
                runDueTasks();
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "Task engine poll failed", t);
            }
        }, seconds, seconds, TimeUnit.SECONDS);
        logger.log(Level.INFO, "Task engine started, polling every {0} s", seconds);
    }

    public void stop() {
        ExecutorService running;
        synchronized (this) {
            if (poller != null) {
                poller.shutdownNow();
                poller = null;
            }
            running = pool;
            pool = null;
        }
        if (running != null) {
            running.shutdown();
            try {
                running.awaitTermination(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private synchronized ExecutorService pool() {
        if (pool == null) {
            pool = Executors.newFixedThreadPool(3, r -> thread(r, "TaskEngine-" + threadCount.incrementAndGet()));
        }
        return pool;
    }

    private static Thread thread(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    public Future<?> runNow(String taskClassName, Object userObject) {
        return pool().submit(() -> {
            try {
                newTask(taskClassName).executeTask(new TaskContext(new DataObject(), userObject));
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Task " + taskClassName + " failed", e);
            }
        });
    }

    /** Returns when all due runs have finished. */
    public void runDueTasks() {
        synchronized (runLock) {
            List<Long> due = new ArrayList<>();
            try (Connection c = RelationalAPI.getInstance().getConnection();
                 PreparedStatement ps = c.prepareStatement("SELECT t.INSTANCE_ID FROM Task_Input t JOIN Schedule s ON s.SCHEDULE_ID = t.SCHEDULE_ID"
                         + " WHERE t.ADMIN_STATUS = ? AND (t.SCHEDULE_TIME IS NULL OR t.SCHEDULE_TIME <= ?)"
                         + " ORDER BY t.SCHEDULE_TIME, t.INSTANCE_ID")) {
                ps.setInt(1, ENABLED);
                ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        due.add(rs.getLong(1));
                    }
                }
            } catch (SQLException e) {
                logger.log(Level.SEVERE, "Cannot read the due tasks", e);
                return;
            }
            List<Future<?>> runs = new ArrayList<>();
            for (Long id : due) {
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
                runs.add(pool().submit(() -> runScheduled(id)));
            }
            for (Future<?> run : runs) {
                try {
                    run.get();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                } catch (ExecutionException e) {
                    logger.log(Level.SEVERE, "Scheduled task failed", e.getCause());
                }
            }
        }
    }

    private void runScheduled(Long instanceId) {
        Task task = null;
        TaskContext context = null;
        long period = 0;
        Timestamp next = null;
        try {
            DataObject input = DataAccess.get("Task_Input", new Criteria(Column.getColumn("Task_Input", "INSTANCE_ID"), instanceId, 0));
            Row taskInput = input.getRow("Task_Input");
            if (taskInput == null || !Integer.valueOf(ENABLED).equals(taskInput.getInt("ADMIN_STATUS"))) {
                return;
            }
            input.merge(DataAccess.get("Schedule", new Criteria(Column.getColumn("Schedule", "SCHEDULE_ID"), taskInput.get("SCHEDULE_ID"), 0)));
            Row schedule = input.getRow("Schedule");
            Timestamp start = new Timestamp(System.currentTimeMillis());
            taskInput.set("EXECUTION_START_TIME", start);
            execute("UPDATE Task_Input SET EXECUTION_START_TIME = ? WHERE INSTANCE_ID = ?", start, instanceId);
            period = schedule.get("PERIOD") == null ? 0 : ((Number) schedule.get("PERIOD")).longValue();
            Timestamp previous = (Timestamp) taskInput.get("SCHEDULE_TIME");
            next = new Timestamp((previous != null ? previous : start).getTime() + period * 1000);
            context = new TaskContext(input, null);
            task = newTask(schedule.getString("TASK_CLASS"));
            logger.log(Level.INFO, "Running schedule {0}", schedule.getString("SCHEDULE_NAME"));
            task.executeTask(context);
        } catch (Exception | LinkageError e) {
            logger.log(Level.SEVERE, "Scheduled task of Task_Input " + instanceId + " failed", e);
        } finally {
            if (context != null) {
                finish(instanceId, period, next, task, context);
            }
        }
    }

    /**
     * Writes the finish time back, then the next SCHEDULE_TIME, the first on the period after now (missed runs
     * are not replayed), or for a one-time schedule: finished.
     */
    private void finish(Long instanceId, long period, Timestamp next, Task task, TaskContext context) {
        try {
            Timestamp finishTime = new Timestamp(System.currentTimeMillis());
            if (period > 0) {
                long late = finishTime.getTime() - next.getTime();
                if (late >= 0) {
                    next = new Timestamp(next.getTime() + (late / (period * 1000) + 1) * period * 1000);
                }
                execute("UPDATE Task_Input SET EXECUTION_FINISH_TIME = ?, SCHEDULE_TIME = ? WHERE INSTANCE_ID = ?", finishTime, next, instanceId);
                return;
            }
            execute("UPDATE Task_Input SET EXECUTION_FINISH_TIME = ? WHERE INSTANCE_ID = ?", finishTime, instanceId);
            // A status the task itself set during the run (e.g. suspended) is kept.
            execute("UPDATE Task_Input SET ADMIN_STATUS = ? WHERE INSTANCE_ID = ? AND ADMIN_STATUS = ?", FINISHED, instanceId, ENABLED);
            onScheduleFinished(task, context);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Cannot record the run of Task_Input " + instanceId, e);
        }
    }

    private void onScheduleFinished(Task task, TaskContext context) {
        logger.log(Level.INFO, "One-time schedule finished: {0}", task == null ? null : task.getClass().getName());
        if (task instanceof com.calvodex.sdpod.v3api.interfaces.CompletionHandler) {
            ((com.calvodex.sdpod.v3api.interfaces.CompletionHandler) task).OnCompletion(context);
        }
    }

    private static Task newTask(String className) throws Exception {
        return (Task) Class.forName(className).getDeclaredConstructor().newInstance();
    }

    private static void execute(String sql, Object... params) throws SQLException {
        try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            RelationalAPI.bind(ps, Arrays.asList(params));
            ps.executeUpdate();
        }
    }
}
