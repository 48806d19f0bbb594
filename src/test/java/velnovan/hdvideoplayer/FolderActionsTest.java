/*
 * Robolectric tests of the main screen's folder actions: locking, renaming, deleting and
 * properties, reached from a folder's bottom sheet or from the selection toolbar. Each test starts
 * from three videos added by the setup, two in Movies and one in DCIM, opens the main screen and
 * drives it with row clicks and dialog buttons. Results are checked on the real files, in the
 * private list the session manager returns, in the paths given to the media scanner and in the
 * folder names the list shows afterwards. Two tests install the SdCard.Volumes shadow and call
 * SdCard.insert before opening the screen and SdCard.grant after confirming.
 */
package velnovan.hdvideoplayer;

import android.provider.DocumentsContract;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import velnovan.hdvideoplayer.activity.HDMXPlayerMainActivity;
import velnovan.hdvideoplayer.activity.HDMXPlayerPrivateList;
import velnovan.hdvideoplayer.classes.HDMXPlayerSessionManager;
import velnovan.hdvideoplayer.db.HDMXPlayerDbModel;
import velnovan.hdvideoplayer.util.HDMXPlayerFIleUtilHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velnovan.hdvideoplayer.AppTestSupport.addVideo;
import static velnovan.hdvideoplayer.AppTestSupport.app;
import static velnovan.hdvideoplayer.AppTestSupport.clickPositive;
import static velnovan.hdvideoplayer.AppTestSupport.dialog;
import static velnovan.hdvideoplayer.AppTestSupport.grantStorage;
import static velnovan.hdvideoplayer.AppTestSupport.idle;
import static velnovan.hdvideoplayer.AppTestSupport.inRow;
import static velnovan.hdvideoplayer.AppTestSupport.open;
import static velnovan.hdvideoplayer.AppTestSupport.text;
import static velnovan.hdvideoplayer.MainScreenTest.folderNames;
import static velnovan.hdvideoplayer.MainScreenTest.folders;
import static velnovan.hdvideoplayer.MainScreenTest.openMain;

@RunWith(RobolectricTestRunner.class)
public class FolderActionsTest {

    /**
     * Paths of the three videos written by the setup: clip and other share Movies, photo is alone
     * in DCIM.
     */
    private String clip, other, photo;

    @Before
    public void videos() throws Exception {
        // Storage is granted before any activity opens; without it the main screen asks for
        // permission and leaves the list without an adapter, as MainScreenTest shows.
        grantStorage();
        // Durations are in ms, 65000 for Clip and 1000 for other; the lock test accepts either one
        // in the first stored entry.
        clip = addVideo("Movies", "Clip.mp4", 65000);
        other = addVideo("Movies", "other.mp4", 1000);
        photo = addVideo("DCIM", "photo.mp4", 3000);
    }

