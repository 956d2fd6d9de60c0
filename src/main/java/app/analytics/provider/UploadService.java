/*
 * Runs when JobScheduler starts the job. A worker thread reads the upload URL and calls
 * AnalyticsContentProvider.upload on the provider's updates URI until the result is no longer
 * SUCCESS. It then reports the job finished.
 */
package app.analytics.provider;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

/**
 * The upload job: posts the pending updates of {@link UpdatesProvider} to the upload URL until
 * none is left; after a network error the job is rescheduled. The URL is the setting "uploadUrl"
 * in the shared preferences "analytics".
 */
public class UploadService extends JobService {
    public static final String PREFERENCES = "analytics";
    public static final String URL_KEY = "uploadUrl";
    /** The collecting server's stand-in on this machine (stubs/collector). */
    public static final String DEFAULT_URL = "http://localhost:8085/updates";

    @Override
    public boolean onStartJob(final JobParameters params) {
        final Context context = getApplicationContext();
        // Network calls stay off the main thread.
        new Thread(() -> jobFinished(params, uploadAll(context) == UploadResult.NETWORK_ERROR), "upload").start();
        // Returning true tells JobScheduler that the work goes on after return, until jobFinished
        // is called.
        return true;
    }

    @Override
    public boolean onStopJob(final JobParameters params) {
        // A stopped job asks to be rescheduled; the worker thread is not interrupted.
        return true;
    }

    private static UploadResult uploadAll(final Context context) {
        final String url = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(URL_KEY, DEFAULT_URL);
        UploadResult result;
        do {
            result = AnalyticsContentProvider.upload(context.getContentResolver(), AnalyticsContentProvider.updatesUri(UpdatesProvider.AUTHORITY), url);
        } while (result == UploadResult.SUCCESS);
        return result;
    }
}
