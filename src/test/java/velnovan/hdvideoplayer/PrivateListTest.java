/*
 * Tests for the hidden-video list. Setup adds two videos in different folders and locks each one.
 * Locking renames the file to a dot-prefixed name and appends a model to the session's private
 * list, so rows follow lock order: clip first, other second. The helpers open the activity, reach
 * row views, and drive the row's bottom sheet. The tests check listing, playing, and unlocking or
 * deleting from the sheet or a multi-selection. Each result is verified in three places: the files
 * on disk, the session list count, and the adapter count. Grid mode is checked to persist through
 * the session.
 */
package velnovan.hdvideoplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import velnovan.hdvideoplayer.activity.HDMXPlayerPlayer;
import velnovan.hdvideoplayer.activity.HDMXPlayerPrivateList;
import velnovan.hdvideoplayer.classes.HDMXPlayerSessionManager;
import velnovan.hdvideoplayer.db.HDMXPlayerDbModel;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static velnovan.hdvideoplayer.AppTestSupport.addVideo;
import static velnovan.hdvideoplayer.AppTestSupport.app;
import static velnovan.hdvideoplayer.AppTestSupport.clickPositive;
import static velnovan.hdvideoplayer.AppTestSupport.dialog;
import static velnovan.hdvideoplayer.AppTestSupport.grantStorage;
import static velnovan.hdvideoplayer.AppTestSupport.idle;
import static velnovan.hdvideoplayer.AppTestSupport.inRow;
import static velnovan.hdvideoplayer.AppTestSupport.nextStarted;
import static velnovan.hdvideoplayer.AppTestSupport.open;
import static velnovan.hdvideoplayer.MainScreenTest.folderNames;
import static velnovan.hdvideoplayer.MainScreenTest.openMain;
import static velnovan.hdvideoplayer.AppTestSupport.text;
import static velnovan.hdvideoplayer.VideoListTest.toolbarIcon;

@RunWith(RobolectricTestRunner.class)
public class PrivateListTest {

    /**
     * Original visible paths; after setup neither file exists under this name until an unlock
     * restores it.
     */
    private String clip, other;

    /**
     * Hides the video as a lock does: its dot-prefixed file joins the session's private list.
     */
    private static String lock(String path, long duration) {
        // Same folder, name prefixed with a dot, so /…/Movies/Clip.mp4 becomes
        // /…/Movies/.Clip.mp4.
        File hidden = new File(new File(path).getParent(), "." + new File(path).getName());
        // Asserted so that a failed rename fails the test at once, instead of leaving a listed
        // entry whose file was never hidden.
        assertTrue(new File(path).renameTo(hidden));
        HDMXPlayerSessionManager session = new HDMXPlayerSessionManager(app());
        // Read, append, write back: the new model goes to the end of the stored list, which is why
        // lock order fixes row order.
        ArrayList<HDMXPlayerDbModel> list = session.getPrivateDataList();
        HDMXPlayerDbModel model = new HDMXPlayerDbModel();
        model.setName(hidden.getName());
        model.setVideo_path(hidden.getPath());
        // Length in milliseconds as listed; 65000 is shown as "01:05" and 1000 as "00:01".
        model.setDuration(duration);
        list.add(model);
        session.setPrivateDataList(list);
        return hidden.getPath();
    }

    @Before
    public void lockedVideos() throws Exception {
        grantStorage();
        // Different lengths and folders let the tests tell the two rows apart by duration text and
        // see Movies return to the main screen's folders after an unlock.
        clip = addVideo("Movies", "Clip.mp4", 65000);
        other = addVideo("DCIM", "other.mp4", 1000);
        lock(clip, 65000);
        lock(other, 1000);
    }

    private static HDMXPlayerPrivateList openPrivate() {
        return open(HDMXPlayerPrivateList.class, new Intent(app(), HDMXPlayerPrivateList.class));
    }

    private static RecyclerView videos(HDMXPlayerPrivateList activity) {
        return activity.findViewById(R.id.rv_PrivateVideoList);
    }

    /**
     * Opens the row's more menu and runs the main looper so the sheet fragment is attached under
     * its tag. It checks that the private list hides the properties option, then clicks the chosen
     * option. Idling again lets the confirmation dialog show before the caller clicks its buttons.
     */
    private static void sheetOption(HDMXPlayerPrivateList activity, int row, int option) {
        inRow(videos(activity), row, R.id.img_row_more_videoList).performClick();
        idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("bottom_view_video_list");
        assertEquals(View.GONE, sheet.getView().findViewById(R.id.tv_sheet_properties).getVisibility());
        sheet.getView().findViewById(option).performClick();
        idle();
    }

    /**
     * The text before the first dot, so "Clip.mp4" lists as "Clip".
     */
    private static String listedName(String path) {
        String name = new File(path).getName();
        return name.substring(0, name.indexOf('.'));
    }

    /**
     * The count kept in the session, read fresh each time, independent of what the adapter shows.
     */
    private static int storedCount() {
        return new HDMXPlayerSessionManager(app()).getPrivateDataList().size();
    }

