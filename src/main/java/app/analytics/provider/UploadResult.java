/*
 * UploadService repeats uploads while the result is SUCCESS; only NETWORK_ERROR makes it ask
 * JobScheduler to reschedule.
 */
package app.analytics.provider;

/**
 * The outcome of one {@link AnalyticsContentProvider#upload} call.
 */
public enum UploadResult {
    /** Uploaded; more updates are pending. */
    SUCCESS,
    /** Uploaded, or nothing was pending; nothing is left. */
    SUCCESS_AND_DONE,
    LOCAL_ERROR,
    NETWORK_ERROR
}
