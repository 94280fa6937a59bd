/*
 * The states that the player wrapper tracks, reports to callers and passes to notification
 * updates.
 */
package com.tallalio.audio.service.enums;

public enum MediaPlayerStatus {
    PLAYING, STREAMING, STOPPED, PAUSED, ERROR
}
