package velnovan.hdvideoplayer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import velnovan.hdvideoplayer.R;

import java.io.File;

/**
 * The options of a video row. Arguments: "FROM" ("video_list" or "private"), "name", the video's
 * path, and "click_position", the row. The video list offers lock, rename, share and properties,
 * the private list unlock and delete. The activity is the listener.
 */
public class HDMXPlayerBottomSheetDialogViewForVideoList extends BottomSheetDialogFragment {

    private BottomSheetListener mListener;

    public interface BottomSheetListener {
        void onClicked(String title, int position);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (BottomSheetListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hdmxplayerbottom_sheet, container, false);
        String name = getArguments().getString("name");
        ((TextView) view.findViewById(R.id.tv_sheet_title)).setText(name == null ? "" : new File(name).getName());
        int position = getArguments().getInt("click_position");
        if ("private".equals(getArguments().getString("FROM"))) {
            addOption(view, R.id.tv_sheet_unlock, "unlock_private", position);
            addOption(view, R.id.tv_sheet_delete, "delete_private", position);
        } else {
            addOption(view, R.id.tv_sheet_lock, "hide", position);
            addOption(view, R.id.tv_sheet_rename, "rename_video_list", position);
            addOption(view, R.id.tv_sheet_share, "share_video", position);
            addOption(view, R.id.tv_sheet_properties, "properties", position);
        }
        return view;
    }

    /**
     * Shows the option; a tap closes the sheet and sends title to the listener.
     */
    private void addOption(View view, int id, final String title, final int position) {
        View option = view.findViewById(id);
        option.setVisibility(View.VISIBLE);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mListener.onClicked(title, position);
            }
        });
    }
}
