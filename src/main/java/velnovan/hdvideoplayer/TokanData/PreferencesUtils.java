package velnovan.hdvideoplayer.TokanData;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept in the app's SharedPreferences, such as the cached more-apps answer and its time.
 */
public class PreferencesUtils {

    private static final String PREF_NAME = "tokan_data";
    private SharedPreferences mPreferences;

    private PreferencesUtils(Context context) {
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static PreferencesUtils getInstance(Context context) {
        return new PreferencesUtils(context);
    }

    /**
     * Returns "" for a key that was never set.
     */
    public String getPrefString(String key) {
        return mPreferences.getString(key, "");
    }

    public void setPrefString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }
}
