/*
 * Shows search results as video rows with a title, a Glide thumbnail and an mm:ss duration, always
 * hiding the more icon. Row taps go to an optional listener with the holder's current adapter
 * position. Duration parse failures and other IllegalArgumentExceptions during binding show an
 * error toast instead of crashing.
 */
package velnovan.hdvideoplayer.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import velnovan.hdvideoplayer.R;
import velnovan.hdvideoplayer.inter.HDMXPlayerRecyclerViewClickListener;
import velnovan.hdvideoplayer.model.HDMXPlayerVideoViewInfo;
import velnovan.hdvideoplayer.util.HDMXPlayerUtilHelper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class HDMXPlayerSearchAdapter extends RecyclerView.Adapter<HDMXPlayerSearchAdapter.MyView> {

    private ArrayList<HDMXPlayerVideoViewInfo> mList_video;
    private Context mContext;
    private HDMXPlayerRecyclerViewClickListener mListener;
    private static final String DEFAULT_DURATION = "00:00";

    public HDMXPlayerSearchAdapter(ArrayList<HDMXPlayerVideoViewInfo> mList_video, Context mContext) {
        this.mList_video = mList_video;
        this.mContext = mContext;
    }

    public void setOnItemClickListener(HDMXPlayerRecyclerViewClickListener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public MyView onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Every row uses the same list layout, so the view type argument is not consulted.
        return new MyView(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.hdmxplayerrow_videolist, viewGroup, false)
        );
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(@NonNull final MyView myView, final int i) {

        try {
            // Search rows offer no per-item menu, so the icon is hidden on every bind.
            myView.mImg_more.setVisibility(View.GONE);
            myView.mTv_name.setText(mList_video.get(i).getTitle());
            Glide.with(mContext).load(mList_video.get(i).getFilePath()).into(myView.mImg_thumb);

            String duration = mList_video.get(i).getDuration();
            if (duration != null) {

                // The duration is milliseconds as text and must parse as an int. For example,
                // 61000 gives 1 minute and 61 - 60 = 1 second, shown as "01:01"; minutes keep
                // counting past 59.
                long millis = Integer.parseInt(duration);

                String totalTime = String.format(Locale.getDefault(),
                        "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millis),
                        TimeUnit.MILLISECONDS.toSeconds(millis) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
                );

                myView.mTv_total_duration.setText(totalTime);
            } else {
                myView.mTv_total_duration.setText(DEFAULT_DURATION);
            }

            // This is set after parsing, so a bad duration leaves this bind without a new click
            // listener.
            myView.mCv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mListener != null) {
                        // Reading the adapter position at click time keeps the index right after
                        // the list shifts.
                        mListener.recyclerViewListClicked(v, myView.getAdapterPosition());
                    }
                }
            });

        } catch (NumberFormatException e) {

            // NumberFormatException is a subclass of IllegalArgumentException, so it must be
            // caught first. The catch below then gets only other IllegalArgumentExceptions and
            // prints no stack trace.
            e.printStackTrace();
            showErrorToast();

        } catch (IllegalArgumentException e) {

            showErrorToast();
        }
    }

    @Override
    public int getItemCount() {
        return mList_video.size();
    }

    /**
     * Looks up the list-row ids once per holder, so binds need no findViewById.
     */
    class MyView extends RecyclerView.ViewHolder {

        private TextView mTv_name, mTv_total_duration;
        private ImageView mImg_thumb, mImg_more;
        private RelativeLayout mCv;

        MyView(@NonNull View itemView) {
            super(itemView);
            mTv_name = itemView.findViewById(R.id.tv_row_videoList_name);
            mImg_thumb = itemView.findViewById(R.id.img_row_videoList_thumb);
            mCv = itemView.findViewById(R.id.cv_row_videoList);
            mImg_more = itemView.findViewById(R.id.img_row_more_videoList);
            mTv_total_duration = itemView.findViewById(R.id.tv_row_videoList_duration);

        }
    }

    public void showErrorToast() {
        HDMXPlayerUtilHelper.showToast(mContext, "Some error occurs");
    }
}
