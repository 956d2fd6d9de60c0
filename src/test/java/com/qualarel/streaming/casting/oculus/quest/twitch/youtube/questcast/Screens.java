/*
 * Shared Robolectric helpers that launch Main bound to a real CastingService, hand the service the
 * start and stop intents Main asks for, pass the licence exchange by reflection, and read Home's
 * target rows and visible texts. launch() replaces the static service controller each time, and
 * runRequestedService() and the tests' teardowns read that same controller, so they act on the
 * service of the latest launch. Clicks idle the main looper so posted UI work runs before the
 * caller checks the screen.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helpers: starts Main as the launcher does and reads what its screen shows.
 */
final class Screens {

    private Screens() {
    }

    /** The casting service that Main binds to, created as binding creates it. */
    static ServiceController<CastingService> service;

    /** Starts Main from the manifest's launcher intent, with the casting service to bind to. */
    static ActivityController<Main> launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Starts Main with this intent, with the casting service to bind to. */
    static ActivityController<Main> launch(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // Only created, not started: Main's own start request, replayed by runRequestedService,
        // starts it.
        service = Robolectric.buildService(CastingService.class).create();
        // Binding to CastingService then returns this service's binder instead of creating another
        // service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CastingService.class), service.get().onBind(null));
        intent.setClassName(app, Main.class.getName());
        // setup() brings Main through creation to a resumed, visible activity.
        ActivityController<Main> main = Robolectric.buildActivity(Main.class, intent).setup();
        // Robolectric lists the bind as a started service: only the starts that Main asks for remain.
        shadowOf(app).clearStartedServices();
        return main;
    }

    /** Discovery (mDNS) answers on the loopback interface only. */
    static void loopbackDiscovery() throws java.io.IOException {
        // Stores the loopback interface's name under "mI" in "cfg_svc" and flushes at once.
        new preferences.PreferenceStorage(RuntimeEnvironment.getApplication(), "cfg_svc").putAndMaybeFlush("mI",
                primitives.StringEncoder.INSTANCE,
                java.net.NetworkInterface.getByInetAddress(java.net.InetAddress.getLoopbackAddress()).getName(), true);
    }

    /**
     * Goes behind the licence check: hands the running worker's InitCallback credentials that the
     * test made itself, as a successful exchange would.
     */
    static void handCredentials(CastingService service, cast.credentials.DeviceCredentials credentials) throws Exception {
        // Reads MessagingService's private thread field; the service must be running, or the
        // worker is null and getClass() throws.
        java.lang.reflect.Field thread = messaging.MessagingService.class.getDeclaredField("thread");
        thread.setAccessible(true);
        Object worker = thread.get(service);
        java.lang.reflect.Field state = worker.getClass().getDeclaredField("state");
        state.setAccessible(true);
        // The callback is built on the worker's own cancellation state, then given the credentials
        // as a successful exchange would give them.
        new InitCallback(service, (messaging.CancellationState) state.get(worker)).onResult(credentials);
    }

    /** Hands the start or stop that Main asked for to the bound service. */
    static CastingService runRequestedService() {
        // The intent is null when Main asked for nothing; it is passed on with flags 0 and start
        // id 1.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service.get().onStartCommand(intent, 0, 1);
        return service.get();
    }

    /** Clicks the view with this id and lets the main looper run. */
    static void click(Main main, int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The labels of Home's target rows. */
    static List<String> rows(Main main) {
        ViewGroup layout = main.findViewById(R.id.hAppLayout);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Each row is a ViewGroup whose child 0 is the label TextView; the label is trimmed
            // before comparing.
            labels.add(((TextView) ((ViewGroup) layout.getChildAt(i)).getChildAt(0)).getText().toString().trim());
        }
        return labels;
    }

    /** Home's row of the stream target with this label. */
    static ViewGroup row(Main main, String label) {
        // With duplicate labels the first row wins; a missing label fails with its name.
        int i = rows(main).indexOf(label);
        if (i < 0) {
            throw new AssertionError("no row " + label);
        }
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.hAppLayout)).getChildAt(i);
    }

    /** The status text of Home's row of this stream target. */
    static String rowStatus(Main main, String label) {
        // Child 1 holds the status; a text "  Status: X" yields "X".
        return ((TextView) row(main, label).getChildAt(1)).getText().toString().replace("  Status: ", "");
    }

    /** Presses the start/stop button of Home's row of this stream target once it is enabled. */
    static void press(Main main, String label) throws Exception {
        // Child 2 is the row's start/stop button.
        clickEnabled(row(main, label).getChildAt(2));
    }

    /** Clicks the view once it is enabled and lets the main looper run. */
    static void clickEnabled(View button) throws Exception {
        // Waits up to 10 s for enabling before clicking.
        Ingest.waitFor(button::isEnabled);
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The texts of the visible text views and buttons, in layout order. */
    static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        // A hidden or gone view skips its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextView subclasses, so their labels are collected too; empty texts are left
        // out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    static void screenshot(Main main, File file) throws IOException {
        View root = main.getWindow().getDecorView();
        // Exact 720 by 1280 measuring and layout give the same image size whatever the configured
        // screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/screens on first use.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
