package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import app.stream.messages.ScreenChangeMessage;
import navigation.ChangeListener;
import app.screen.Screen;

class ScreenChangeListener implements ChangeListener<Screen> {

    final Main main;

    ScreenChangeListener(Main ref) { this.main = ref; }

    /**
     * Forwards the new screen when an eventSink exists; otherwise the change is dropped.
     */
    @Override
    public void onChange(Screen view, boolean clear) {
        if (main.eventSink != null) {
            main.eventSink.send(new ScreenChangeMessage(view));
        }
    }
}
