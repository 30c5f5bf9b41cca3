package co.sysadex.klap;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's loading dialog: an indeterminate spinner without text.
 */
public class MyCustomProgressDialog extends ProgressDialog {

    public MyCustomProgressDialog(Context context) {
        super(context);
    }

    /**
     * Creates the dialog without showing it; callers call show() and dismiss() around a request.
     * Must be called on the UI thread.
     */
    public static ProgressDialog ctor(Context context) {
        MyCustomProgressDialog dialog = new MyCustomProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
