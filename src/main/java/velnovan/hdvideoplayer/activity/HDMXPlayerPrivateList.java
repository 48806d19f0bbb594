/*
 * Shows the private videos kept in the session manager in a RecyclerView, as a list or a
 * three-column grid, and lets the user play, select, unlock or delete them. onCreate builds state
 * in a fixed order: views, objects, card volume name, toolbar and session data. dbProcess then
 * merges that data with saved playback records into mListFromDb_final, which the adapter shows and
 * the player receives. Unlocking renames a file by dropping the first character of its name. Card
 * files are unlocked, and deleted when a direct delete fails, through a Storage Access Framework
 * tree grant; without one, a static flag marks the pending action and onActivityResult replays it
 * over mList_selected once the picker returns.
 */
package velnovan.hdvideoplayer.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import velnovan.hdvideoplayer.Adapter.HDMXPlayerPrivateAdapter;
import velnovan.hdvideoplayer.R;
import velnovan.hdvideoplayer.classes.HDMXPlayerFloatingService;
import velnovan.hdvideoplayer.classes.HDMXPlayerMyAppClass;
import velnovan.hdvideoplayer.classes.HDMXPlayerSessionManager;
import velnovan.hdvideoplayer.db.HDMXPlayerDbHelper;
import velnovan.hdvideoplayer.db.HDMXPlayerDbModel;
import velnovan.hdvideoplayer.fragment.HDMXPlayerBottomSheetDialogViewForVideoList;
import velnovan.hdvideoplayer.inter.HDMXPlayerRecyclerViewClickListener;
import velnovan.hdvideoplayer.model.HDMXPlayerVideoViewInfo;
import velnovan.hdvideoplayer.util.HDMXPlayerFIleUtilHelper;
import velnovan.hdvideoplayer.util.HDMXPlayerUtilHelper;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class HDMXPlayerPrivateList extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener, HDMXPlayerRecyclerViewClickListener, HDMXPlayerBottomSheetDialogViewForVideoList.BottomSheetListener {
    /**
     * Request code for the folder picker; onActivityResult only acts on results that carry this
     * code.
     */
    private static final int REQUEST_CODE_STORAGE_ACCESS = 99;
    /**
     * View type of a list row; adAdTypeContentGird and adAdTypeContent swap it with
     * TYPE_CONTENT_GRID when the layout changes.
     */
    private static final int TYPE_CONTENT = 1;
    /**
     * Grid rows use view type 4.
     */
    private static final int TYPE_CONTENT_GRID  = 4;
    /**
     * mListFromDb_final is the list the adapter holds and the player receives, so removals from it
     * change what is shown.
     */
    private RecyclerView mRecyclerView;
    private HDMXPlayerPrivateAdapter mListAdapter;
    private LinearLayoutManager mLayoutManager;
    private ImageView mImg_toolbar, mImg_tbMore, mImg_tb_actionClose,
            mImg_tb_actionMore, mImg_tb_actionDelete, mImg_back, mImg_tbActionMultipleUnhide;
    private TextView mTv_toolbar;
    private RelativeLayout m_Rl_toolbar, mRlToolBar_action;
    public boolean isInActionMode = false;
    /**
     * mListFromDb holds the names of the playback records in the database, which are compared
     * against video paths in dbProcess.
     */
    private ArrayList<String> mList_video, mListFromDb;
    /**
     * mList_video_info is the private video list read from the session; every unlock or delete
     * removes entries from it and writes it back.
     */
    private ArrayList<HDMXPlayerDbModel> mListFromDb_final, mList_video_info, mList_selected
            , mList_unHide, mList_unHideExter, mList_unHideInter, mListFromDb_final_withoutAd;
    /**
     * Number of ticked rows, shown in the action toolbar; reset to zero whenever action mode opens
     * or closes.
     */
    private int counter = 0;
    private HDMXPlayerDbHelper mDbHelper;
    private HDMXPlayerSessionManager mSessionManager;
    private HDMXPlayerUtilHelper mUtilHelper;
    private ArrayList<HDMXPlayerVideoViewInfo> mList_privateAdd, mList_privateShow;
    private int isGrid;
    private HDMXPlayerFIleUtilHelper mFIleUtilHelper;
    private AlertDialog mConformHideDialog;
    /**
     * mSdCardName is the third path segment of the first storage directory, or null when no
     * removable storage is found; video paths are matched against it to pick the card route.
     */
    private String mPathOfHideFilesFolder, mSdCardName, mFileParentName;
    private Toolbar toolbar;
    /**
     * Static, so these flags outlive this instance; isForDelete and isForHide mark which card
     * operation waits for the folder grant, and isAllDelete records that at least one delete
     * succeeded.
     */
    public static boolean isFirstTimeOnCreateSingle, isFirstTimeOnCreate, isFromPrivate, isAllDelete, isForDelete, isForHide
            , isSingle;
    private String mPathOfDeletingFile;
    private int mRemovePositIon;
    private AlertDialog mHintDialog;
    /**
     * Target of the most recent rename, set by unHideTheFile and unHideFileSdCardFinal and read
     * right after so the media scanner sees the new name.
     */
    private File mFileRenameUnHide;
    public static int adCount;
    private HDMXPlayerMyAppClass myAppClass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hdmxplayeractivity_private_list);
        // The window stays awake for as long as this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The steps depend on each other: initViews must come before initToolbar, initObject
        // creates the session manager that getTheData reads, getTheData fills the list that
        // dbProcess merges, and dbProcess fills the list that populateRecyclerView shows. An
        // exception skips every later step and only a toast is shown.
        try {
            initViews();
            initObject();
            getSdCard();
            initToolbar();
            getTheData();
            getClick();
            dbProcess();
            populateRecyclerView();
            clickOnToolbar();
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(this, "Some Error Occurs");
        }
    }

    public void getSdCard(){

        try {
            // For a first storage directory such as "/storage/ABCD-1234", splitting on "/" gives
            // "", "storage", "ABCD-1234", so index 2 is the volume name.
            if (HDMXPlayerMainActivity.externalMemoryAvailable(this))
                mSdCardName = HDMXPlayerMainActivity.getStorageDirectories(this)[0].split(Pattern.quote("/"))[2];

        } catch (Exception e) {
            e.printStackTrace();
           showErrorToast();
        }
    }

    private void adList(ArrayList<HDMXPlayerDbModel> list) {

        try {
            // Stores a reference, not a copy, so later changes to the passed list are seen here
            // too.
            mListFromDb_final_withoutAd = list;
        } catch (Exception e) {
            e.printStackTrace();
           showErrorToast();
        }

    }

    /**
     * Finds the index in mListFromDb_final_withoutAd of the first entry whose path matches,
     * ignoring case, the path at fakePos in mListFromDb_final. An out-of-range fakePos leaves the
     * path empty, and a null list, no match or an exception all give 0.
     */
    public int getOriginalPosition(int fakePos) {
        String videoPath = "";
        if (mListFromDb_final != null && !mListFromDb_final.isEmpty()
                && fakePos < mListFromDb_final.size()) {
            videoPath = mListFromDb_final.get(fakePos).getVideo_path();
        }

        if (mListFromDb_final_withoutAd == null)
            return 0;

        for (int i = 0; i < mListFromDb_final_withoutAd.size(); i++) {

            try {
                if (videoPath.equalsIgnoreCase(mListFromDb_final_withoutAd.get(i).getVideo_path())){
                    return i;
                }
            } catch (Exception e) {
                e.printStackTrace();
                showErrorToast();
                return 0;
            }
        }
        return 0;
    }

    public String getFileParent(String path) {

        try {
            // The path is made canonical and its parent split on "/"; for
            // "/storage/ABCD-1234/Videos/.a.mp4" the parent gives "ABCD-1234", and an internal
            // path under "/storage/emulated" gives "emulated". On IOException the field keeps the
            // value from the last successful call, which starts as null.
            mFileParentName = new File(path).getCanonicalFile().getParent().split(Pattern.quote("/"))[2];
        } catch (IOException e) {
            e.printStackTrace();

        }
        return mFileParentName;
    }

    private void getTheData() {
        // Source list for dbProcess; it is replaced by whatever the session manager returns.
        mList_video_info = mSessionManager.getPrivateDataList();
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar_videoListPrivate);
        setSupportActionBar(toolbar);
        mTv_toolbar.setText(R.string.private_video);
    }

    private void initViews() {
        mRecyclerView = findViewById(R.id.rv_PrivateVideoList);
        mImg_toolbar = findViewById(R.id.img_toolbar);
        mTv_toolbar = findViewById(R.id.tv_toolbar);
        mImg_tbMore = findViewById(R.id.img_toolbarList_more);
        m_Rl_toolbar = findViewById(R.id.rl_toolBarVideoList);
        mRlToolBar_action = findViewById(R.id.rl_toolBarVideoList_actionMode);
        mImg_tb_actionClose = findViewById(R.id.img_toolBarVideoList_actionClose);
        mImg_tb_actionDelete = findViewById(R.id.img_tbVideoList_actionDelete);
        mImg_tb_actionMore = findViewById(R.id.img_tbVideoList_actionMore);
        mImg_back = findViewById(R.id.img_tbList_back);
        mTv_tbSelected = findViewById(R.id.tv_tbSelected);
        // Starts empty so getOriginalPosition can run before dbProcess points it at
        // mListFromDb_final.
        mListFromDb_final_withoutAd = new ArrayList<>();
        mImg_tbActionMultipleUnhide = findViewById(R.id.img_tbVideoList_hideMultiple);
    }

    private void initObject() {
        isFirstTimeOnCreateSingle = true;
        isFirstTimeOnCreate = true;
        mSessionManager = new HDMXPlayerSessionManager(this);
        mList_video = new ArrayList<>();
        mListFromDb = new ArrayList<>();
        mListFromDb_final = new ArrayList<>();
        mList_video_info = new ArrayList<>();
        mList_selected = new ArrayList<HDMXPlayerDbModel>();
        mUtilHelper = new HDMXPlayerUtilHelper();
        mList_privateAdd = new ArrayList<>();
        mList_privateShow = new ArrayList<>();
        mList_unHideExter = new ArrayList<>();
        mList_unHideInter = new ArrayList<>();
        mFIleUtilHelper = new HDMXPlayerFIleUtilHelper();
        mList_unHide = new ArrayList<HDMXPlayerDbModel>();
        // 1 selects the grid and 0 the list in populateRecyclerView; any other value sets no
        // layout or adapter.
        isGrid = mSessionManager.getIsGridView();
    }

    private void populateRecyclerView() {
        if (isGrid == 1) {
            // Row types are switched to the grid type before the adapter is built, so the first
            // bind already uses grid rows.
            adAdTypeContentGird();
            mImg_toolbar.setImageResource(R.drawable.ic_view_grid);

            // With an empty list no adapter is created and mListAdapter stays null, which the
            // toolbar toggle checks for.
            if (mListFromDb_final != null && !mListFromDb_final.isEmpty()) {

                // Add Items
                mListAdapter = new HDMXPlayerPrivateAdapter(mListFromDb_final, HDMXPlayerPrivateList.this, false);

                GridLayoutManager manager = new GridLayoutManager(this, 3);
                // Three spans per row: view types 2 and 3 take the full width, and every other
                // type takes one cell.
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){
                    @Override
                    public int getSpanSize(int position) {
                        int viewType = mListAdapter.getItemViewType(position);
                        return (viewType == 2 || viewType == 3) ? 3 : 1;
                    }
                });
                manager.setOrientation(GridLayoutManager.VERTICAL);
                // The cache size is the list size at this moment, so every row built now stays
                // cached off screen.
                mRecyclerView.setItemViewCacheSize(mListFromDb_final.size());
                mRecyclerView.setLayoutManager(manager);
                mRecyclerView.setAdapter(mListAdapter);
                mListAdapter.setOnItemClickListener(this);
            }

        } else if(isGrid == 0){
            if (mListFromDb_final != null && !mListFromDb_final.isEmpty()) {

                // The same adapter class as the grid branch, with true as its last argument
                // instead of false.
                mListAdapter = new HDMXPlayerPrivateAdapter(mListFromDb_final, HDMXPlayerPrivateList.this,true);
                mLayoutManager = new LinearLayoutManager(this);
                mRecyclerView.setItemViewCacheSize(mListFromDb_final.size());
                mRecyclerView.setLayoutManager(mLayoutManager);
                mRecyclerView.setAdapter(mListAdapter);
                mListAdapter.setOnItemClickListener(this);
            }
        }
    }

    private void getClick() {
        mImg_tbMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopUp(v);
            }
        });
    }

    /**
     * Grid rows (type 4) become list rows (type 1); rows of any other type are left as they are.
     */
    public void adAdTypeContent() {

        for (int i = 0; i < mListFromDb_final.size(); i++) {
            if (mListFromDb_final.get(i).getType() == TYPE_CONTENT_GRID) {
                mListFromDb_final.get(i).setType(TYPE_CONTENT);
            }
        }
    }

    /**
     * The reverse of adAdTypeContent: every list row (type 1) becomes a grid row (type 4).
     */
    public void adAdTypeContentGird() {

        for (int i = 0; i < mListFromDb_final.size(); i++) {
            if (mListFromDb_final.get(i).getType() == TYPE_CONTENT) {
                mListFromDb_final.get(i).setType(TYPE_CONTENT_GRID);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void clickOnToolbar() {

        try {
            mImg_toolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With an empty list there is no adapter and nothing to switch.
                    if (mListAdapter == null) {
                        return;
                    }
                    // The adapter's answer picks the new layout: true switches to a list, false to
                    // the grid, and the choice is saved in the session so the next launch starts
                    // with it.
                    if (mListAdapter.toggleItemViewType()) {

                        adAdTypeContent();
                        mSessionManager.setIsGridView(0);
                        mImg_toolbar.setImageResource(R.drawable.ic_view_list);

                        mLayoutManager = new LinearLayoutManager(HDMXPlayerPrivateList.this);
                        mRecyclerView.setLayoutManager(mLayoutManager);
                        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

                    } else {

                        adAdTypeContentGird();
                        mSessionManager.setIsGridView(1);
                        mImg_toolbar.setImageResource(R.drawable.ic_view_grid);

                        GridLayoutManager manager = new GridLayoutManager(HDMXPlayerPrivateList.this, 3);
                        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){
                            @Override
                            public int getSpanSize(int position) {
                                int viewType = mListAdapter.getItemViewType(position);
                                return (viewType == 2 || viewType == 3) ? 3 : 1;
                            }
                        });
                        manager.setOrientation(GridLayoutManager.VERTICAL);
                        mRecyclerView.setLayoutManager(manager);
                        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    }
                    // Row types have just changed, so every row is rebound under the new layout
                    // manager.
                    mListAdapter.notifyDataSetChanged();
                }
            });

            mImg_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mImg_tb_actionMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopUp(v);
                }
            });

            mImg_tb_actionDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the ticked videos; false means the position is not used.
                    showDeleteDialog(false,0);
                }
            });


            mImg_tb_actionClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeActionMode();
                }
            });

            mImg_tbActionMultipleUnhide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cleared here because the static isSingle may still be set by an earlier
                    // single unlock; fileOperation then works on the whole selection.
                    isSingle = false;
                    openConfirmHideDialog(0);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
          showErrorToast();
        }
    }

    private void openConfirmHideDialog(final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.unLock);
        builder.setMessage(R.string.unlock_des);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs the unlock first, then leaves action mode; closeActionMode keeps
                // mList_selected, which a card unlock waiting for the grant still needs.
                fileOperation(position);
                closeActionMode();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mConformHideDialog.dismiss();
                closeActionMode();
            }
        });
        mConformHideDialog = builder.create();
        mConformHideDialog.show();


    }

    private TextView mTv_tbSelected;

    private void showPopUp(View v) {
        try {
            // The popup is themed through a wrapper so it takes the PopupMenu style; both toolbar
            // more-buttons share this method.
            PopupMenu popup = new PopupMenu(new ContextThemeWrapper(this, R.style.PopupMenu), v);
            popup.setOnMenuItemClickListener(this);
            MenuInflater inflater = popup.getMenuInflater();

            // The anchor's id chooses the menu, and onMenuItemClick handles whichever items it
            // shows.
            if (v.getId() == R.id.img_toolbarList_more) {
                inflater.inflate(R.menu.hdmxplayermenu_list, popup.getMenu());
            } else if (v.getId() == R.id.img_tbVideoList_actionMore) {
                inflater.inflate(R.menu.hdmxplayermenu_action, popup.getMenu());
            }
            popup.show();

        } catch (Exception e) {
            e.printStackTrace();
         showErrorToast();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Select opens action mode; share and properties are consumed without any action, and
        // other ids return false so the event is not consumed.
        switch (item.getItemId()) {
            case R.id.action_list_select:
                showActionMode();
                return true;

            case R.id.action_list_action_share:
                return true;

            case R.id.action_list_action_properties:
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    private void dbProcess() {

        // Only the merged list is cleared; mListFromDb is not, so it grows if this runs again.
        mListFromDb_final.clear();
        mDbHelper = new HDMXPlayerDbHelper(this);

        // Each record's name is collected; in the else branch below these names are matched
        // against video paths.
        for (int i = 0; i < mDbHelper.getAllDurationFiles().size(); i++) {
            mListFromDb.add(mDbHelper.getAllDurationFiles().get(i).getName());
        }

        if (mListFromDb.isEmpty()) {

            // With no playback records, every private video becomes a list row with its name, path
            // and duration.
            if (mList_video_info != null && !mList_video_info.isEmpty()) {

                for (int i = 0; i < mList_video_info.size(); i++) {
                    HDMXPlayerDbModel model = new HDMXPlayerDbModel();
                    model.setName(mList_video_info.get(i).getName());
                    model.setVideo_path(mList_video_info.get(i).getVideo_path());
                    model.setVideo_duration(String.valueOf(mList_video_info.get(i).getDuration()));
                    model.setType(TYPE_CONTENT);
                    mListFromDb_final.add(model);
                }
            }
        } else {

            if (mList_video_info != null && !mList_video_info.isEmpty()) {

                for (int i = 0; i < mList_video_info.size(); i++) {
                    // A video whose path is a record name takes the id, duration and percentage of
                    // the first such record; its name becomes that record's name, which is the
                    // path. For example, a record named "/x/.a.mp4" at 40 percent keeps 40 here.
                    if (mListFromDb.contains(mList_video_info.get(i).getVideo_path())) {

                        for (HDMXPlayerDbModel model : mDbHelper.getAllDurationFiles()) {
                            if (model.getName() != null && model.getName().equals(mList_video_info.get(i).getVideo_path())) {

                                HDMXPlayerDbModel model1 = new HDMXPlayerDbModel();
                                model1.setId(model.getId());
                                model1.setName(model.getName());
                                model1.setDuration(model.getDuration());
                                model1.setPercentage(model.getPercentage());
                                model1.setVideo_path(mList_video_info.get(i).getVideo_path());
                                model1.setVideo_duration(String.valueOf(mList_video_info.get(i).getDuration()));
                                model1.setType(TYPE_CONTENT);
                                mListFromDb_final.add(model1);
                                break;
                            }
                        }
                    } else {

                        // A video without a record starts at 0 percent with id 0.
                        HDMXPlayerDbModel model = new HDMXPlayerDbModel();
                        model.setName(mList_video_info.get(i).getName());
                        model.setPercentage(0);
                        model.setVideo_path(mList_video_info.get(i).getVideo_path());
                        model.setVideo_duration(String.valueOf(mList_video_info.get(i).getDuration()));
                        model.setId(0);
                        model.setType(TYPE_CONTENT);
                        mListFromDb_final.add(model);
                    }
                }
            }
        }
        // mListFromDb_final_withoutAd becomes this same list, so removals and type changes show in
        // both.
        adList(mListFromDb_final);
    }

    public void prepareSelection(View view, int position) {

        // The checkbox's new state decides: ticked adds the row's video and raises the counter,
        // unticked removes it and lowers the counter.
        if (((CheckBox) view).isChecked()) {
            mList_selected.add(mListFromDb_final.get(position));
            counter = counter + 1;
            updateCounter(counter);

        } else {
            mList_selected.remove(mListFromDb_final.get(position));
            counter = counter - 1;
            updateCounter(counter);

        }
    }

    /**
     * Whether the video at the row's position is in the selection, so a rebound row keeps its tick.
     */
    public boolean isSelected(int position) {
        return mList_selected.contains(mListFromDb_final.get(position));
    }

    public void updateCounter(int c) {
        // Zero shows the string resource; any other count is formatted, so 3 reads "3  items
        // selected".
        if (c == 0)
            mTv_tbSelected.setText(R.string.zero_item);
        else
            mTv_tbSelected.setText(MessageFormat.format("{0}  items selected", c));
    }

    private void showActionMode() {

        // An empty list has no adapter, so action mode is refused before notifyDataSetChanged
        // could be reached.
        if (mListFromDb_final.isEmpty()) {
            HDMXPlayerUtilHelper.showToast(this, "No Folder available");
            return;
        }

        isInActionMode = true;
        // Every new action mode starts with an empty selection and a zero count.
        mList_selected.clear();
        counter = 0;
        updateCounter(counter);
        m_Rl_toolbar.setVisibility(View.GONE);
        mRlToolBar_action.setVisibility(View.VISIBLE);
        // Rebinds every row now that isInActionMode is true.
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void recyclerViewListClicked(View v, int position) {

        try {
            // A tap on the row card plays the video; a tap on the row's more icon opens the bottom
            // sheet.
            if (v.getId() == R.id.cv_row_videoList) {

                // A running floating player service is stopped before the full player opens.
                if (isMyServiceRunning(this)) {
                    stopService(new Intent(this,HDMXPlayerFloatingService.class));
                }

                // Leaving action mode here also clears the counter before the player starts.
                closeActionMode();
                Intent intent = new Intent(this, HDMXPlayerPlayer.class);
                intent.putExtra("video_list_private", mListFromDb_final);
                // The player gets mListFromDb_final and a position looked up by path in
                // mListFromDb_final_withoutAd, which is the same list, so the index agrees.
                intent.putExtra("video_position_private", getOriginalPosition(position));
                intent.putExtra("FROM", "private_list");
                startActivity(intent);

            } else if (v.getId() == R.id.img_row_more_videoList) {

                // The sheet gets the origin "private", the video name and the row position; its
                // choice comes back through onClicked with that position.
                Bundle bundle = new Bundle();
                HDMXPlayerBottomSheetDialogViewForVideoList bottomSheetDialog = new HDMXPlayerBottomSheetDialogViewForVideoList();
                bundle.putString("FROM", "private");
                bundle.putString("name", mListFromDb_final.get(position).getName());
                bundle.putInt("click_position", position);
                bottomSheetDialog.setArguments(bundle);
                bottomSheetDialog.show(getSupportFragmentManager(), "bottom_view_video_list");

            }
        } catch (Exception e) {
            e.printStackTrace();
            showErrorToast();
        }

    }

    private boolean isMyServiceRunning(Context context) {

        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service, which is matched by class name
            // against the floating service.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (HDMXPlayerFloatingService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(getApplicationContext(), "Some Error Occurs");
        }
        return false;
    }

    @Override
    public void recyclerViewListLongClicked(View v, int position) {
        // A long press on any row opens action mode the same way as the Select menu item.
        showActionMode();
    }

    private void closeActionMode() {
        // Only the counter and its text reset; mList_selected is kept for an SD card action that
        // waits for the folder grant, and a new selection or sheet action starts it afresh.
        counter = 0;
        updateCounter(counter);
        isInActionMode = false;
        m_Rl_toolbar.setVisibility(View.VISIBLE);
        mRlToolBar_action.setVisibility(View.GONE);
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClicked(String title, int position) {
        switch (title) {
            case "unlock_private":
                // isSingle is static and set before the dialog opens, so fileOperation takes the
                // single-item path. The toolbar unlock button sets it false, so a cancelled single
                // unlock does not carry over.
                isSingle = true;
                openConfirmHideDialog(position);
                break;
            case "delete_private":
                showDeleteDialog(true, position);
                break;
            case "properties_private":
                // Properties does nothing yet; any other title is ignored.
                break;
        }
    }

    private void fileOperation(int position) {

        // isSingle is cleared as it is read, so the next unlock defaults to the multiple path
        // unless onClicked sets it again.
        if (isSingle) {
            isSingle = false;

            if (mList_selected != null){
                // The selection is replaced by this item, which is then unlocked.
                mList_selected.clear();
                mList_selected.add(mListFromDb_final.get(position));
                unHideList(mList_selected);
            }
        } else {
            unHideListForMultiple(mList_selected);
        }
    }

    private void unHideListForMultiple(ArrayList<HDMXPlayerDbModel> list) {

        // Both buckets are cleared first because they are fields reused across calls.
        mList_unHideExter.clear();
        mList_unHideInter.clear();

        for (int i = 0; i < list.size(); i++) {
            // A video goes to the card bucket when its volume segment equals mSdCardName, ignoring
            // case; with no card, mSdCardName is null, equalsIgnoreCase returns false, and every
            // video is handled as internal.
            if (getFileParent(list.get(i).getVideo_path()).equalsIgnoreCase(mSdCardName)) {
                mList_unHideExter.add(list.get(i));

            } else {
                mList_unHideInter.add(list.get(i));
            }
        }
        // Internal videos are renamed at once; card videos may instead wait for the folder grant.
        if (mList_unHideInter != null && !mList_unHideInter.isEmpty()) {
            fromInternal(mList_unHideInter);
        }
        if (mList_unHideExter != null && !mList_unHideExter.isEmpty()) {
            unHideFromSdCardCheckPermission(mList_unHideExter);
        }
    }

    private void unHideList(ArrayList<HDMXPlayerDbModel> list) {

        if (list != null && !list.isEmpty()) {
            mPathOfHideFilesFolder = String.valueOf(new File(list.get(0).getVideo_path()).getParentFile());

            // The whole list goes one way, decided by the first item's volume, read from its path
            // so that a video in the card's root, whose folder has no volume segment, is read too.
            // Only unHideListForMultiple splits a list by volume.
            if (getFileParent(list.get(0).getVideo_path()).equalsIgnoreCase(mSdCardName)) {
                unHideFromSdCardCheckPermission(list);
            } else {
                fromInternal(list);
            }
        }

    }

    private void unHideFromSdCardCheckPermission(ArrayList<HDMXPlayerDbModel> list) {

        try {
            List<UriPermission> persistedPermissions = getContentResolver().getPersistedUriPermissions();
            // The first persisted grant is used as the card's tree. Without one, the pending
            // unlock is flagged, the delete flag is cleared, and the picker hint opens; the unlock
            // later replays over mList_selected.
            if (persistedPermissions.size() > 0) {
                unHideMultipleVideoExternal(list, persistedPermissions.get(0).getUri());

            } else {
                isForHide = true;
                isForDelete = false;
                showSelectPathDialog();
            }

        } catch (Exception e) {
            e.printStackTrace();
          showErrorToast();
        }
    }

    public void updateUiWithHandlerWhenHide(final ArrayList<HDMXPlayerDbModel> list) {
        // Created on the UI thread, so the runnable runs on the main thread one second (1000 ms)
        // later and passes the list to the adapter.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("zzz", "run: " + list);
                mListAdapter.updateAdapter(list);
            }
        }, 1000);
    }

    private void fromInternal(ArrayList<HDMXPlayerDbModel> list) {
        try {
            mList_unHide.clear();
            for (int i = 0; i < list.size(); i++) {
                // Only a successful rename updates state: the new file is scanned, the row leaves
                // the shown list, the entry leaves mList_video_info, and that list is saved to the
                // session.
                if (unHideTheFile(new File(list.get(i).getVideo_path()))) {
                    mList_unHide.addAll(list);
                    // mFileRenameUnHide was just set by unHideTheFile, so this scans the renamed
                    // file.
                    mUtilHelper.scanFile(mFileRenameUnHide.getAbsolutePath(), this);
                    mListFromDb_final.remove(list.get(i));
                    updateListAfterDeleting(list.get(i).getVideo_path());
                    mSessionManager.setPrivateDataList(mList_video_info);
                    updateUiWithHandlerWhenHide(list);
                    HDMXPlayerUtilHelper.showSnackBar(this, mRecyclerView, "Video is unlock");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
          showErrorToast();
        }
    }

    // Hidden files carry a leading character in their name; dropping it restores the original name.
    private boolean unHideTheFile(File from) {

        // The new file stays in the same folder; for example ".clip.mp4" becomes "clip.mp4".
        // renameTo returns false when the rename fails, and nothing is changed then.
        String dir = from.getParent();
        String newFileName = from.getName().substring(1);
        mFileRenameUnHide = new File(dir, newFileName);
        return from.renameTo(mFileRenameUnHide);
    }

    private void unHideMultipleVideoExternal(ArrayList<HDMXPlayerDbModel> mList_unHide, Uri treeUri) {

        for (int i = 0; i < mList_unHide.size(); i++) {

            try {
                // The tree root is rebuilt for each video because the walk below replaces
                // df_folder with each child it finds.
                DocumentFile df_folder = DocumentFile.fromTreeUri(this, treeUri);
                File file = new File(mList_unHide.get(i).getVideo_path());
                // The duration is parsed only as a check; a value that is not an int stops the
                // whole loop with a toast, so later videos are not unlocked.
                Integer.parseInt(String.valueOf(mList_unHide.get(i).getDuration()));
                String[] segs = file.getPath().split(Pattern.quote("/"));

                // Path segments 0 to 2 are the empty root, "storage" and the volume name, which
                // the tree root stands for; for "/storage/ABCD-1234/Videos/.a.mp4" the walk finds
                // "Videos" and then ".a.mp4". A missing segment leaves null and the video is
                // skipped.
                for (int j = 3; j < segs.length; j++) {
                    if (df_folder != null)
                        df_folder = df_folder.findFile(segs[j]);
                }

                if (df_folder != null) {
                    unHideFileSdCardFinal(new File(mList_unHide.get(i).getVideo_path()), df_folder, mList_unHide.get(i).getVideo_path(), i
                            , mList_unHide);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
               showErrorToast();
                return;
            }
        }
    }

    private void unHideFileSdCardFinal(File from, DocumentFile df, String videoPath, int i
            , ArrayList<HDMXPlayerDbModel> mList_unHide) {
        try {
            String dir = from.getParent();
            String newFileName = from.getName().substring(1);
            mFileRenameUnHide = new File(dir, newFileName);

            // DocumentFile.renameTo takes only the display name, so just the shortened file name
            // is passed.
            if (df.renameTo(mFileRenameUnHide.getName())) {

                mUtilHelper.scanFile(mFileRenameUnHide.getAbsolutePath(), this);
                // The entry is removed from mListFromDb_final, not from the list being looped
                // over, so the index i stays valid for the next video.
                mListFromDb_final.remove(mList_unHide.get(i));
                updateListAfterDeleting(videoPath);
                mSessionManager.setPrivateDataList(mList_video_info);

                // A new adapter on the shrunk list replaces the old one, so mListAdapter now
                // refers to it and later calls use it.
                mListAdapter = new HDMXPlayerPrivateAdapter(mListFromDb_final, HDMXPlayerPrivateList.this
                        , true);
                mRecyclerView.setItemViewCacheSize(mListFromDb_final.size());
                mRecyclerView.setAdapter(mListAdapter);
                mListAdapter.setOnItemClickListener(this);
                mListAdapter.notifyDataSetChanged();
                HDMXPlayerUtilHelper.showSnackBar(this, mRecyclerView, "Video is unlock");

            }
        } catch (Exception e) {
            e.printStackTrace();
          showErrorToast();
        }
    }

    private void showDeleteDialog(final boolean fromSingle, final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_dialog);
        builder.setMessage(R.string.delete_message);
        // Delete runs the removal; Cancel only leaves action mode, keeping the selection.
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteItem(fromSingle, position);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeActionMode();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void deleteItem(boolean fromSingle, int position) {

        try {
            if (fromSingle) {
                // A single delete from the bottom sheet replaces the selection with that row, but
                // only when mList_video_info has entries.
                if (mList_selected != null && mList_video_info != null && !mList_video_info.isEmpty()) {
                    mList_selected.clear();
                    mList_selected.add(mListFromDb_final.get(position));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
           showErrorToast();
            return;
        }

        if (mList_selected != null && !mList_selected.isEmpty()) {

            // Each selected path is tried in turn; the index is handed on for the card route.
            for (int i = 0; i < mList_selected.size(); i++) {
                deleteFromDirectory(mList_selected.get(i).getVideo_path(), i);
            }

            // Set by any successful delete in the loop; it is cleared before use so the next
            // delete starts false. The pruned list is saved and the adapter is given the
            // selection.
            if (isAllDelete) {
                isAllDelete = false;
                mSessionManager.setPrivateDataList(mList_video_info);
                mListAdapter.updateAdapter(mList_selected);
                HDMXPlayerUtilHelper.showSnackBar(this, mRecyclerView, "Video is deleted");
            }
        } else {
            Toast.makeText(this, "No video selected, no video delete", Toast.LENGTH_SHORT).show();
        }
        // Runs in every case, even when nothing was deleted.
        closeActionMode();
    }

    private void deleteFromDirectory(String path, int position) {
        try {
            File file = new File(path);
            // Directories are skipped without a message.
            if (!file.isDirectory()) {

                // A direct delete is tried first; if it returns false, as it can on a removable
                // card, the card route through the tree grant is taken.
                if (file.delete()) {
                    updateListAfterDeleting(path);
                    mUtilHelper.scanFile(path, this);
                    isAllDelete = true;

                } else {
                    mRemovePositIon = position;
                    fromSdCard(path, position);
                }
            }
        } catch (Exception e) {
            // Errors are only printed; no toast is shown on this path.
            e.printStackTrace();
        }
    }

    private void updateListAfterDeleting(String path) {
        // Every entry of mList_video_info with this path, ignoring case, is removed.
        for (int j = 0; j < mList_video_info.size(); j++) {

            try {
                if (mList_video_info.get(j).getVideo_path().equalsIgnoreCase(path))
                    mList_video_info.remove(j);

            } catch (Exception e) {
                e.printStackTrace();
              showErrorToast();
                return;
            }
        }
    }

    public void deleteFileFromSd(Context context, Uri treeUri, String deletePath, int position) {

        // Same walk as unHideMultipleVideoExternal: start at the tree root and follow the path
        // from segment 3 on. When a segment is not found the walk ends at null and nothing is
        // deleted.
        DocumentFile df_folder = DocumentFile.fromTreeUri(context, treeUri);
        File file = new File(deletePath);
        String[] segs = file.getPath().split(Pattern.quote("/"));

        for (int i = 3; i < segs.length; i++) {


            if (df_folder != null)
                df_folder = df_folder.findFile(segs[i]);
        }

        if (df_folder != null) {
            // On success the path is scanned, its entry is removed from mList_video_info, and
            // isAllDelete is set.
            if (df_folder.delete()) {
                mUtilHelper.scanFile(deletePath, this);
                updateListAfterDeleting(deletePath);
                HDMXPlayerPrivateList.isAllDelete = true;
            }
        }
    }

    private void fromSdCard(String deletePath, int position) {

        try {
            // With no grant, the delete is finished later from fileOperationAfterPermission, for
            // every selected video.
            mPathOfDeletingFile = deletePath;
            List<UriPermission> persistedPermissions = getContentResolver().getPersistedUriPermissions();

            // With grants present, the delete only runs when the first grant is the URI saved in
            // the session; when it differs, the file is left as it is and no picker opens. With no
            // grants, the delete is flagged and the hint opens.
            if (persistedPermissions.size() > 0) {
                if (itHasHasProperStoreUri(persistedPermissions)) {
                    deleteFileFromSd(this, persistedPermissions.get(0).getUri(), mPathOfDeletingFile, position);
                }
            } else {
                HDMXPlayerPrivateList.isForDelete = true;
                HDMXPlayerPrivateList.isForHide = false;
                showSelectPathDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
          showErrorToast();
        }
    }

    private void showSelectPathDialog() {
        try {
            // Each selected card video asks in turn; one dialog serves them all.
            if (mHintDialog != null && mHintDialog.isShowing()) {
                return;
            }
            // Inflated with no parent because the dialog supplies the container through setView.
            LayoutInflater inflater = getLayoutInflater();
            View dialog_view = inflater.inflate(R.layout.hdmxplayerhint_sdcard_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            TextView yes = dialog_view.findViewById(R.id.tv_sdcard_hint_yes);
            TextView cancel = dialog_view.findViewById(R.id.tv_sdcard_hint_cancel);
            builder.setView(dialog_view);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker is launched before the hint is dismissed; its answer arrives in
                    // onActivityResult.
                    selectSrRootFirstTime();
                    mHintDialog.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHintDialog.dismiss();
                    // Cancelling leaves the pending flag set, so a later picker result would still
                    // replay that action.
                    Toast.makeText(HDMXPlayerPrivateList.this, "Failed", Toast.LENGTH_SHORT).show();
                }
            });
            mHintDialog = builder.create();
            mHintDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
            showErrorToast();
        }
    }

    private void selectSrRootFirstTime() {

        // Opens the system folder picker; the chosen tree URI comes back with
        // REQUEST_CODE_STORAGE_ACCESS.
        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_CODE_STORAGE_ACCESS);

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 @Nullable final Intent resultData) {

        // A folder that mFIleUtilHelper rejects reopens the picker. A null URI returns with the
        // pending flag still set.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_STORAGE_ACCESS) {
            if (resultData != null) {
                try {
                    Uri treeUri = resultData.getData();
                    if (treeUri != null && !mFIleUtilHelper.isProperSdFolder(treeUri)) {
                        HDMXPlayerUtilHelper.showSnackBar(this, mRecyclerView, "Please select SDCARD");
                        selectSrRootFirstTime();
                        return;
                    } else if (treeUri == null) {
                        return;
                    }
                    // The grant is saved and persisted before the replay, so the session URI
                    // matches the grant and later deletes pass itHasHasProperStoreUri without
                    // asking again.
                    saveTreeUri(resultData);
                    fileOperationAfterPermission(treeUri);

                } catch (Exception e) {
                    e.printStackTrace();
                   showErrorToast();
                }
            }
        }

    }
    public void showErrorToast(){
        HDMXPlayerUtilHelper.showToast(this, "Some error occurs ");
    }
    /**
     * Only one pending operation runs, delete before unhide; setting one flag clears the other, so
     * only the latest request waits. Each flag is cleared first so a later picker result does not
     * replay it. A delete goes through every selected video, as the card videos of a selection all
     * wait for the same grant; those already deleted are not found and are skipped.
     */
    private void fileOperationAfterPermission(Uri treeUri) {
        if (HDMXPlayerPrivateList.isForDelete) {
            HDMXPlayerPrivateList.isForDelete = false;
            for (int i = 0; i < mList_selected.size(); i++) {
                deleteFileFromSd(this, treeUri, mList_selected.get(i).getVideo_path(), i);
            }
        } else if (HDMXPlayerPrivateList.isForHide) {
            HDMXPlayerPrivateList.isForHide = false;
            // The replay covers the whole current selection, using the tree URI just chosen rather
            // than a stored grant.
            unHideMultipleVideoExternal(mList_selected, treeUri);
        }
    }

    /**
     * Suppresses the lint check on the flag value passed to takePersistableUriPermission.
     */
    @SuppressLint("WrongConstant")
    private void saveTreeUri(Intent resultData) {
        try {
            Uri treeUri = resultData.getData();
            // The session copy is written first; if taking the permission then throws, the session
            // keeps the URI, a toast is shown, and no grant is persisted.
            mSessionManager.setTreeUri(treeUri.toString());
            getContentResolver().takePersistableUriPermission(treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (Exception e) {
            e.printStackTrace();
           showErrorToast();
        }
    }

    /**
     * Compares the first persisted grant with the tree URI saved in the session, as strings. The
     * list must not be empty, since get(0) would throw; fromSdCard checks its size first.
     */
    public boolean itHasHasProperStoreUri(List<UriPermission> persistedPermissions) {
        if (persistedPermissions.get(0).getUri().toString().equals(mSessionManager.getTreeUri()))
            return true;
        return false;
    }
}
