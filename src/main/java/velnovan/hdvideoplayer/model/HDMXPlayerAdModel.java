package velnovan.hdvideoplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A custom ad that the main screen hands on to the video list; the app never fills one.
 */
public class HDMXPlayerAdModel implements Parcelable {

    public static final Creator<HDMXPlayerAdModel> CREATOR = new Creator<HDMXPlayerAdModel>() {
        @Override
        public HDMXPlayerAdModel createFromParcel(Parcel in) {
            return new HDMXPlayerAdModel();
        }

        @Override
        public HDMXPlayerAdModel[] newArray(int size) {
            return new HDMXPlayerAdModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
