package com.bridalia.tilawahquran.playback;

/**
 * A request for the drawable of a resource, delivered to its target.
 */
final class DrawableRequest {
    final int key;
    final ImageViewTarget target;

    DrawableRequest(int key, ImageViewTarget target) {
        this.key = key;
        this.target = target;
    }
}
