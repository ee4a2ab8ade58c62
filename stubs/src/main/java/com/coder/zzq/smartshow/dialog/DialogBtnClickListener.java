// Stand-in for the SmartShow library (not served here): a dialog button's click callback.
package com.coder.zzq.smartshow.dialog;

public interface DialogBtnClickListener<D> {
    void onBtnClick(D target, int index, Object data);
}
