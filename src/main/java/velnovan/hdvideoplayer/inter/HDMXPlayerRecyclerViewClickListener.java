/*
 * Lets a list's host react to taps and long presses on its rows.
 */
package velnovan.hdvideoplayer.inter;

import android.view.View;

public interface HDMXPlayerRecyclerViewClickListener {

    void recyclerViewListClicked(View v, int position);

    void recyclerViewListLongClicked(View v, int position);
}
