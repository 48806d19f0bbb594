package velnovan.hdvideoplayer.model;

/**
 * One video of MediaStore: title, file path, length in ms as text and its folder's name.
 */
public class HDMXPlayerVideoViewInfo {

    private String title;
    private String filePath;
    private String duration;
    private String bucketName;

    public HDMXPlayerVideoViewInfo(String title, String filePath, String duration, String bucketName) {
        this.title = title;
        this.filePath = filePath;
        this.duration = duration;
        this.bucketName = bucketName;
    }

    public String getTitle() {
        return title;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getDuration() {
        return duration;
    }

    public String getBucketName() {
        return bucketName;
    }
}