    @Test
    public void listsHiddenVideosByNameWithDurationAndThumbnail() {
        RecyclerView list = videos(openPrivate());
        assertEquals(2, list.getAdapter().getItemCount());
        assertNull(ShadowToast.getTextOfLatestToast());
        // Row 0 is the clip, the first one locked.
        assertEquals(listedName(clip), text(inRow(list, 0, R.id.tv_row_videoList_name)));
        assertEquals("01:05", text(inRow(list, 0, R.id.tv_row_videoList_duration)));
        // The thumbnail is checked only by its image view carrying a non-null tag.
        assertTrue(inRow(list, 0, R.id.img_row_videoList_thumb).getTag() != null);
    }

    @Test
    public void tappingAVideoPlaysItWithTheList() {
        // Row 1 is the second locked video; the intent must carry that position with the whole
        // two-item list.
        inRow(videos(openPrivate()), 1, R.id.cv_row_videoList).performClick();
        Intent play = nextStarted();
        assertEquals(HDMXPlayerPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("private_list", play.getStringExtra("FROM"));
        assertEquals(1, play.getIntExtra("video_position_private", -1));
        assertEquals(2, ((ArrayList<?>) play.getSerializableExtra("video_list_private")).size());
    }

    @Test
    public void afterADeleteATappedRowPlaysItsOwnVideo() throws Exception {
        // A third video is locked after setup and becomes row 2. Deleting row 0 moves it to row 1.
        // The list and position sent to the player must still agree, so tapping row 1 plays the
        // third file's hidden path.
        String third = lock(addVideo("Movies", "third.mp4", 1000), 1000);
        HDMXPlayerPrivateList activity = openPrivate();
        sheetOption(activity, 0, R.id.tv_sheet_delete);
        clickPositive();
        inRow(videos(activity), 1, R.id.cv_row_videoList).performClick();
        Intent play = nextStarted();
        ArrayList<HDMXPlayerDbModel> played = (ArrayList<HDMXPlayerDbModel>) play.getSerializableExtra("video_list_private");
        assertEquals(third, played.get(play.getIntExtra("video_position_private", -1)).getVideo_path());
    }

    @Test
    public void unlockFromTheSheetOrTheSelectionRestoresTheFile() {
        HDMXPlayerPrivateList activity = openPrivate();
        // The sheet unlock on the clip restores the visible file. It drops the session and adapter
        // counts to 1 and brings Movies back into the main screen's folder list.
        sheetOption(activity, 0, R.id.tv_sheet_unlock);
        clickPositive();
        assertTrue(new File(clip).exists());
        assertEquals(1, storedCount());
        assertEquals(1, videos(activity).getAdapter().getItemCount());
        assertTrue(folderNames(openMain()).contains("Movies"));

        // A fresh activity with one row: a long click enters selection mode, the tick selects the
        // row, and the toolbar's hide-multiple button unlocks every ticked row.
        activity = openPrivate();
        inRow(videos(activity), 0, R.id.cv_row_videoList).performLongClick();
        inRow(videos(activity), 0, R.id.ckb_row_videoList).performClick();
        activity.findViewById(R.id.img_tbVideoList_hideMultiple).performClick();
        clickPositive();
        assertTrue(new File(other).exists());
        assertEquals(0, storedCount());
        assertEquals(0, videos(activity).getAdapter().getItemCount());
    }

    /**
     * A cancelled sheet unlock must leave nothing pending for the clip. A tick on row 1 must stay
     * there after a rebind, and the toolbar unlock must then restore only the other video while
     * the clip stays hidden.
     */
    @Test
    public void aTickSurvivesARebindAndTheToolbarUnlocksItAfterACancelledSheetUnlock() {
        HDMXPlayerPrivateList activity = openPrivate();
        sheetOption(activity, 0, R.id.tv_sheet_unlock);
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        RecyclerView list = videos(activity);
        inRow(list, 0, R.id.cv_row_videoList).performLongClick();
        inRow(list, 1, R.id.ckb_row_videoList).performClick();
        // The rebind reuses row views, so the asserted ticks must come from the selection state
        // and not from what the checkbox views last showed.
        list.getAdapter().notifyDataSetChanged();
        assertTrue(((CheckBox) inRow(list, 1, R.id.ckb_row_videoList)).isChecked());
        assertFalse(((CheckBox) inRow(list, 0, R.id.ckb_row_videoList)).isChecked());

        activity.findViewById(R.id.img_tbVideoList_hideMultiple).performClick();
        clickPositive();
        assertTrue(new File(other).exists());
        assertFalse(new File(clip).exists());
    }

    @Test
    @Config(shadows = SdCard.Volumes.class)
    public void aVideoInTheCardsRootIsUnlockedThroughTheGrantedTree() throws Exception {
        // Registers the documents provider for the card with no grant, then creates a file in the
        // card's root and locks it as the third row, index 2.
        SdCard.insert();
        File root = new File(SdCard.root(), "Root.mp4");
        assertTrue(root.createNewFile());
        lock(root.getPath(), 1000);
        HDMXPlayerPrivateList activity = openPrivate();
        sheetOption(activity, 2, R.id.tv_sheet_unlock);
        clickPositive();
        // The grant follows the confirmation: it goes through the hint dialog showing at that
        // point and returns the card's tree from the picker. The file must then be back and the
        // other two entries still stored.
        SdCard.grant(activity);
        assertTrue(root.exists());
        assertEquals(2, storedCount());
    }

    @Test
    public void anUnlockKeepsTheOtherHiddenVideosLengths() {
        // Once the clip is unlocked, row 0 is the other video, whose 1000 ms must still read
        // "00:01" in a newly opened list.
        sheetOption(openPrivate(), 0, R.id.tv_sheet_unlock);
        clickPositive();
        assertEquals("00:01", text(inRow(videos(openPrivate()), 0, R.id.tv_row_videoList_duration)));
    }

    /**
     * The clip is unlocked and the remaining row deleted. The stored count must reach 0, so the
     * unlocked entry is not written back by the delete.
     */
    @Test
    public void aDeleteAfterAnUnlockDoesNotBringTheUnlockedVideoBack() {
        HDMXPlayerPrivateList activity = openPrivate();
        sheetOption(activity, 0, R.id.tv_sheet_unlock);
        clickPositive();
        sheetOption(activity, 0, R.id.tv_sheet_delete);
        clickPositive();
        assertEquals(0, storedCount());
    }

    /**
     * Rows 0 and 1 are ticked and deleted, which leaves only the third video stored.
     */
    @Test
    public void aNewSelectionActsOnlyOnWhatIsTickedInIt() throws Exception {
        String third = lock(addVideo("Movies", "third.mp4", 1000), 1000);
        HDMXPlayerPrivateList activity = openPrivate();
        RecyclerView list = videos(activity);
        inRow(list, 0, R.id.cv_row_videoList).performLongClick();
        inRow(list, 0, R.id.ckb_row_videoList).performClick();
        inRow(list, 1, R.id.ckb_row_videoList).performClick();
        activity.findViewById(R.id.img_tbVideoList_actionDelete).performClick();
        clickPositive();
        assertEquals(1, storedCount());

        // A new selection with nothing ticked must delete nothing. It must show the "No video
        // selected" toast and leave the third file on disk, so earlier ticks do not carry over.
        inRow(list, 0, R.id.cv_row_videoList).performLongClick();
        activity.findViewById(R.id.img_tbVideoList_actionDelete).performClick();
        clickPositive();
        assertEquals("No video selected, no video delete", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(third).exists());
    }

    @Test
    public void deleteFromTheSheetOrTheSelectionRemovesTheFile() {
        HDMXPlayerPrivateList activity = openPrivate();
        // Read before the delete, since the entry leaves the session list once deleted.
        String hiddenClip = new HDMXPlayerSessionManager(app()).getPrivateDataList().get(0).getVideo_path();
        sheetOption(activity, 0, R.id.tv_sheet_delete);
        clickPositive();
        assertFalse(new File(hiddenClip).exists());
        assertEquals(1, storedCount());
        assertEquals(1, videos(activity).getAdapter().getItemCount());

        activity = openPrivate();
        // After the first delete, entry 0 of the session list is the other video.
        String hiddenOther = new HDMXPlayerSessionManager(app()).getPrivateDataList().get(0).getVideo_path();
        inRow(videos(activity), 0, R.id.cv_row_videoList).performLongClick();
        inRow(videos(activity), 0, R.id.ckb_row_videoList).performClick();
        activity.findViewById(R.id.img_tbVideoList_actionDelete).performClick();
        clickPositive();
        assertFalse(new File(hiddenOther).exists());
        assertEquals(0, storedCount());
        assertEquals(0, videos(activity).getAdapter().getItemCount());
    }

    @Test
    public void toggleReachesTheGridAndComesBack() {
        HDMXPlayerPrivateList activity = openPrivate();
        RecyclerView list = videos(activity);
        // Switching to grid sets a GridLayoutManager, makes the rows report view type 4 instead of
        // 1, and stores 1 in the session.
        activity.findViewById(R.id.img_toolbar).performClick();
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(4, list.getAdapter().getItemViewType(0));
        assertEquals(1, new HDMXPlayerSessionManager(app()).getIsGridView());

        // A reopened activity must come up in grid from the stored flag and show the ic_view_grid
        // icon, and a second click must switch back to list and store 0.
        activity = openPrivate();
        list = videos(activity);
        assertEquals(4, list.getAdapter().getItemViewType(0));
        assertEquals(R.drawable.ic_view_grid, toolbarIcon(activity));
        activity.findViewById(R.id.img_toolbar).performClick();
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(1, list.getAdapter().getItemViewType(0));
        assertEquals(0, new HDMXPlayerSessionManager(app()).getIsGridView());

        // With nothing hidden there is no list to switch.
        new HDMXPlayerSessionManager(app()).setPrivateDataList(new ArrayList<HDMXPlayerDbModel>());
        openPrivate().findViewById(R.id.img_toolbar).performClick();
        assertEquals(0, new HDMXPlayerSessionManager(app()).getIsGridView());
    }
}
