// Stand-in for the live-class SDK (not served here): the view of the room's video. The stand-in
// service sends no video, so it stays empty.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.gensee.media.IVideoIndication;

public class GSGPUVideoView extends View implements IVideoIndication {
    public GSGPUVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
