/*
 * Lists every screen the navigator can be set to, pairing each entry with a ScreenLevel returned
 * as its state and a Route returned as its handler. One handler instance can back several entries:
 * RtmpEditorScreen.instance serves both ADD_RTMP at SECOND level and EDIT_RTMP at FIRST level, so
 * the handler alone does not tell those two apart.
 */
package app.screen;

import app.stream.editor.CustomStreamEditor;
import app.stream.editor.EditStreamScreen;
import app.stream.editor.RtmpEditorScreen;
import app.stream.editor.YouTubeStreamEditor;
import app.ui.AddStreamScreen;
import app.ui.HelpScreen;
import app.ui.HomeScreen;
import app.ui.UpgradeScreen;
import app.ui.WelcomeScreen;
import connectionedit.ConnectionEditor;
import connectionedit.TwitchPresetEditor;
import connectionedit.YouTubePresetEditor;
import navigation.Stateful;
import navigation.TransitionHandler;

/**
 * The screens of the app, each with its hierarchy level and the handler that shows it.
 */
public enum Screen implements Stateful {
    WELCOME(ScreenLevel.WELCOME, WelcomeScreen.INSTANCE),
    HOME(ScreenLevel.HOME, HomeScreen.INSTANCE),
    HELP(ScreenLevel.FIRST, HelpScreen.INSTANCE),
    ADD_STREAM(ScreenLevel.FIRST, AddStreamScreen.INSTANCE),
    /**
     * UPGRADE and the ADD_ editors sit at SECOND, one level below ADD_STREAM, while the EDIT_
     * editors sit at FIRST.
     */
    UPGRADE(ScreenLevel.SECOND, UpgradeScreen.instance),
    ADD_RTMP(ScreenLevel.SECOND, RtmpEditorScreen.instance),
    ADD_CUSTOM(ScreenLevel.SECOND, ConnectionEditor.instance),
    ADD_TWITCH(ScreenLevel.SECOND, TwitchPresetEditor.INSTANCE),
    ADD_YOUTUBE(ScreenLevel.SECOND, YouTubePresetEditor.INSTANCE),
    EDIT_RTMP(ScreenLevel.FIRST, RtmpEditorScreen.instance),
    EDIT_CUSTOM(ScreenLevel.FIRST, CustomStreamEditor.INSTANCE),
    EDIT_TWITCH(ScreenLevel.FIRST, EditStreamScreen.INSTANCE),
    EDIT_YOUTUBE(ScreenLevel.FIRST, YouTubeStreamEditor.INSTANCE);

    /**
     * Holds a level, not another Screen, despite its name; getState exposes it.
     */
    private final ScreenLevel parent;
    /**
     * Stored as Route but returned as TransitionHandler, which Route extends.
     */
    private final Route handler;

    Screen(ScreenLevel parentClass, Route rawHandler) {
            parent = parentClass;
            handler = rawHandler;
    }

    /**
     * @return the hierarchy level associated with this Screen.
     */
    @Override
    public ScreenLevel getState() {
        return parent;
    }

    /**
     * @return the handler associated with this Screen.
     */
    @Override
    public TransitionHandler getHandler() {
        return handler;
    }
}
