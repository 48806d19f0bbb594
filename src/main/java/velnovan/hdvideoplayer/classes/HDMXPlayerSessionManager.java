/*
 * Wraps one private SharedPreferences file that holds the app's cross-screen state, each value
 * under its own key. Unset values read as "", 0 or an empty list. The player writes the resume
 * path with its mm:ss times, the private list is kept as a JSON array of video objects, and the
 * settings screen stores the grid choice as 1 or 0. Each setter writes with apply, so later reads
 * in this process see the value at once while the disk write happens in the background.
 */
package velnovan.hdvideoplayer.classes;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import velnovan.hdvideoplayer.db.HDMXPlayerDbModel;

import java.util.ArrayList;

/**
 * What the app keeps between screens and launches: the video to resume, the hidden videos, list
 * or grid view, and the granted SD card tree.
 */
public class HDMXPlayerSessionManager {

    private static final String PREF_NAME = "hdmxplayer_session";
    private static final String KEY_RESUME_NAME = "resume_video_name";
    private static final String KEY_RESUME_TOTAL = "resume_duration_total";
    private static final String KEY_RESUME_CURRENT = "resume_duration_current";
    private static final String KEY_PRIVATE_LIST = "private_list";
    private static final String KEY_GRID_VIEW = "is_grid_view";
    private static final String KEY_TREE_URI = "tree_uri";
    private static final String KEY_DATA_FOR_SEND = "data_for_send";
    private SharedPreferences mPreferences;

    /**
     * Every instance opens the same named file, so all instances share their values.
     */
    public HDMXPlayerSessionManager(Context context) {
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The path of the video last played, or "" when none was.
     */
    public String getVideoNameForResume() {
        return mPreferences.getString(KEY_RESUME_NAME, "");
    }

    public void setVideoNameForResume(String path) {
        mPreferences.edit().putString(KEY_RESUME_NAME, path).apply();
    }

    public String getVideoDurationTotalForResume() {
        return mPreferences.getString(KEY_RESUME_TOTAL, "");
    }

    public void setVideoDurationTotalForResume(String total) {
        mPreferences.edit().putString(KEY_RESUME_TOTAL, total).apply();
    }

    public String getVideoDurationCurrentForResume() {
        return mPreferences.getString(KEY_RESUME_CURRENT, "");
    }

    public void setVideoDurationCurrentForResume(String current) {
        mPreferences.edit().putString(KEY_RESUME_CURRENT, current).apply();
    }

    /**
     * The hidden videos, never null.
     */
    public ArrayList<HDMXPlayerDbModel> getPrivateDataList() {
        ArrayList<HDMXPlayerDbModel> list = new ArrayList<>();
        try {
            // A missing key parses as "[]" and gives an empty list. A malformed value or element
            // jumps to the catch and returns the models read before it.
            JSONArray array = new JSONArray(mPreferences.getString(KEY_PRIVATE_LIST, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                HDMXPlayerDbModel model = new HDMXPlayerDbModel();
                model.setId(object.optInt("id"));
                // Absent keys give 0 for numbers and null for strings. This matches
                // setPrivateDataList, where putting a null field leaves that key out of its
                // object.
                model.setName(object.optString("name", null));
                model.setDuration(object.optLong("duration"));
                model.setPercentage(object.optInt("percentage"));
                model.setVideo_path(object.optString("video_path", null));
                model.setVideo_duration(object.optString("video_duration", null));
                model.setType(object.optInt("type"));
                list.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void setPrivateDataList(ArrayList<HDMXPlayerDbModel> list) {
        // The whole stored list is replaced, so callers must pass the complete list, not just the
        // new items.
        JSONArray array = new JSONArray();
        try {
            for (HDMXPlayerDbModel model : list) {
                JSONObject object = new JSONObject();
                object.put("id", model.getId());
                object.put("name", model.getName());
                object.put("duration", model.getDuration());
                object.put("percentage", model.getPercentage());
                object.put("video_path", model.getVideo_path());
                object.put("video_duration", model.getVideo_duration());
                object.put("type", model.getType());
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On a JSONException the array built so far is still written.
        mPreferences.edit().putString(KEY_PRIVATE_LIST, array.toString()).apply();
    }

    /**
     * 0 for the list view, 1 for the grid.
     */
    public int getIsGridView() {
        // Returns 0, the list view, until the settings screen stores a value.
        return mPreferences.getInt(KEY_GRID_VIEW, 0);
    }

    public void setIsGridView(int isGrid) {
        mPreferences.edit().putInt(KEY_GRID_VIEW, isGrid).apply();
    }

    public void setTreeUri(String treeUri) {
        mPreferences.edit().putString(KEY_TREE_URI, treeUri).apply();
    }

    /**
     * The SD card tree the user granted, or "" when none.
     */
    public String getTreeUri() {
        return mPreferences.getString(KEY_TREE_URI, "");
    }

    /**
     * Stored under its own key; this class offers no read for it.
     */
    public void setDataForSend(String data) {
        mPreferences.edit().putString(KEY_DATA_FOR_SEND, data).apply();
    }
}
