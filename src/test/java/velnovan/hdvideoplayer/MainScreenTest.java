/*
 * Robolectric tests of the main screen: the folder list built from MediaStore, pull to refresh,
 * search, the resume bar, the storage permission, notification access, selection mode, settings
 * and the private folder button. The setup grants storage and adds two Movies videos, Clip and
 * other. Its static helpers openMain, folders, folderNames and pullToRefresh are shared with
 * FolderActionsTest. Most tests drive views with clicks and then read back visibility, text and
 * the intents or services the app starts.
 */
package velnovan.hdvideoplayer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import velnovan.hdvideoplayer.Adapter.HDMXPlayerVideoFolderAdapter;
import velnovan.hdvideoplayer.activity.HDMXPlayerMainActivity;
import velnovan.hdvideoplayer.activity.HDMXPlayerPlayer;
import velnovan.hdvideoplayer.activity.HDMXPlayerPrivateList;
import velnovan.hdvideoplayer.activity.HDMXPlayerVideoList;
import velnovan.hdvideoplayer.classes.HDMXPlayerSessionManager;
import velnovan.hdvideoplayer.fragment.HDMXPlayerSettings;
import velnovan.hdvideoplayer.service.HDMXPlayerNotificationService;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velnovan.hdvideoplayer.AppTestSupport.addVideo;
import static velnovan.hdvideoplayer.AppTestSupport.app;
import static velnovan.hdvideoplayer.AppTestSupport.grantStorage;
import static velnovan.hdvideoplayer.AppTestSupport.idle;
import static velnovan.hdvideoplayer.AppTestSupport.inRow;
import static velnovan.hdvideoplayer.AppTestSupport.nextStarted;
import static velnovan.hdvideoplayer.AppTestSupport.open;
import static velnovan.hdvideoplayer.AppTestSupport.text;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Path of Clip.mp4, reused as the resume bar's video, as the search result's extra and to find
     * the folder emptied in the no-video test.
     */
    private String clip;

    @Before
    public void videos() throws Exception {
        grantStorage();
        // 65000 ms and 1000 ms, so Movies holds two videos in every test.
        clip = addVideo("Movies", "Clip.mp4", 65000);
        addVideo("Movies", "other.mp4", 1000);
    }

    /**
     * Builds the activity with an explicit intent through open, which idles the looper so work
     * posted during start has run before the test reads the list.
     */
    static HDMXPlayerMainActivity openMain() {
        return open(HDMXPlayerMainActivity.class, new Intent(app(), HDMXPlayerMainActivity.class));
    }

    static RecyclerView folders(HDMXPlayerMainActivity activity) {
        return activity.findViewById(R.id.rv_main);
    }

    /**
     * Collects row titles into a set, so checks do not depend on row order; with no adapter yet,
     * as before a storage grant, it returns an empty set.
     */
    static HashSet<String> folderNames(HDMXPlayerMainActivity activity) {
        HashSet<String> names = new HashSet<>();
        RecyclerView list = folders(activity);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            names.add(text(inRow(list, i, R.id.tv_row_main)));
        }
        return names;
    }

    /**
     * Setting the refreshing state does not call the listener, so the private mListener field is
     * read by reflection and onRefresh is called as a pull would; idling afterwards lets the
     * reload finish.
     */
    static void pullToRefresh(HDMXPlayerMainActivity activity) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.srl_main))).onRefresh();
        idle();
    }

    @Test
    public void foldersListTheirVideosAndReloadOnPull() throws Exception {
        // A video whose MediaStore row stays but whose file is deleted must not produce a DCIM
        // folder or a toast.
        new File(addVideo("DCIM", "gone.mp4", 1000)).delete();
        HDMXPlayerMainActivity activity = openMain();
        assertEquals(new HashSet<>(Arrays.asList("Movies")), folderNames(activity));
        // The two Movies videos give a count of 2 videos.
        assertEquals("2 videos", text(inRow(folders(activity), 0, R.id.tv_row_main_videoCount)));
        assertNull(ShadowToast.getTextOfLatestToast());

        // A video added after the screen opened appears only once the refresh reloads the list,
        // and the empty text stays hidden.
        addVideo("Pictures", "new.mp4", 1000);
        pullToRefresh(activity);
        assertEquals(new HashSet<>(Arrays.asList("Movies", "Pictures")), folderNames(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_main_noVideo).getVisibility());
    }

    @Test
    public void withNoVideoTheEmptyTextShows() throws Exception {
        // Emptying the Movies folder on disk leaves MediaStore rows without files, which the
        // screen must treat as no video at all.
        for (File file : new File(clip).getParentFile().listFiles()) {
            file.delete();
        }
        assertEquals(View.VISIBLE, openMain().findViewById(R.id.tv_main_noVideo).getVisibility());
    }

    @Test
    public void tappingAFolderOpensItsVideoList() {
        HDMXPlayerMainActivity activity = openMain();
        // Tapping a folder starts the video list with FROM set to main_page and the folder name as
        // mName; opening that same intent lists both Movies videos.
        inRow(folders(activity), 0, R.id.cv_roe_main).performClick();
        Intent intent = nextStarted();
        assertEquals(HDMXPlayerVideoList.class.getName(), intent.getComponent().getClassName());
        assertEquals("main_page", intent.getStringExtra("FROM"));
        assertEquals("Movies", intent.getStringExtra("mName"));
        HDMXPlayerVideoList list = open(HDMXPlayerVideoList.class, intent);
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.rv_videoList)).getAdapter().getItemCount());
    }

    @Test
    public void searchFiltersByTitleAndOpensThePlayer() {
        HDMXPlayerMainActivity activity = openMain();
        // Opening search and going back straight away must bring the folder list back.
        activity.findViewById(R.id.img_tbMain_OpenSearch).performClick();
        activity.findViewById(R.id.img_tbMainSearch_back).performClick();
        assertEquals(View.VISIBLE, folders(activity).getVisibility());
        activity.findViewById(R.id.img_tbMain_OpenSearch).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_tbMainSearch).getVisibility());
        EditText search = activity.findViewById(R.id.et_tbMainSearch);
        // The field is given focus as a tap would give it, before text is typed.
        shadowOf(activity).setCurrentFocus(search);
        // The mixed case query cLIp still matches Clip while other.mp4 is filtered out, leaving
        // one result.
        search.setText("cLIp");
        RecyclerView results = activity.findViewById(R.id.rv_search_main);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(1, results.getAdapter().getItemCount());
        // Tapping the result starts the player with the video's path in video_url_search.
        inRow(results, 0, R.id.cv_row_videoList).performClick();
        Intent play = nextStarted();
        assertEquals(HDMXPlayerPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(clip, play.getStringExtra("video_url_search"));

        // Back hides the results and restores both the folder list and the main toolbar.
        activity.findViewById(R.id.img_tbMainSearch_back).performClick();
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.VISIBLE, folders(activity).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_tbMain).getVisibility());
    }

    @Test
    public void resumeBarShowsTheLastVideoAndHidesWhenItIsGone() {
        // The session holds the last video's path and its current and total times as text; the bar
        // must show a title starting with Clip and the times joined as 00:30/01:05.
        HDMXPlayerSessionManager session = new HDMXPlayerSessionManager(app());
        session.setVideoNameForResume(clip);
        session.setVideoDurationCurrentForResume("00:30");
        session.setVideoDurationTotalForResume("01:05");
        HDMXPlayerMainActivity activity = openMain();
        View bar = activity.findViewById(R.id.rl_player);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(text(activity.findViewById(R.id.tv_videoTitle_main)).startsWith("Clip"));
        assertEquals("00:30/01:05", text(activity.findViewById(R.id.tv_duration_main)));
        // Tapping the bar starts the player without a FROM extra.
        bar.performClick();
        Intent resume = nextStarted();
        assertEquals(HDMXPlayerPlayer.class.getName(), resume.getComponent().getClassName());
        assertNull(resume.getStringExtra("FROM"));

        // Once the file is gone, a fresh main screen keeps the bar hidden.
        new File(clip).delete();
        assertEquals(View.GONE, openMain().findViewById(R.id.rl_player).getVisibility());
    }

    @Test
    public void withoutPermissionItAsksAgainAfterADenialAndSetsUpAfterTheGrant() {
        // With storage denied, the first start requests it and leaves the folder list without an
        // adapter.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HDMXPlayerMainActivity first = Robolectric.buildActivity(HDMXPlayerMainActivity.class).setup().get();
        String[] asked = shadowOf(first).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        assertNull(folders(first).getAdapter());

        // Denied: a rationale is due from now on, and the snackbar shows.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // Results use request code 100 with one denial for each of the two permissions asked.
        first.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(View.VISIBLE, first.findViewById(R.id.snackbar_action).getVisibility());

        // On a later start it shows in place of a request, and its OK asks again.
        ActivityController<HDMXPlayerMainActivity> controller =
                Robolectric.buildActivity(HDMXPlayerMainActivity.class).setup();
        idle();
        // With a rationale due, a new start shows the snackbar instead of requesting, and its
        // action requests exactly the same permissions again.
        assertNull(shadowOf(controller.get()).getLastRequestedPermission());
        controller.get().findViewById(R.id.snackbar_action).performClick();
        assertTrue(Arrays.equals(asked, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions));

        // After the grant, the result callback sets up the list, which now shows Movies.
        grantStorage();
        controller.get().onRequestPermissionsResult(100, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(new HashSet<>(Arrays.asList("Movies")), folderNames(controller.get()));
    }

    @Test
    public void notificationAccessIsAskedForOrTheListenerStarted() {
        // Without notification access a dialog shows and no service is started.
        openMain();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app()).getNextStartedService());

        // Clears the first start's dialog so getLatestDialog reflects only the second start.
        ShadowDialog.reset();
        // Listing the service in enabled_notification_listeners as package/class grants access, so
        // no dialog shows and the listener is started instead.
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                app().getPackageName() + "/" + HDMXPlayerNotificationService.class.getName());
        openMain();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(HDMXPlayerNotificationService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void selectionShowsCheckboxesAndCountsThem() throws Exception {
        // A DCIM video adds a second folder row to tick.
        addVideo("DCIM", "third.mp4", 1000);
        HDMXPlayerMainActivity activity = openMain();
        // A long press enters selection mode: the action toolbar shows and every row shows its
        // checkbox.
        inRow(folders(activity), 0, R.id.cv_roe_main).performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_tbMain_actionMode).getVisibility());
        CheckBox first = (CheckBox) inRow(folders(activity), 0, R.id.ckb_row_main);
        CheckBox second = (CheckBox) inRow(folders(activity), 1, R.id.ckb_row_main);
        assertEquals(View.VISIBLE, first.getVisibility());
        first.performClick();
        second.performClick();
        TextView selected = activity.findViewById(R.id.tv_tbMainSelected);
        // The label keeps its two spaces, 2  items selected, and drops to 1 after unticking.
        assertEquals("2  items selected", text(selected));
        second.performClick();
        assertEquals("1  items selected", text(selected));
        // A long press rebinds the rows; the ticked one stays ticked.
        inRow(folders(activity), 1, R.id.cv_roe_main).performLongClick();
        assertTrue(((CheckBox) inRow(folders(activity), 0, R.id.ckb_row_main)).isChecked());
        assertFalse(((CheckBox) inRow(folders(activity), 1, R.id.ckb_row_main)).isChecked());

        // Close resets the label to the zero_item string, hides the checkboxes and brings the main
        // toolbar back.
        activity.findViewById(R.id.img_tbMainAction_Close).performClick();
        assertEquals(app().getString(R.string.zero_item), text(selected));
        assertEquals(View.GONE, inRow(folders(activity), 0, R.id.ckb_row_main).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_tbMain).getVisibility());

        // The overflow menu's action_main_ item also enters selection mode; onMenuItemClick is
        // called directly with the item taken from the popup.
        activity.findViewById(R.id.img_toolbar_main).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        activity.onMenuItemClick(menu.getMenu().findItem(R.id.action_main_));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_tbMain_actionMode).getVisibility());
    }

    @Test
    public void aFolderTakenOutOfTheListTakesItsCountAlong() throws Exception {
        addVideo("DCIM", "third.mp4", 1000);
        HDMXPlayerMainActivity activity = openMain();
        HDMXPlayerVideoFolderAdapter adapter = (HDMXPlayerVideoFolderAdapter) folders(activity).getAdapter();
        // Narrowing the adapter to the first row's name must keep that folder's own count beside
        // it: 1 videos for DCIM, 2 videos for Movies.
        adapter.updateAdapter(new ArrayList<>(Arrays.asList(text(inRow(folders(activity), 0, R.id.tv_row_main)))));
        adapter.notifyDataSetChanged();
        String left = text(inRow(folders(activity), 0, R.id.tv_row_main));
        assertEquals(left.equals("DCIM") ? "1 videos" : "2 videos", text(inRow(folders(activity), 0, R.id.tv_row_main_videoCount)));
    }

    @Test
    public void settingsOpenOverTheListAndChooseTheGrid() {
        HDMXPlayerMainActivity activity = openMain();
        activity.findViewById(R.id.img_toolbar_main).performClick();
        // The settings item puts the settings fragment in rl_container_main; its root view is
        // clickable, which keeps taps from reaching the list under it.
        activity.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.action_main_settings));
        idle();
        Fragment settings = activity.getSupportFragmentManager().findFragmentById(R.id.rl_container_main);
        assertTrue(settings instanceof HDMXPlayerSettings);
        assertTrue(settings.getView().isClickable());
        // Ticking the grid box stores 1 as the grid setting in the session.
        settings.getView().findViewById(R.id.ckb_settings_grid).performClick();
        assertEquals(1, new HDMXPlayerSessionManager(app()).getIsGridView());

        // Back removes the fragment from the container again.
        activity.onBackPressed();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.rl_container_main));

        // A video list opened afterwards must use a GridLayoutManager, following the stored
        // setting.
        Intent folder = new Intent(app(), HDMXPlayerVideoList.class).putExtra("FROM", "main_page").putExtra("mName", "Movies");
        RecyclerView videos = open(HDMXPlayerVideoList.class, folder).findViewById(R.id.rv_videoList);
        assertTrue(videos.getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void privateFolderButtonOpensThePrivateList() {
        // The private folder button starts the private list.
        openMain().findViewById(R.id.img_tbMainPrivateFolder).performClick();
        assertEquals(HDMXPlayerPrivateList.class.getName(), nextStarted().getComponent().getClassName());
    }
}
