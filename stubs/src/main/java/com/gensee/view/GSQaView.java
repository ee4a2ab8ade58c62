// Stand-in for the live-class SDK (not served here): base of the app's view of the room's
// questions and answers. The stand-in service sends none, so it stays empty.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class GSQaView extends View {
    public GSQaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
