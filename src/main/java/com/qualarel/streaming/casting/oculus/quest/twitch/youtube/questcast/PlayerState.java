/*
 * Four stages of a player, from stopped through loading and ready to streaming.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

public enum PlayerState {
	STOPPED,
	LOADING,
	READY,
	STREAMING
}
