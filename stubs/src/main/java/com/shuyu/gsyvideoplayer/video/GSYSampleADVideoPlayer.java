// Stand-in for the GSYVideoPlayer library (not served here): the player that plays one entry of a
// list of clips; an advertisement clip (TYPE_AD) cannot be seeked.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public abstract class GSYSampleADVideoPlayer extends GSYBaseVideoPlayer {
    public GSYSampleADVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUp(ArrayList<GSYADVideoModel> list, boolean cacheWithPlay, int index, File cachePath, Map<String, String> header) {
        GSYADVideoModel model = list.get(index);
        mAd = model.type == GSYADVideoModel.TYPE_AD;
        setUp(model.url, cacheWithPlay, cachePath, header, model.title);
    }

    public static class GSYADVideoModel {
        public static final int TYPE_NORMAL = 0;
        public static final int TYPE_AD = 1;
        private final String url;
        private final String title;
        private final int type;

        public GSYADVideoModel(String url, String title, int type) {
            this.url = url;
            this.title = title;
            this.type = type;
        }
    }
}
