/*
 * Lists video folders as rows with a folder name and an "N videos" count, taken from two lists
 * read at the same index. Row taps, more-icon taps and long presses go to the listener. Checkbox
 * taps go straight to the hosting HDMXPlayerMainActivity, whose action-mode flag and selection
 * decide on each bind whether a row shows a ticked checkbox or the more icon. updateAdapter
 * removes names and their counts together so the two lists stay aligned.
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

import velnovan.hdvideoplayer.R;
import velnovan.hdvideoplayer.activity.HDMXPlayerMainActivity;
import velnovan.hdvideoplayer.inter.HDMXPlayerRecyclerViewClickListener;
import velnovan.hdvideoplayer.util.HDMXPlayerUtilHelper;

import java.util.ArrayList;

public class HDMXPlayerVideoFolderAdapter extends RecyclerView.Adapter<HDMXPlayerVideoFolderAdapter.MyFolderView> {

    private ArrayList<String> mArrayList, mArrayListCount;
    private Context mCtx;
    public HDMXPlayerRecyclerViewClickListener mClickListener;
    private HDMXPlayerMainActivity mainActivity;

    public HDMXPlayerVideoFolderAdapter(ArrayList<String> mArrayList, ArrayList<String> mCountList, Context mCtx) {
        this.mArrayList = mArrayList;
        this.mCtx = mCtx;
        this.mArrayListCount = mCountList;
        // The context must be an HDMXPlayerMainActivity, or this cast throws ClassCastException
        // when the adapter is built.
        this.mainActivity = (HDMXPlayerMainActivity) mCtx;
    }

    public void setOnItemClickListener(HDMXPlayerRecyclerViewClickListener mClickListener){
        this.mClickListener = mClickListener;
    }

    @NonNull
    @Override
    public MyFolderView onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyFolderView(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.hdmxplayerrow_main,viewGroup,false)
        );
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(@NonNull final MyFolderView myFolderView, final int i) {

        try {
            myFolderView.mTv_name.setText(mArrayList.get(i));
            // The count list must be at least as long as the name list, since getItemCount uses
            // only the names. For example, a count of "12" shows "12 videos".
            myFolderView.mTv_videoCount.setText(String.format("%s videos", mArrayListCount.get(i)));

            myFolderView.mCv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mClickListener != null) {
                        // The position is read at click time, so it follows removals made after
                        // binding.
                        mClickListener.recyclerViewListClicked(v, myFolderView.getAdapterPosition());
                    }
                }
            });

            myFolderView.mImg_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mClickListener != null) {
                        mClickListener.recyclerViewListClicked(v, myFolderView.getAdapterPosition());
                    }
                }
            });

            myFolderView.mCv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // There is no null check here, so a listener must be set before a row can be
                    // long-pressed.
                    mClickListener.recyclerViewListLongClicked(v, myFolderView.getAdapterPosition());
                    return true;
                }
            });

            // In action mode each bound row shows its box ticked as the activity's selection holds
            // it, so a rebound row keeps its tick.
            if (mainActivity.isInActionMode) {

                myFolderView.mCheckBox.setVisibility(View.VISIBLE);
                myFolderView.mCheckBox.setChecked(mainActivity.isSelected(i));
                myFolderView.mImg_more.setVisibility(View.GONE);

            } else {

                myFolderView.mCheckBox.setVisibility(View.GONE);
                myFolderView.mImg_more.setVisibility(View.VISIBLE);
            }

        }catch (Exception e){

            // Any failure while binding, such as a count list that is too short, is logged and
            // shown as a toast, leaving the rest of the row unbound.
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(mCtx,"some error occurs");
        }

    }

    @Override
    public int getItemCount() {
        return mArrayList.size();
    }

    class MyFolderView extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mTv_name, mTv_videoCount;
        private ImageView mImg_more;
        private RelativeLayout mCv;
        private CheckBox mCheckBox;

        MyFolderView(@NonNull View itemView) {
            super(itemView);

            mTv_name = itemView.findViewById(R.id.tv_row_main);
            mImg_more = itemView.findViewById(R.id.img_row_more);
            mCv = itemView.findViewById(R.id.cv_roe_main);

            mCheckBox = itemView.findViewById(R.id.ckb_row_main);
            mTv_videoCount = itemView.findViewById(R.id.tv_row_main_videoCount);

            // Only the checkbox uses the holder's onClick; the other listeners are set on each
            // bind.
            mCheckBox.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Hands the tapped view and its current adapter position to the activity's selection
            // handling.
            mainActivity.prepareSelection(v, getAdapterPosition());
        }
    }

    /**
     * Removes the first equal entry for each name, with its count at the same index. No change
     * notification is sent here.
     */
    public void updateAdapter(ArrayList<String> mListPri) {
        //remove items from adapter
        for (String movie : mListPri) {
            // indexOf finds the first equal name, and the count at the same index is removed with
            // it. For example, names [A, B, C] with counts [3, 1, 5], minus B, become [A, C] and
            // [3, 5]; names not present are skipped.
            int index = mArrayList.indexOf(movie);
            if (index >= 0) {
                mArrayList.remove(index);
                mArrayListCount.remove(index);
            }
        }
    }
}
