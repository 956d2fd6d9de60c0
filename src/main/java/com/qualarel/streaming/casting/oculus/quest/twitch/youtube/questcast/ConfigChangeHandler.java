/*
 * Applies a boolean setting request to the running casting service and saves it in the "cfg_svc"
 * preferences.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import messaging.MessageType;
import messaging.ReplyChannel;
import messaging.RequestHandler;
import preferences.PreferenceStorage;
import primitives.BooleanEncoder;

class ConfigChangeHandler implements RequestHandler<Boolean> {

    final CastingService service;

    ConfigChangeHandler(CastingService ref) {
        service = ref;
    }

    @Override
    public void onRequest(ReplyChannel replyChannel, MessageType type, Boolean enabled) {
        // The flag is written to the service whether or not a pipeline exists yet.
        service.allowRemote = enabled;
        // With no pipeline, only the field and the stored preference change here.
        if (service.pipeline != null) {
            service.pipeline.setAudioEnabled(enabled);
        }

        // The same value is saved under "iP", with true passed as the last argument to
        // putAndMaybeFlush.
        PreferenceStorage c = new PreferenceStorage(service, "cfg_svc");
        c.putAndMaybeFlush("iP", BooleanEncoder.INSTANCE, enabled, true);
    }
}
