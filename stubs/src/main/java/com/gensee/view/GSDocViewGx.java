// Stand-in for the live-class SDK (not served here): the view of the room's documents. The
// stand-in service sends none, so it stays empty and has nothing to free.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GSDocViewGx extends View {
    public GSDocViewGx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void destroy() {
    }
}
