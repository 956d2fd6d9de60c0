/*
 * Sends an ACTION_VIEW intent for the parsed URL and does nothing when no app can handle it.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a link (mailto:, http:) in whatever app views it.
 */
public class UrlOpener {

    private final Context context;

    public UrlOpener(Context context) {
        this.context = context;
    }

    public void openUrl(String url) {
        try {
            // Only ActivityNotFoundException is caught; any other failure from startActivity
            // reaches the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
            // Nothing on the device opens this kind of link.
        }
    }
}
