/*
 * Reusable two-button dialog built on any layout that has the dialog_title, dialog_message,
 * dialog_cancel and dialog_confirm views. The constructor looks those views up once and wires both
 * buttons to a single listener. The listener receives the dialog itself so it can dismiss it. Each
 * setter returns this, so a caller can chain the texts and the listener before calling show.
 */
package com.template.app.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.template.app.core.R;

/** Shows the given layout's title, message and two buttons. */
public class PermissionDialog extends Dialog {

    public interface OnButtonClickListener {
        void onConfirm(PermissionDialog dialog);

        void onCancel(PermissionDialog dialog);
    }

    private final TextView titleText;
    private final TextView messageText;
    private final TextView cancelText;
    private final TextView confirmText;
    private OnButtonClickListener onButtonClickListener;

    /**
     * The layout must contain all four ids; if the cancel or confirm view is missing, findViewById
     * returns null and attaching the click listener throws inside the constructor.
     */
    public PermissionDialog(Context context, int layoutResId) {
        super(context);
        setContentView(layoutResId);
        titleText = findViewById(R.id.dialog_title);
        messageText = findViewById(R.id.dialog_message);
        cancelText = findViewById(R.id.dialog_cancel);
        confirmText = findViewById(R.id.dialog_confirm);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither button does anything until a listener is set, and neither handler
                // dismisses the dialog by itself.
                if (onButtonClickListener != null) {
                    onButtonClickListener.onCancel(PermissionDialog.this);
                }
            }
        });
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickListener != null) {
                    onButtonClickListener.onConfirm(PermissionDialog.this);
                }
            }
        });
    }

    /** null hides the title. */
    public PermissionDialog setTitleText(String text) {
        titleText.setText(text);
        // GONE instead of INVISIBLE removes the title's space from the layout; an empty string
        // still counts as non-null and keeps the title visible.
        titleText.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * Unlike the title, the message has no null case and always stays visible.
     */
    public PermissionDialog setMessageText(String text) {
        messageText.setText(text);
        return this;
    }

    public PermissionDialog setCancelText(String text) {
        cancelText.setText(text);
        return this;
    }

    public PermissionDialog setConfirmText(String text) {
        confirmText.setText(text);
        return this;
    }

    public PermissionDialog setOnButtonClickListener(OnButtonClickListener listener) {
        onButtonClickListener = listener;
        return this;
    }
}
