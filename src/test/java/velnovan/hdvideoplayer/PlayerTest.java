/*
 * Robolectric tests for the player activity. Setup grants storage and adds two 60-second videos
 * under Movies, keeping their paths in fields. The helpers build the "videoList" entry intent,
 * seed stored positions through the database helper, and read back the path the VideoView was
 * given. The tests check four things: the starting position, what pausing stores, how the end of
 * one video leads to the next, and the search and resume entry points. Several tests rely on rows
 * written by the player being keyed by the full path, which the store helper writes as the name.
 */
package velnovan.hdvideoplayer;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import velnovan.hdvideoplayer.activity.HDMXPlayerMainActivity;
import velnovan.hdvideoplayer.activity.HDMXPlayerPlayer;
import velnovan.hdvideoplayer.classes.HDMXPlayerSessionManager;
import velnovan.hdvideoplayer.db.HDMXPlayerDbHelper;
import velnovan.hdvideoplayer.db.HDMXPlayerDbModel;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velnovan.hdvideoplayer.AppTestSupport.addVideo;
import static velnovan.hdvideoplayer.AppTestSupport.app;
import static velnovan.hdvideoplayer.AppTestSupport.grantStorage;
import static velnovan.hdvideoplayer.AppTestSupport.open;
import static velnovan.hdvideoplayer.MainScreenTest.openMain;
import static velnovan.hdvideoplayer.AppTestSupport.text;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Full paths returned by addVideo, reassigned before each test; every list the tests build
     * puts first before second.
     */
    private String first, second;

    @Before
    public void videos() throws Exception {
        // Runs before the files are added, so every test starts with storage access granted and
        // both videos present.
        grantStorage();
        first = addVideo("Movies", "first.mp4", 60000);
        second = addVideo("Movies", "second.mp4", 60000);
    }

    /**
     * Each model's name and path are both the full path, matching the name store() writes, so a
     * seeded row can be found for the played video; position 1 selects second.
     */
    private Intent fromVideoList(int position) {
        ArrayList<HDMXPlayerDbModel> list = new ArrayList<>();
        for (String path : new String[]{first, second}) {
            HDMXPlayerDbModel model = new HDMXPlayerDbModel();
            model.setName(path);
            model.setVideo_path(path);
            list.add(model);
        }
        return new Intent(app(), HDMXPlayerPlayer.class).putExtra("FROM", "videoList")
                .putExtra("video_list", list).putExtra("video_position", position);
    }

    /**
     * The duration field carries the saved position in milliseconds, the same field the pause test
     * reads back from the player's own rows.
     */
    private static void store(String path, long position) {
        HDMXPlayerDbModel model = new HDMXPlayerDbModel();
        model.setName(path);
        model.setDuration(position);
        new HDMXPlayerDbHelper(app()).insertOrUpdateNote(model);
    }

    private static VideoView video(HDMXPlayerPlayer player) {
        return player.findViewById(R.id.vv_player);
    }

    /**
     * The Robolectric shadow records the path handed to the VideoView, so this returns the video
     * last set to play.
     */
    private static String playing(VideoView video) {
        return shadowOf(video).getVideoPath();
    }

    /**
     * The second video has a row at 30000, so it must start there, play, and show no toast; the
     * first has no row and must start at 0.
     */
    @Test
    public void playsTheGivenVideoFromItsStoredPosition() {
        store(second, 30000);
        VideoView video = video(open(HDMXPlayerPlayer.class, fromVideoList(1)));
        assertEquals(second, playing(video));
        assertEquals(30000, video.getCurrentPosition());
        assertTrue(video.isPlaying());
        assertNull(ShadowToast.getTextOfLatestToast());

        video = video(open(HDMXPlayerPlayer.class, fromVideoList(0)));
        assertEquals(first, playing(video));
        assertEquals(0, video.getCurrentPosition());
    }

    @Test
    public void pausingStoresOneRowPerVideoAndTheResumeData() {
        // setup() takes the activity through create, start and resume before the view is fetched.
        ActivityController<HDMXPlayerPlayer> controller = Robolectric.buildActivity(HDMXPlayerPlayer.class, fromVideoList(0)).setup();
        VideoView view = controller.get().findViewById(R.id.vv_player);
        // The shadow has no real media, so the length is set by hand; 30000 of 60000 gives the 50
        // percent asserted below.
        shadowOf(view).setDuration(60000);
        view.seekTo(15000);
        // Pausing twice at different positions must leave a single row for the video, holding only
        // the later position, 30000.
        controller.pause().resume();
        view.seekTo(30000);
        controller.pause();

        ArrayList<HDMXPlayerDbModel> rows = new HDMXPlayerDbHelper(app()).getAllDurationFiles();
        assertEquals(1, rows.size());
        assertEquals(first, rows.get(0).getName());
        assertEquals(30000, rows.get(0).getDuration());
        assertEquals(50, rows.get(0).getPercentage());
        HDMXPlayerSessionManager session = new HDMXPlayerSessionManager(app());
        assertEquals(first, session.getVideoNameForResume());

        // The main screen then shows the resume bar with the stored position over the length in
        // mm:ss, 30000 and 60000 giving "00:30/01:00".
        HDMXPlayerMainActivity main = openMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_player).getVisibility());
        assertEquals("00:30/01:00", text(main.findViewById(R.id.tv_duration_main)));
    }

    /**
     * Returns -1 when no row has this name, which tells a missing row apart from a stored position
     * of 0.
     */
    private static long stored(String path) {
        for (HDMXPlayerDbModel row : new HDMXPlayerDbHelper(app()).getAllDurationFiles()) {
            if (path.equals(row.getName())) {
                return row.getDuration();
            }
        }
        return -1;
    }

    /**
     * The first video has a row at 30000. Completing it must reset that row to 0 and play the
     * second video. Completing the last video must close the player, and the pause that follows
     * must also store 0.
     */
    @Test
    public void theEndOfAVideoStoresItsStartPlaysTheNextAndTheLastClosesThePlayer() {
        store(first, 30000);
        ActivityController<HDMXPlayerPlayer> controller = Robolectric.buildActivity(HDMXPlayerPlayer.class, fromVideoList(0)).setup();
        VideoView video = video(controller.get());
        shadowOf(video).setDuration(60000);
        video.seekTo(60000);
        // The shadow never reaches the end by itself, so the registered completion listener is
        // called directly; the MediaPlayer argument is null.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(second, playing(video));
        assertEquals(0, stored(first));
        assertFalse(controller.get().isFinishing());

        video.seekTo(60000);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(controller.get().isFinishing());
        controller.pause();
        assertEquals(0, stored(second));
        // A fresh player on the second video must start at 0, confirming the reset row is the one
        // read on the next open.
        assertEquals(0, video(open(HDMXPlayerPlayer.class, fromVideoList(1))).getCurrentPosition());
    }

    @Test
    public void aSearchResultOrTheResumeBarPlaysThatVideo() {
        // A search entry passes a single path under "video_url_search" instead of a list and a
        // position.
        Intent search = new Intent(app(), HDMXPlayerPlayer.class).putExtra("FROM", "main_search").putExtra("video_url_search", second);
        assertEquals(second, playing(video(open(HDMXPlayerPlayer.class, search))));

        // The seeded row and the session's resume name together act as the resume bar's target.
        store(first, 12000);
        new HDMXPlayerSessionManager(app()).setVideoNameForResume(first);
        // An intent with no extras must fall back to the session's resume name and play from its
        // stored 12000.
        VideoView video = video(open(HDMXPlayerPlayer.class, new Intent(app(), HDMXPlayerPlayer.class)));
        assertEquals(first, playing(video));
        assertEquals(12000, video.getCurrentPosition());
    }
}
