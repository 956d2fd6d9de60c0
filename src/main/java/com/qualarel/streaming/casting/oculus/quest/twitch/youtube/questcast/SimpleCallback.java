/*
 * A callback with no arguments and no result.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

public interface SimpleCallback {
    void run();
}
