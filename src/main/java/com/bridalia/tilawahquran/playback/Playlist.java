package com.bridalia.tilawahquran.playback;

public class Playlist
{
}
