/*
 * Binds a folder's video models to rows or grid cells of a RecyclerView, and each model's type
 * picks the layout. Binding fills in the name, the thumbnail and a mm:ss length. It also reads the
 * owning HDMXPlayerVideoList's action-mode flag and selection to decide whether the row shows a
 * checkbox or the more button. Checkbox taps go straight to the activity's prepareSelection, while
 * row taps, more-button taps and long presses go to the listener given to setOnItemClickListener.
 * updateAdapter removes entries from the same list the adapter reads and then redraws everything.
 */
package velnovan.hdvideoplayer.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import velnovan.hdvideoplayer.R;
import velnovan.hdvideoplayer.activity.HDMXPlayerVideoList;
import velnovan.hdvideoplayer.db.HDMXPlayerDbModel;
import velnovan.hdvideoplayer.inter.HDMXPlayerRecyclerViewClickListener;
import velnovan.hdvideoplayer.util.HDMXPlayerFIleUtilHelper;
import velnovan.hdvideoplayer.util.HDMXPlayerUtilHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Lists the videos of a folder, as rows (type 1) or grid cells (type 4). The context must be an
 * HDMXPlayerVideoList activity.
 */
public class HDMXPlayerVideoListAdapter extends RecyclerView.Adapter<HDMXPlayerVideoListAdapter.MyListViewHolder> {

    private static final String DEFAULT_DURATION = "00:00";
    private ArrayList<HDMXPlayerDbModel> mList_video;
    private Context mContext;
    private HDMXPlayerRecyclerViewClickListener mListener;
    private boolean isSwitchView;
    private HDMXPlayerVideoList mVideoList;

    public HDMXPlayerVideoListAdapter(ArrayList<HDMXPlayerDbModel> mList_video, Context mContext, boolean isSwitchView) {
        this.mList_video = mList_video;
        this.mContext = mContext;
        // The cast happens here so that binding and checkbox taps can reach the activity; any
        // other context type throws ClassCastException at construction.
        this.mVideoList = (HDMXPlayerVideoList) mContext;
        this.isSwitchView = isSwitchView;
    }

    public void setOnItemClickListener(HDMXPlayerRecyclerViewClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The model's stored type becomes the view type passed to onCreateViewHolder, so a list
        // that mixes types 1 and 4 shows both layouts.
        return mList_video.get(position).getType();
    }

    @NonNull
    @Override
    public MyListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        // Only type 4 gets the grid cell; every other value, including an unset 0, gets the list
        // row.
        int layout = type == 4 ? R.layout.hdmxplayeritem_layout_grid : R.layout.hdmxplayerrow_videolist;
        return new MyListViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false));
    }

    /**
     * Switches between list and grid and returns true when the list is now shown.
     */
    public boolean toggleItemViewType() {
        isSwitchView = !isSwitchView;
        return isSwitchView;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(@NonNull final MyListViewHolder holder, int i) {
        try {
            HDMXPlayerDbModel model = mList_video.get(i);
            // Only the last part of the path is kept before the extension is stripped.
            holder.mTv_name.setText(HDMXPlayerFIleUtilHelper.stripExtension(new File(model.getName()).getName()));
            Glide.with(mContext).load(model.getVideo_path()).into(holder.mImg_thumb);

            if (model.getVideo_duration() != null) {
                // A length that is not a number throws NumberFormatException and lands in the
                // catch below, which skips the action-mode step for this row. Minutes are not
                // wrapped at 60: 125000 ms gives "02:05", and 3725000 ms gives "62:05".
                long millis = Long.parseLong(model.getVideo_duration());
                holder.mTv_total_duration.setText(String.format(Locale.getDefault(), "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millis),
                        TimeUnit.MILLISECONDS.toSeconds(millis) % 60));
            } else {
                holder.mTv_total_duration.setText(DEFAULT_DURATION);
            }

            // In action mode the checkbox replaces the more button and shows the activity's
            // selection for this position. Both branches set both views because holders are
            // recycled.
            if (mVideoList.isInActionMode) {
                holder.mCheckBox.setVisibility(View.VISIBLE);
                holder.mCheckBox.setChecked(mVideoList.isSelected(i));
                holder.mImg_more.setVisibility(View.GONE);
            } else {
                holder.mCheckBox.setVisibility(View.GONE);
                holder.mImg_more.setVisibility(View.VISIBLE);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(mContext, "Some error occurs");
        }
    }

    @Override
    public int getItemCount() {
        return mList_video.size();
    }

    /**
     * Removes the given videos from the list and redraws it.
     */
    public void updateAdapter(ArrayList<HDMXPlayerDbModel> list) {
        for (HDMXPlayerDbModel model : list) {
            // remove matches by equals, which the model does not override, so only the very
            // objects held in this list are removed; entries not in the list are ignored.
            mList_video.remove(model);
        }
        notifyDataSetChanged();
    }

    class MyListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView mTv_name, mTv_total_duration;
        private ImageView mImg_thumb, mImg_more;
        private RelativeLayout mCv;
        private CheckBox mCheckBox;

        MyListViewHolder(@NonNull View itemView) {
            super(itemView);
            mTv_name = itemView.findViewById(R.id.tv_row_videoList_name);
            mImg_thumb = itemView.findViewById(R.id.img_row_videoList_thumb);
            mCv = itemView.findViewById(R.id.cv_row_videoList);
            mImg_more = itemView.findViewById(R.id.img_row_more_videoList);
            mTv_total_duration = itemView.findViewById(R.id.tv_row_videoList_duration);
            mCheckBox = itemView.findViewById(R.id.ckb_row_videoList);
            // The whole row, the more button and the checkbox share this holder as their listener,
            // and onClick tells them apart by the view.
            mCv.setOnClickListener(this);
            mCv.setOnLongClickListener(this);
            mImg_more.setOnClickListener(this);
            mCheckBox.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == mCheckBox) {
                // getAdapterPosition gives the row's current place, which can differ from the
                // bound position after items have moved.
                mVideoList.prepareSelection(v, getAdapterPosition());
            } else if (mListener != null) {
                // With no listener set, row and more-button taps do nothing.
                mListener.recyclerViewListClicked(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mListener != null) {
                mListener.recyclerViewListLongClicked(v, getAdapterPosition());
            }
            // Returning true consumes the long press even when no listener is set, so no click
            // follows it.
            return true;
        }
    }
}
