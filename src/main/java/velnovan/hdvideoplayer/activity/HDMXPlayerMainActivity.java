package velnovan.hdvideoplayer.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.DocumentFile;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.ContextThemeWrapper;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import velnovan.hdvideoplayer.Adapter.HDMXPlayerSearchAdapter;
import velnovan.hdvideoplayer.Adapter.HDMXPlayerVideoFolderAdapter;
import velnovan.hdvideoplayer.R;
import velnovan.hdvideoplayer.Splesh.StartBtnActivity;
import velnovan.hdvideoplayer.classes.HDMXPlayerFloatingService;
import velnovan.hdvideoplayer.classes.HDMXPlayerGetVideos;
import velnovan.hdvideoplayer.classes.HDMXPlayerMyAppClass;
import velnovan.hdvideoplayer.classes.HDMXPlayerSessionManager;
import velnovan.hdvideoplayer.db.HDMXPlayerDbHelper;
import velnovan.hdvideoplayer.db.HDMXPlayerDbModel;
import velnovan.hdvideoplayer.fragment.HDMXPlayerBottomSheetDialogView;
import velnovan.hdvideoplayer.fragment.HDMXPlayerSettings;
import velnovan.hdvideoplayer.inter.HDMXPlayerRecyclerViewClickListener;
import velnovan.hdvideoplayer.model.HDMXPlayerAdModel;
import velnovan.hdvideoplayer.model.HDMXPlayerVideoViewInfo;
import velnovan.hdvideoplayer.service.HDMXPlayerNotificationService;
import velnovan.hdvideoplayer.util.HDMXPlayerFIleUtilHelper;
import velnovan.hdvideoplayer.util.HDMXPlayerUtilHelper;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Serves as click listener for the folder and search adapters, for the bottom sheet's actions
 * through onClicked, and for both popup menu types, whose identical onMenuItemClick signature lets
 * one method handle them.
 */
