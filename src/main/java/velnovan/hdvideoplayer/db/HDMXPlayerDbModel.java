package velnovan.hdvideoplayer.db;

import java.io.Serializable;

/**
 * A video as the lists and the player pass it on. For a stored playback row, name is the video's
 * path and duration the position reached in ms; in the private list duration is the video's
 * length. video_duration is the length in ms as text; type is the view type (1 list row, 4 grid
 * cell).
 */
public class HDMXPlayerDbModel implements Serializable {

    private int id;
    private String name;
    private long duration;
    private int percentage;
    private String video_path;
    private String video_duration;
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public String getVideo_path() {
        return video_path;
    }

    public void setVideo_path(String video_path) {
        this.video_path = video_path;
    }

    public String getVideo_duration() {
        return video_duration;
    }

    public void setVideo_duration(String video_duration) {
        this.video_duration = video_duration;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
