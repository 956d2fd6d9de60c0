/*
 * Keeps the activity's copy of the service state in step with each full snapshot, and asks for an
 * update prompt when the snapshot reports an expired app.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import casting.ServiceState;
import messaging.MessageType;
import messaging.TopicListener;
import status.ServiceStatus;

class AppStatusHandler implements TopicListener<ServiceState> {

    final MessageRouter router;

    AppStatusHandler(MessageRouter ref) { router = ref; }

    @Override
    public void onMessage(MessageType type, ServiceState castingSession) {
        // The snapshot is stored before the checks, so a null message clears the session that the
        // other listeners read.
        router.main.castingSession = castingSession;

        // The prompt needs canPromptUpdate on Main, a non-null snapshot and a status of
        // APP_EXPIRED.
        if (router.main.canPromptUpdate) {
            if (castingSession != null) {
                if (castingSession.status == ServiceStatus.APP_EXPIRED) {
                    router.main.showUpdateRequired();
                }
            }
        }
    }
}
