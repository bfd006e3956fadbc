package com.bridalia.tilawahquran.playback;

// Maps enum constants to the case numbers used by switch statements.
final class EnumSwitchMap {
    static final int[] $SwitchMap$com$bridalia$tilawahquran$di$PlayOrder = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$bridalia$tilawahquran$di$PlaylistError;
    static final int[] $SwitchMap$com$bridalia$tilawahquran$di$PlayerState;
    static final int[] $SwitchMap$com$bridalia$tilawahquran$di$RepeatMode;

    static {
        try {
            $SwitchMap$com$bridalia$tilawahquran$di$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bridalia$tilawahquran$di$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$bridalia$tilawahquran$di$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$bridalia$tilawahquran$di$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bridalia$tilawahquran$di$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bridalia$tilawahquran$di$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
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
