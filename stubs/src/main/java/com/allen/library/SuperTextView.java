// Stand-in for the SuperTextView library (not served here): a row of a left icon (android:src),
// a left text (android:text) and a right text.
package com.allen.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds a row of left icon, stretched left text and right text, reading only android:src and
 * android:text, not the library's own attributes.
 */
public class SuperTextView extends LinearLayout {
    private final ImageView leftIcon;
    private final TextView rightText;

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src, android.R.attr.text});
        leftIcon = new ImageView(context);
        leftIcon.setImageDrawable(a.getDrawable(0));
        addView(leftIcon);
        TextView leftText = new TextView(context);
        leftText.setText(a.getText(1));
        addView(leftText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        a.recycle();
        rightText = new TextView(context);
        addView(rightText);
    }

    public ImageView getLeftIconIV() {
        return leftIcon;
    }

    public void setRightString(String text) {
        rightText.setText(text);
    }
}
