/*
 * Builds the app's helpers and loads settings before the screen machinery starts, stays bound to
 * CastingService while the activity lives, and turns user actions into topic messages through the
 * router. Store callbacks arrive through LicenseChecker.Listener, update purchases or premium,
 * then run entitlementListener. Settings are read from one preferences file and written back by
 * saveSettings, which setAutoStart calls whenever premium changes.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import analytics.EventSink;
import app.analytics.provider.UpdatesProvider;
import app.rate.Store;
import app.rate.StoreLauncher;
import app.screen.Screen;
import app.state.EnumSelectionActivity;
import billing.LicenseChecker;
import billing.UpgradeProduct;
import casting.ServiceState;
import codec.HeaderVisitor;
import config.AppSettings;
import navigation.StateHistory;
import preferences.PreferenceStorage;
import settings.RtmpServerSettings;
import settings.ServiceSettings;
import settings.StreamKeys;
import settings.StreamingTarget;

/**
 * The launcher activity: holds the app's settings and the service's last state for the screens,
 * and talks to the casting service through its message router.
 */
public class Main extends EnumSelectionActivity implements LicenseChecker.Listener {

    /** Name of the storage file that holds the app's settings. */
    static final String SETTINGS_FILE = "cfg_app";

    /**
     * Loaded in onCreate and, if still null, in determineState; saveSettings writes it back.
     */
    public AppSettings settings;
    /** The service's state as last broadcast; null until the first one arrives. */
    public ServiceState castingSession;
    /** Label of the stream target being edited. */
    public String editedTargetLabel;
    /** Address of the last RTMP player that connected. */
    public String lastPlayerAddress;
    /** Whether the update prompt may be shown; true while this activity is shown. */
    public boolean canPromptUpdate;
    /**
     * An EventSink for the updates provider.
     */
    public HeaderVisitor eventSink;
    public StoreLauncher storeLauncher;
    public LicenseChecker licenseChecker;
    /** The four upgrade products by level, or null until the store answers. */
    public UpgradeProduct[] purchases;
    /** Run on the UI thread when the products arrive or premium changes. */
    public SimpleCallback entitlementListener;
    public UrlOpener urlOpener;

    /**
     * Bound in onCreate and unbound in onDestroy; every message to the service goes through it.
     */
    private MessageRouter router;

    public Main() {
        super("screens");
    }

    @Override
    protected Object createOwner() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        eventSink = new EventSink(this, UpdatesProvider.AUTHORITY);
        storeLauncher = new StoreLauncher(this, Store.GOOGLE_PLAY);
        urlOpener = new UrlOpener(this);
        settings = AppSettings.readSettings(new PreferenceStorage(this, SETTINGS_FILE));
        router = new MessageRouter(this);
        router.bind(this, CastingService.class, true);
        licenseChecker = new LicenseChecker(this);
        licenseChecker.setState(false, null);
        // Restored before the screen history, whose editors read it.
        if (savedInstanceState != null) {
            // Read under the same ipAddress key that onSaveInstanceState writes; changing one
            // needs the other.
            editedTargetLabel = savedInstanceState.getString("ipAddress");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("ipAddress", editedTargetLabel);
    }

    @Override
    protected Enum determineState(StateHistory history, Bundle savedInstanceState) {
        // Reloads settings if onCreate has not set them, since the choice below reads showWelcome.
        if (settings == null) {
            settings = AppSettings.readSettings(new PreferenceStorage(this, SETTINGS_FILE));
        }
        history.addListener(new ScreenChangeListener(this));
        // The upgrade extra opens Upgrade with Home set as its path; otherwise Welcome while
        // showWelcome is set, else Home.
        if (getIntent() != null && getIntent().getBooleanExtra("QUESTCAST_UPGRADE", false)) {
            setPath(Screen.HOME);
            return Screen.UPGRADE;
        }
        return settings.showWelcome ? Screen.WELCOME : Screen.HOME;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the intent so getIntent returns this one later; a running activity then jumps
        // to Home and Upgrade on the same extra.
        setIntent(intent);
        if (intent.getBooleanExtra("QUESTCAST_UPGRADE", false)) {
            setStates(Screen.HOME, Screen.UPGRADE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        canPromptUpdate = true;
    }

    @Override
    protected void onPause() {
        // Cleared before pausing so no update prompt is offered while the activity is hidden.
        canPromptUpdate = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        router.unbind(this);
        super.onDestroy();
    }

    public void saveSettings() {
        // A no-op before settings are loaded.
        if (settings != null) {
            AppSettings.writeSettings(settings, new PreferenceStorage(this, SETTINGS_FILE));
        }
    }

    public void startCasting() {
        // The service starts with the name, the port and ipEnabled, the flag setAutoStart also
        // sends by message.
        CastingService.start(this, new ServiceSettings(settings.serverName, settings.serverPort, settings.ipEnabled));
    }

    public void stopCasting() {
        CastingService.stop(this);
    }

    /** Asks the service to start streaming to a target. */
    public void startStreaming(String label, String host, String url, String app, String streamKey) {
        router.sendTopic(StreamKeys.streamingTargetKey, new StreamingTarget(label, host, url, app, streamKey));
    }

    /** Asks the service to stop streaming to the target with this label. */
    public void stopStreaming(String label) {
        router.sendTopic(StreamKeys.stopOutgoingStreamKey, label);
    }

    /** Asks the service to start its RTMP server. */
    public void startRtmpServer(int port, String url, String app, String streamKey) {
        router.sendTopic(StreamKeys.rtmpServerKey, new RtmpServerSettings(port, url, app, streamKey));
    }

    /** Asks the service to stop its RTMP server. */
    public void stopRtmpServer() {
        router.sendTopic(StreamKeys.stopRtmpServerKey);
    }

    /** Turns premium on: the only place that does. */
    public void setAutoStart(boolean enabled) {
        // Saved first, then sent to the service, then listeners run; settings must be non-null
        // here.
        settings.ipEnabled = enabled;
        saveSettings();
        router.sendTopic(StreamKeys.paidStatusKey, enabled);
        if (entitlementListener != null) {
            entitlementListener.run();
        }
    }

    /** The store listed the four upgrades: the Upgrade screen shows their prices. */
    @Override
    public void onProducts(UpgradeProduct[] products) {
        // Stored before listeners run so they read the new array.
        purchases = products;
        if (entitlementListener != null) {
            entitlementListener.run();
        }
    }

    /** The store says an upgrade is owned: premium on. */
    @Override
    public void onOwned() {
        // Goes through setAutoStart, so ownership is saved and sent to the service like a local
        // change.
        setAutoStart(true);
    }

    /** Tells the user that this version has expired, once, with a button to the store. */
    public void showUpdateRequired() {
        if (isFinishing()) {
            return;
        }
        // Cleared here and set again only by onResume.
        canPromptUpdate = false;
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Update required")
                .setMessage("A new version of QuestCast is available. Please update the app to keep using it.")
                .setPositiveButton("Update", new DialogDismissListener(this))
                .show();
    }
}
