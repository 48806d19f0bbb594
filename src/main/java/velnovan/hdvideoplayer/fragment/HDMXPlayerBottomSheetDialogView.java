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

/**
 * The options of a folder row: lock, rename, delete and properties. Arguments: "pos", the row,
 * and "name_file", the folder's name shown as the title. The activity is the listener.
 */
public class HDMXPlayerBottomSheetDialogView extends BottomSheetDialogFragment {

    private BottomSheetListener mListener;

    public interface BottomSheetListener {
        void onClicked(String type, int pos);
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
        ((TextView) view.findViewById(R.id.tv_sheet_title)).setText(getArguments().getString("name_file"));
        int pos = getArguments().getInt("pos");
        addOption(view, R.id.tv_sheet_lock, "for_hide", pos);
        addOption(view, R.id.tv_sheet_rename, "rename_main", pos);
        addOption(view, R.id.tv_sheet_delete, "delete_main", pos);
        addOption(view, R.id.tv_sheet_properties, "properties_main", pos);
        return view;
    }

    /**
     * Shows the option; a tap closes the sheet and sends type to the listener.
     */
    private void addOption(View view, int id, final String type, final int pos) {
        View option = view.findViewById(id);
        option.setVisibility(View.VISIBLE);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mListener.onClicked(type, pos);
            }
        });
    }
}
