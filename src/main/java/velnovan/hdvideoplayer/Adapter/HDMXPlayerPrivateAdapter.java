/*
 * Binds saved video records into list or grid rows, each showing a name taken from the stored file
 * name, a Glide thumbnail and an mm:ss duration. Row clicks, long clicks and more-icon taps go to
 * a listener with the holder's current adapter position. Checkbox taps go straight to the hosting
 * HDMXPlayerPrivateList, whose action-mode flag and selection decide on each bind whether a row
 * shows a ticked box or the more icon. A duration that fails to parse shows an error toast rather
 * than crashing.
 */
package velnovan.hdvideoplayer.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import velnovan.hdvideoplayer.activity.HDMXPlayerPrivateList;
import velnovan.hdvideoplayer.classes.HDMXPlayerMyAppClass;
import velnovan.hdvideoplayer.classes.HDMXPlayerSessionManager;
import velnovan.hdvideoplayer.db.HDMXPlayerDbModel;
import velnovan.hdvideoplayer.inter.HDMXPlayerRecyclerViewClickListener;
import velnovan.hdvideoplayer.util.HDMXPlayerUtilHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class HDMXPlayerPrivateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<HDMXPlayerDbModel> mList_video;
    private Context mContext;
    private HDMXPlayerRecyclerViewClickListener mListener;
    private int count = 0;
    private static final String DEFAULT_DURATION = "00:00";
    private boolean isSwitchView = true;
    private int mAdsPosition = 0;

    private HDMXPlayerSessionManager mManager;
    private HDMXPlayerPrivateList mPrivateList;
    private HDMXPlayerMyAppClass myAppClass;
    private ArrayList<String> mListLocalAdImage, mListCustomAdImgPath;

    public HDMXPlayerPrivateAdapter(ArrayList<HDMXPlayerDbModel> mList_video, Context mContext, boolean isSwitchView) {
        this.mList_video = mList_video;
        this.mContext = mContext;
        // The context must be an HDMXPlayerPrivateList, and its application context an
        // HDMXPlayerMyAppClass, or these casts throw ClassCastException when the adapter is built.
        this.mPrivateList = (HDMXPlayerPrivateList) mContext;
        this.isSwitchView = isSwitchView;
        mListLocalAdImage = new ArrayList<>();
        mListCustomAdImgPath = new ArrayList<>();
        mManager = new HDMXPlayerSessionManager(mContext);
        myAppClass = (HDMXPlayerMyAppClass) mContext.getApplicationContext();
    }

    public void setOnItemClickListener(HDMXPlayerRecyclerViewClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {

        // The record's own type picks the layout in onCreateViewHolder, so both methods see the
        // same type for a row.
        return mList_video.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {

        LayoutInflater mInflater = LayoutInflater.from(viewGroup.getContext());
        // Types 1 to 3 share the list row layout and type 4 uses the grid item, so both layouts
        // must carry the ids that MyListViewHolder looks up. Any other type reaches the null
        // return.
        switch (type) {
            case 1:
                return new MyListViewHolder(mInflater.inflate(R.layout.hdmxplayerrow_videolist, viewGroup, false));

            case 2:
                return new MyListViewHolder(mInflater.inflate(R.layout.hdmxplayerrow_videolist, viewGroup, false));

            case 3:
                return new MyListViewHolder(mInflater.inflate(R.layout.hdmxplayerrow_videolist, viewGroup, false));

            case 4:
                return new MyListViewHolder(mInflater.inflate(R.layout.hdmxplayeritem_layout_grid, viewGroup, false));

        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {

        // Every known type binds the same way; only the inflated layout differs.
        switch (viewHolder.getItemViewType()) {

            case 1:
                bindContent(i, viewHolder);
                break;

            case 2:
                bindContent(i, viewHolder);
                break;

            case 3:
                bindContent(i, viewHolder);
                break;

            case 4:
                bindContent(i, viewHolder);
                break;

        }
    }

    /**
     * Switches between list and grid and returns true when the list is now shown.
     */
    public boolean toggleItemViewType() {
        isSwitchView = !isSwitchView;
        return isSwitchView;
    }

    @SuppressLint("WrongConstant")
    private void bindContent(final int i, final RecyclerView.ViewHolder viewHolder) {

        try {

            final MyListViewHolder mMyListViewHolder = (MyListViewHolder) viewHolder;

            String duration = mList_video.get(i).getVideo_duration();

            File mFile = new File(mList_video.get(i).getName());
            // Drops the first character of the file name and keeps the text up to the first dot.
            // For example, ".clip.mp4" becomes "clip.mp4" and then "clip". The name must contain a
            // dot, since indexOf returning -1 would make substring throw.
            String fileName = mFile.getName().substring(1);
            String name = fileName.substring(0, fileName.indexOf("."));

            mMyListViewHolder.mTv_name.setText(name);

            Glide.with(mContext).load(mList_video.get(i).getVideo_path()).into(mMyListViewHolder.mImg_thumb);

            if (duration != null) {

                // The duration string holds milliseconds and must fit an int. A non-numeric value
                // throws NumberFormatException, which skips the rest of this bind, including the
                // listeners below.
                long millis = Integer.parseInt(duration);

                // Minutes are not wrapped into hours. For example, 125000 ms gives 2 minutes and
                // 125 - 120 = 5 seconds, so "02:05", while 3900000 ms gives "65:00".
                String totalTime = String.format(Locale.getDefault(),
                        "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millis),
                        TimeUnit.MILLISECONDS.toSeconds(millis) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
                );

                mMyListViewHolder.mTv_total_duration.setText(totalTime);
            } else {
                mMyListViewHolder.mTv_total_duration.setText(DEFAULT_DURATION);
            }

            mMyListViewHolder.mCv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mListener != null) {
                        // The position is read at click time, so it stays correct after items
                        // above this row are removed.
                        mListener.recyclerViewListClicked(v, viewHolder.getAdapterPosition());
                    }
                }
            });

            mMyListViewHolder.mCv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Unlike the click handlers, this one has no null check, so a listener must be
                    // set before a row can be long-pressed.
                    mListener.recyclerViewListLongClicked(v, viewHolder.getAdapterPosition());
                    return true;
                }
            });

            // The more icon fires the same callback as a row click; the listener can tell them
            // apart by the view passed in.
            mMyListViewHolder.mImg_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mListener != null) {
                        mListener.recyclerViewListClicked(v, viewHolder.getAdapterPosition());
                    }
                }
            });

            // In action mode every bound row shows its box ticked as the activity's selection holds
            // it, so the checked state on screen survives rebinding.
            if (mPrivateList.isInActionMode) {

                mMyListViewHolder.mCheckBox.setVisibility(View.VISIBLE);
                mMyListViewHolder.mCheckBox.setChecked(mPrivateList.isSelected(i));
                mMyListViewHolder.mImg_more.setVisibility(View.GONE);

            } else {

                mMyListViewHolder.mCheckBox.setVisibility(View.GONE);
                mMyListViewHolder.mImg_more.setVisibility(View.VISIBLE);
            }

        } catch (NumberFormatException e) {

            e.printStackTrace();
            showErorToast();

        }
    }

    /**
     * Holds the row views and sends checkbox taps to the activity's selection handling through its
     * own onClick.
     */
    class MyListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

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
            // Only the checkbox uses this holder as its listener; row and more-icon clicks are set
            // in bindContent.
            mCheckBox.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            try {

                // Any exception from the selection step is caught here and shown as an error
                // toast.
                mPrivateList.prepareSelection(v, getAdapterPosition());

            } catch (Exception e) {

                e.printStackTrace();
                showErorToast();
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList_video.size();
    }

    /**
     * Removes from the shown list each record equal to one in the given list, using
     * List.remove(Object) and so equals. No change notification is sent, so the caller must notify
     * the adapter.
     */
    public void updateAdapter(ArrayList<HDMXPlayerDbModel> mListAll) {
        try {
            //remove items from adapter
            for (HDMXPlayerDbModel movie : mListAll) {
                mList_video.remove(movie);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showErorToast();
        }
    }

    public void showErorToast() {
        HDMXPlayerUtilHelper.showToast(mContext, "Some error occurs");
    }

    /**
     * Stores the package name in the session manager, then opens the Play Store details page whose
     * id is the second argument.
     */
    private void setDataAndOpenStore(String packageName, String name) {

        mManager.setDataForSend(packageName);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + name));
        mContext.startActivity(intent);
    }

    /*joins value and main as "value/main/2"*/
    private String pullTogetherString(String main, String value) {

        if (main == null || value == null) {

            return null;

        } else {

            return value + "/" + main + "/" + "2";
        }
    }

    /*returns the last dot-separated segment of the package name*/
    private String spiltPackageName(String packageName) {

        String value;

        if (packageName == null) {

            return null;

        } else {

            try {

                // Takes the text after the last dot, so "com.example.player" gives "player". With
                // no dot, lastIndexOf returns -1 and the whole trimmed name comes back.
                value = packageName.substring(packageName.lastIndexOf(".") + 1).trim();

            } catch (Exception e) {

                e.printStackTrace();
                value = null;
            }

            return value;
        }
    }
}
