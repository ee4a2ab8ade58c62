// Stand-in for the CommonTitleBar library (not served here): a back button and a centred title
// (android:text); tapping back reports ACTION_LEFT_BUTTON.
package com.wuhenzhizao.titlebar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Builds only a back button from the theme's up indicator and an 18 sp title from android:text.
 * Unlike the library, it reads none of its own title-bar attributes and has no right-side or
 * search widgets.
 */
public class CommonTitleBar extends FrameLayout {
    public static final int ACTION_LEFT_BUTTON = 2;

    public interface OnTitleBarListener {
        void onClicked(View v, int action, String extra);
    }

    private final ImageButton leftImageButton;
    private final TextView centerTextView;
    private OnTitleBarListener listener;

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.homeAsUpIndicator});
        leftImageButton = new ImageButton(context);
        leftImageButton.setImageDrawable(a.getDrawable(0));
        a.recycle();
        leftImageButton.setBackground(null);
        leftImageButton.setOnClickListener(v -> {
            if (listener != null) listener.onClicked(v, ACTION_LEFT_BUTTON, "");
        });
        addView(leftImageButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.CENTER_VERTICAL));
        a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        centerTextView = new TextView(context);
        centerTextView.setTextSize(18);
        centerTextView.setText(a.getText(0));
        a.recycle();
        addView(centerTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public ImageButton getLeftImageButton() {
        return leftImageButton;
    }

    public TextView getCenterTextView() {
        return centerTextView;
    }

    public void setListener(OnTitleBarListener listener) {
        this.listener = listener;
    }
}
