/*
 * Builds and shows alert dialogs. One is a two-button question whose buttons each dismiss the
 * dialog and then report to their own listener. The other is a one-button success or warning
 * dialog, built by ReputationDialogUtil with the matching icon. Both are non-cancelable, so they
 * end through a button.
 */
package com.dorlenia.r4e.mobile.application.android.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.dorlenia.r4e.mobile.application.android.R;

public class DialogUtil {

    /**
     * Receives the dialog after it has been dismissed.
     */
    public interface CustomDialogClickListener {
        void onClick(DialogInterface dialog);
    }

    /**
     * A message with two buttons. Either button closes the dialog, then calls its listener.
     */
    public static AlertDialog createRegularCustomAlertDialog(Context context, String message,
            String positiveText, String negativeText,
            final CustomDialogClickListener positiveListener, final CustomDialogClickListener negativeListener) {
        // With setCancelable(false), back and taps outside do not close it, so it ends through one
        // of the buttons and that button's listener runs.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissed before the listener runs, so a listener that opens another
                        // dialog finds this one already closed.
                        dialog.dismiss();
                        // Both listeners must be non-null, since each is called without a check.
                        positiveListener.onClick(dialog);
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        negativeListener.onClick(dialog);
                    }
                })
                .create();
        // Shown here, so callers get back a dialog already on screen.
        dialog.show();
        return dialog;
    }

    /**
     * The success or failure dialog: an icon that tells which, the message and an OK button.
     */
    public static AlertDialog createMajorCustomAlertDialog(Context context, String message, boolean success) {
        // The empty listener means OK only closes the dialog, and success only picks the icon.
        return ReputationDialogUtil.createMajorCustomAlertDialog(context, message, new CustomDialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog) {
            }
        }, success ? R.drawable.ic_dialog_success : R.drawable.ic_dialog_warning);
    }
}
