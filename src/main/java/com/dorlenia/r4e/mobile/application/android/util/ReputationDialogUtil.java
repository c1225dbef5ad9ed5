package com.dorlenia.r4e.mobile.application.android.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Dialogs with an icon above the message and one button. The button, and only it, closes the
 * dialog and then calls the listener.
 */
public class ReputationDialogUtil {

    public static AlertDialog createMajorCustomAlertDialog(Context context, String message,
            DialogUtil.CustomDialogClickListener listener, int iconResId) {
        return show(new AlertDialog.Builder(context).setMessage(message), listener, iconResId);
    }

    /**
     * The message is HTML, and its links can be followed.
     */
    public static AlertDialog createMajorCustomAlertDialogWithTitleLink(Context context, String title, String message,
            DialogUtil.CustomDialogClickListener listener, int iconResId) {
        AlertDialog dialog = show(new AlertDialog.Builder(context).setTitle(title).setMessage(UiUtil.fromHtml(message)),
                listener, iconResId);
        ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        return dialog;
    }

    private static AlertDialog show(AlertDialog.Builder builder, final DialogUtil.CustomDialogClickListener listener, int iconResId) {
        AlertDialog dialog = builder.setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onClick(dialog);
                    }
                })
                .create();
        dialog.show();
        // An AlertDialog shows its own icon only beside a title; these show it with the message.
        ((TextView) dialog.findViewById(android.R.id.message)).setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
        return dialog;
    }
}
