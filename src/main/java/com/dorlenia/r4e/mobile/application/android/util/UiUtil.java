package com.dorlenia.r4e.mobile.application.android.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.dorlenia.r4e.mobile.application.android.R;

public class UiUtil {

    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /**
     * Message id 0 means there is nothing to tell, and nothing is shown.
     */
    public static void showErrorSnackBar(View anchor, int messageResId, Context context) {
        if (messageResId != 0) {
            showErrorSnackBar(anchor, context.getString(messageResId), context);
        }
    }

    /**
     * White text on the error colour, for a long while. Nothing is shown without an anchor.
     */
    public static void showErrorSnackBar(View anchor, String message, Context context) {
        if (anchor == null) {
            return;
        }
        Snackbar snackbar = Snackbar.make(anchor, message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.toast_error_color));
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Fades a progress view in or out; its visibility is set at once and again when the fade ends.
     */
    public static void fadeProgress(final View progressView, final boolean show) {
        int shortAnimTime = progressView.getResources().getInteger(android.R.integer.config_shortAnimTime);
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        progressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }
}
