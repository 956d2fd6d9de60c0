/*
 * Track keys; SocketClient starts each request on WAITING and then selects QUEST.
 */
package app.data;

import media.stream.TrackKey;

/**
 * The sources of the picture: the idle loop while no headset casts, and the headset.
 */
public enum ScreenHost implements TrackKey
{
	WAITING,
	QUEST;
}
