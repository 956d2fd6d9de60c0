/*
 * Launcher that opens the current app's page in the store chosen at construction, by firing an
 * ACTION_VIEW intent built from the context's package name. For GOOGLE_PLAY it tries the market
 * scheme first and retries with a web address only when no activity handles it. AMAZON goes
 * straight to a web address. launch swallows every Throwable, so a caller never learns whether a
 * page opened.
 */
package app.rate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import timing.Launcher;

public class StoreLauncher implements Launcher {

    private final Context context;
    private final Store store;

    public StoreLauncher(final Context context, final Store store) {
        // Null arguments fail here with NullPointerException instead of being silently absorbed
        // later by launch's catch-all.
        if (context == null || store == null) {
            throw new NullPointerException();
        }

        this.context = context;
        this.store = store;
    }

    @Override
    public void launch() {
        try {
            switch (store) {
                case GOOGLE_PLAY:
                    final Intent query = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName()));

                    try {
                        // NO_HISTORY keeps the store screen off the back stack once the user
                        // leaves it.
                        query.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        context.startActivity(query);
                    } catch (final ActivityNotFoundException ignored) {
                        // no market app installed, fall back to the web store
                        final Intent fallback = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));

                        fallback.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        // If this fallback also fails, the outer catch absorbs the error.
                        context.startActivity(fallback);
                    }
                    break;

                case AMAZON:
                    final Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + context.getPackageName()));

                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    context.startActivity(intent);
                    break;
            }
        } catch (final Throwable ignored) {
        }
    }
}
