package com.cyvevik.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    /**
     * A single Toast is reused, so rapid calls replace the text instead of queueing new toasts.
     */
    private static Toast toast;
    private static ProgressDialog pd;
    /** The screen pd was built for. */
    private static Context pdContext;

    public static void toast(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    public static void showDialog(Context context, String text) {
        // The dialog is reused only on the screen it was built for; that screen may be gone.
        if (pd == null || pdContext != context) {
            pd = new ProgressDialog(context);
            pdContext = context;
            // Back cannot dismiss it; only hideDialog closes it.
            pd.setCancelable(false);
        }
        pd.setMessage(text);
        pd.show();
    }

    public static void hideDialog(Context context, String text) {
        if (pd != null) {
            pd.dismiss();
            pd = null;
            // The toast is shown only when a dialog was actually open.
            toast(context, text);
        }
    }

    public static void hideDialog() {
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
    }
}
