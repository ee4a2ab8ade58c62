// Stand-in for the SmartShow library (not served here): an AlertDialog with a cancel and a confirm button.
package com.coder.zzq.smartshow.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * Each show builds a new AlertDialog from the chained settings; cancel reports index 0, confirm
 * index 1, and both pass null data.
 */
public class EnsureDialog {
    private CharSequence title;
    private CharSequence message;
    private CharSequence cancelText;
    private CharSequence confirmText;
    private DialogBtnClickListener<EnsureDialog> cancelListener;
    private DialogBtnClickListener<EnsureDialog> confirmListener;
    private AlertDialog dialog;

    public EnsureDialog title(CharSequence title) {
        this.title = title;
        return this;
    }

    public EnsureDialog message(CharSequence message) {
        this.message = message;
        return this;
    }

    public EnsureDialog cancelBtn(CharSequence text, DialogBtnClickListener<EnsureDialog> listener) {
        cancelText = text;
        cancelListener = listener;
        return this;
    }

    public EnsureDialog confirmBtn(CharSequence text, DialogBtnClickListener<EnsureDialog> listener) {
        confirmText = text;
        confirmListener = listener;
        return this;
    }

    public void showInActivity(Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(cancelText, (d, w) -> cancelListener.onBtnClick(this, 0, null))
                .setPositiveButton(confirmText, (d, w) -> confirmListener.onBtnClick(this, 1, null))
                .show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
