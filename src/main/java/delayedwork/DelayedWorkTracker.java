/*
 * Holds back each WorkSpec until its next run time and then hands it to the given Scheduler. It
 * keeps one pending runnable per work id, so a new schedule or a cancel removes the earlier one
 * from the RunnableScheduler.
 */
package delayedwork;

import androidx.work.RunnableScheduler;
import androidx.work.Logger;
import androidx.work.impl.Scheduler;

import androidx.work.impl.model.WorkSpec;

import java.util.HashMap;
import java.util.Map;

public class DelayedWorkTracker {
    static final String TAG;

    private final RunnableScheduler scheduler;


    final Scheduler listener;
    private final Map pendingRunnables;

    public DelayedWorkTracker(Scheduler workLancher,
                              RunnableScheduler scheduler) {
        this.listener = workLancher;
        this.scheduler = scheduler;
        this.pendingRunnables = new HashMap();
    }

    public void schedule(WorkSpec workSpec) {
        // Scheduling the same id again replaces the earlier timer, so the work is not handed over
        // twice.
        Runnable remove = (Runnable)this.pendingRunnables.remove(workSpec.id);
        if (remove != null) {
            this.scheduler.cancel(remove);
        }
        Runnable delayedRun = new Runnable() {
            @Override
            public void run() {
                Logger.get().debug(DelayedWorkTracker.TAG, "Scheduling work " + workSpec.id);
                DelayedWorkTracker.this.listener.schedule(workSpec);
            }
        };
        this.pendingRunnables.put(workSpec.id, delayedRun);
        long time = System.currentTimeMillis();
        long triggerAt = workSpec.calculateNextRunTime();
        // The delay is the next run time minus now; for example, 10000 minus 4000 gives 6000 ms.
        this.scheduler.scheduleWithDelay(triggerAt - time, delayedRun);
    }

    public void cancel(String workSpecId) {
        // An id with no pending runnable is ignored.
        Runnable remove = (Runnable)this.pendingRunnables.remove(workSpecId);
        if (remove != null) {
            this.scheduler.cancel(remove);
        }
    }

    static {
        TAG = Logger.tagWithPrefix("DelayedWorkTracker");
    }
}
