/*
 * Kinds of destination held in StreamTarget.type and written first by StreamTargetSerializer.
 */
package config;

public enum TargetType {
    YOUTUBE, TWITCH, CUSTOM
}
