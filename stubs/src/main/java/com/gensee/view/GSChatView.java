// Stand-in for the live-class SDK (not served here): base of the app's view of the room's chat.
// The stand-in service sends no chat, so it stays empty.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class GSChatView extends View {
    public GSChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
