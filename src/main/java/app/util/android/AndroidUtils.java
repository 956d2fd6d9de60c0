/*
 * Static helpers for common Android queries and main-thread work: the app version code, active
 * network and battery state read from sticky broadcasts, a device description string, wake lock
 * creation and toasts. runOnMainThread keeps one cached Handler for the main looper. showToast
 * goes through it, so a toast is shown on the main thread whichever thread asks. Failed lookups
 * return -1 or null instead of throwing.
 */
package app.util.android;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.Toast;

import app.util.StringUtil;
import support.BatteryStatus;
import support.ChargingState;

/**
 * Android utilities
 *
 */
public class AndroidUtils {
  /**
   * LOCK guards the cached looper and handler so that two threads never both replace them.
   */
  private static final Object LOCK = new Object();
  private static Looper mainLooper = null;
  private static Handler mainHandler = null;

  /**
   * The version code of the current app
   */
  public static int getVersionCode(final Context context) {
    int versionCode;
    try {
      // versionCode is tried first. If that throws, the long version code is read and cut to int,
      // and -1 means both attempts failed.
      versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (final Throwable tr) {
      try {
        versionCode = (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
      } catch (final Throwable tr2) {
        versionCode = -1;
      }
    }
    return versionCode;
  }

  /**
   * Runs the runnable on the main (UI) thread
   */
  public static void runOnMainThread(final Runnable runnable) {
    final Looper looper = Looper.getMainLooper();
    if (looper != null) {
      synchronized (LOCK) {
        // A new handler is made only when the main looper differs from the cached one, so the
        // first call creates it and later calls reuse it. When there is no main looper, the
        // runnable is dropped.
        if (mainLooper != looper) {
          mainLooper = looper;
          mainHandler = new Handler(looper);
        }
      }
      mainHandler.post(runnable);
    }
  }

  /**
   * Gets the information of the currently active network
   */
  public static NetworkInfo getActiveNetworkInfo(final Context context) {
    Intent intent;
    try {
      // Registering a null receiver returns the last sticky connectivity broadcast without
      // subscribing to it. Its network info extra is the result, or null when the broadcast or
      // extra is missing or the call throws.
      intent = context.getApplicationContext().registerReceiver(null, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
      if (intent != null) {
        final String action = intent.getAction();
        if ((action != null) && action.equals(ConnectivityManager.CONNECTIVITY_ACTION) && intent.hasExtra(ConnectivityManager.EXTRA_NETWORK_INFO)) {
          return intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        }
      }
    } catch (final Throwable ignored) {
    }
    return null;
  }

  /**
   * Gets the battery status
   */
  public static BatteryStatus getBatteryStatus(final Context context) {
    Intent intent;
    try {
      // Same sticky-broadcast read, for battery changes; null when no matching broadcast is
      // available or the call throws.
      intent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
      if (intent != null) {
        final String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
          return new BatteryStatus(intent);
        }
      }
    } catch (final Throwable ignored) {
    }
    return null;
  }

  public static boolean isNotWifiOrEthernet(final NetworkInfo netInfo) {
    // Bluetooth counts the same as Wi-Fi and Ethernet, and an unknown (null) network counts as
    // none of them.
    return (netInfo == null) || ((netInfo.getType() != ConnectivityManager.TYPE_WIFI) && (netInfo.getType() != ConnectivityManager.TYPE_ETHERNET) && (netInfo.getType() != ConnectivityManager.TYPE_BLUETOOTH));
  }

  public static boolean isBatteryNotFull(final BatteryStatus battery) {
    // A null status counts as not charging; only CHARGING and FULL make the result false.
    return (battery == null) || ((battery.getChargingState() != ChargingState.CHARGING) && (battery.getChargingState() != ChargingState.FULL));
  }

  public static String getDeviceDescription() {
    // The result has the form Android v<release> (<max heap>B) on <model>, with the product added
    // in parentheses only when it differs from the model. Missing parts drop out, for example
    // Android (<max heap>B) on <product> when there is no release or model.
    final StringBuilder b = new StringBuilder();
    if ((Build.VERSION.RELEASE != null) && (Build.VERSION.RELEASE.length() > 0)) {
      b.append("Android v");
      b.append(Build.VERSION.RELEASE);
      b.append(" (");
    } else {
      b.append("Android (");
    }
    b.append(StringUtil.formatByteSize(Runtime.getRuntime().maxMemory()));
    b.append("B)");
    if ((Build.MODEL != null) && (Build.MODEL.length() > 0)) {
      b.append(" on ");
      b.append(Build.MODEL);
      if ((Build.PRODUCT != null) && (Build.PRODUCT.length() > 0) && !Build.MODEL.equals(Build.PRODUCT)) {
        b.append(" (");
        b.append(Build.PRODUCT);
        b.append(")");
      }
    } else if ((Build.PRODUCT != null) && (Build.PRODUCT.length() > 0)) {
      b.append(" on ");
      b.append(Build.PRODUCT);
    }
    return b.toString();
  }

  public static PowerManager.WakeLock newWakeLock(final Context context, final int wakeType, final String name) {
    return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(wakeType, name);
  }

  public static void showToast(final Context context, final String text, final int duration) {
    runOnMainThread(new ToastRunnable(context, text, duration));
  }

  public static void showToastFlag(final Context context, String text, boolean isLong) {
    showToast(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
  }
}
