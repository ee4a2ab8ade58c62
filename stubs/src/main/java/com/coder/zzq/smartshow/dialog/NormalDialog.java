// Stand-in for the SmartShow library (not served here): an AppCompatDialog showing the subclass's layout.
package com.coder.zzq.smartshow.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDialog;

/**
 * Each show builds a new untitled AppCompatDialog, inflates provideContentLayout, then calls
 * initView before applySetting; both cancel flags default to true.
 */
public abstract class NormalDialog<D> {
    private boolean cancelable = true;
    private boolean cancelableOnTouchOutside = true;
    private AppCompatDialog dialog;

    protected abstract int provideContentLayout();

    protected void initView(AppCompatDialog dialog, View contentView) {
    }

    protected void applySetting(AppCompatDialog dialog) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
    }

    @SuppressWarnings("unchecked")
    public D cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return (D) this;
    }

    @SuppressWarnings("unchecked")
    public D cancelableOnTouchOutside(boolean cancelable) {
        cancelableOnTouchOutside = cancelable;
        return (D) this;
    }

    public void showInActivity(Activity activity) {
        dialog = new AppCompatDialog(activity);
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        View content = LayoutInflater.from(dialog.getContext())
                .inflate(provideContentLayout(), new FrameLayout(activity), false);
        dialog.setContentView(content, content.getLayoutParams());
        initView(dialog, content);
        applySetting(dialog);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
