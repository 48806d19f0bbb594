package velnovan.hdvideoplayer;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: videos in MediaStore with real files, the main looper, dialogs, started
 * activities and rows of lists.
 */
final class AppTestSupport {

    private AppTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Adds a video to MediaStore in a primary folder (Movies, DCIM, Pictures), which is also its
     * bucket here, writes its file and returns its path.
     */
    static String addVideo(String folder, String name, long durationMs) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.TITLE, name.substring(0, name.lastIndexOf('.')));
        values.put(MediaStore.Video.Media.RELATIVE_PATH, folder);
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        Uri uri = app().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        Cursor cursor = app().getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        File file = new File(cursor.getString(0));
        cursor.close();
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[2048]);
        out.close();
        return file.getPath();
    }

    static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds, for work done on other threads.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue("condition not met in time", condition.call());
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void clickPositive() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * The view with the id inside the list's row at position, after a layout pass.
     */
    static View inRow(RecyclerView list, int position, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }
}
