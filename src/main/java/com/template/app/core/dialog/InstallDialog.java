/*
 * Dialog that shows the install layout and passes a tap on its confirm button to a single
 * listener. It never dismisses itself, so the listener decides what happens to the dialog next.
 */
package com.template.app.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.template.app.core.R;

/** Says that the template is made in another app, with a button to get it. */
public class InstallDialog extends Dialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * This stays null until a listener is set, and a tap before then does nothing.
     */
    private OnConfirmListener onConfirmListener;

    public InstallDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_install);
        findViewById(R.id.install_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConfirmListener != null) {
                    onConfirmListener.onConfirm();
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null turns the button into a no-op.
     */
    public void setOnConfirmListener(OnConfirmListener listener) {
        onConfirmListener = listener;
    }
}
