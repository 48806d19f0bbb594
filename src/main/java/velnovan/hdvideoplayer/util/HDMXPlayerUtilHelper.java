/*
 * Static helpers that show short toasts and snackbars, hide or show the soft keyboard, and ask the
 * media scanner to look at one path again.
 */
package velnovan.hdvideoplayer.util;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Messages, the soft keyboard and the media scanner.
 */
public class HDMXPlayerUtilHelper {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showSnackBar(Activity activity, View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused there is no window token to hide the keyboard from, so the call is
        // skipped instead of failing.
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity activity, EditText editText) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as one the user did not make explicitly.
        manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Tells the media scanner that the file at path was added, changed or removed.
     */
    public void scanFile(String path, Context context) {
        // The null mime types let the scanner infer each type from the file, and the null callback
        // means nothing is told when the scan ends.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
