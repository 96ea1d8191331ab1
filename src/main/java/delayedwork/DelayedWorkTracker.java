package delayedwork;

import work.AlarmScheduler;
import work.Logger;

import workmodel.WorkSpec;

import java.util.HashMap;
import java.util.Map;

public class DelayedWorkTracker {
    static final String TAG;

    private final AlarmScheduler scheduler;


    final WorkLauncher listener;
    private final Map pendingRunnables;

    public DelayedWorkTracker(WorkLauncher workLancher,
                              AlarmScheduler scheduler) {
        this.listener = workLancher;
        this.scheduler = scheduler;
        this.pendingRunnables = new HashMap();
    }

    public void schedule(WorkSpec workSpec) {
        Runnable remove = (Runnable)this.pendingRunnables.remove(workSpec.id);
        if (remove != null) {
            this.scheduler.cancel(remove);
        }
        Runnable delayedRun = new Runnable() {
            @Override
            public void run() {
                Logger.get().log(DelayedWorkTracker.TAG, "Scheduling work " + workSpec.id);
                DelayedWorkTracker.this.listener.schedule(workSpec);
            }
        };
        this.pendingRunnables.put(workSpec.id, delayedRun);
        long time = System.currentTimeMillis();
        long triggerAt = workSpec.getNextRunTime();
        this.scheduler.scheduleWithDelay(triggerAt - time, delayedRun);
    }

    public void cancel(String workSpecId) {
        Runnable remove = (Runnable)this.pendingRunnables.remove(workSpecId);
        if (remove != null) {
            this.scheduler.cancel(remove);
        }
    }

    static {
        TAG = Logger.createTag("DelayedWorkTracker");
    }
}
