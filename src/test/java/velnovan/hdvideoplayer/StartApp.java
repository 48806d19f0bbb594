/*
 * Launches the app's launcher activity under native graphics with a more-apps server running from
 * stubs/moreapps. It waits a bounded time for the more-apps grid to get its adapter, then lays out
 * the window at a fixed 480 by 800. It prints an indented tree of the visible views that have an
 * app id or text, and draws the same window into a PNG file.
 */
package velnovan.hdvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import moreapps.MoreAppsServer;
import velnovan.hdvideoplayer.SubFile.Glob;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher does, with the more-apps stand-in server of stubs/ running, prints
 * what the start screen shows and saves it as target/start-screen.png. Not part of the test run:
 * see the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is started and its address put into Glob.server_url before the activity is
        // built, so the screen's request goes to it.
        MoreAppsServer server = MoreAppsServer.start(new File("stubs/moreapps"));
        Glob.server_url = server.url();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        RecyclerView apps = activity.findViewById(R.id.grid_More_Apps);
        // At most 100 rounds of 50 ms, about five seconds. Each round runs the main looper so a
        // result posted back from the request can set the adapter. The loop ends early once an
        // adapter is set, and the run goes on even if none arrives.
        for (int i = 0; i < 100 && apps.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(activity.getMainLooper()).idle();
        }
        server.stop();
        View decor = activity.getWindow().getDecorView();
        // Exact measure specs and an explicit layout give every view a size before printing, and
        // the same 480 by 800 is used for the bitmap so the drawing fills it.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        System.out.println("Screen: " + activity.getClass().getName());
        print(decor, "");
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target folder must already exist; otherwise FileOutputStream throws and no image is
        // written.
        FileOutputStream out = new FileOutputStream("target/start-screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Saved target/start-screen.png");
    }

    /**
     * Stops at any view that is not VISIBLE, skipping its whole subtree. Each level indents two
     * more spaces, and a view is printed only when it has an app id or is a TextView.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // App resource ids carry package byte 0x7f in their top eight bits, so framework and
        // generated ids are skipped and never passed to getResourceEntryName.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
