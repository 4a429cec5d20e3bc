/*
 * Stand-in for the YouTube Android Player API's player, with the members the app calls under the
 * names it calls them.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /** Cues and plays the video with this id. */
    void a(String videoId);

    /** Whether a video is playing. */
    boolean b();

    /** Pauses. */
    void a();

    /** The fullscreen control flags. */
    int c();

    /** Sets the fullscreen control flags. */
    void a(int flags);

    /** Adds one fullscreen control flag. */
    void b(int flag);

    void setOnFullscreenListener(OnFullscreenListener listener);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }
}
