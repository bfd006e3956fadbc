package com.bridalia.tilawahquran.playback;

/**
 * Mapping class for switch statement enums.
 */
final class PlayerEnumSwitchMaps {
    static final int[] $SwitchMap$com$bridalia$tilawahquran$di$ShuffleMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$bridalia$tilawahquran$di$FileError;
    static final int[] $SwitchMap$com$bridalia$tilawahquran$di$PlayerState;
    static final int[] $SwitchMap$com$bridalia$tilawahquran$di$RepeatMode;

    static {
        try {
            $SwitchMap$com$bridalia$tilawahquran$di$ShuffleMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bridalia$tilawahquran$di$ShuffleMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$bridalia$tilawahquran$di$FileError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$bridalia$tilawahquran$di$FileError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bridalia$tilawahquran$di$FileError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bridalia$tilawahquran$di$FileError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$bridalia$tilawahquran$di$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$bridalia$tilawahquran$di$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bridalia$tilawahquran$di$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bridalia$tilawahquran$di$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bridalia$tilawahquran$di$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$bridalia$tilawahquran$di$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$bridalia$tilawahquran$di$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bridalia$tilawahquran$di$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bridalia$tilawahquran$di$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
