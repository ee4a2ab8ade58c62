// Stand-in for the SmartShow library (not served here): an AlertDialog with a spinner and a message.
package com.coder.zzq.smartshow.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

/**
 * Builds its spinner-and-message view on the first show only and reuses that dialog afterwards, so
 * large, withMsg or message calls made after the first show have no effect in this stub.
 */
public class LoadingDialog {
    private boolean large;
    private boolean withMsg;
    private CharSequence message;
    private AlertDialog dialog;

    public LoadingDialog large() {
        large = true;
        return this;
    }

    public LoadingDialog withMsg(boolean withMsg) {
        this.withMsg = withMsg;
        return this;
    }

    public LoadingDialog message(CharSequence message) {
        this.message = message;
        return this;
    }

    public void showInActivity(Activity activity) {
        if (dialog == null) {
            LinearLayout layout = new LinearLayout(activity);
            int pad = (int) (24 * activity.getResources().getDisplayMetrics().density);
            layout.setPadding(pad, pad, pad, pad);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.addView(new ProgressBar(activity, null,
                    large ? android.R.attr.progressBarStyleLarge : android.R.attr.progressBarStyle));
            if (withMsg) {
                TextView text = new TextView(activity);
                text.setPadding(pad, 0, 0, 0);
                text.setText(message);
                layout.addView(text);
            }
            dialog = new AlertDialog.Builder(activity).setView(layout).create();
        }
        dialog.show();
    }

    public void showInFragment(Fragment fragment) {
        showInActivity(fragment.requireActivity());
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
