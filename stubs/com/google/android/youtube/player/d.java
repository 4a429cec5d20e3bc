/*
 * Stand-in for the YouTube Android Player API type that UsearchActivity declares a field of: it
 * sets fullscreen.
 */
package com.google.android.youtube.player;

public interface d {
    void a(boolean fullscreen);
}