public class HDMXPlayerMainActivity extends AppCompatActivity implements HDMXPlayerRecyclerViewClickListener,
        HDMXPlayerBottomSheetDialogView.BottomSheetListener, PopupMenu.OnMenuItemClickListener,
        android.support.v7.widget.PopupMenu.OnMenuItemClickListener {
    /**
     * Request code of the document-tree picker; onActivityResult saves a grant and resumes pending
     * card work only when a result comes back with this code.
     */
    private final static int REQUEST_CODE_STORAGE_ACCESS = 99;
    private static final int REQUEST_CODE_PICK = 111;
    /**
     * Used by both permission requests, the direct one and the snackbar's OK;
     * onRequestPermissionsResult handles any other code by counting it in mPermissionCount.
     */
    private int STORAGE_PERMISSION_CODE = 100;
    private RelativeLayout mRl_toolbar, mRl_tbAction, mRl_tbSearch, mRl_resumePlayer;
    private ImageView mImg_toolbar, mImg_tbActionClose, mImg_tbActionDelete, mImg_tbActionMore,
            mImg_VideoThumb, mImg_tbSeacrhBack, mImgTbHideMultiple,
            mImg_opensSearch, mImg_tbSearchClose, mImg_tbMainPrivateFolder;
    private TextView mTv_videoTitle, mTv_videoDuration, mTv_noVideo, mTv_tbActionSelected;
    private RecyclerView mRecyclerView, mRv_Search;
    private EditText mEt_search;
    /**
     * Every scanned video whose file still exists, refilled by populateFolder; search, the resume
     * bar, folder counts, sizes and hiding all read it.
     */
    private ArrayList<HDMXPlayerVideoViewInfo> mAllVideosData;
    /**
     * Search hits; the search adapter's positions index into it, so a tapped search row plays the
     * entry at that position.
     */
    private ArrayList<HDMXPlayerVideoViewInfo> mFilterNames;
    /**
     * Folder (bucket) names and the parent directory of the first video seen in each,
     * index-aligned with each other and with mListFolderContain, so one row position picks the
     * same folder in all three.
     */
    private ArrayList<String> mVideoFolder, mVideoFolderPath;
    private HDMXPlayerUtilHelper mUtilHelper;
    private HDMXPlayerVideoFolderAdapter mAdapter;
    private HDMXPlayerSearchAdapter mSearchAdapter;
    private DividerItemDecoration mDividerItemDecoration;
    private HDMXPlayerSessionManager mSessionManager;
    /**
     * Working copy of the session's hidden-video list; each hide reads it from the session
     * manager, adds one record and writes it back.
     */
    private ArrayList<HDMXPlayerDbModel> mList_private;
    private RecyclerView.LayoutManager mLayoutManager;
    private ProgressBar mProgressBar;
    /**
     * True while a card hide waits for the tree grant; the videos wait in mListForHideExter.
     */
    private boolean mIsForHideFolder;
    private ArrayList<HDMXPlayerVideoViewInfo> mListForHide;
    /**
     * Videos of a hide split into those off the card (Inter) and on it (Exter); Exter is read
     * again when a card hide resumes after the grant.
     */
    private ArrayList<HDMXPlayerVideoViewInfo> mListForHideInter;
    private ArrayList<HDMXPlayerVideoViewInfo> mListForHideExter;
    /**
     * Set only when storage reading is allowed; onResume refreshes the resume bar only then,
     * because without it the views and lists are never set up.
     */
    private boolean isPerMissionGranted;
    /**
     * True while a card rename waits for the tree grant; its path and new name wait in
     * mPathOfRenameFileExternal and mNewNameOfExternalFile.
     */
    private boolean isForRenameFile;
    /**
     * True while the search bar is open, so onResume does not bring the resume bar back over the
     * search results.
     */
    private boolean isSearchLayoutOpen;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Dot-prefixed path of the file just hidden, set by hideFile or hideFileSdCardFinal and read
     * straight after to fill the private-list record.
     */
    private String mHideFilePath;
    private String mPathOfDeletingFile;
    private HDMXPlayerFIleUtilHelper mFIleUtilHelper;
    /**
     * True while a card delete waits for the tree grant; the folders wait in mList_pendingDelete.
     */
    private boolean mIsForDeleteFile;
    /**
     * False after onCreate's setup so the onResume that follows creation skips its refresh; that
     * first onResume sets it true and later resumes refresh the resume bar.
     */
    private boolean isFirstTime;
    private AlertDialog mHintDialog;
    /**
     * Video count per folder as text, index-aligned with mVideoFolder; a folder with no matching
     * video would get an empty string rather than "0".
     */
    private ArrayList<String> mListFolderContain;
    /**
     * Whether getSessionData last found the saved video, so closing the search can restore the
     * resume bar.
     */
    private boolean mResume_visible;
    /**
     * Target of the last rename, set by getValidNameDocumentFileForRename or renameVideoFile and
     * passed to scanFile once the rename succeeds.
     */
    private File mRenameTo;
    private String mNewNameOfExternalFile;
    /**
     * Third path segment of the first removable storage root: "/storage/card1" splits on "/" into
     * "", "storage", "card1", so it holds "card1". While it is null, equalsIgnoreCase returns
     * false for every path and all operations take the internal branch.
     */
    private String mSdCardName;
    /**
     * Last result of getFileParent; it keeps its earlier value when resolving a path throws
     * IOException.
     */
    private String mFileParentName;
    private String mPathOfRenameFileExternal;
    private String mPathOfHideFolder;
    private HDMXPlayerDbHelper mDbHelper;
    private FragmentManager mFragmentManager;
    /**
     * Number of ticked folders shown in the action bar; prepareSelection moves it by one and
     * closeAction resets it.
     */
    private int counter;
    /**
     * Passed on to the folder's video list only when non-null and not empty.
     */
    private ArrayList<HDMXPlayerAdModel> mListCustomAdsData;
    private InterstitialAd mInterstitialAdMob;
    private RelativeLayout mRl_mainLayout;
    private LinearLayout mLlAdContainer;
    /**
     * Every video of the folders picked for a multiple hide, before the split into card and
     * internal lists.
     */
    private ArrayList<HDMXPlayerVideoViewInfo> mListForHideFI;
    private AlertDialog mConformHideDialog;
    /**
     * Paths of the folders ticked in selection mode, emptied by closeAction;
     * hideMultipleFolderVideos rewrites the entries into folder names in place.
     */
    private ArrayList<String> mList_selected;
    /**
     * The card folders of one delete that wait for the tree grant; closeAction clears the
     * selection, not this list.
     */
    private ArrayList<String> mList_pendingDelete;
    /**
     * Notification-listener prompt; openPermissionDialog builds it and must run before
     * checkNotificationAccess, which shows it.
     */
    private AlertDialog mPermissionDialog;
    private HDMXPlayerMyAppClass myAppClass;
    private Toolbar mToolbar;
    /**
     * Set by showActionMode and cleared by closeAction; each change is followed by a full adapter
     * redraw.
     */
    public boolean isInActionMode = false;
    /**
     * Counts permission results with other request codes; only the first one shows the permission
     * snackbar.
     */
    private int mPermissionCount = 0;

    /**
     * The ad is built before loadAdmobAd reads the field. With read access the setup order
     * matters: the notification dialog is built before its check, initObject creates the lists
     * before populateFolder fills them, and getTypeAndPopulateRv, getSessionData and
     * compareDataToDbData all read what populateFolder produced; mDbHelper exists before
     * compareDataToDbData uses it. Without read access only the permission request runs, and
     * onRequestPermissionsResult recreates the activity once reading is granted.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hdmxplayer_main);
        mInterstitialAdMob = createAdmobFullAd();
        loadAdmobAd();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            // Bound before the permission check because the snackbar of either path is anchored to
            // this layout.
            bindViewForSnackBarForPermission();
            // Only READ_EXTERNAL_STORAGE is checked here, while requestStoragePermission asks for
            // read and write together.
            if (isReadStorageAllowed()) {
                openPermissionDialog();
                checkNotificationAccess();
                myAppClass = (HDMXPlayerMyAppClass) getApplicationContext();
                createFolderInStorage();
                isPerMissionGranted = true;
                showProgressBar();
                mDbHelper = new HDMXPlayerDbHelper(this);
                isFirstTime = false;

                initToolBar();
                initViews();
                initObject();

                toolbarClick();
                getViewClick();
                populateFolder();
                getTypeAndPopulateRv();
                getSessionData();
                compareDataToDbData();
                refreshRv();
                // The card name is read last; only later folder operations compare paths with it.
                getSdCard();
                searchOnRv();
                return;
            }

            isPerMissionGranted = false;
            requestStoragePermission();

        } catch (Exception e) {
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
            e.printStackTrace();
        }
    }

    private void bindViewForSnackBarForPermission() {
        mRl_mainLayout = findViewById(R.id.rl_container_main);
    }


    /**
     * Starts HDMXPlayerNotificationService when this package is an enabled notification listener;
     * otherwise shows the prompt, whose Allow button opens the listener settings.
     */
    public void checkNotificationAccess() {
        if (NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName())) {
            //service is enabled do something
            Intent intent = new Intent(this, HDMXPlayerNotificationService.class);
            startService(intent);
        } else {
            //service is not enabled, ask the user to enable it
            mPermissionDialog.show();
        }

    }

    private void showErrorToast() {
        HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some error occur");
    }


    /**
     * Runs only when app-specific directories exist on at least two volumes, then keeps the third
     * segment of the first qualifying root. If no root qualifies, indexing the empty array throws,
     * the catch shows a toast and mSdCardName keeps its earlier value.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void getSdCard() {
        try {
            if (externalMemoryAvailable(HDMXPlayerMainActivity.this)) {
                mSdCardName = getStorageDirectories(HDMXPlayerMainActivity.this)[0].split(Pattern.quote("/"))[2];
            }

        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }

    }

    /**
     * Splits the canonical parent on "/" and takes index 2: for "/storage/card1/Movies/a.mp4" the
     * parent splits into "", "storage", "card1", "Movies" and the result is "card1". Folder paths
     * work too, since "/storage/card1/Movies" has parent "/storage/card1". Only IOException is
     * caught; a path too short for index 2 throws to the caller.
     */
    public String getFileParent(String mPath) {
        try {
            mFileParentName = new File(mPath).getCanonicalFile().getParent().split(Pattern.quote("/"))[2];


        } catch (IOException e) {
            e.printStackTrace();
        }
        return mFileParentName;

    }


    /**
     * True when the app has files directories on at least two volumes and the first two are
     * present; an entry can be null while its volume is not mounted.
     */
    public static boolean externalMemoryAvailable(Activity activity) {
        File[] files = ContextCompat.getExternalFilesDirs(activity, null);
        return files.length > 1 && (files[0] != null && files[1] != null);
    }

    /**
     * Turns each app-specific files directory into its volume root by cutting at "/Android":
     * "/storage/card1/Android/data/pkg/files" becomes "/storage/card1". A root is kept when it is
     * removable (tested from Lollipop on) or appears in the SECONDARY_STORAGE variable; && binds
     * tighter than ||, so either test alone is enough.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static String[] getStorageDirectories(Context context) {
        final String rawExternalStorage = System.getenv("SECONDARY_STORAGE");
        File[] files = context.getExternalFilesDirs(null);
        List<String> mListStorageString = new ArrayList<String>();
        // keep the roots of removable volumes or of those listed in SECONDARY_STORAGE
        for (File file : files
                ) {
            String mFilePaths = file.getPath();
            String[] mSplitPath = mFilePaths.split("/Android");
            String mStringPAth = mSplitPath[0];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Environment.isExternalStorageRemovable(file)
                    || rawExternalStorage != null && rawExternalStorage.contains(mStringPAth)) {
                mListStorageString.add(mStringPAth);
            }
        }
        return mListStorageString.toArray(new String[0]);


    }

    /**
     * Deletes database rows whose name, which holds a video path, matches no path in the fresh
     * scan. One model object is reused and only its id changes per delete; getId finds the id by
     * the same name.
     */
    private void compareDataToDbData() {
        ArrayList<HDMXPlayerDbModel> getFromDbList = mDbHelper.getAllDurationFiles();
        ArrayList<String> mListDbName = new ArrayList<>();
        ArrayList<String> mListName = new ArrayList<>();
        for (HDMXPlayerVideoViewInfo videoData : mAllVideosData
                ) {
            mListName.add(videoData.getFilePath());
        }
        for (HDMXPlayerDbModel dbFile : getFromDbList
                ) {
            mListDbName.add(dbFile.getName());
        }
        HDMXPlayerDbModel noteToDelete = new HDMXPlayerDbModel();
        for (int i = 0; i < mListDbName.size(); i++) {
            if (!mListName.contains(mListDbName.get(i))) {
                noteToDelete.setId(getId(getFromDbList, mListDbName.get(i)));
                mDbHelper.deleteNote(noteToDelete);
            }

        }


    }

    /**
     * Returns the id of the first row whose name equals the path, or 0 when none does.
     */
    public int getId(ArrayList<HDMXPlayerDbModel> hidden_data, String mPathToMatch) {
        for (HDMXPlayerDbModel data : hidden_data
                ) {
            if (data.getName().equals(mPathToMatch)) {
                return data.getId();
            }
        }
        return 0;
    }

    /**
     * Changes nothing when no video is saved for resuming. Otherwise the first scanned video whose
     * path contains the saved name shows the bar and returns; each non-matching video met before
     * it hides the bar, so with no match the bar ends hidden and mResume_visible false.
     */
    @SuppressLint("WrongConstant")
    private void getSessionData() {
        String mVideoName;
        String mVideoTitle;
        String mDuration;
        String mCurrentDuration;
        if (!mSessionManager.getVideoNameForResume().equalsIgnoreCase("")) {
            mResume_visible = true;
            mVideoName = mSessionManager.getVideoNameForResume();
            for (HDMXPlayerVideoViewInfo mData : mAllVideosData
                    ) {
                if (mData.getFilePath() != null && mData.getFilePath().contains(mVideoName)) {
                    mRl_resumePlayer.setVisibility(View.VISIBLE);
                    mVideoTitle = new File(mSessionManager.getVideoNameForResume()).getName();
                    // Cuts the title at its first dot, so "clip.part1.mp4" shows "clip"; a name
                    // with no dot makes substring throw.
                    String mRemove = mVideoTitle.substring(0, mVideoTitle.indexOf("."));
                    mTv_videoTitle.setText(mRemove);
                    mDuration = mSessionManager.getVideoDurationTotalForResume();
                    mCurrentDuration = mSessionManager.getVideoDurationCurrentForResume();
                    // Glide loads the thumbnail straight from the saved video path.
                    Glide.with(HDMXPlayerMainActivity.this).load(mSessionManager.getVideoNameForResume()).into(mImg_VideoThumb);
                    // Shows the stored current and total durations joined by a slash, current
                    // first.
                    mTv_videoDuration.setText(String.format("%s/%s", mCurrentDuration, mDuration));

                    return;

                }
                mResume_visible = false;
                mRl_resumePlayer.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Looks for HDMXPlayerFloatingService among the running services by class name.
     */
    @SuppressLint("WrongConstant")
    private boolean isMyServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (HDMXPlayerFloatingService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Enters selection mode only when at least one folder is listed; the redraw lets every row
     * reflect isInActionMode.
     */
    @SuppressLint("WrongConstant")
    private void showActionMode() {
        try {
            if (mListFolderContain.isEmpty()) {
                HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "No Folder Available");
            } else {
                isInActionMode = true;
                mRl_tbAction.setVisibility(View.VISIBLE);
                mRl_toolbar.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
            showErrorToast();
        }

    }

    /**
     * Skips the first call after onCreate; later resumes refresh the resume bar unless search is
     * open, and only when the screen was set up with permission.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (!isFirstTime) {
                isFirstTime = true;

            } else if (!isSearchLayoutOpen) {
                if (isPerMissionGranted) {
                    getSessionData();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The toolbar icon opens the main popup menu.
     */
    private void toolbarClick() {
        mImg_toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopMenu(view);
            }
        });
    }

    /**
     * Both menus report to onMenuItemClick. The toolbar icon gets the main menu; any other view,
     * here the action-mode more icon, gets the action menu.
     */
    private void showPopMenu(View view) {
        PopupMenu popup = new PopupMenu(new ContextThemeWrapper(this, R.style.PopupMenu), view);
        popup.setOnMenuItemClickListener(HDMXPlayerMainActivity.this);
        MenuInflater inflater = popup.getMenuInflater();

        if (view.getId() == R.id.img_toolbar_main) {
            inflater.inflate(R.menu.hdmxplayermenu_main, popup.getMenu());
        } else {
            inflater.inflate(R.menu.hdmxplayermenu_action, popup.getMenu());
        }
        popup.show();
    }

    private void initToolBar() {
        mToolbar = findViewById(R.id.tb_main);
        setSupportActionBar(mToolbar);
    }

    /**
     * Pops the top fragment, such as the settings screen, and starts StartBtnActivity as well,
     * whether or not a fragment was popped. super is not called, so back never finishes this
     * activity by itself. Without permission mFragmentManager is null and the catch absorbs the
     * failure.
     */
    @Override
    public void onBackPressed() {
        try {
            mFragmentManager.popBackStackImmediate();

        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(new Intent(HDMXPlayerMainActivity.this, StartBtnActivity.class));


    }

    /**
     * Acts only when write access is missing; both storage permissions are requested together
     * under STORAGE_PERMISSION_CODE.
     */
    private void requestStoragePermission() {

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) { //Condition to check if permission is not granted

            // The request is made only when no rationale is due. When one is due, the permission
            // snackbar is shown instead, and its OK asks again.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //Requesting the permission by user
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
            } else {
                showRequiredPerMissionSnack();
            }
        }
    }

    private boolean isReadStorageAllowed() {
        //Getting the permission status
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        //If permission is granted returning true
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Leaves selection mode: resets the counter and its label, swaps the toolbars back, empties
     * mList_selected and redraws. Delete, hide, cancel and opening a folder call it after any work
     * that reads the selection.
     */
    @SuppressLint("WrongConstant")
    public void closeAction() {
        counter = 0;
        isInActionMode = false;
        mTv_tbActionSelected.setText(R.string.zero_item);
        mRl_toolbar.setVisibility(View.VISIBLE);
        mRl_tbAction.setVisibility(View.GONE);
        mList_selected.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Posts the reload to the refresh layout's queue so it runs after the current UI work, such as
     * a dialog click or a loop over several folders, has finished; the spinner is set around the
     * synchronous reload.
     */
    public void refresh() {
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                refreshThRvData();
                mRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Installs the swipe handler; the spinner is cleared before the reload because the reload runs
     * synchronously.
     */
    private void refreshRv() {
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mRefreshLayout.setRefreshing(false);
                refreshThRvData();
            }
        });
    }

    /**
     * Rescans and rebinds: populateFolder refills the same list objects the adapter holds,
     * getTypeAndPopulateRv may bind a new adapter, and the final redraw covers a non-empty list.
     */
    private void refreshThRvData() {
        mRecyclerView.removeItemDecoration(mDividerItemDecoration);
        populateFolder();
        getTypeAndPopulateRv();
        getSessionData();
        try {
            if (mVideoFolder != null) {
                if (!mVideoFolder.isEmpty())
                    mAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds the progress bar that populateFolder and getTypeAndPopulateRv show and hide.
     */
    @SuppressLint("WrongConstant")
    private void showProgressBar() {
        mProgressBar = findViewById(R.id.pb_main);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * For the storage code, a snackbar is shown for each permission still owed a rationale.
     * grantResults follows the request order, write then read: a write grant creates the hidden
     * folder, a read grant recreates the activity so onCreate runs its full setup. An interrupted
     * request gives an empty array, whose indexing throws into the catch.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            if (requestCode == STORAGE_PERMISSION_CODE) {
                for (String perMission : permissions
                        ) {
                    boolean showRationalForThisPerMission = ActivityCompat.shouldShowRequestPermissionRationale(this, perMission);
                    if (showRationalForThisPerMission) {
                        showRequiredPerMissionSnack();
                    }

                }
                if (requestCode == STORAGE_PERMISSION_CODE && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    createFolderInStorage();
                }
                if (requestCode == STORAGE_PERMISSION_CODE && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // onCreate sets the screen up, the notification check included, now that
                    // reading storage is allowed.
                    isPerMissionGranted = true;
                    recreate();
                }

            } else {
                mPermissionCount++;

                if (mPermissionCount == 1) {
                    showRequiredPerMissionSnack();

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, getString(R.string.some_error));
        }

    }

    /**
     * Creates ".MyVideoPlayer" at the external storage root only when it is absent.
     */
    private void createFolderInStorage() {
        String root = String.valueOf(Environment.getExternalStorageDirectory());
        File path = new File(root + "/.MyVideoPlayer");
        if (!path.exists()) {
            path.mkdir();
        }
    }

    /**
     * Indefinite snackbar whose OK requests both permissions again with the same code, so the
     * answer returns to the storage branch of onRequestPermissionsResult.
     */
    private void showRequiredPerMissionSnack() {
        try {
            Snackbar snackbar = Snackbar.make(mRl_mainLayout, R.string.req_perm, Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(HDMXPlayerMainActivity.this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
                }
            });
            snackbar.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Wires the resume bar, the action-mode icons, the private folder icon and the multiple-hide
     * icon.
     */
    private void getViewClick() {
        try {
            mRl_resumePlayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops the floating player before the full player opens; the interstitial
                    // then shows only if one has loaded.
                    if (isMyServiceRunning(HDMXPlayerMainActivity.this)) {
                        stopService(new Intent(HDMXPlayerMainActivity.this, HDMXPlayerFloatingService.class));

                    }

                    startActivity(new Intent(HDMXPlayerMainActivity.this, HDMXPlayerPlayer.class));
                    showAdmobInterstitial();
                }
            });

            mImg_tbActionDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is ignored for the "action" type, which works on the selection.
                    showDeleteDialog("action", 0 );
                }
            });

            mImg_tbActionClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeAction();


                }
            });
            mImg_tbActionMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopMenu(view);


                }
            });
            mImg_tbMainPrivateFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent privateFolder = new Intent(HDMXPlayerMainActivity.this, HDMXPlayerPrivateList.class);
                    startActivity(privateFolder);


                }
            });

            mImgTbHideMultiple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openConfirmHideDialogMultiple();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }

    }

    /**
     * OK hides before closeAction, because the hide reads mList_selected and closeAction empties
     * it. Cancel also leaves selection mode.
     */
    private void openConfirmHideDialogMultiple() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.lock_conform);
        builder.setMessage(R.string.lock_conform_desc);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideMultipleFolderVideos();
                closeAction();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mConformHideDialog.dismiss();
                closeAction();
            }
        });

        mConformHideDialog = builder.create();
        mConformHideDialog.show();
    }

    /**
     * Turns the selection into folder names, collects their videos, splits them by volume and
     * hides each group; the card group may wait for a tree grant while the internal group is
     * hidden right away.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void hideMultipleFolderVideos() {
        try {
            mListForHideFI.clear();
            // replace each selected folder path with its folder name
            for (int i = 0, replaced = 0; i < mList_selected.size(); i++) {
                // Each pass takes the entry at i, appends its last segment and removes it; i steps
                // back until replaced reaches the size. Trace ["/a/x", "/b/y"]: pass one gives
                // ["/b/y", "x"], pass two ["x", "y"], and pass three at i=1 appends and removes
                // "y", leaving ["x", "y"]. Later passes only move names already converted, so the
                // set of names is right though their order can change.
                replaced++;
                String str = mList_selected.get(i).substring(mList_selected.get(i).lastIndexOf("/") + 1);
                mList_selected.add(str);
                mList_selected.remove(i);
                if (replaced < mList_selected.size()) {
                    i--;
                }
            }

            // A video joins when its bucket name equals one of the selected folders' last
            // segments.
            for (int k = 0; k < mAllVideosData.size(); k++) {
                if (mList_selected.contains(mAllVideosData.get(k).getBucketName())) {
                    mListForHideFI.add(mAllVideosData.get(k));
                }

            }
            if (mListForHideInter != null && mListForHideExter != null) {
                mListForHideExter.clear();
                mListForHideInter.clear();
            }

            // A video goes to the card list when its path's third segment equals mSdCardName; with
            // mSdCardName null every video goes to the internal list.
            for (int j = 0; j < mListForHideFI.size(); j++) {
                if (getFileParent(mListForHideFI.get(j).getFilePath()).equalsIgnoreCase(mSdCardName)) {
                    mListForHideExter.add(mListForHideFI.get(j));
                } else {
                    mListForHideInter.add(mListForHideFI.get(j));
                }
            }

            // The card group runs first; without a grant it only records the wait, and the
            // internal group is still hidden below.
            if (mListForHideExter != null && mListForHideExter.isEmpty() == false) {
                hideFOlderExternal(mListForHideExter);
            }
            if (mListForHideInter != null && mListForHideInter.isEmpty() == false) {
                hideFOlderInternal(mListForHideInter);
            }

        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * "action" deletes the selection, "Bottom" the folder at pos chosen in the bottom sheet.
     * Cancel leaves selection mode.
     */
    private void showDeleteDialog(String aType,int pos) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.delete_dialog);
            builder.setMessage(R.string.delete_message);
            builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteFolder(aType,pos);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    closeAction();

                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The pending list is emptied first so folders from an earlier delete whose grant never came
     * are not deleted along with this one.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void deleteFolder(String type,int position) {
        try {
            mList_pendingDelete.clear();
            if (type.equalsIgnoreCase("action")) {
                if (mList_selected.isEmpty()) {
                    Toast.makeText(HDMXPlayerMainActivity.this, "No video selected, no video delete", Toast.LENGTH_SHORT).show();
                } else {
                    for (int i = 0; i < mList_selected.size(); i++) {
                        deleteFromDirectory(mList_selected.get(i));

                    }
                }
            }else if (type.equalsIgnoreCase("Bottom")){
                // Uses the folder path at the bottom sheet's row position.
                deleteFromDirectory(mVideoFolderPath.get(position));
            }

            closeAction();


        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * Routes a folder path: "/storage/card1/Movies" yields "card1" and takes the card branch when
     * that equals mSdCardName; any other folder is emptied with File calls and the list reloaded.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void deleteFromDirectory(String File_path) {
        try {
            if (getFileParent(File_path).equalsIgnoreCase(mSdCardName)) {
                fromSdCard(File_path);
            } else {
                try {
                    delete(new File(File_path));
                    refresh();


                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void fromSdCard(String my_path) {

        try {

            // Without a grant, the path joins the folders of this delete that continue in
            // onActivityResult after the user picks the tree. If a grant exists but does not match
            // the saved URI, nothing is deleted.
            mPathOfDeletingFile = my_path;
            List<UriPermission> persistedUriPermissions = getContentResolver().getPersistedUriPermissions();
            if (persistedUriPermissions.size() <= 0) {
                mList_pendingDelete.add(my_path);
                mIsForDeleteFile = true;
                mIsForHideFolder = isForRenameFile = false;

                showSelectPathDialog();
            } else {
                // Only the first persisted grant is compared and used.
                if (itHasHasProperStoreUri(persistedUriPermissions)) {
                    Uri treeUri = persistedUriPermissions.get(0).getUri();
                    deleteFileFromSd(HDMXPlayerMainActivity.this, treeUri, mPathOfDeletingFile);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }


    }

    /**
     * Opens the system folder picker; the chosen tree comes back to onActivityResult under
     * REQUEST_CODE_STORAGE_ACCESS.
     */
    private void selectSrRootFirstTime() {

        try {
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_CODE_STORAGE_ACCESS);

        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }

    }

    private void showSelectPathDialog() {
        // Each selected card folder asks in turn; one dialog serves them all.
        if (mHintDialog != null && mHintDialog.isShowing()) {
            return;
        }
        View inflateview = getLayoutInflater().inflate(R.layout.hdmxplayerhint_sdcard_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(HDMXPlayerMainActivity.this);
        TextView tvContinue = inflateview.findViewById(R.id.tv_sdcard_hint_yes);
        TextView tvCancel = inflateview.findViewById(R.id.tv_sdcard_hint_cancel);
        builder.setView(inflateview);

        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is launched before the hint closes; its result arrives later in
                // onActivityResult.
                selectSrRootFirstTime();
                mHintDialog.dismiss();

            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel leaves the pending flag set; the next request that waits for a grant sets
                // its own flag and clears this one.
                mHintDialog.dismiss();
                closeAction();
                Toast.makeText(HDMXPlayerMainActivity.this, "Failed", Toast.LENGTH_SHORT).show();
            }
        });

        mHintDialog = builder.create();
        mHintDialog.show();
    }

    /**
     * Walks the tree from its root by the path's segments after the volume:
     * "/storage/card1/Movies" splits into "", "storage", "card1", "Movies", so the walk starts at
     * index 3 with "Movies". This relies on the grant being the card's root, which
     * onActivityResult checks; a segment not found leaves null and nothing is deleted.
     */
    public void deleteFileFromSd(Context context, Uri treeUri, String mPath) {
        try {
            DocumentFile documentFile = DocumentFile.fromTreeUri(context, treeUri);

            File mfile = new File(mPath);
            String mPathToDoc = mfile.getPath();
            String[] mArrayPAth = mPathToDoc.split("\\/");
            for (int i = 3; i < mArrayPAth.length; i++) {
                if (documentFile != null) {
                    documentFile = documentFile.findFile(mArrayPAth[i]);
                }
            }
            if (documentFile != null) {
                boolean isDeleted = documentFile.delete();
                if (isDeleted){
                    // The count comes from the path's index in mVideoFolderPath; refresh is
                    // posted, so the lists keep their indices for the other pending folders of the
                    // same loop.
                    Toast.makeText(HDMXPlayerMainActivity.this,mListFolderContain.get(mVideoFolderPath.indexOf(mPath))+" Video Is Deleted",Toast.LENGTH_SHORT).show();
                    refresh();
                }

                // The adapter is updated whether or not the delete succeeded.
                mAdapter.updateAdapter(mList_selected);
                mAdapter.notifyDataSetChanged();
            }

        }catch ( Exception e ){
            e.printStackTrace();
        }

    }

    /**
     * Depth-first: a directory's children are handled in turn and only files are deleted; each
     * deleted file is passed to scanFile, and the adapter is redrawn after each one.
     */
    private void delete(File file)
            throws IOException {

        try {
            if (file.isDirectory()) {
                for (File childFile : file.listFiles()) {
                    delete(childFile);
                }
            }
            else {
                if (file.delete()) {
                    mUtilHelper.scanFile(file.getAbsolutePath(), this);
                    mAdapter.updateAdapter(mList_selected);
                    mAdapter.notifyDataSetChanged();


                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Acts on a picked tree only when the result is OK, the code matches and data is present. A
     * tree that isProperSdFolder rejects reopens the picker after a snackbar, so the user picks
     * until the card root is chosen or cancels; a cancelled pick runs nothing and leaves the
     * pending flag set.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_STORAGE_ACCESS && resultData != null) {
            Uri treeUri = resultData.getData();
            if (treeUri != null) {
                boolean properRoot = mFIleUtilHelper.isProperSdFolder(treeUri);
                if (properRoot) {
                    // The grant is saved and persisted before the pending work, which reads the
                    // saved URI back.
                    saveTreeUri(resultData);
                    fileOperationAfterPermission(treeUri);
                } else {
                    HDMXPlayerUtilHelper.showSnackBar(HDMXPlayerMainActivity.this, mRecyclerView, "Please select SDCARD");
                    selectSrRootFirstTime();
                }

            }

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestCode == 100) {
            Settings.System.canWrite(HDMXPlayerMainActivity.this);
        }
    }


    /**
     * Reads the DATA column of the first row the URI's query returns; a null cursor gives null.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String s = cursor.getString(column_index);
        cursor.close();
        return s;
    }


    private void fileOperationAfterPermission(Uri treeUri) {
        // Only one pending operation runs per grant, checked in this order. Each flag is cleared
        // before its work starts, so a later grant does not repeat it, and setting one clears the
        // others, so a request cancelled at the hint dialog or the picker does not run instead.
        if (mIsForHideFolder) {
            mIsForHideFolder = false;
            hideFOlderDataExternal(mListForHideExter, treeUri);
        } else if (mIsForDeleteFile) {
            mIsForDeleteFile = false;
            // Every folder of the interrupted delete runs under the one grant.
            for (int i = 0; i < mList_pendingDelete.size(); i++) {
                deleteFileFromSd(HDMXPlayerMainActivity.this, treeUri, mList_pendingDelete.get(i));
            }
        } else if (isForRenameFile) {
            isForRenameFile = false;
            // Rename reads the URI back from the session, where saveTreeUri has just stored the
            // same tree.
            Uri mPersistedTreeUri = Uri.parse(mSessionManager.getTreeUri());
            renameExternalFileAfterPermission(mPersistedTreeUri, mPathOfRenameFileExternal, mNewNameOfExternalFile);
        }
    }

    /**
     * Called with a row's checkbox: a tick adds the folder path at that position and counts up, an
     * untick removes it and counts down.
     */
    public void prepareSelection(View view, int position) {
        try {
            if (((CheckBox) view).isChecked()) {
                mList_selected.add(mVideoFolderPath.get(position));
                counter = counter + 1;
                updateCounter(counter);

            } else {
                mList_selected.remove(mVideoFolderPath.get(position));
                counter = counter - 1;
                updateCounter(counter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }

    }

    /**
     * Whether the folder at the row's position is in the selection, so a rebound row keeps its tick.
     */
    public boolean isSelected(int position) {
        return mList_selected.contains(mVideoFolderPath.get(position));
    }

    /**
     * Zero shows the zero_item text; otherwise MessageFormat fills the number, so 3 gives "3
     * items selected" and 1234 is written with the locale's grouping, such as "1,234".
     */
    public void updateCounter(int counter) {
        if (counter == 0) {
            try {
                mTv_tbActionSelected.setText(R.string.zero_item);
            } catch (Exception e) {
                e.printStackTrace();
                HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
            }

        } else {
            mTv_tbActionSelected.setText(MessageFormat.format("{0}  items selected", counter));
        }

    }

    /**
     * Creates every list and helper the later setup steps fill, so it must run before
     * populateFolder; mFragmentManager is what onBackPressed and the settings screen use.
     */
    private void initObject() {
        mUtilHelper = new HDMXPlayerUtilHelper();
        mAllVideosData = new ArrayList<>();
        mVideoFolder = new ArrayList<>();
        mVideoFolderPath = new ArrayList<>();
        mSessionManager = new HDMXPlayerSessionManager(HDMXPlayerMainActivity.this);
        mList_selected = new ArrayList<>();
        mList_pendingDelete = new ArrayList<>();
        mFilterNames = new ArrayList<>();
        mListForHide = new ArrayList<>();
        mListForHideFI = new ArrayList<>();
        mList_private = new ArrayList<>();
        mListForHideInter = new ArrayList<>();
        mListForHideExter = new ArrayList<>();
        mDividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mFIleUtilHelper = new HDMXPlayerFIleUtilHelper();
        mListFolderContain = new ArrayList<>();
        mFragmentManager = getSupportFragmentManager();
    }

    private void initViews() {
        mRecyclerView = findViewById(R.id.rv_main);
        mRefreshLayout = findViewById(R.id.srl_main);
        mImg_toolbar = findViewById(R.id.img_toolbar_main);
        mRl_resumePlayer = findViewById(R.id.rl_player);
        mTv_videoTitle = findViewById(R.id.tv_videoTitle_main);
        mTv_videoDuration = findViewById(R.id.tv_duration_main);
        mImg_VideoThumb = findViewById(R.id.img_videoThumb_main);
        mTv_noVideo = findViewById(R.id.tv_main_noVideo);
        mRl_tbAction = findViewById(R.id.rl_tbMain_actionMode);
        mRl_toolbar = findViewById(R.id.rl_tbMain);
        mImg_tbActionMore = findViewById(R.id.img_tbMain_actionMore);
        mImg_tbActionClose = findViewById(R.id.img_tbMainAction_Close);
        mImg_tbActionDelete = findViewById(R.id.img_tbMain_actionDelete);
        mTv_tbActionSelected = findViewById(R.id.tv_tbMainSelected);
        mImg_opensSearch = findViewById(R.id.img_tbMain_OpenSearch);
        mImg_tbSeacrhBack = findViewById(R.id.img_tbMainSearch_back);
        mImg_tbSearchClose = findViewById(R.id.img_tbMainSearch_close);
        mRl_tbSearch = findViewById(R.id.rl_tbMainSearch);
        mEt_search = findViewById(R.id.et_tbMainSearch);
        mRv_Search = findViewById(R.id.rv_search_main);
        mImg_tbMainPrivateFolder = findViewById(R.id.img_tbMainPrivateFolder);
        mImgTbHideMultiple = findViewById(R.id.img_tbMain_hideMultiple);

    }

    /**
     * The close icon only empties the text; if the field still has focus, the watcher reruns the
     * search with "", which lists every video.
     */
    public void searchOnRv() {
        try {
            mImg_opensSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSearchLayout();
                }
            });

            mImg_tbSearchClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mEt_search.setText("");
                }
            });
            mImg_tbSeacrhBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeSearchLayout();
                }
            });

            searchWithEditText();

        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }

    }

    /**
     * Searches only while the field has focus, so text set while it lacks focus does not open the
     * results list.
     */
    private void searchWithEditText() {
        try {
            mEt_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (getCurrentFocus() == mEt_search) {
                        searchVideos(editable.toString());
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }

    }

    /**
     * Case-insensitive substring match on titles into a fresh list, so "CLIP" finds "my clip" and
     * "" finds every video. A new adapter and layout manager are set on each change, and the
     * folder list and resume bar are hidden. A failing title stops the scan, but the matches found
     * so far are still shown.
     */
    @SuppressLint("WrongConstant")
    private void searchVideos(String query) {
        mFilterNames = new ArrayList<>();
        try {
            for (HDMXPlayerVideoViewInfo data : mAllVideosData
                    ) {
                String title = data.getTitle();
                if (title.toLowerCase().contains(query.toLowerCase())) {
                    mFilterNames.add(data);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }

        mLayoutManager = new LinearLayoutManager(HDMXPlayerMainActivity.this);
        mSearchAdapter = new HDMXPlayerSearchAdapter(mFilterNames, HDMXPlayerMainActivity.this);
        mRv_Search.setVisibility(View.VISIBLE);
        mRl_resumePlayer.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mRv_Search.setAdapter(mSearchAdapter);
        mRv_Search.setLayoutManager(mLayoutManager);
        mSearchAdapter.setOnItemClickListener(this);


    }

    /**
     * The text is emptied before the views change: if the field still has focus the watcher runs a
     * search that shows the results list, and the lines below hide it again and clear its list.
     * The resume bar returns only if it was visible, and is refreshed once the first onResume has
     * passed.
     */
    @SuppressLint("WrongConstant")
    private void closeSearchLayout() {
        isSearchLayoutOpen = false;
        mRefreshLayout.setEnabled(true);
        mEt_search.setText("");
        mFilterNames.clear();
        mRecyclerView.setVisibility(View.VISIBLE);
        mRl_toolbar.setVisibility(View.VISIBLE);
        mRl_tbSearch.setVisibility(View.GONE);
        mRv_Search.setVisibility(View.GONE);
        HDMXPlayerUtilHelper.hideKeyboard(HDMXPlayerMainActivity.this);
        if (mResume_visible) {
            mRl_resumePlayer.setVisibility(View.VISIBLE);

        }
        if (isFirstTime) {
            getSessionData();
        }

    }

    /**
     * Turns off pull-to-refresh and marks the search open, so neither a swipe nor onResume redraws
     * the folder screen behind the search.
     */
    @SuppressLint("WrongConstant")
    private void openSearchLayout() {
        try {
            isSearchLayoutOpen = true;
            mRefreshLayout.setEnabled(false);
            mEt_search.requestFocus();
            mRl_toolbar.setVisibility(View.GONE);
            mRl_tbSearch.setVisibility(View.VISIBLE);
            mRl_resumePlayer.setVisibility(View.GONE);

            HDMXPlayerUtilHelper.showKeyboard(HDMXPlayerMainActivity.this, mEt_search);


        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }

    }

    /**
     * Null or empty lists show the no-video text; the empty case redraws the old adapter, which
     * holds the same list objects, now empty. Otherwise a new adapter is bound over mVideoFolder
     * and mListFolderContain with this activity as its click listener.
     */
    @SuppressLint("WrongConstant")
    private void getTypeAndPopulateRv() {
        try {
            if (mVideoFolder == null) {
                mProgressBar.setVisibility(View.GONE);
                mTv_noVideo.setVisibility(View.VISIBLE);
            } else if (mVideoFolder.isEmpty()) {
                mProgressBar.setVisibility(View.GONE);
                mTv_noVideo.setVisibility(View.VISIBLE);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                mTv_noVideo.setVisibility(View.GONE);
                mAdapter = new HDMXPlayerVideoFolderAdapter(mVideoFolder, mListFolderContain, HDMXPlayerMainActivity.this);
                mLayoutManager = new LinearLayoutManager(HDMXPlayerMainActivity.this);
                mRecyclerView.setLayoutManager(mLayoutManager);
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.setOnItemClickListener(this);
                mProgressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the folder and search adapters and told apart by the clicked view: the more icon
     * opens the bottom sheet with the row position and folder name, a folder card leaves selection
     * mode and opens that folder's video list by name, and a search row plays the matching video
     * by path.
     */
    @Override
    public void recyclerViewListClicked(View v, int position) {
        try {


            if (v.getId() == R.id.img_row_more) {
                HDMXPlayerBottomSheetDialogView bottomSheetFragment = new HDMXPlayerBottomSheetDialogView();
                Bundle bundle = new Bundle();
                bundle.putInt("pos", position);
                bundle.putString("name_file", mVideoFolder.get(position));
                bottomSheetFragment.setArguments(bundle);
                bottomSheetFragment.show(getSupportFragmentManager(), "exampleBottomSheet");

            } else if (v.getId() == R.id.cv_roe_main) {
                closeAction();
                try {
                    String name = mVideoFolder.get(position);
                    Intent intent = new Intent(HDMXPlayerMainActivity.this, HDMXPlayerVideoList.class);
                    intent.putExtra("FROM", "main_page");
                    intent.putExtra("mName", name);
                    if (mListCustomAdsData != null && mListCustomAdsData.isEmpty() == false) {
                        intent.putParcelableArrayListExtra("ad_data", mListCustomAdsData);
                    }

                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else if (v.getId() == R.id.cv_row_videoList) {
                Intent intent = new Intent(HDMXPlayerMainActivity.this, HDMXPlayerPlayer.class);
                intent.putExtra("FROM", "main_search");
                intent.putExtra("video_url_search", mFilterNames.get(position).getFilePath());
                startActivity(intent);

            }

        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * Any long press enters selection mode, whatever the position.
     */
    @Override
    public void recyclerViewListLongClicked(View v, int position) {
        showActionMode();
    }

    /**
     * Clears all four lists, scans videos into mAllVideosData and drops those whose file is gone;
     * the i-- after remove rechecks the element that slid into the slot. Folders are the distinct
     * bucket names, compared ignoring case, in first-seen order, each with its first video's
     * parent directory as path. Buckets "Movies", "movies", "Clips" give two folders, "Movies" and
     * "Clips".
     */
    @SuppressLint("WrongConstant")
    public void populateFolder() {
        try {
            mAllVideosData.clear();
            mVideoFolder.clear();
            mVideoFolderPath.clear();
            mListFolderContain.clear();
            mProgressBar.setVisibility(View.VISIBLE);

            HDMXPlayerGetVideos mGetVideos = new HDMXPlayerGetVideos();
            mGetVideos.getAllVideosData(HDMXPlayerMainActivity.this, mAllVideosData);

            for (int i = 0; i < mAllVideosData.size(); i++) {
                File mFile = new File(mAllVideosData.get(i).getFilePath());
                if (mFile.exists()) {

                } else {
                    mAllVideosData.remove(i);
                    i--;
                }

            }
            for (int i = 0; i < mAllVideosData.size(); i++) {
                int mListIndex = 0;
                while (mListIndex < mVideoFolder.size()) {
                    if (mVideoFolder.get(mListIndex).equalsIgnoreCase(mAllVideosData.get(i).getBucketName())) {
                        break;
                    }
                    mListIndex++;
                }
                if (mListIndex == mVideoFolder.size()) {
                    mVideoFolder.add(mAllVideosData.get(i).getBucketName());
                    mVideoFolderPath.add(String.valueOf(new File(mAllVideosData.get(i).getFilePath()).getParentFile()));
                }
            }

            // Counts are appended in folder order so mListFolderContain stays aligned with
            // mVideoFolder.
            for (String name : mVideoFolder
                    ) {
                getVideoCount(name);
            }

        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }

    }

    /**
     * The text takes the running count before each increment, so three matches leave "3"; with no
     * match it stays "".
     */
    private void getVideoCount(String mName) {
        try {
            String totalVideoCount = "";
            int mCount = 1;
            for (int i = 0; i < mAllVideosData.size(); i++) {
                if (mName.equalsIgnoreCase(mAllVideosData.get(i).getBucketName())) {
                    totalVideoCount = String.valueOf(mCount);
                    mCount++;
                }
            }
            mListFolderContain.add(totalVideoCount);
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }

    }

    /**
     * Bottom sheet actions by type string; pos is the folder row that opened the sheet, and an
     * unknown type does nothing.
     */
    @Override
    public void onClicked(String type, int pos) {

        try {
            if (type.equalsIgnoreCase("for_hide")) {
                openConfirmHideDialog(pos);
            } else if (type.equalsIgnoreCase("properties_main")) {
                openPropertiesDialog(pos);
            } else if (type.equalsIgnoreCase("rename_main")) {
                String name = getName(pos);
                openRenameDialog(pos,name);
            }else if (type.equalsIgnoreCase("delete_main")){
                deleteFromFromBottomView(pos);
            }
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    private void deleteFromFromBottomView(int pos) {
        showDeleteDialog("Bottom",pos);
    }

    private String getName(int pos) {
        return mVideoFolder.get(pos);
    }

    /**
     * Prefills the folder's bucket name; Rename passes the text and row position to renameFile.
     */
    private void openRenameDialog(int pos,String mName) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final EditText editText = new EditText(this);
            editText.setText(mName);
            builder.setView(editText);
            builder.setTitle("Rename to");
            builder.setPositiveButton("Rename", new DialogInterface.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    renameFile(editText.getText().toString(),pos);
                }
            });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(HDMXPlayerMainActivity.this, "Cancel", Toast.LENGTH_SHORT).show();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }

    }

    /**
     * Blank names, and a name equal to the directory's current name ignoring case, do nothing. The
     * comparison uses the directory name from the path, which can differ from the bucket name
     * shown in the field.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void renameFile(String newName,int pos) {
        try {
            String folderPath = mVideoFolderPath.get(pos);
            String name = new File(mVideoFolderPath.get(pos)).getName();
            if (newName.trim().length() == 0) {

            } else if (newName.equalsIgnoreCase(name)) {
            } else {
                checkForSdcardFile(folderPath, newName);
            }

        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }

    }

    /**
     * Builds, without showing, a dialog that only its buttons close; its text is the app name, a
     * space and the notification_dialog string.
     */
    private void openPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HDMXPlayerMainActivity.this);
        View mView = getLayoutInflater().inflate(R.layout.hdmxplayeralert_notification, null);
        builder.setView(mView);
        builder.setCancelable(false);
        Button mBtn_allow = mView.findViewById(R.id.btn_notification_alert_allow);
        Button mBtn_cancel = mView.findViewById(R.id.btn_notification_alert_cancel);
        TextView tv_dialog_msg = mView.findViewById(R.id.tv_notification_alert_text);
        String dialogMessage = getString(R.string.app_name);
        String message = getString(R.string.notification_dialog);
        dialogMessage = dialogMessage + " " + message;
        tv_dialog_msg.setText(dialogMessage);

        mBtn_allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNotificationPermissionSetting();
                mPermissionDialog.dismiss();
            }
        });

        mBtn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPermissionDialog.dismiss();

            }
        });
        mPermissionDialog = builder.create();


    }


    /**
     * Picks the card or internal rename by the folder path's third segment.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void checkForSdcardFile(String path, String name) {
        try {
            if (getFileParent(path).equalsIgnoreCase(mSdCardName)) {
                renameExternalFile(path, name);
            } else {
                renameInternalFile(path, name);
            }
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }


    }

    private void openNotificationPermissionSetting() {
        startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }

    /**
     * Keeps path and name in fields so a rename waiting for the grant can resume; with a matching
     * grant it renames at once through the saved URI.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void renameExternalFile(String my_path, String name) {
        try {
            mPathOfRenameFileExternal = my_path;
            mNewNameOfExternalFile = name;
            boolean properUri = checkForPermission();
            if (properUri) {
                Uri mPersistedTreeUri = Uri.parse(mSessionManager.getTreeUri());
                renameExternalFileAfterPermission(mPersistedTreeUri, my_path, name);
            } else {
                isForRenameFile = true;
                mIsForHideFolder = mIsForDeleteFile = false;
                promoteForSAFDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }


    }

    /**
     * Finds the document by the same segment walk as deleteFileFromSd, starting after the volume
     * name; nothing happens when any segment is missing.
     */
    private void renameExternalFileAfterPermission(Uri mPersistedTreeUri, String mPath, String mName) {
        try {
            DocumentFile mDocumentFile = DocumentFile.fromTreeUri(HDMXPlayerMainActivity.this, mPersistedTreeUri);

            File mfile = new File(mPath);
            String mPathToDoc = mfile.getPath();
            String[] mArrayPAth = mPathToDoc.split("\\/");

            for (int i = 3; i < mArrayPAth.length; i++) {
                if (mDocumentFile != null) {
                    mDocumentFile = mDocumentFile.findFile(mArrayPAth[i]);
                }
            }
            if (mDocumentFile != null) {
                renameDocumentFile(mDocumentFile, mPath, mName);
            }

        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }


    }



    /**
     * DocumentFile.renameTo takes only a display name, so only the name of the sibling built by
     * getValidNameDocumentFileForRename is used. On success the new path is scanned and a delayed
     * reload follows.
     */
    @SuppressLint("WrongConstant")
    private void renameDocumentFile(DocumentFile mDocumentFile, String my_path, String name) {
        try {
            File documentFile = getValidNameDocumentFileForRename(mDocumentFile, my_path, name);
            boolean mRenamed = mDocumentFile.renameTo(documentFile.getName());
            if (mRenamed) {
                mUtilHelper.scanFile(mRenameTo.getAbsolutePath(), HDMXPlayerMainActivity.this);
                mProgressBar.setVisibility(View.VISIBLE);
                updateUiWithHandler();
            } else {
                HDMXPlayerUtilHelper.showSnackBar(HDMXPlayerMainActivity.this, mRecyclerView, "some Error occurs");
            }

        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }

    }

    /**
     * Waits one second on the calling thread's looper, then reloads, hides the progress bar and
     * reports the rename.
     */
    public void updateUiWithHandler() {
        try {
            new Handler().postDelayed(new Runnable() {
                @SuppressLint("WrongConstant")
                @Override
                public void run() {
                    refresh();
                    mProgressBar.setVisibility(View.GONE);
                    HDMXPlayerUtilHelper.showSnackBar(HDMXPlayerMainActivity.this, mRecyclerView, "Folder is Renamed");


                }
            }, 1000);


        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }

    }

    /**
     * Builds the renamed sibling in the same parent, "/storage/card1/Movies" with "Films" giving
     * "/storage/card1/Films", and keeps it in mRenameTo for the scan.
     */
    private File getValidNameDocumentFileForRename(DocumentFile mDocumentFile, String my_path, String name) {
        mRenameTo = new File(new File(my_path).getParent(), name);


        return mRenameTo;

    }

    /**
     * Reuses the card hint dialog, whose Continue opens the tree picker.
     */
    private void promoteForSAFDialog() {
        showSelectPathDialog();
    }

    /**
     * True only when a grant is persisted and the first one matches the URI saved in the session.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private boolean checkForPermission() {
        boolean properUri = false;
        List<UriPermission> persistedUriPermissions = getContentResolver().getPersistedUriPermissions();
        if (persistedUriPermissions.size() > 0) {
            properUri = itHasHasProperStoreUri(persistedUriPermissions);
        }
        return properUri;
    }

    /**
     * Renames with File and, on success, scans the new path and reloads after the delay; otherwise
     * shows a snackbar.
     */
    @SuppressLint("WrongConstant")
    private void renameInternalFile(String my_path, String name) {
        if (renameVideoFile(my_path, name)) {
            mUtilHelper.scanFile(mRenameTo.getAbsolutePath(), HDMXPlayerMainActivity.this);
            mProgressBar.setVisibility(View.VISIBLE);
            updateUiWithHandler();
        } else {
            HDMXPlayerUtilHelper.showSnackBar(HDMXPlayerMainActivity.this, mRecyclerView, "Some error occurs");
        }


    }

    /**
     * Sets mRenameTo to the same-parent target only when the old path exists; otherwise its
     * earlier value is used.
     */
    private boolean renameVideoFile(String oldPath, String newName) {
        File file = new File(oldPath);
        if (file.exists()) {
            mRenameTo = new File(file.getParent(), newName);
        }

        return file.renameTo(mRenameTo);
    }

    /**
     * Collects the existing videos of the folder at pos by bucket name, ignoring case, and records
     * the parent directory of the last match in mPathOfHideFolder, which hideListOfVideo uses to
     * pick the volume for the whole list. An empty folder name leaves the list empty.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void hideFolderAllVideo(int pos) {
        try {
            mListForHide.clear();
            String mFolderName = mVideoFolder.get(pos);
            if (mAllVideosData != null) {
                if (mAllVideosData.isEmpty() == false) {
                    if (mFolderName.isEmpty() == false) {
                        for (int i = 0; i < mAllVideosData.size(); i++) {
                            if (mFolderName.equalsIgnoreCase(mAllVideosData.get(i).getBucketName())) {
                                mListForHide.add(mAllVideosData.get(i));
                                mPathOfHideFolder = String.valueOf(new File(mAllVideosData.get(i).getFilePath()).getParentFile());


                            }

                        }
                        // Removing shifts later items down, so i-- rechecks the same slot.
                        for (int i = 0; i < mListForHide.size(); i++) {
                            File mFile = new File(mListForHide.get(i).getFilePath());
                            if (mFile.exists()) {

                            } else {
                                mListForHide.remove(i);
                                i--;
                            }

                        }

                    }
                }
            }
            hideListOfVideo(mListForHide);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * OK hides every video of the folder at position; Cancel only closes the dialog.
     */
    private void openConfirmHideDialog(int position) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.lock_conform);
            builder.setMessage(R.string.lock_conform_desc);

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    hideFolderAllVideo(position);

                }
            });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mConformHideDialog.dismiss();

                }
            });

            mConformHideDialog = builder.create();
            mConformHideDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }


    }

    /**
     * Routes the whole list by one folder path; for the card it copies the list into
     * mListForHideExter, which a hide resumed after the grant reads again.
     */
    private void hideListOfVideo(ArrayList<HDMXPlayerVideoViewInfo> list) {
        try {
            if (getFileParent(mPathOfHideFolder).equalsIgnoreCase(mSdCardName)) {
                if (list != null && mListForHideExter != null) {
                    mListForHideExter.clear();
                    mListForHideExter.addAll(list);
                }
                hideFOlderExternal(list);
            } else {
                hideFOlderInternal(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }

    }

    /**
     * Hides each video by renaming it to a dot-prefixed name in the same folder. On success the
     * old path is scanned and a record of duration, hidden path and hidden name is appended to the
     * session's private list, read and written back for every file. A non-numeric duration stops
     * the loop at that video, after its rename.
     */
    private void hideFOlderInternal(ArrayList<HDMXPlayerVideoViewInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            try {
                File file = new File(list.get(i).getFilePath());
                boolean hide = hideFile(file);
                if (hide) {
                    mUtilHelper.scanFile(list.get(i).getFilePath(), HDMXPlayerMainActivity.this);
                    long duration = Long.valueOf(list.get(i).getDuration());
                    HDMXPlayerDbModel model = new HDMXPlayerDbModel();
                    model.setDuration(duration);
                    model.setVideo_path(mHideFilePath);
                    model.setName(new File(mHideFilePath).getName());
                    mList_private.clear();
                    mList_private = mSessionManager.getPrivateDataList();
                    mList_private.add(model);
                    mSessionManager.setPrivateDataList(mList_private);
                    HDMXPlayerUtilHelper.showSnackBar(HDMXPlayerMainActivity.this, mRecyclerView, "Folder is locked");
                    // refresh is posted, so the reloads queue behind this loop.
                    refresh();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
                return;
            }

        }
    }

    /**
     * Same grant test as fromSdCard: with no grant it records the wait and shows the hint dialog;
     * otherwise it hides through the first grant, only when that one matches the saved URI.
     */
    private void hideFOlderExternal(ArrayList<HDMXPlayerVideoViewInfo> list) {
        try {
            List<UriPermission> persistedUriPermissions = getContentResolver().getPersistedUriPermissions();
            if (persistedUriPermissions.size() <= 0) {
                mIsForHideFolder = true;
                mIsForDeleteFile = isForRenameFile = false;
                showSelectPathDialog();
            } else {
                if (itHasHasProperStoreUri(persistedUriPermissions)) {
                    Uri treeUri = persistedUriPermissions.get(0).getUri();
                    hideFOlderDataExternal(list, treeUri);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }

    }

    /**
     * Each video walks from the tree root again. Integer.parseInt runs before the walk, so a
     * non-numeric duration stops the loop before that video is touched.
     */
    private void hideFOlderDataExternal(ArrayList<HDMXPlayerVideoViewInfo> list, Uri treeUri) {
        for (int i = 0; i < list.size(); i++) {
            try {
                DocumentFile mDocumentFile = DocumentFile.fromTreeUri(HDMXPlayerMainActivity.this, treeUri);
                File file = new File(list.get(i).getFilePath());
                int duration = Integer.parseInt(list.get(i).getDuration());
                String mPathToDoc = file.getPath();
                String[] mArrayPAth = mPathToDoc.split("\\/");
                for (int j = 3; j < mArrayPAth.length; j++) {
                    if (mDocumentFile != null) {
                        mDocumentFile = mDocumentFile.findFile(mArrayPAth[j]);
                    }
                }
                if (mDocumentFile != null) {
                    hideFileSdCardFinal(new File(list.get(i).getFilePath()), mDocumentFile, list.get(i).getFilePath(), duration);
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
                HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
                return;
            }
        }

    }

    /**
     * The new name is the old one with a leading dot: "/storage/card1/Movies/a.mp4" gives
     * ".a.mp4", the last segment of the new path. On success the original path is scanned and a
     * private-list record is added as for internal files.
     */
    private void hideFileSdCardFinal(File fileFrom, DocumentFile sourceDocument, String mSdPath, int duration) {
        try {
            String parent = fileFrom.getParent();
            String fileNm = fileFrom.getName();
            String newPath = new File(parent, "." + fileNm).getPath();
            String filen = newPath.substring(newPath.lastIndexOf("/") + 1);
            mHideFilePath = newPath;
            boolean isRenamed = sourceDocument.renameTo(filen);

            if (isRenamed) {
                mUtilHelper.scanFile(mSdPath, HDMXPlayerMainActivity.this);
                HDMXPlayerDbModel model = new HDMXPlayerDbModel();
                model.setDuration(duration);
                model.setVideo_path(mHideFilePath);
                model.setName(new File(mHideFilePath).getName());
                mList_private.clear();
                mList_private = mSessionManager.getPrivateDataList();
                mList_private.add(model);
                mSessionManager.setPrivateDataList(mList_private);
                HDMXPlayerUtilHelper.showSnackBar(HDMXPlayerMainActivity.this, mRecyclerView, "Folder is locked");
                refresh();
            }

        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }


    }

    /**
     * Targets a dot-prefixed sibling only when the source exists, and returns false when it does
     * not or the rename fails. mHideFilePath is set before the rename, whatever its result.
     */
    public boolean hideFile(File from) {
        File to = null;

        try {
            if (from.exists())
            {
                String parent = from.getParent();
                String fileNm = from.getName();
                to = new File(parent, "." + fileNm);
                mHideFilePath = to.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
        return to != null && from.renameTo(to);
    }

    /**
     * Serves both popup menus: the main entry enters selection mode and settings opens the
     * settings screen; unknown items return false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_main_:
                showActionMode();
                return true;
            case R.id.action_list_action_share:

                return true;
            case R.id.action_list_action_properties:

                return true;
            case R.id.action_main_settings:
                try {
                    openSettingFragment();
                } catch (Exception e) {
                    e.printStackTrace();
                    HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
                }

                return true;

            default:
                return false;
        }
    }

    /**
     * Adds the settings fragment over the main container and puts it on the back stack, so
     * onBackPressed can pop it.
     */
    private void openSettingFragment() {
        try {
            HDMXPlayerSettings settingFragment = new HDMXPlayerSettings();

            FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
            mTransaction.add(R.id.rl_container_main, settingFragment);
            mTransaction.addToBackStack("");
            mTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
            showErrorToast();
        }

    }

    /**
     * Saves the URI string first, then takes a persistable read and write grant, so
     * getPersistedUriPermissions lists it across restarts and itHasHasProperStoreUri can compare
     * the two. If taking the grant throws, the string stays saved.
     */
    @SuppressLint("WrongConstant")
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void saveTreeUri(Intent resultData) {
        try {
            Uri treeUri = resultData.getData();
            mSessionManager.setTreeUri(treeUri.toString());
            this.getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);


        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerMainActivity.this, "Some Error Occurs");
        }
    }

    /**
     * Compares only the first persisted grant with the saved URI string; callers check the list is
     * non-empty first, since get(0) throws on an empty list.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public boolean itHasHasProperStoreUri(List<UriPermission> persistedUriPermissions) {
        boolean itHasHasProperStoreUri = false;
        Uri treeUri = persistedUriPermissions.get(0).getUri();
        String firstStoredUri = treeUri.toString();
        String treeUriString = mSessionManager.getTreeUri();
        if (firstStoredUri.equals(treeUriString)) {
            itHasHasProperStoreUri = true;
        }

        return itHasHasProperStoreUri;
    }

    // admob full screen ad
    private InterstitialAd createAdmobFullAd() {
        // The listener loads a fresh ad after each close, so the next show has one ready.
        InterstitialAd mInterstitialAdMob = new InterstitialAd(this);
        mInterstitialAdMob.setAdUnitId(getString(R.string.interstitial_full_screen));
        mInterstitialAdMob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                loadAdmobAd();
            }

        });
        return mInterstitialAdMob;
    }

    /**
     * Requests an ad for the interstitial made by createAdmobFullAd, which must exist first.
     */
    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);
    }

    /**
     * Shows the ad only once loaded; otherwise nothing happens.
     */
    private void showAdmobInterstitial() {
        if (mInterstitialAdMob != null) {
            if (mInterstitialAdMob.isLoaded()) {
                mInterstitialAdMob.show();
            }
        }
    }

    /**
     * Shows the folder's name, location, number of videos and their total size, with the
     * single-file part of the properties layout.
     */
    private void openPropertiesDialog(int pos) {
        View view = getLayoutInflater().inflate(R.layout.hdmxplayerdialog_properties, null);
        File folder = new File(mVideoFolderPath.get(pos));
        // The total sums the lengths of the folder's videos, matched by bucket name ignoring case;
        // a missing file adds 0.
        long size = 0;
        for (HDMXPlayerVideoViewInfo data : mAllVideosData) {
            if (mVideoFolder.get(pos).equalsIgnoreCase(data.getBucketName())) {
                size = size + new File(data.getFilePath()).length();
            }
        }
        view.findViewById(R.id.ll_proDiaMul_layout).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.tv_propDialog_title)).setText(mVideoFolder.get(pos));
        ((TextView) view.findViewById(R.id.tv_propDialog_file_type)).setText(String.format("%s videos", mListFolderContain.get(pos)));
        ((TextView) view.findViewById(R.id.tv_propDialog_valueName)).setText(folder.getName());
        ((TextView) view.findViewById(R.id.tv_propDialog_valueLocation)).setText(folder.getAbsolutePath());
        ((TextView) view.findViewById(R.id.tv_propDialog_valueDate)).setText(DateFormat.getDateInstance().format(new Date(folder.lastModified())));
        ((TextView) view.findViewById(R.id.tv_propDialog_valueSize)).setText(Formatter.formatFileSize(this, size));
        // OK has no listener, so it only dismisses.
        new AlertDialog.Builder(this).setView(view).setPositiveButton(R.string.ok, null).show();
    }
}
