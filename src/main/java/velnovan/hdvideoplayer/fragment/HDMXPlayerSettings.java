/*
 * Shows one checkbox for the grid setting. It loads the value from HDMXPlayerSessionManager and
 * writes it straight back there, as 1 for grid and 0 for list.
 */
package velnovan.hdvideoplayer.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import velnovan.hdvideoplayer.R;
import velnovan.hdvideoplayer.classes.HDMXPlayerSessionManager;

/**
 * Settings, shown over the main screen: whether the video lists open as a grid.
 */
public class HDMXPlayerSettings extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hdmxplayer_settings, container, false);
        final HDMXPlayerSessionManager sessionManager = new HDMXPlayerSessionManager(getActivity());
        CheckBox gridView = view.findViewById(R.id.ckb_settings_grid);
        // The value is set before the listener is attached, so showing the stored value does not
        // write it back.
        gridView.setChecked(sessionManager.getIsGridView() == 1);
        gridView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once, in the 1 or 0 form that getIsGridView reads.
                sessionManager.setIsGridView(isChecked ? 1 : 0);
            }
        });
        return view;
    }
}
