/*
 * Writes each task failure as a warning under the CastingService tag, with the exception's stack
 * trace; a null value prints as handled: null.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import android.util.Log;

import app.scheduler.ErrorListener;
import app.scheduler.Task;

/**
 * Logs the errors of tasks on the casting service's network thread.
 */
class ErrorLogListener implements ErrorListener {

    final CastingService service;

    ErrorLogListener(CastingService service) {
        this.service = service;
    }

    @Override
    public void onTaskError(Task task, Exception error, Boolean value) {
        Log.w("CastingService", "Task " + task + " failed (handled: " + value + ")", error);
    }
}
