/*
 * Holds a toast's context, message and duration so AndroidUtils.showToast can post it to the main
 * thread, where run shows it using the application context.
 */
package app.util.android;

import android.content.Context;
import android.widget.Toast;

class ToastRunnable implements Runnable {
  private final Context context;
  private final String message;
  private final int duration;

  ToastRunnable(Context context, String message, int duration) {
    this.context = context;
    this.message = message;
    this.duration = duration;
  }

  @Override
  public void run() {
    Toast.makeText(context.getApplicationContext(), message, duration).show();
  }
}
