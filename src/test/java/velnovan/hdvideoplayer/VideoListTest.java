/*
 * Robolectric tests that drive the video list screen for the "Movies" folder and check what it
 * does to files, intents, dialogs and saved settings. Setup grants storage and seeds videos. Each
 * test opens the activity through openList, finds rows by their displayed name, and acts through
 * row clicks, the per-row bottom sheet, the toolbar and the menu. Assertions then look at the
 * started intent, dialog or snackbar text, files renamed, deleted or hidden with a leading dot,
 * and what HDMXPlayerSessionManager stored. The static helpers rely on AppTestSupport for the app,
 * main-looper idling and dialog access.
 */
package velnovan.hdvideoplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import velnovan.hdvideoplayer.activity.HDMXPlayerPlayer;
import velnovan.hdvideoplayer.activity.HDMXPlayerVideoList;
import velnovan.hdvideoplayer.classes.HDMXPlayerSessionManager;
import velnovan.hdvideoplayer.db.HDMXPlayerDbHelper;
import velnovan.hdvideoplayer.db.HDMXPlayerDbModel;
import velnovan.hdvideoplayer.util.HDMXPlayerFIleUtilHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velnovan.hdvideoplayer.AppTestSupport.addVideo;
import static velnovan.hdvideoplayer.AppTestSupport.app;
import static velnovan.hdvideoplayer.AppTestSupport.clickPositive;
import static velnovan.hdvideoplayer.AppTestSupport.dialog;
import static velnovan.hdvideoplayer.AppTestSupport.grantStorage;
import static velnovan.hdvideoplayer.AppTestSupport.idle;
import static velnovan.hdvideoplayer.AppTestSupport.inRow;
import static velnovan.hdvideoplayer.AppTestSupport.nextStarted;
import static velnovan.hdvideoplayer.AppTestSupport.open;
import static velnovan.hdvideoplayer.AppTestSupport.text;
import static velnovan.hdvideoplayer.FolderActionsTest.dialogEditText;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

    /**
     * Paths returned by addVideo for the two Movies videos; tests compare them with row names and
     * with whether the files still exist.
     */
    private String clip, other;

    /**
     * Runs before every test, granting storage before any file is added. The DCIM video lies
     * outside the opened folder, which is why the list is expected to hold 2 rows, not 3. The last
     * argument for Clip is later seen as a 65000 ms duration, shown as "01:05".
     */
    @Before
    public void videos() throws Exception {
        grantStorage();
        clip = addVideo("Movies", "Clip.mp4", 65000);
        other = addVideo("Movies", "other.mp4", 1000);
        addVideo("DCIM", "elsewhere.mp4", 1000);
    }

    /**
     * Opens the list as if coming from the main page; the "mName" value is also what the toolbar
     * title shows.
     */
    static HDMXPlayerVideoList openList() {
        return open(HDMXPlayerVideoList.class, new Intent(app(), HDMXPlayerVideoList.class)
                .putExtra("FROM", "main_page").putExtra("mName", "Movies"));
    }

    static RecyclerView videos(HDMXPlayerVideoList activity) {
        return activity.findViewById(R.id.rv_videoList);
    }

    /**
     * Rows show the file name without its extension, so "/…/Clip.mp4" is matched as "Clip".
     */
    static String shownName(String path) {
        return HDMXPlayerFIleUtilHelper.stripExtension(new File(path).getName());
    }

    /**
     * The row that shows the video at path.
     */
    static int row(RecyclerView list, String path) {
        // Scans adapter positions in order and returns the first row whose name label matches. A
        // missing video throws AssertionError, so the test fails at the lookup rather than using a
        // bad index.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (text(inRow(list, i, R.id.tv_row_videoList_name)).equals(shownName(path))) {
                return i;
            }
        }
        throw new AssertionError(path + " not listed");
    }

    /**
     * Opens the row's "more" bottom sheet, finds it by fragment tag, and clicks the option view by
     * id. idle() after each click lets the sheet appear, and then the option's effect run, before
     * the next step.
     */
    static void sheetOption(HDMXPlayerVideoList activity, String path, int option) {
        RecyclerView list = videos(activity);
        inRow(list, row(list, path), R.id.img_row_more_videoList).performClick();
        idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("bottom_view_video_list");
        sheet.getView().findViewById(option).performClick();
        idle();
    }

    /**
     * Depth-first search of the view tree for the support design library's snackbar text view. It
     * returns that text, or null when no snackbar is shown. A view that is not a ViewGroup fails
     * the loop test at once, so a leaf returns null.
     */
    static String snackbarText(View root) {
        if (root.getId() == android.support.design.R.id.snackbar_text) {
            return text(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            String found = snackbarText(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Reads, through Robolectric's shadow, the resource id the toolbar toggle's drawable was built
     * from, so a test can tell the grid icon from the list icon.
     */
    static int toolbarIcon(android.app.Activity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.img_toolbar)).getDrawable()).getCreatedFromResId();
    }

    /**
     * A database record saved for clip with duration 30000 and percentage 46 is expected on the
     * item handed to the player. The row's duration label still shows 01:05, taken from the file's
     * own 65000 ms. No toast may appear while the folder loads, and the thumbnail view must carry
     * a tag.
     */
    @Test
    public void listsTheFolderWithDurationsThumbnailsAndStoredPositions() {
        HDMXPlayerDbModel stored = new HDMXPlayerDbModel();
        stored.setName(clip);
        stored.setDuration(30000);
        stored.setPercentage(46);
        new HDMXPlayerDbHelper(app()).insertOrUpdateNote(stored);
        HDMXPlayerVideoList activity = openList();
        RecyclerView list = videos(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Movies", text(activity.findViewById(R.id.tv_toolbar)));
        assertNull(ShadowToast.getTextOfLatestToast());
        int row = row(list, clip);
        assertEquals("01:05", text(inRow(list, row, R.id.tv_row_videoList_duration)));
        assertNotNull(inRow(list, row, R.id.img_row_videoList_thumb).getTag());

        inRow(list, row, R.id.cv_row_videoList).performClick();
        // The item is read at the clicked row's index, so this also checks that the extra list is
        // in row order.
        HDMXPlayerDbModel merged = ((ArrayList<HDMXPlayerDbModel>) nextStarted().getSerializableExtra("video_list")).get(row);
        assertEquals(clip, merged.getVideo_path());
        assertEquals(30000, merged.getDuration());
        assertEquals(46, merged.getPercentage());
    }

    /**
     * One toggle click switches to a GridLayoutManager whose first view type is 4, where a list
     * row's type is 1, and saves 1 as the grid setting.
     */
    @Test
    public void toggleSwitchesListAndGridAndIsKept() {
        HDMXPlayerVideoList activity = openList();
        RecyclerView list = videos(activity);
        activity.findViewById(R.id.img_toolbar).performClick();
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(4, list.getAdapter().getItemViewType(0));
        assertEquals(1, new HDMXPlayerSessionManager(app()).getIsGridView());

        // Opened with grid saved: grid cells and the grid icon, and the toggle goes back.
        activity = openList();
        list = videos(activity);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(4, list.getAdapter().getItemViewType(0));
        assertEquals(R.drawable.ic_view_grid, toolbarIcon(activity));
        activity.findViewById(R.id.img_toolbar).performClick();
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(1, list.getAdapter().getItemViewType(0));
        assertEquals(0, new HDMXPlayerSessionManager(app()).getIsGridView());
    }

    /**
     * The default of -1 makes a missing position extra fail the test instead of matching row 0.
     */
    @Test
    public void tappingAVideoOpensThePlayerWithTheList() {
        RecyclerView list = videos(openList());
        int row = row(list, other);
        inRow(list, row, R.id.cv_row_videoList).performClick();
        Intent play = nextStarted();
        assertEquals(HDMXPlayerPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("videoList", play.getStringExtra("FROM"));
        assertEquals(row, play.getIntExtra("video_position", -1));
        assertEquals(other, ((ArrayList<HDMXPlayerDbModel>) play.getSerializableExtra("video_list")).get(row).getVideo_path());
    }

    /**
     * third is added before opening, so the list starts with three rows.
     */
    @Test
    public void afterALockTheRowLeavesAndATappedRowPlaysItsOwnVideo() throws Exception {
        String third = addVideo("Movies", "third.mp4", 1000);
        HDMXPlayerVideoList activity = openList();
        RecyclerView list = videos(activity);
        sheetOption(activity, clip, R.id.tv_sheet_lock);
        clickPositive();
        // Advances the main looper by one second so work posted after the lock confirmation runs
        // before the next row is tapped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        inRow(list, row(list, third), R.id.cv_row_videoList).performClick();
        Intent play = nextStarted();
        ArrayList<HDMXPlayerDbModel> played = (ArrayList<HDMXPlayerDbModel>) play.getSerializableExtra("video_list");
        // After clip is locked, the player gets 2 videos. The position must point at third in that
        // shortened list, not at its index from before the lock.
        assertEquals(2, played.size());
        assertEquals(third, played.get(play.getIntExtra("video_position", -1)).getVideo_path());
    }

    /**
     * Properties shows the name with its extension and the full path as its location. The size is
     * expected as 2048 bytes, formatted by Formatter.
     */
    @Test
    public void sheetLocksRenamesSharesAndShowsProperties() {
        HDMXPlayerVideoList activity = openList();
        sheetOption(activity, other, R.id.tv_sheet_properties);
        View properties = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(new File(other).getName(), text(properties.findViewById(R.id.tv_propDialog_valueName)));
        assertEquals(other, text(properties.findViewById(R.id.tv_propDialog_valueLocation)));
        assertEquals(Formatter.formatFileSize(app(), 2048), text(properties.findViewById(R.id.tv_propDialog_valueSize)));

        sheetOption(activity, other, R.id.tv_sheet_share);
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // Sharing uses ACTION_SEND_MULTIPLE even for one video. The stream is a content URI whose
        // authority is the app's package name, not a file path.
        Uri uri = share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("content", uri.getScheme());
        assertEquals(app().getPackageName(), uri.getAuthority());

        // A blank name and the unchanged name each leave the file in place and trigger no media
        // scan. The rename box is prefilled with the extension-less name each time.
        for (String name : new String[]{" ", shownName(other)}) {
            sheetOption(activity, other, R.id.tv_sheet_rename);
            assertEquals(shownName(other), dialogEditText(dialog().getWindow().getDecorView()).getText().toString());
            dialogEditText(dialog().getWindow().getDecorView()).setText(name);
            clickPositive();
            assertTrue(new File(other).exists());
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        }
        sheetOption(activity, other, R.id.tv_sheet_rename);
        dialogEditText(dialog().getWindow().getDecorView()).setText("renamed");
        clickPositive();
        assertFalse(new File(other).exists());
        // The typed name keeps the old extension: "renamed" becomes renamed.mp4 in the same
        // folder.
        assertTrue(new File(new File(other).getParent(), "renamed.mp4").exists());

        sheetOption(activity, clip, R.id.tv_sheet_lock);
        clickPositive();
        // Locking renames the file to a dot-prefixed name in the same folder. The first
        // private-list entry records that hidden path and the 65000 ms duration.
        File hidden = new File(new File(clip).getParent(), "." + new File(clip).getName());
        assertTrue(hidden.exists());
        assertEquals(hidden.getPath(), new HDMXPlayerSessionManager(app()).getPrivateDataList().get(0).getVideo_path());
        assertEquals(65000, new HDMXPlayerSessionManager(app()).getPrivateDataList().get(0).getDuration());
    }

    /**
     * A sheet lock cancelled with the negative button hides nothing. A second long press on row 0
     * must neither clear row 1's tick nor tick row 0.
     */
    @Test
    public void aTickSurvivesALongPressAndTheToolbarLocksItAfterACancelledSheetLock() {
        HDMXPlayerVideoList activity = openList();
        RecyclerView list = videos(activity);
        sheetOption(activity, clip, R.id.tv_sheet_lock);
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        inRow(list, 0, R.id.cv_row_videoList).performLongClick();
        inRow(list, 1, R.id.ckb_row_videoList).performClick();
        inRow(list, 0, R.id.cv_row_videoList).performLongClick();
        assertTrue(((CheckBox) inRow(list, 1, R.id.ckb_row_videoList)).isChecked());
        assertFalse(((CheckBox) inRow(list, 0, R.id.ckb_row_videoList)).isChecked());

        // The test does not fix the row order, so which path was ticked is read from row 1's name.
        String ticked = text(inRow(list, 1, R.id.tv_row_videoList_name)).equals(shownName(clip)) ? clip : other;
        activity.findViewById(R.id.img_tbVideoList_hideMultiple).performClick();
        clickPositive();
        // Hiding from the toolbar removes only the ticked file from its path; the unticked one
        // stays.
        assertFalse(new File(ticked).exists());
        assertTrue(new File(ticked.equals(clip) ? other : clip).exists());
    }

    /**
     * The checks come after SdCard.grant, so both files are expected gone, and 2 private entries
     * saved, only once that call has run.
     */
    @Test
    @Config(shadows = SdCard.Volumes.class)
    public void onTheCardTheSelectionIsLockedOnceTheTreeIsGranted() {
        SdCard.insert();
        HDMXPlayerVideoList activity = openList();
        RecyclerView list = videos(activity);
        inRow(list, 0, R.id.cv_row_videoList).performLongClick();
        inRow(list, 0, R.id.ckb_row_videoList).performClick();
        inRow(list, 1, R.id.ckb_row_videoList).performClick();
        activity.findViewById(R.id.img_tbVideoList_hideMultiple).performClick();
        clickPositive();
        SdCard.grant(activity);
        assertFalse(new File(clip).exists());
        assertFalse(new File(other).exists());
        assertEquals(2, new HDMXPlayerSessionManager(app()).getPrivateDataList().size());
    }

    /**
     * Properties with nothing selected gives the "No Video Selected" snackbar instead of a dialog.
     */
    @Test
    public void selectedVideosAreCountedDeletedSharedLockedAndDescribed() {
        HDMXPlayerVideoList activity = openList();
        RecyclerView list = videos(activity);
        activity.onMenuItemClick(new RoboMenuItem(R.id.action_list_action_properties));
        idle();
        assertEquals("No Video Selected", snackbarText(activity.getWindow().getDecorView()));

        activity.onMenuItemClick(new RoboMenuItem(R.id.action_list_select));
        inRow(list, 0, R.id.ckb_row_videoList).performClick();
        inRow(list, 1, R.id.ckb_row_videoList).performClick();
        // The expected title has two spaces between the count and "items".
        assertEquals("2  items selected", text(activity.findViewById(R.id.tv_tbSelected)));
        activity.onMenuItemClick(new RoboMenuItem(R.id.action_list_action_properties));
        View properties = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("2", text(properties.findViewById(R.id.tv_propDialMultiValueContain)));
        // The multi-video dialog shows a count of 2 and a total of 4096, that is 2 × 2048 bytes.
        assertEquals(Formatter.formatFileSize(app(), 4096), text(properties.findViewById(R.id.tv_propDialMultiValueSize)));
        activity.onMenuItemClick(new RoboMenuItem(R.id.action_list_action_share));
        assertEquals(2, nextStarted().getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Unticking row 1 leaves one selection, so properties switches to the single-video
        // section. Its location field gives the path of the video still selected.
        inRow(list, 1, R.id.ckb_row_videoList).performClick();
        activity.onMenuItemClick(new RoboMenuItem(R.id.action_list_action_properties));
        properties = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(View.VISIBLE, properties.findViewById(R.id.ll_propDialog_video).getVisibility());
        String first = text(properties.findViewById(R.id.tv_propDialog_valueLocation));

        // Confirmed delete removes that file, shrinks the list to 1 row and hides the action-mode
        // toolbar.
        activity.findViewById(R.id.img_tbVideoList_actionDelete).performClick();
        clickPositive();
        assertFalse(new File(first).exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_toolBarVideoList_actionMode).getVisibility());

        // The remaining video is selected again by long press and tick. It is then hidden, and its
        // dot-prefixed copy must exist in the same folder.
        inRow(list, 0, R.id.cv_row_videoList).performLongClick();
        inRow(list, 0, R.id.ckb_row_videoList).performClick();
        activity.findViewById(R.id.img_tbVideoList_hideMultiple).performClick();
        clickPositive();
        String last = first.equals(clip) ? other : clip;
        assertTrue(new File(new File(last).getParent(), "." + new File(last).getName()).exists());
    }
}
