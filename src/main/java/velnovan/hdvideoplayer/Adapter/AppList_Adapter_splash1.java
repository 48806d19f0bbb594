/*
 * Shows a list of app entries, each with a name and an icon loaded by Glide, and opens the entry's
 * link with an ACTION_VIEW intent when its row is tapped. The three lists passed to the
 * constructor are read by the same index, so item i uses dLink, dName and dIcon at position i.
 */
package velnovan.hdvideoplayer.Adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import velnovan.hdvideoplayer.R;

import java.util.ArrayList;

public class AppList_Adapter_splash1 extends RecyclerView.Adapter<AppList_Adapter_splash1.MyViewHolder> {

    private Context context;
    ArrayList<String> dLink = new ArrayList<>();
    ArrayList<String> dName = new ArrayList<>();
    ArrayList<String> dIcon = new ArrayList<>();
    int width;
    private static LayoutInflater inflater = null;
    SparseBooleanArray mSparseBooleanArray;

    public AppList_Adapter_splash1(Context c, ArrayList<String> dLink, ArrayList<String> dIcon, ArrayList<String> dName) {

        this.context = c;

        this.dLink = dLink;

        this.dName = dName;

        this.dIcon = dIcon;

        // Calls size() on the link list, so that list must not be null; the count is only the
        // initial capacity.
        mSparseBooleanArray = new SparseBooleanArray(this.dLink.size());
    }

    @Override
    public AppList_Adapter_splash1.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_appstore_splash, viewGroup, false);
        return new AppList_Adapter_splash1.MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgIcon;
        public TextView txtname;
        public int position = getAdapterPosition();

        public MyViewHolder(View view) {
            super(view);
            imgIcon = view.findViewById(R.id.imglogo);
            txtname = view.findViewById(R.id.txtname);
        }

    }

    @Override
    public void onBindViewHolder(AppList_Adapter_splash1.MyViewHolder myViewHolder, final int position) {

        myViewHolder.txtname.setText(dName.get(position));
        // A TextView with marquee ellipsizing only scrolls while it is selected.
        myViewHolder.txtname.setSelected(true);

        Glide.with(context).load(dIcon.get(position)).placeholder(R.mipmap.ic_launcher).crossFade().into(myViewHolder.imgIcon);

        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured when this row was bound, not the holder's current
                // adapter position.
                Uri uri = Uri.parse(dLink.get(position));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });

        System.gc();
    }

    @Override
    public int getItemCount() {
        // The row count follows the link list only, so dName and dIcon need at least this many
        // entries or the gets in onBindViewHolder throw IndexOutOfBoundsException.
        return dLink.size();
    }
}
