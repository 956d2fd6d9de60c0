/*
 * Wraps JobScheduler so each session key maps to one job id, and scheduling again either keeps
 * that job or replaces it.
 */
package app.analytics.provider;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

/**
 * Schedules the upload as a JobScheduler job of the client class (a JobService), one job per
 * session key.
 */
final class Scheduler {

    private Scheduler() {
    }

    /**
     * Runs the job between minMs and maxMs from now, once a network is up or at maxMs. With
     * keepPending, a job already waiting is left as it is; otherwise it is replaced.
     */
    static void schedule(final Class clientClass, final Context context, final long minMs, final long maxMs, final boolean keepPending, final long sessionKey) {
        final JobScheduler jobs = context.getSystemService(JobScheduler.class);
        // Folds the 64-bit key into an int by XOR of its two halves: key 0x100000002 gives 1 ^ 2 =
        // 3, so the same key always reaches the same job.
        final int jobId = (int) (sessionKey ^ (sessionKey >>> 32));
        if (keepPending && jobs.getPendingJob(jobId) != null) {
            return;
        }
        jobs.schedule(new JobInfo.Builder(jobId, new ComponentName(context, clientClass))
                .setMinimumLatency(minMs)
                .setOverrideDeadline(maxMs)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build());
    }
}
