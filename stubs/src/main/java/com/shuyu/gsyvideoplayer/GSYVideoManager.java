// Stand-in for the GSYVideoPlayer library (not served here): the one decoder (an
// android.media.MediaPlayer) shared by all player views, and the view shown in window fullscreen.
package com.shuyu.gsyvideoplayer;

import android.content.Context;
import android.media.MediaPlayer;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class GSYVideoManager {
    private static final GSYVideoManager INSTANCE = new GSYVideoManager();
    public MediaPlayer player;
    public GSYBaseVideoPlayer owner;
    public GSYBaseVideoPlayer full;

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    public static boolean backFromWindowFull(Context context) {
        return INSTANCE.full != null && INSTANCE.full.quitWindowFullscreen(context);
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public MediaPlayer getCurPlayerManager() {
        return player;
    }
}
