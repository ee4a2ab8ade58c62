// Stand-in for the live-class SDK (not served here): the view of this device's camera while it is
// sent to the room. The stand-in opens no camera, so it stays empty and has nothing to turn.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GSLocalVideoView extends View {
    public GSLocalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(int orientation) {
    }
}
