package velnovan.hdvideoplayer.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import velnovan.hdvideoplayer.R;
import velnovan.hdvideoplayer.classes.HDMXPlayerSessionManager;
import velnovan.hdvideoplayer.db.HDMXPlayerDbHelper;
import velnovan.hdvideoplayer.db.HDMXPlayerDbModel;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Plays a list of videos from the position stored for each. "FROM" tells where the list comes
 * from: "videoList" (video_list, video_position), "private_list" (video_list_private,
 * video_position_private), "main_search" (video_url_search); with no extras it resumes the
 * session's last video. Pausing stores the position and the resume data; a video played to its end
 * is stored at its start, then the next one plays, and after the last the player closes.
 */
public class HDMXPlayerPlayer extends AppCompatActivity implements MediaPlayer.OnCompletionListener {

    private VideoView mVideoView;
    private ArrayList<HDMXPlayerDbModel> mList_video;
    private int mPosition;
    private HDMXPlayerDbHelper mDbHelper;
    private HDMXPlayerSessionManager mSessionManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hdmxplayeractivity_player);
        mDbHelper = new HDMXPlayerDbHelper(this);
        mSessionManager = new HDMXPlayerSessionManager(this);
        mVideoView = findViewById(R.id.vv_player);
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setOnCompletionListener(this);
        getData();
        playVideo();
    }

    @SuppressWarnings("unchecked")
    private void getData() {
        String from = getIntent().getStringExtra("FROM");
        if ("videoList".equals(from)) {
            mList_video = (ArrayList<HDMXPlayerDbModel>) getIntent().getSerializableExtra("video_list");
            mPosition = getIntent().getIntExtra("video_position", 0);
        } else if ("private_list".equals(from)) {
            mList_video = (ArrayList<HDMXPlayerDbModel>) getIntent().getSerializableExtra("video_list_private");
            mPosition = getIntent().getIntExtra("video_position_private", 0);
        } else {
            HDMXPlayerDbModel model = new HDMXPlayerDbModel();
            model.setVideo_path("main_search".equals(from) ? getIntent().getStringExtra("video_url_search")
                    : mSessionManager.getVideoNameForResume());
            mList_video = new ArrayList<>();
            mList_video.add(model);
            mPosition = 0;
        }
    }

    /**
     * Plays the video at mPosition from its stored position, or from the start when none is stored.
     */
    private void playVideo() {
        String path = mList_video.get(mPosition).getVideo_path();
        mVideoView.setVideoPath(path);
        for (HDMXPlayerDbModel model : mDbHelper.getAllDurationFiles()) {
            if (path.equals(model.getName())) {
                mVideoView.seekTo((int) model.getDuration());
            }
        }
        mVideoView.start();
    }

    /**
     * Stores the position and percentage of the current video, and makes it the session's video to
     * resume, with its current and total time as "mm:ss".
     */
    private void savePosition() {
        String path = mList_video.get(mPosition).getVideo_path();
        int current = mVideoView.getCurrentPosition();
        int total = Math.max(mVideoView.getDuration(), 0);
        HDMXPlayerDbModel model = new HDMXPlayerDbModel();
        model.setName(path);
        model.setDuration(current);
        model.setPercentage(total > 0 ? (int) (current * 100L / total) : 0);
        mDbHelper.insertOrUpdateNote(model);
        mSessionManager.setVideoNameForResume(path);
        mSessionManager.setVideoDurationCurrentForResume(formatTime(current));
        mSessionManager.setVideoDurationTotalForResume(formatTime(total));
    }

    private String formatTime(long millis) {
        return String.format(Locale.getDefault(), "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) % 60);
    }

    @Override
    public void onPause() {
        super.onPause();
        mVideoView.pause();
        savePosition();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mVideoView.seekTo(0);
        savePosition();
        if (mPosition + 1 < mList_video.size()) {
            mPosition++;
            playVideo();
        } else {
            finish();
        }
    }
}
