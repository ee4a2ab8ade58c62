// Stand-in for the XEditText library (not served here): an EditText with textEx and a change listener.
package com.xw.repo;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class XEditText extends AppCompatEditText {
    public interface OnXTextChangeListener extends TextWatcher {
    }

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getTextEx() {
        return getText().toString();
    }

    public void setTextEx(String text) {
        setText(text);
    }

    public void setOnXTextChangeListener(OnXTextChangeListener listener) {
        addTextChangedListener(listener);
    }
}