    /**
     * Finds a folder's position by reading each row's name, so no adapter order is assumed; the
     * test fails when no row matches.
     */
    private static int row(HDMXPlayerMainActivity activity, String folder) {
        RecyclerView list = folders(activity);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (text(inRow(list, i, R.id.tv_row_main)).equals(folder)) {
                return i;
            }
        }
        throw new AssertionError(folder + " not listed");
    }

    /**
     * Opens the folder's sheet from its more button and taps the option.
     */
    static void sheetOption(HDMXPlayerMainActivity activity, String folder, int option) {
        // The more button opens a fragment tagged exampleBottomSheet; idling the looper lets that
        // fragment be added before it is looked up.
        inRow(folders(activity), row(activity, folder), R.id.img_row_more).performClick();
        idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("exampleBottomSheet");
        // Confirms the sheet was opened for the requested folder before one of its options is
        // tapped.
        assertEquals(folder, text(sheet.getView().findViewById(R.id.tv_sheet_title)));
        sheet.getView().findViewById(option).performClick();
        idle();
    }

    /**
     * Depth-first search of a view tree that returns its first EditText, or null when there is
     * none; the tests use it to reach the rename input without knowing its id.
     */
    static EditText dialogEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = dialogEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A locked video must be gone from its path, exist as a dot-prefixed file in the same folder,
     * be stored under that hidden path in the private list, and have its old path sent to the
     * media scanner; for example Movies/Clip.mp4 must become Movies/.Clip.mp4.
     */
    private static void assertLocked(String... paths) {
        ArrayList<String> stored = new ArrayList<>();
        for (HDMXPlayerDbModel model : new HDMXPlayerSessionManager(app()).getPrivateDataList()) {
            stored.add(model.getVideo_path());
        }
        for (String path : paths) {
            File hidden = new File(new File(path).getParent(), "." + new File(path).getName());
            assertFalse(new File(path).exists());
            assertTrue(hidden.exists());
            assertTrue(stored.contains(hidden.getPath()));
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        }
    }

    @Test
    public void lockFromTheSheetHidesTheFolderInThePrivateList() {
        HDMXPlayerMainActivity activity = openMain();
        // Lock asks for confirmation first, so the positive button is clicked to carry it out.
        sheetOption(activity, "Movies", R.id.tv_sheet_lock);
        clickPositive();
        assertLocked(clip, other);
        // Entries keep the hidden name and the video's duration; which Movies video comes first is
        // not fixed, hence either 65000 or 1000.
        HDMXPlayerDbModel first = new HDMXPlayerSessionManager(app()).getPrivateDataList().get(0);
        assertTrue(first.getName().startsWith("."));
        assertTrue(first.getDuration() == 65000 || first.getDuration() == 1000);
        // With both Movies videos hidden, only DCIM is still listed.
        assertEquals(new HashSet<>(Arrays.asList("DCIM")), folderNames(activity));

        // The private list, opened with no intent, shows both locked videos.
        HDMXPlayerPrivateList privateList = open(HDMXPlayerPrivateList.class, null);
        assertEquals(2, ((RecyclerView) privateList.findViewById(R.id.rv_PrivateVideoList)).getAdapter().getItemCount());
    }

    @Test
    public void lockTheSelectedFoldersFromTheToolbar() {
        HDMXPlayerMainActivity activity = openMain();
        // A long press on the first row enters selection mode, then only DCIM is ticked, so the
        // hide button locks just photo and leaves clip where it was.
        inRow(folders(activity), 0, R.id.cv_roe_main).performLongClick();
        inRow(folders(activity), row(activity, "DCIM"), R.id.ckb_row_main).performClick();
        activity.findViewById(R.id.img_tbMain_hideMultiple).performClick();
        clickPositive();
        assertLocked(photo);
        assertTrue(new File(clip).exists());
        assertEquals(new HashSet<>(Arrays.asList("Movies")), folderNames(activity));
    }

    @Test
    public void renameShowsTheNameAndRenamesTheDirectoryUnlessBlankOrUnchanged() {
        HDMXPlayerMainActivity activity = openMain();
        File movies = new File(clip).getParentFile();
        File trip = new File(movies.getParentFile(), "Trip");
        // A blank name and one that differs from Movies only in case both leave the directory in
        // place; the dialog is reopened for each and still shows the current name.
        for (String name : new String[]{"  ", "movies"}) {
            sheetOption(activity, "Movies", R.id.tv_sheet_rename);
            EditText input = dialogEditText(dialog().getWindow().getDecorView());
            assertEquals("Movies", input.getText().toString());
            input.setText(name);
            clickPositive();
            assertTrue(movies.isDirectory());
        }

        // A real new name moves the directory, so Movies/Clip.mp4 ends up as Trip/Clip.mp4 and the
        // new folder's path goes to the media scanner.
        sheetOption(activity, "Movies", R.id.tv_sheet_rename);
        dialogEditText(dialog().getWindow().getDecorView()).setText("Trip");
        clickPositive();
        assertFalse(movies.exists());
        assertTrue(new File(trip, new File(clip).getName()).exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(trip.getAbsolutePath()));
        // Advancing the looper by a second lets any delayed reload run before the folder names are
        // read.
        shadowOf(activity.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertFalse(folderNames(activity).contains("Movies"));
    }

    @Test
    public void deleteFromTheSheetOrTheSelectedFolders() {
        HDMXPlayerMainActivity activity = openMain();
        // Deleting DCIM from its sheet removes photo's file and leaves only Movies listed.
        sheetOption(activity, "DCIM", R.id.tv_sheet_delete);
        clickPositive();
        assertFalse(new File(photo).exists());
        assertEquals(new HashSet<>(Arrays.asList("Movies")), folderNames(activity));

        // Deleting in selection mode with nothing ticked only shows a toast and keeps clip's file.
        inRow(folders(activity), 0, R.id.cv_roe_main).performLongClick();
        activity.findViewById(R.id.img_tbMain_actionDelete).performClick();
        clickPositive();
        assertEquals("No video selected, no video delete", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(clip).exists());

        // With Movies ticked, the delete removes both its files and the list ends up empty.
        inRow(folders(activity), 0, R.id.cv_roe_main).performLongClick();
        inRow(folders(activity), 0, R.id.ckb_row_main).performClick();
        activity.findViewById(R.id.img_tbMain_actionDelete).performClick();
        clickPositive();
        assertFalse(new File(clip).exists());
        assertFalse(new File(other).exists());
        assertTrue(folderNames(activity).isEmpty());
    }

    @Test
    @Config(shadows = SdCard.Volumes.class)
    public void onTheCardACancelledDeleteGivesWayToTheRenameAskedForNext() {
        SdCard.insert();
        HDMXPlayerMainActivity activity = openMain();
        sheetOption(activity, "DCIM", R.id.tv_sheet_delete);
        clickPositive();
        // Cancelling the card hint drops the pending delete: after the grant photo still exists,
        // while the rename asked for next has moved clip into Trip.
        dialog().findViewById(R.id.tv_sdcard_hint_cancel).performClick();

        sheetOption(activity, "Movies", R.id.tv_sheet_rename);
        dialogEditText(dialog().getWindow().getDecorView()).setText("Trip");
        clickPositive();
        SdCard.grant(activity);
        assertTrue(new File(photo).exists());
        assertTrue(new File(new File(new File(clip).getParentFile().getParentFile(), "Trip"), new File(clip).getName()).exists());
    }

    @Test
    @Config(shadows = SdCard.Volumes.class)
    public void onTheCardTheSelectedFoldersAreAllDeletedAfterOneGrant() {
        SdCard.insert();
        HDMXPlayerMainActivity activity = openMain();
        inRow(folders(activity), 0, R.id.cv_roe_main).performLongClick();
        inRow(folders(activity), 0, R.id.ckb_row_main).performClick();
        // Rows 0 and 1 are the two folders, so both are ticked and one grant after the
        // confirmation removes the files of each.
        inRow(folders(activity), 1, R.id.ckb_row_main).performClick();
        activity.findViewById(R.id.img_tbMain_actionDelete).performClick();
        clickPositive();
        SdCard.grant(activity);
        assertFalse(new File(photo).exists());
        assertFalse(new File(clip).exists());
    }

    @Test
    public void propertiesShowNameLocationCountAndSize() {
        HDMXPlayerMainActivity activity = openMain();
        sheetOption(activity, "Movies", R.id.tv_sheet_properties);
        // Movies holds two files of 2048 bytes, so the size shown must be the formatted text for
        // 4096 bytes and the count must read 2 videos.
        View view = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        File movies = new File(clip).getParentFile();
        assertEquals("Movies", text(view.findViewById(R.id.tv_propDialog_title)));
        assertEquals("2 videos", text(view.findViewById(R.id.tv_propDialog_file_type)));
        assertEquals(movies.getAbsolutePath(), text(view.findViewById(R.id.tv_propDialog_valueLocation)));
        assertEquals(Formatter.formatFileSize(app(), 4096), text(view.findViewById(R.id.tv_propDialog_valueSize)));
    }

    @Test
    public void onlyAnSdCardRootIsAProperTree() {
        // Only a tree whose document id is a volume id followed by a colon passes; primary storage
        // and a subfolder of the card both fail.
        HDMXPlayerFIleUtilHelper helper = new HDMXPlayerFIleUtilHelper();
        String authority = "com.android.externalstorage.documents";
        assertTrue(helper.isProperSdFolder(DocumentsContract.buildTreeDocumentUri(authority, "1A2B-3C4D:")));
        assertFalse(helper.isProperSdFolder(DocumentsContract.buildTreeDocumentUri(authority, "primary:")));
        assertFalse(helper.isProperSdFolder(DocumentsContract.buildTreeDocumentUri(authority, "1A2B-3C4D:Movies")));
    }
}
