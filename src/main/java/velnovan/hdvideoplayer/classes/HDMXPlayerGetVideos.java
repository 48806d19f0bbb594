/*
 * Queries MediaStore's external videos, newest added first, and appends one
 * HDMXPlayerVideoViewInfo per row to the caller's list. The cursor is closed even if a row fails.
 */
package velnovan.hdvideoplayer.classes;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import velnovan.hdvideoplayer.model.HDMXPlayerVideoViewInfo;

import java.util.ArrayList;

/**
 * Reads the device's videos from MediaStore.
 */
public class HDMXPlayerGetVideos {

    /**
     * Adds every video of MediaStore to the list: title, path, length in ms and folder name.
     */
    public void getAllVideosData(Context context, ArrayList<HDMXPlayerVideoViewInfo> list) {
        // The order of this array fixes the column indices 0 to 3 read below; the length comes
        // back as text.
        String[] projection = {MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list as it was.
        if (cursor == null) {
            return;
        }
        try {
            // The list is appended to, not cleared, so calling twice with the same list adds every
            // video twice.
            while (cursor.moveToNext()) {
                list.add(new HDMXPlayerVideoViewInfo(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3)));
            }
        } finally {
            cursor.close();
        }
    }
}
