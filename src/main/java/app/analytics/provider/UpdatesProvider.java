/*
 * Binds the generic analytics provider to this app. It passes a fixed client type, one authority
 * for both of the parent's authority arguments, and UploadService as the job class.
 */
package app.analytics.provider;

/**
 * The app's analytics provider; its updates are uploaded by {@link UploadService}.
 */
public class UpdatesProvider extends AnalyticsContentProvider {
    /** The authority of the provider, of its manifest entry and of every EventSink. */
    public static final String AUTHORITY = "example.updates";
    /** Client type sent until the server has given a client id. */
    private static final byte CLIENT_TYPE = 1;

    public UpdatesProvider() {
        super(CLIENT_TYPE, AUTHORITY, AUTHORITY, UploadService.class);
    }
}
