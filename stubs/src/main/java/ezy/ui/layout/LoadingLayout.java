// Stand-in for the LoadingLayout library (not served here): shows its inflated content or a
// loading, empty or error view (error text and retry button) that it creates itself.
package ezy.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingLayout extends FrameLayout {
    private final View loading;
    private final View empty;
    private final LinearLayout error;
    private final TextView errorText;
    private final Button retry;

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loading = new ProgressBar(context);
        TextView emptyText = new TextView(context);
        emptyText.setText("暂无数据");
        empty = emptyText;
        errorText = new TextView(context);
        errorText.setText("加载失败");
        retry = new Button(context);
        retry.setText("重试");
        error = new LinearLayout(context);
        error.setOrientation(LinearLayout.VERTICAL);
        error.setGravity(Gravity.CENTER_HORIZONTAL);
        error.addView(errorText);
        error.addView(retry);
        for (View v : new View[]{loading, empty, error}) {
            v.setVisibility(GONE);
            addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    private void show(View target) {
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            boolean state = c == loading || c == empty || c == error;
            c.setVisibility((target == null ? !state : c == target) ? VISIBLE : GONE);
        }
    }

    public void showContent() {
        show(null);
    }

    public void showLoading() {
        show(loading);
    }

    public void showEmpty() {
        show(empty);
    }

    public void showError() {
        show(error);
    }

    public void setErrorText(String text) {
        errorText.setText(text);
    }

    public void setRetryText(String text) {
        retry.setText(text);
    }

    public void setRetryListener(OnClickListener listener) {
        retry.setOnClickListener(listener);
    }
}
