package connection;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.jalrerel.hqxlivestream.CSUpdate.ScheduledTasks.UpdateCheckWorker;

import java.util.concurrent.TimeUnit;

/**
 * Runs the update check when the app gets an internet connection, unless a check finished within
 * the last day. UpdateCheckWorker records each finished check through recordCheck.
 */
public final class ConnectionWatcher {
    private static final String PREFS_NAME = "ConnectionWatcher";
    private static final String LAST_CHECK_KEY = "lastUpdateCheck";
    private static final long CHECK_INTERVAL_MS = TimeUnit.DAYS.toMillis(1);

    private ConnectionWatcher() {
    }

    public static void onNetworkConnected(Context context) {
        long lastCheck = prefs(context).getLong(LAST_CHECK_KEY, 0L);
        if (System.currentTimeMillis() - lastCheck < CHECK_INTERVAL_MS) {
            return;
        }
        // KEEP: a check that is already queued or running is not started a second time.
        WorkManager.getInstance(context).enqueueUniqueWork("UpdateCheckOnConnect",
                ExistingWorkPolicy.KEEP, new OneTimeWorkRequest.Builder(UpdateCheckWorker.class).build());
    }

    public static void recordCheck(Context context) {
        prefs(context).edit().putLong(LAST_CHECK_KEY, System.currentTimeMillis()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
