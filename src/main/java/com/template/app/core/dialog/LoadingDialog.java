/*
 * Spinner dialog that can't be closed by touching outside it. Because onBackPressed never calls
 * the superclass, back can't close it either; each back press goes to the listener instead.
 */
package com.template.app.core.dialog;

import android.app.Dialog;
import android.content.Context;

import com.template.app.core.R;

/** A spinner; a back press goes to the listener instead of closing it. */
public class LoadingDialog extends Dialog {

    public interface OnBackPressListener {
        void onBackPress();
    }

    private OnBackPressListener onBackPressListener;

    /**
     * themeResId picks the dialog style, and the layout is fixed to dialog_loading.
     */
    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
    }

    public void setOnBackPressListener(OnBackPressListener listener) {
        onBackPressListener = listener;
    }

    @Override
    public void onBackPressed() {
        // With no listener set, a back press is ignored completely, and the caller has to dismiss
        // the dialog itself.
        if (onBackPressListener != null) {
            onBackPressListener.onBackPress();
        }
    }
}
