/*
 * Receives the result of the credentials exchange started by the casting service. A success passes
 * the credentials and the state's port to the streamer and marks the service RUNNING. An error or
 * a gone result sets a failure status, shows a toast, sends a ServiceFailedEvent and terminates
 * the service. Every outcome first checks the cancellation state, and each one that goes on
 * broadcasts the general state.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import api.StatusCodeException;
import cast.credentials.DeviceCredentials;
import events.ServiceFailedEvent;
import events.ServiceRunningEvent;
import keyexchange.ResultCallback;
import messaging.CancellationState;
import settings.StreamKeys;
import status.ServiceStatus;
import app.util.android.AndroidUtils;

/**
 * Handles the credentials exchange. Each outcome updates the service status, broadcasts the
 * general state under generalStateKey, and may notify the event sink.
 */
class InitCallback implements ResultCallback {

    final CastingService service;
    /**
     * When this reports cancelled, all three callbacks return without touching the service.
     */
    private final CancellationState cancelCheck;

    InitCallback(CastingService service, CancellationState checkCancelled) {
        this.service = service;
        this.cancelCheck = checkCancelled;
    }

    @Override
    public void onResult(DeviceCredentials credentials) {
        if (cancelCheck.isCancelled()) return;

        service.streamer.setCredentials(credentials, service.state.port);
        // The receiver binds on the network thread: a port found busy there stays visible.
        if (!service.state.status.failed) service.state.status = ServiceStatus.RUNNING;

        if (service.eventSink != null) {
            service.eventSink.send(new ServiceRunningEvent());
        }

        service.broadcastTopic(StreamKeys.generalStateKey, service.state.toGeneralState());
    }

    @Override
    public void onError(Exception error) {
        if (cancelCheck.isCancelled()) return;

        // Concatenating with an empty string gives the text "null" when the error is null.
        service.state.status = ServiceStatus.CREDENTIALS_FAILURE;
        service.state.exception = error + "";

        service.broadcastTopic(StreamKeys.generalStateKey, service.state.toGeneralState());
        AndroidUtils.showToastFlag(service, "Failed to initialize casting service...", true);

        if (error != null) error.printStackTrace();
        if (service.eventSink != null) {
            // A StatusCodeException passes its status code to the event; any other error, or null,
            // passes 0.
            if (error instanceof StatusCodeException) {
                service.eventSink.send(new ServiceFailedEvent(((StatusCodeException) error).statusCode));
            } else {
                service.eventSink.send(new ServiceFailedEvent(0));
            }
        }

        // The status and broadcast come before terminate, so listeners see why the service
        // stopped.
        service.terminate();
    }

    @Override
    public void onGone() {
        if (cancelCheck.isCancelled()) return;

        // APP_EXPIRED is the status that makes AppStatusHandler and StreamInfoHandler prompt for
        // an update.
        service.state.status = ServiceStatus.APP_EXPIRED;

        service.broadcastTopic(StreamKeys.generalStateKey, service.state.toGeneralState());
        AndroidUtils.showToastFlag(service, "New app version available.\nPlease upgrade!", true);

        if (service.eventSink != null) {
            // The gone case always reports the fixed code 410 instead of reading one from an
            // exception.
            service.eventSink.send(new ServiceFailedEvent(410));
        }

        service.terminate();
    }
}
