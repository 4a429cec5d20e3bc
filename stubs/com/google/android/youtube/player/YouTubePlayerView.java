/*
 * Stand-in for the YouTube Android Player API's view: a black 16:9 placeholder that shows the id of
 * the video its player holds. Its player keeps the video id, whether it plays and its flags; a tap
 * on the view stands for the player's fullscreen button and toggles fullscreen.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class YouTubePlayerView extends View implements YouTubePlayer.Provider {

    /**
     * The library's view has no such public field; tests read this one directly.
     */
    public final Player player = new Player();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        paint.setColor(Color.WHITE);
        paint.setTextSize(32);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                player.setFullscreen(!player.fullscreen);
            }
        });
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // Success is reported at once, on the calling thread, with wasRestored false; the
        // library's view initializes asynchronously through the YouTube app's service and can
        // report failure instead.
        listener.onInitializationSuccess(this, player, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : width * 9 / 16;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawText((player.playing ? "Playing " : "Paused ") + player.videoId, 16, getHeight() / 2, paint);
    }

    public class Player implements YouTubePlayer {
        public String videoId;
        public boolean playing;
        public int flags;
        private boolean fullscreen;
        private OnFullscreenListener fullscreenListener;

        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
            playing = true;
            invalidate();
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public void pause() {
            playing = false;
            invalidate();
        }

        @Override
        public int getFullscreenControlFlags() {
            return flags;
        }

        @Override
        public void setFullscreenControlFlags(int flags) {
            this.flags = flags;
        }

        @Override
        public void addFullscreenControlFlag(int flag) {
            flags |= flag;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            this.fullscreen = fullscreen;
            if (fullscreenListener != null) {
                fullscreenListener.onFullscreen(fullscreen);
            }
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }
    }
}
