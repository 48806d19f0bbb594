/*
 * Shows the videos of one media bucket, named by the starting intent, as a list or a three-column
 * grid, and lets the user play, share, rename, delete, hide or inspect them. onCreate builds
 * everything in a fixed order: views, helpers, the card's volume name, the bucket's videos, and
 * then a merge with stored playback rows into mListFromDb_final. That list backs the adapter, and
 * every click handler indexes it by position. A long press enters an action mode in which checked
 * rows gather in mList_selected for bulk delete, hide, share or properties. Files on the removable
 * card are changed through a persisted document-tree grant; without one, the request is kept in a
 * flag and a pending list and finished in onActivityResult once the user picks the tree. Each
 * resume loads an interstitial and schedules it to show four seconds later.
 */
package velnovan.hdvideoplayer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.ContextThemeWrapper;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import velnovan.hdvideoplayer.Adapter.HDMXPlayerVideoListAdapter;
import velnovan.hdvideoplayer.R;
import velnovan.hdvideoplayer.classes.HDMXPlayerFloatingService;
import velnovan.hdvideoplayer.classes.HDMXPlayerGetVideos;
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
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class HDMXPlayerVideoList extends AppCompatActivity implements HDMXPlayerRecyclerViewClickListener, HDMXPlayerBottomSheetDialogViewForVideoList.BottomSheetListener, PopupMenu.OnMenuItemClickListener {
    /**
     * Row type given to every video in list mode. adAdTypeContent and adAdTypeContentGird swap it
     * in place with TYPE_CONTENT_GRID when the layout changes.
     */
    private static final int TYPE_CONTENT = 1;
    /**
     * Set true by initObject on every creation; nothing in this class reads them afterwards.
     */
    public static boolean isFirstTimeOnCreate;
    public static boolean isFirstTimeOnCreateSingle;
    /**
     * Request code of the tree picker, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_STORAGE_ACCESS = 99;
    private static final int TYPE_CONTENT_GRID = 4;
    /**
     * Videos of the chosen bucket whose files still exist. getVideo filters them from the
     * device-wide mListVideoViewInfos, and dbProcess turns them into rows.
     */
    private ArrayList<HDMXPlayerVideoViewInfo> mList_video_info;
    private ArrayList<HDMXPlayerVideoViewInfo> mListVideoViewInfos;
    /**
     * Rows the adapter shows, and the list that every click position indexes. dbProcess clears and
     * refills this same object, and each new adapter is handed it.
     */
    private ArrayList<HDMXPlayerDbModel> mListFromDb_final;
    private Toolbar toolbar;
    private String mName;
    private TextView mTv_toolbar;
    private RecyclerView mRecyclerView;
    /**
     * Names of stored playback rows. Each dbProcess call appends to it, and it is only used for a
     * contains test, so repeated names do not change the result.
     */
    private ArrayList<String> mListFromDb;
    /**
     * Saved layout choice read from the session: 1 means grid and 0 means list.
     */
    private int isGrid;
    private int mClickCount;
    private TextView mTvName_prop;
    private TextView mTvLocation_prop_dialog;
    private TextView mTv_date_prop_dialog;
    private TextView mTvSize_prop_dialog;
    private TextView mFileName_prop_dialog;
    private TextView mTvFileType_prop_dialog;
    private TextView mTvTitle_prop_dialogMulti;
    private TextView mTvContain_prop_dialogMulti;
    private TextView mTvSize_prop_dialogMulti;
    private ImageView mImg_toolbar;
    private AlertDialog mPropertiesDial;
    private View mDialogView;
    private LinearLayout mLlPropMultFile;
    private LinearLayout mLlPropSingleFile;
    private AlertDialog mPropertiesDialogMulti;
    private TextView mTv_tbSelected;
    private ImageView mImg_tbMore;
    private RelativeLayout m_Rl_toolbar;
    private ImageView mImg_tb_actionDelete;
    private ImageView mImg_tb_actionMore;
    private RelativeLayout mRlToolBar_action;
    private ImageView mImg_back;
    private ImageView mImg_tbActionMultipleHide;
    private HDMXPlayerFIleUtilHelper mFIleUtilHelper;
    /**
     * True when a hide starts from a single row's sheet, so hideMultipleVideo hides only that row
     * instead of the selection.
     */
    private boolean mIsSingle;
    private ImageView mImg_tb_actionClose;
    private AlertDialog mConformHideDialog;
    /**
     * Rows checked in action mode. prepareSelection adds and removes them, and closeActionMode
     * empties the list; the toolbar's delete, hide, share and properties actions read it.
     */
    private ArrayList<HDMXPlayerDbModel> mList_selected;
    private LinearLayoutManager mLayoutManager;
    private HDMXPlayerVideoListAdapter mListAdapter;
    private ProgressBar mProgressBar;
    private HDMXPlayerDbHelper mDbHelper;
    private String mFileParentName;
    /**
     * Third slash segment of the first storage directory; for example "/storage/CARD" splits into
     * "", "storage" and "CARD", giving "CARD". It stays null when no card is reported, and then
     * every path counts as internal because equalsIgnoreCase(null) is false.
     */
    private String mSdCardName;
    private ArrayList<String> mList_video;
    /**
     * Path of the card file whose plain delete failed, kept while the tree is being picked.
     */
    private String mPathOfDeletingFile;
    private AlertDialog mHintDialog;
    /**
     * One of three flags, with isForHideFile and isForRenameFile, that tell performFileOperation
     * which request to finish once a tree is granted.
     */
    private boolean isForDeleteFile;
    private int mRvClickPosition;
    private HDMXPlayerUtilHelper mUtilHelper;
    /**
     * Target of the latest rename, set by renameVideoFile or getValidNameDocumentFileForRename;
     * its path is then rescanned.
     */
    private File mRenameTo;
    /**
     * The path and new name of a card rename, stored so the rename can finish after the grant
     * arrives.
     */
    private String mPathOfRenameFileExternal;
    private String mNewNameOfExternalFile;
    private boolean isForRenameFile;
    /**
     * Videos hidden by the current hide call, handed to the adapter so they are taken out of the
     * list.
     */
    private ArrayList<HDMXPlayerDbModel> mList_hide;
    /**
     * The videos a card delete or hide waits on while the user picks the tree; closeActionMode
     * clears the selection, not this copy.
     */
    private ArrayList<HDMXPlayerDbModel> mList_pending;
    private HDMXPlayerSessionManager mSessionManager;
    /**
     * Reloaded from the session before each append and written back whole, once per hidden video.
     */
    private ArrayList<HDMXPlayerDbModel> mList_private;
    /**
     * Dotted path made by the last hideFile or hideFileSdCardFinal call, read right after it to
     * build the private entry.
     */
    private String mHideFilePath;
    private boolean isForHideFile;
    private boolean isOnCreateCalled;
    /**
     * Reused by getList for every share of the selection.
     */
    private ArrayList<String> mShareList;
    private LinearLayout mLlAdContainer;
    private String mPathOfHideFilesFolder;
    /**
     * True between showActionMode and closeActionMode.
     */
    public boolean isInActionMode = false;
    /**
     * Number of checked rows shown in the action toolbar, raised and lowered together with
     * mList_selected.
     */
    private int counter = 0;
    private boolean isClicked = false;

    /**
     * Keeps the screen on while the list is visible. The whole setUpScreen chain runs inside one
     * try, so a failure at any step skips every later step and only shows a toast.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hdmxplayeractivity_video_list);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isOnCreateCalled = true;
        try {
            setUpScreen();
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerVideoList.this,"Some Error Occurs");
        }
    }

    /**
     * Order matters: views must exist before handlers and adapters touch them, initObject must
     * create the lists before getData fills them, getData must run before dbProcess, and
     * populateRecyclerView needs the rows dbProcess builds.
     */
    public void setUpScreen(){
        initToolbar();
        initViews();
        initObject();
        getSdCard();
        getClick();
        getData();
        dbProcess();
        populateRecyclerView();
        clickOnToolbar();
    }

    /**
     * The card is read from the first storage directory only; with several removable volumes, only
     * that one counts as the card.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void getSdCard() {
        boolean result = HDMXPlayerMainActivity.externalMemoryAvailable(this);
        if (result) {
            mSdCardName = HDMXPlayerMainActivity.getStorageDirectories(this)[0].split(Pattern.quote("/"))[2];
        }
    }

    /**
     * The normal toolbar's more icon opens the list menu through showPopUp.
     */
    private void getClick() {
        mImg_tbMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopUp(v);
            }
        });
    }

    /**
     * Chooses the menu by the anchor's id: the normal more icon gets the list menu and the
     * action-mode more icon gets the action menu. Both menus report to onMenuItemClick. An anchor
     * with any other id shows a popup with no items.
     */
    private void showPopUp(View v) {
        PopupMenu popup = new PopupMenu(new ContextThemeWrapper(HDMXPlayerVideoList.this, R.style.PopupMenu), v);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        if (v.getId() == R.id.img_toolbarList_more) {
            inflater.inflate(R.menu.hdmxplayermenu_list, popup.getMenu());
        } else if (v.getId() == R.id.img_tbVideoList_actionMore) {
            inflater.inflate(R.menu.hdmxplayermenu_action, popup.getMenu());
        }
        popup.show();
    }

    /**
     * Returns the third segment of the canonical parent folder; for example
     * "/storage/CARD/Movies/a.mp4" gives "CARD", which is compared with mSdCardName. Canonical
     * form resolves links, so a linked path still names its real volume. On IOException the value
     * kept from the previous call is returned.
     */
    public String getFileParent(String filePath) {
        try {
            mFileParentName = new File(filePath).getCanonicalFile().getParent().split(Pattern.quote("/"))[2];
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mFileParentName;
    }

    /**
     * Rebuilds mListFromDb_final, one entry per video in mList_video_info, in that order. A video
     * whose path matches a stored name takes that row's id, duration and percentage; any other
     * video gets zeros. All entries get TYPE_CONTENT. mListFromDb_final_withoutAd then refers to
     * the result.
     */
    private void dbProcess() {
        // Cleared first because this runs again after each rename or card hide and refills the
        // same list object the adapter holds.
        mListFromDb_final.clear();
        mDbHelper = new HDMXPlayerDbHelper(HDMXPlayerVideoList.this);
        // Stored names are gathered first so the loop below can use a quick contains test before
        // searching the rows.
        for (int i = 0; i < mDbHelper.getAllDurationFiles().size(); i++) {
            mListFromDb.add(mDbHelper.getAllDurationFiles().get(i).getName());
        }
        // With nothing stored, each video gets a row carrying only its path as name and path, its
        // media duration and TYPE_CONTENT.
        if (mListFromDb.isEmpty()) {
            for (int j = 0; j < mList_video_info.size(); j++) {
                HDMXPlayerDbModel dbModel = new HDMXPlayerDbModel();
                dbModel.setName(mList_video_info.get(j).getFilePath());
                dbModel.setVideo_duration(mList_video_info.get(j).getDuration());
                dbModel.setVideo_path(mList_video_info.get(j).getFilePath());
                dbModel.setType(TYPE_CONTENT);
                mListFromDb_final.add(dbModel);
            }
        } else {
            // The labelled continue stops at the first stored row whose name equals the video's
            // path. A video is therefore added once, even when the store holds several rows for
            // it.
            outerloop:
            for (int i = 0; i < mList_video_info.size(); i++) {
                if (mListFromDb.contains(mList_video_info.get(i).getFilePath())) {
                    for (HDMXPlayerDbModel fileModel : mDbHelper.getAllDurationFiles()) {
                        if (fileModel.getName() != null) {
                            if (fileModel.getName().equals(mList_video_info.get(i).getFilePath())) {
                                HDMXPlayerDbModel model = new HDMXPlayerDbModel();
                                model.setId(fileModel.getId());
                                model.setName(fileModel.getName());
                                // The stored name is used as the path here because it equals the
                                // video's path on this branch.
                                model.setVideo_path(fileModel.getName());
                                model.setDuration(fileModel.getDuration());
                                model.setPercentage(fileModel.getPercentage());
                                // The media duration always comes from the scanned video, while
                                // the duration and percentage fields keep the stored values.
                                model.setVideo_duration(mList_video_info.get(i).getDuration());
                                model.setType(TYPE_CONTENT);
                                mListFromDb_final.add(model);
                                continue outerloop;
                            }
                        }
                    }
                } else {
                    HDMXPlayerDbModel hdmxPlayerDbModel = new HDMXPlayerDbModel();
                    hdmxPlayerDbModel.setName(mList_video_info.get(i).getFilePath());
                    hdmxPlayerDbModel.setDuration(0);
                    hdmxPlayerDbModel.setPercentage(0);
                    hdmxPlayerDbModel.setVideo_path(mList_video_info.get(i).getFilePath());
                    hdmxPlayerDbModel.setVideo_duration(mList_video_info.get(i).getDuration());
                    hdmxPlayerDbModel.setId(0);
                    hdmxPlayerDbModel.setType(TYPE_CONTENT);
                    mListFromDb_final.add(hdmxPlayerDbModel);
                }
            }
        }
        adList(mListFromDb_final);
    }

    /**
     * Maps a shown position to the index of the same path in mListFromDb_final_withoutAd,
     * comparing without case. Because adList makes that the same list, any in-range position with
     * a unique path maps to itself. An out-of-range position or an unmatched path gives 0; for
     * example, position 7 on a 5-row list leaves the path as "" and returns 0.
     */
    public int getOriginalPosition(int sortedItemPosition) {
        String path = "";
        if (mListFromDb_final != null && !mListFromDb_final.isEmpty()) {
            if (sortedItemPosition < mListFromDb_final.size()) {
                path = mListFromDb_final.get(sortedItemPosition).getVideo_path();
            }
        }
        if (mListFromDb_final_withoutAd != null) {
            for (int i = 0; i < mListFromDb_final_withoutAd.size(); i++) {
                if (path.equalsIgnoreCase(mListFromDb_final_withoutAd.get(i).getVideo_path())) {
                    return i;
                }
            }
        }
        return 0;
    }

    private ArrayList<HDMXPlayerDbModel> mListFromDb_final_withoutAd;
    private ArrayList<HDMXPlayerDbModel> mListFromDb_without_extension;

    /**
     * The list looked up by getOriginalPosition is the shown list itself, so removals and rebuilds
     * keep the positions in step.
     */
    private void adList(ArrayList<HDMXPlayerDbModel> list) {
        mListFromDb_final_withoutAd = list;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Turns grid rows back into list rows in place; rows of any other type keep their type.
     */
    public void adAdTypeContent() {
        for (int i = 0; i < mListFromDb_final.size(); i++) {
            if (mListFromDb_final.get(i).getType() == TYPE_CONTENT_GRID) {
                mListFromDb_final.get(i).setType(TYPE_CONTENT);
            }
        }
    }

    /**
     * Turns list rows into grid rows in place; rows of any other type keep their type.
     */
    public void adAdTypeContentGird() {
        for (int i = 0; i < mListFromDb_final.size(); i++) {
            if (mListFromDb_final.get(i).getType() == TYPE_CONTENT) {
                mListFromDb_final.get(i).setType(TYPE_CONTENT_GRID);
            }
        }
    }

    /**
     * Wires the layout toggle, the back arrow and the action-mode buttons. Every handler refers to
     * views bound earlier by initViews.
     */
    private void clickOnToolbar() {
        mImg_toolbar.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // A true result from toggleItemViewType means list layout and saves 0, and false
                // means grid and saves 1. The row types are switched before notifyDataSetChanged
                // so rebound rows take the new type, and the saved choice is what
                // populateRecyclerView restores on the next start.
                if (mListAdapter.toggleItemViewType()) {
                    adAdTypeContent();
                    mSessionManager.setIsGridView(0);
                    mImg_toolbar.setImageResource(R.drawable.ic_view_list);
                    mLayoutManager = new LinearLayoutManager(HDMXPlayerVideoList.this);
                    mRecyclerView.setLayoutManager(mLayoutManager);
                } else {
                    adAdTypeContentGird();
                    mSessionManager.setIsGridView(1);
                    mImg_toolbar.setImageResource(R.drawable.ic_view_grid);
                    // Three columns: rows whose adapter view type is 2 or 3 span all three
                    // columns, and every other row fills one cell.
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(HDMXPlayerVideoList.this, 3);
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (mListAdapter.getItemViewType(position) == 2 ||
                                    mListAdapter.getItemViewType(position) == 3)
                                return 3;
                            return 1;
                        }

                    });
                    gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    mRecyclerView.setLayoutManager(gridLayoutManager);
                }
                mListAdapter.notifyDataSetChanged();
            }
        });

        mImg_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The action-mode more icon opens the action menu for share, properties and select.
        mImg_tb_actionMore.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                showPopUp(v);
            }
        });

        // Deleting asks for confirmation first; see showDeleteDialog.
        mImg_tb_actionDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        mImg_tb_actionClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActionMode();
            }
        });

        mImg_tbActionMultipleHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is ignored here because mIsSingle is set false on this path, also
                // after a cancelled single hide, so the current selection is hidden.
                mIsSingle = false;
                openConfirmHideDialog(0);
            }
        });
    }

    /**
     * In single mode the selection is cleared, filled with only the row at pos, and hidden;
     * otherwise a non-empty selection is hidden. mIsSingle is reset first so a later toolbar hide
     * does not reuse pos. Any exception ends in an error toast.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void hideMultipleVideo(int pos) {
        try {
            if (mIsSingle) {
                mIsSingle = false;
                if (mList_selected != null) {
                    mList_selected.clear();
                    // The selection list is reused as the carrier for the single row, and
                    // closeActionMode, called right after by the confirm dialog, empties it again.
                    mList_selected.add(mListFromDb_final.get(pos));
                    hideList(mList_selected);
                }
            } else {
                if (mList_selected != null && !mList_selected.isEmpty())
                    hideList(mList_selected);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showErrorToast();
        }
    }

    /**
     * Every video in the call is routed by the first video's volume. If it is on the card, the
     * whole list goes through the document tree; otherwise each file is renamed directly on disk.
     */
    @SuppressLint("WrongConstant")
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void hideList(ArrayList<HDMXPlayerDbModel> list) {
        // Emptied so that only this call's hidden videos are taken out of the adapter.
        mList_hide.clear();
        if (list != null && !list.isEmpty()) {
            mPathOfHideFilesFolder = String.valueOf(new File(list.get(0).getVideo_path()).getParentFile());
            // The volume is read from the video's path, which also holds for a video in the card's
            // root, whose folder has no volume segment of its own.
            if (getFileParent(list.get(0).getVideo_path()).equalsIgnoreCase(mSdCardName)) {
                hideFromSdCardCheckPermission(list);
            } else {
                for (int j = 0; j < list.size(); j++) {
                    // hideFile renames the video to its dotted name. Only a successful rename is
                    // recorded, rescanned and added to the private list.
                    if (hideFile(new File(list.get(j).getVideo_path()))) {
                        mList_hide.add(list.get(j));
                        mUtilHelper.scanFile(list.get(j).getVideo_path(), HDMXPlayerVideoList.this);
                        HDMXPlayerDbModel model = new HDMXPlayerDbModel();
                        // The media duration is held as a string and parsed to long here. A
                        // non-numeric value throws NumberFormatException, which hideMultipleVideo
                        // catches.
                        model.setDuration(Long.parseLong(list.get(j).getVideo_duration()));
                        model.setVideo_path(mHideFilePath);
                        model.setName(new File(mHideFilePath).getName());
                        // The session's private list is read fresh, extended by this entry and
                        // saved back, once for every hidden video.
                        mList_private.clear();
                        mList_private = mSessionManager.getPrivateDataList();
                        mList_private.add(model);
                        mSessionManager.setPrivateDataList(mList_private);
                        mProgressBar.setVisibility(View.VISIBLE);
                        // Every posted update shares mList_hide itself, so after the one-second
                        // delay each of them sees all the videos this call hid.
                        updateUiWithHandlerWhenHide(mList_hide);
                        HDMXPlayerUtilHelper.showSnackBar(HDMXPlayerVideoList.this, mRecyclerView, "Videos is Locked, watch in at private folder");
                    }
                }
            }
        }
    }

    /**
     * Confirming deletes the selected rows. Cancelling leaves action mode and drops the selection.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HDMXPlayerVideoList.this);
        builder.setTitle(R.string.delete_dialog);
        builder.setMessage(R.string.delete_message);
        builder.setPositiveButton(R.string.del, new DialogInterface.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteItem();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeActionMode();
            }
        });
        builder.create().show();
    }

    /**
     * Renames the file to the same name with a leading dot in the same folder, for example
     * "/x/Movies/a.mp4" to "/x/Movies/.a.mp4", and records that path in mHideFilePath.
     */
    public boolean hideFile(File mFileToBeHide) {
        File mHiddenFile = null;
        if (mFileToBeHide.exists()) {
            String dir = mFileToBeHide.getParent();
            String fileName = mFileToBeHide.getName();
            mHiddenFile = new File(dir, "." + fileName);
            mHideFilePath = mHiddenFile.getPath();
        }

        return mFileToBeHide.renameTo(mHiddenFile);
    }

    /**
     * Each selected video goes through deleteFromDirectory by its stored name. Action mode closes
     * afterwards in every case, which empties mList_selected; that is why fromSdCard copies the
     * selection before a tree grant can come back.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void deleteItem() {
        if (mList_selected.isEmpty()) {
            Toast.makeText(HDMXPlayerVideoList.this, "No video selected, no video delete", Toast.LENGTH_SHORT).show();
        } else {
            for (int i = 0; i < mList_selected.size(); i++) {
                deleteFromDirectory(mList_selected.get(i).getName());
            }
        }
        closeActionMode();
    }

    /**
     * Tries a plain delete first. When an existing file cannot be deleted, it is treated as a card
     * file and handed to fromSdCard. A missing path or a folder is ignored, and exceptions are
     * only logged.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void deleteFromDirectory(String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                if (!file.isDirectory()) {
                    if (file.delete()) {
                        mUtilHelper.scanFile(filePath, HDMXPlayerVideoList.this);
                        // After each successful delete, the whole selection is handed to the
                        // adapter's update, not just this file.
                        mListAdapter.updateAdapter(mList_selected);
                    } else {
                        fromSdCard(filePath);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no persisted grant, the delete intent and a copy of the selection are remembered and the
     * user is asked to pick the card root; deleting every selected video then continues in
     * performFileOperation. With a grant that is not the saved tree, nothing happens.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void fromSdCard(String filePath) {
        // Only the last failing path is kept here; the delete that runs after a grant works from
        // mList_pending instead.
        mPathOfDeletingFile = filePath;
        mList_pending = new ArrayList<>(mList_selected);
        List<UriPermission> uriPermissions = getContentResolver().getPersistedUriPermissions();
        if (uriPermissions.size() <= 0) {
            isForDeleteFile = true;
            isForHideFile = isForRenameFile = false;
            showSelectPathDialog();
        } else {
            // With the matching grant, only this path is deleted right away; each other failing
            // video reaches this method on its own.
            if (itHasHasProperStoreUri(uriPermissions)) {
                deleteFileFromSd(HDMXPlayerVideoList.this, uriPermissions.get(0).getUri(), mPathOfDeletingFile);
            }
        }
    }

    private void showSelectPathDialog() {
        // Each selected card video asks in turn; one dialog serves them all.
        if (mHintDialog != null && mHintDialog.isShowing()) {
            return;
        }
        // Yes opens the system tree picker. No only dismisses the dialog, so the pending flag
        // stays set until another request overwrites it.
        View view = getLayoutInflater().inflate(R.layout.hdmxplayerhint_sdcard_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(HDMXPlayerVideoList.this);
        TextView tvYes = view.findViewById(R.id.tv_sdcard_hint_yes);
        TextView tvNo = view.findViewById(R.id.tv_sdcard_hint_cancel);
        builder.setView(view);

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSrRootFirstTime();
                mHintDialog.dismiss();
            }
        });
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHintDialog.dismiss();
                Toast.makeText(HDMXPlayerVideoList.this, "Failed", Toast.LENGTH_SHORT).show();
            }
        });
        mHintDialog = builder.create();
        mHintDialog.show();
    }

    /**
     * ACTION_OPEN_DOCUMENT_TREE lets the user pick a folder tree; the answer arrives in
     * onActivityResult under REQUEST_CODE_STORAGE_ACCESS.
     */
    private void selectSrRootFirstTime() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(intent, REQUEST_CODE_STORAGE_ACCESS);
    }

    /**
     * Clears the selection, the counter and its text together so the "items selected" text and
     * mList_selected stay consistent.
     */
    @SuppressLint("WrongConstant")
    private void closeActionMode() {
        mList_selected.clear();
        counter = 0;
        updateCounter(counter);
        isInActionMode = false;
        // Brings back the normal toolbar. notifyDataSetChanged redraws the rows after the
        // selection and isInActionMode have changed.
        m_Rl_toolbar.setVisibility(View.VISIBLE);
        mRlToolBar_action.setVisibility(View.GONE);
        mListAdapter.notifyDataSetChanged();
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar_videoList);
        setSupportActionBar(toolbar);
    }

    /**
     * Only a successful answer to the tree request is handled. A cancellation or any other request
     * code does nothing and leaves any pending flag set.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent resultData) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_STORAGE_ACCESS) {
            if (resultData == null) {
                return;
            }
            Uri treeUri = resultData.getData();
            if (treeUri == null) {
                return;
            }
            // For an accepted tree, the grant is saved and persisted before the pending operation
            // runs, because the rename branch reads the tree back from the session. For any other
            // tree, the picker opens again.
            if (mFIleUtilHelper.isProperSdFolder(treeUri)) {
                saveTreeUri(resultData);
                performFileOperation(treeUri);
            } else {
                selectSrRootFirstTime();
                HDMXPlayerUtilHelper.showSnackBar(HDMXPlayerVideoList.this, mRecyclerView, "please select SDCARD");
            }
        }
    }

    /**
     * Each flag is cleared before its action so a later grant does not repeat it, and setting one
     * clears the others, so only the latest request waits. Only one pending action runs per grant,
     * checked in the order delete, hide, rename. Delete and hide act on the copy taken when the
     * grant was asked for; videos already deleted are not found and are skipped.
     */
    private void performFileOperation(Uri treeUri) {
        if (isForDeleteFile) {
            isForDeleteFile = false;
            for (int i = 0; i < mList_pending.size(); i++) {
                // Each pending video is deleted by its stored name, which holds its path.
                deleteFileFromSd(HDMXPlayerVideoList.this, treeUri, mList_pending.get(i).getName());
            }
        } else if (isForHideFile) {
            isForHideFile = false;
            hideMultipleVideoExternal(mList_pending, treeUri);
        } else if (isForRenameFile) {
            isForRenameFile = false;
            // The rename uses the tree saved by saveTreeUri, which here equals treeUri, together
            // with the path and name stored by renameExternalFile.
            renameExternalFileAfterPermission(Uri.parse(mSessionManager.getTreeUri()), mPathOfRenameFileExternal, mNewNameOfExternalFile);
        }
    }

    /**
     * Walks down from the tree root using path segments from index 3 on; for example
     * "/storage/CARD/Movies/a.mp4" looks up "Movies" and then "a.mp4". This takes the granted tree
     * to be the card root. If any segment is missing, the result turns null and nothing is
     * renamed.
     */
    private void renameExternalFileAfterPermission(Uri uri, String filePath, String newName) {
        DocumentFile documentFile = DocumentFile.fromTreeUri(HDMXPlayerVideoList.this, uri);
        String[] parts = new File(filePath).getPath().split("\\/");
        for (int i = 3; i < parts.length; i++) {
            if (documentFile != null) {
                documentFile = documentFile.findFile(parts[i]);
            }
        }
        if (documentFile != null) {
            renameDocumentFile(documentFile, filePath, newName);
        }
    }

    /**
     * After one second, reloads the bucket's videos, rebuilds the rows and a fresh adapter, hides
     * the progress bar and reports the rename. The delay runs on a handler bound to the calling
     * thread.
     */
    public void updateUiWithHandler() {
        new Handler().postDelayed(new Runnable() {
            @SuppressLint("WrongConstant")
            @Override
            public void run() {
                getVideo();
                dbProcess();
                populateRecyclerView();
                mListAdapter.notifyDataSetChanged();
                mProgressBar.setVisibility(View.GONE);
                HDMXPlayerUtilHelper.showSnackBar(HDMXPlayerVideoList.this, mRecyclerView, "Video is Renamed");
            }
        }, 1000);
    }

    /**
     * After one second, takes the given videos out of the adapter through updateAdapter and hides
     * the progress bar, without reloading from the media store.
     */
    public void updateUiWithHandlerWhenHide(final ArrayList<HDMXPlayerDbModel> list) {
        new Handler().postDelayed(new Runnable() {
            @SuppressLint("WrongConstant")
            @Override
            public void run() {
                mListAdapter.updateAdapter(list);
                mProgressBar.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * DocumentFile.renameTo takes a bare display name, so only the built file's name is passed. On
     * success, the new path is rescanned and the list reloads after the delay; on failure nothing
     * is shown.
     */
    @SuppressLint("WrongConstant")
    private void renameDocumentFile(DocumentFile documentFile, String filePathS, String newName) {
        mRenameTo = getValidNameDocumentFileForRename(documentFile, filePathS, newName);
        if (documentFile.renameTo(mRenameTo.getName())) {
            mUtilHelper.scanFile(mRenameTo.getAbsolutePath(), HDMXPlayerVideoList.this);
            mProgressBar.setVisibility(View.VISIBLE);
            updateUiWithHandler();
        }
    }

    /**
     * Keeps the old extension, taken as the text after the last dot of the full path; for example
     * "/x/Movies/a.mp4" renamed to "b" becomes "/x/Movies/b.mp4" in the same folder.
     */
    private File getValidNameDocumentFileForRename(DocumentFile documentFile, String filePathS, String newName) {
        String[] array = filePathS.split("\\.");
        String ext = array[array.length - 1];
        mRenameTo = new File(new File(filePathS).getParent(), newName + "." + ext);
        return mRenameTo;
    }

    /**
     * isGrid, the saved choice, 1 builds a grid adapter with grid rows and 0 a list adapter; any
     * other value builds none.
     */
    private void populateRecyclerView() {
        isGrid = mSessionManager.getIsGridView();
        if (isGrid == 1) {
            // Rows are typed for the grid before the adapter is built, so the first bind already
            // uses grid cells.
            adAdTypeContentGird();
            mImg_toolbar.setImageResource(R.drawable.ic_view_grid);
            mListAdapter = new HDMXPlayerVideoListAdapter(mListFromDb_final, HDMXPlayerVideoList.this, false);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(HDMXPlayerVideoList.this, 3);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Same span rule as the toggle: view types 2 and 3 take all three columns, and
                    // every other row takes one.
                    if (mListAdapter.getItemViewType(position) == 2 ||
                            mListAdapter.getItemViewType(position) == 3)
                        return 3;
                    return 1;
                }

            });
            gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(gridLayoutManager);
        } else if (isGrid == 0) {
            mListAdapter = new HDMXPlayerVideoListAdapter(mListFromDb_final, HDMXPlayerVideoList.this, true);
            mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);
        }
        // Keeps up to one cached view per row off screen, so scrolling back over rows does not
        // rebind them.
        mRecyclerView.setItemViewCacheSize(mListFromDb_final.size());
        mRecyclerView.setAdapter(mListAdapter);
        // Row taps and long presses come back to this activity through recyclerViewListClicked and
        // recyclerViewListLongClicked.
        mListAdapter.setOnItemClickListener(this);
    }

    /**
     * Videos load only when FROM is "main_page", ignoring case; otherwise mName stays unset, the
     * title is not changed and the lists stay empty.
     */
    private void getData() {
        if (getIntent().getExtras() != null) {
            String mFrom = getIntent().getStringExtra("FROM");
            if (mFrom.equalsIgnoreCase("main_page")) {
                mName = getIntent().getStringExtra("mName");
                mTv_toolbar.setText(mName);
                getVideo();
            }
        }
    }

    /**
     * Both lists are cleared so a reload after a rename or hide starts fresh. getAllVideosData
     * fills the device-wide list, which is then filtered to rows whose bucket name equals mName,
     * ignoring case.
     */
    private void getVideo() {
        mListVideoViewInfos.clear();
        mList_video_info.clear();
        HDMXPlayerGetVideos mGetVideo = new HDMXPlayerGetVideos();
        mGetVideo.getAllVideosData(HDMXPlayerVideoList.this, mListVideoViewInfos);
        if (mListVideoViewInfos != null && !mListVideoViewInfos.isEmpty()) {
            if (!mName.isEmpty()) {
                for (int i = 0; i < mListVideoViewInfos.size(); i++) {
                    if (mName.equalsIgnoreCase(mListVideoViewInfos.get(i).getBucketName())) {
                        mList_video_info.add(mListVideoViewInfos.get(i));
                    }
                }
                // Drops rows whose file is gone. j steps back after each removal so the element
                // shifted into slot j is checked too; for example, removing index 2 of 5 moves the
                // old index 3 into slot 2, which is then checked.
                for (int j = 0; j < mList_video_info.size(); j++) {
                    File file = new File(mList_video_info.get(j).getFilePath());
                    if (!file.exists()) {
                        mList_video_info.remove(j);
                        j--;
                    }
                }
            }
        }
    }


    /**
     * Creates every list before getData and dbProcess use them. The grid choice is read here, and
     * populateRecyclerView reads it again.
     */
    private void initObject() {
        isFirstTimeOnCreateSingle = true;
        isFirstTimeOnCreate = true;
        mSessionManager = new HDMXPlayerSessionManager(HDMXPlayerVideoList.this);
        mList_video = new ArrayList<>();
        mListFromDb = new ArrayList<>();
        mListFromDb_final = new ArrayList<>();
        mList_video_info = new ArrayList<>();
        mListVideoViewInfos = new ArrayList<>();
        mList_selected = new ArrayList<>();
        mUtilHelper = new HDMXPlayerUtilHelper();
        mList_private = new ArrayList<>();
        mFIleUtilHelper = new HDMXPlayerFIleUtilHelper();
        mShareList = new ArrayList<>();
        mList_hide = new ArrayList<>();
        mList_pending = new ArrayList<>();
        isGrid = mSessionManager.getIsGridView();
        mListFromDb_final_withoutAd = new ArrayList<>();
        mListFromDb_without_extension = new ArrayList<>();
    }

    /**
     * Binds the toolbars, action-mode buttons, list and progress bar, and then the reusable
     * properties view.
     */
    private void initViews() {
        mRecyclerView = findViewById(R.id.rv_videoList);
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
        mImg_tbActionMultipleHide = findViewById(R.id.img_tbVideoList_hideMultiple);
        mProgressBar = findViewById(R.id.pb_videoList);
        bindViewOfPropertiesDialog();
    }

    /**
     * The properties layout is inflated once and reused by both properties dialogs, which switch
     * between its single-file and multi-file sections.
     */
    private void bindViewOfPropertiesDialog() {
        mDialogView = getLayoutInflater().inflate(R.layout.hdmxplayerdialog_properties, null);
        mLlPropMultFile = mDialogView.findViewById(R.id.ll_proDiaMul_layout);
        mLlPropSingleFile = mDialogView.findViewById(R.id.ll_propDialog_video);
        mTvName_prop = mDialogView.findViewById(R.id.tv_propDialog_valueName);
        mTvLocation_prop_dialog = mDialogView.findViewById(R.id.tv_propDialog_valueLocation);
        mTv_date_prop_dialog = mDialogView.findViewById(R.id.tv_propDialog_valueDate);
        mTvSize_prop_dialog = mDialogView.findViewById(R.id.tv_propDialog_valueSize);
        mFileName_prop_dialog = mDialogView.findViewById(R.id.tv_propDialog_title);
        mTvFileType_prop_dialog = mDialogView.findViewById(R.id.tv_propDialog_file_type);
        mTvTitle_prop_dialogMulti = mDialogView.findViewById(R.id.tv_propDialogMultiple_title);
        mTvContain_prop_dialogMulti = mDialogView.findViewById(R.id.tv_propDialMultiValueContain);
        mTvSize_prop_dialogMulti = mDialogView.findViewById(R.id.tv_propDialMultiValueSize);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns true when any running service's class name equals that of HDMXPlayerFloatingService.
     */
    @SuppressLint("WrongConstant")
    private boolean isMyServiceRunning(Context mContext) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (HDMXPlayerFloatingService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches by the id of the clicked view.
     */
    @Override
    public void recyclerViewListClicked(View v, int position) {
        if (v.getId() == R.id.cv_row_videoList) {
            // A row tap maps the position through getOriginalPosition, closes action mode, stops
            // the floating player if it is running, and opens the player at that index.
            mRvClickPosition = getOriginalPosition(position);
            closeActionMode();
            if (isMyServiceRunning(HDMXPlayerVideoList.this)) {
                stopService(new Intent(HDMXPlayerVideoList.this, HDMXPlayerFloatingService.class));
            }
            openPlayActivity(mRvClickPosition);

        } else if (v.getId() == R.id.img_row_more_videoList) {
            // The sheet's bundle carries the source tag, the row's stored name and its position.
            Bundle bundle = new Bundle();
            HDMXPlayerBottomSheetDialogViewForVideoList bottomSheetDialogView = new HDMXPlayerBottomSheetDialogViewForVideoList();
            bundle.putString("FROM", "video_list");
            bundle.putString("name", mListFromDb_final.get(position).getName());
            bundle.putInt("click_position", position);
            bottomSheetDialogView.setArguments(bundle);
            bottomSheetDialogView.show(getSupportFragmentManager(), "bottom_view_video_list");
        } else if (v.getId() == R.id.img_toolbarList_more) {
            openPopUp();
        }
    }

    /**
     * Passes every row of the bucket together with the chosen index to the player.
     */
    private void openPlayActivity(int position) {
        Intent intent = new Intent(HDMXPlayerVideoList.this, HDMXPlayerPlayer.class);
        intent.putExtra("video_list", mListFromDb_final);
        intent.putExtra("video_position", position);
        intent.putExtra("FROM", "videoList");
        startActivity(intent);
    }

    /**
     * A long press on any row enters action mode; the pressed row is not checked by this method.
     */
    @Override
    public void recyclerViewListLongClicked(View v, int position) {
        showActionMode();
    }

    /**
     * Swaps the normal toolbar for the action toolbar and redraws the rows in their selectable
     * form.
     */
    @SuppressLint("WrongConstant")
    private void showActionMode() {
        try {
            isInActionMode = true;
            m_Rl_toolbar.setVisibility(View.GONE);
            mRlToolBar_action.setVisibility(View.VISIBLE);
            mListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerVideoList.this,getString(R.string.some_error));
        }
    }

    /**
     * Receives one row's action with its position, as the bottom sheet's listener. Hide sets
     * mIsSingle so only that row is hidden, properties fills the single-file dialog, rename
     * prefills the current name, and share sends the one file. Any other type does nothing.
     */
    @Override
    public void onClicked(String type, int mClickPosition) {
        try {
            if (type.equalsIgnoreCase("hide")) {
                mIsSingle = true;
                openConfirmHideDialog(mClickPosition);
            } else if (type.equalsIgnoreCase("properties")) {
                String[] mPropValue = getFileDetail(mClickPosition);
                openPropertiesDialog(mPropValue);
            } else if (type.equalsIgnoreCase("rename_video_list")) {
                String name = getName(mClickPosition);
                openRenameFileDialog(mClickPosition, name);
            } else if (type.equalsIgnoreCase("share_video")) {
                shareVideo(mClickPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerVideoList.this,getString(R.string.some_error));
        }

    }

    /**
     * Takes the row's file name through stripExtension; renameFile compares this value to detect
     * an unchanged name.
     */
    private String getName(int position) {
        String name = new File(mListFromDb_final.get(position).getName()).getName();
        return HDMXPlayerFIleUtilHelper.stripExtension(name);
    }


    /**
     * Sends a single file through the same multi-send intent that the selection share uses.
     */
    private void shareVideo(int position) {
        ArrayList<String> list = new ArrayList<>();
        list.add(getVideoPath(position));
        openShareIntent(list);
    }

    private String getVideoPath(int position) {
        return mListFromDb_final.get(position).getVideo_path();
    }

    /**
     * Prefills the current name. Rename hands the typed text to renameFile, and Cancel only shows
     * a toast.
     */
    private void openRenameFileDialog(final int position, String name) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(HDMXPlayerVideoList.this);
            final EditText input = new EditText(HDMXPlayerVideoList.this);
            input.setText(name);
            builder.setView(input);
            builder.setTitle("Rename to");
            builder.setPositiveButton("Rename", new DialogInterface.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String name = input.getText().toString();
                    renameFile(name, position);
                }
            });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(HDMXPlayerVideoList.this, "Cancel", Toast.LENGTH_SHORT).show();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerVideoList.this,getString(R.string.some_error));
        }
    }

    /**
     * Blank names and names equal to the current one, ignoring case, are skipped; for example,
     * "Clip" typed over "clip" does nothing. Exceptions end in a toast.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void renameFile(String name, int pos) {
        try {
            String filePathFroRename = mListFromDb_final.get(pos).getVideo_path();
            String oldName = getName(pos);
            if (!(name.trim().length() == 0) && !name.equalsIgnoreCase(oldName)) {
                checkForSdcardFile(filePathFroRename, name);
            }
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerVideoList.this, "Some error occurs");
        }
    }

    /**
     * Routes the rename by volume: a path on the card goes through the document tree, and any
     * other path is renamed directly on disk.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void checkForSdcardFile(String filePathFroRename, String name) {
        if (getFileParent(filePathFroRename).equalsIgnoreCase(mSdCardName)) {
            renameExternalFile(filePathFroRename, name);
        } else {
            renameInternalFile(filePathFroRename, name);
        }
    }

    /**
     * The path and name are stored first so performFileOperation can finish the rename after a
     * grant. Without a matching grant, the rename waits for the picker.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void renameExternalFile(String filePath, String newName) {
        mPathOfRenameFileExternal = filePath;
        mNewNameOfExternalFile = newName;
        boolean isPermit = checkForPermission();
        if (isPermit) {
            renameExternalFileAfterPermission(Uri.parse(mSessionManager.getTreeUri()), filePath, newName);
        } else {
            isForRenameFile = true;
            isForDeleteFile = isForHideFile = false;
            promoteForSAFDialog();
        }
    }

    private void promoteForSAFDialog() {
        showSelectPathDialog();
    }

    /**
     * True only when at least one grant is persisted and the first grant equals the saved tree
     * string.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private boolean checkForPermission() {
        boolean properUri = false;
        List<UriPermission> uriPermissions = getContentResolver().getPersistedUriPermissions();
        if (uriPermissions.size() > 0) {
            if (itHasHasProperStoreUri(uriPermissions)) {
                properUri = true;
            }
        }
        return properUri;
    }

    /**
     * The new name keeps the text after the last dot of the full path as its extension and stays
     * in the same folder. The rename returns true only if the file system rename succeeds.
     */
    private boolean renameVideoFile(String oldPath, String newName) {
        String[] array = oldPath.split("\\.");
        String ext = array[array.length - 1];
        String newNAmeVideoFile = newName + "." + ext;
        File fileForName = new File(oldPath);
        if (fileForName.exists()) {
            mRenameTo = new File(fileForName.getParent(), newNAmeVideoFile);
        }

        if (fileForName.renameTo(mRenameTo)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * On success, rescans the new path and reloads after the delay; on failure, shows an error
     * snackbar.
     */
    @SuppressLint("WrongConstant")
    private void renameInternalFile(String oldPath, String newName) {
        boolean rename = renameVideoFile(oldPath, newName);
        if (rename) {
            mUtilHelper.scanFile(mRenameTo.getAbsolutePath(), HDMXPlayerVideoList.this);
            mProgressBar.setVisibility(View.VISIBLE);
            updateUiWithHandler();
        } else {
            HDMXPlayerUtilHelper.showSnackBar(HDMXPlayerVideoList.this,
                    mRecyclerView, "Some error occurs");
        }
    }

    /**
     * Fills the four slots that openPropertiesDialog reads in order: name, absolute location,
     * modified date and formatted size.
     */
    private String[] getFileDetail(int mClickPosition) {
        String[] mPropValue = new String[4];
        String fileName = new File(mListFromDb_final.get(mClickPosition).getName()).getName();
        String fileLocation = getFileLocation(mListFromDb_final.get(mClickPosition).getVideo_path());
        String fileDate = getFileDate(mListFromDb_final.get(mClickPosition).getVideo_path());
        String fileSize = getFileSize(mListFromDb_final.get(mClickPosition).getVideo_path());
        mPropValue[0] = fileName;
        mPropValue[1] = fileLocation;
        mPropValue[2] = fileDate;
        mPropValue[3] = fileSize;
        return mPropValue;
    }

    /**
     * Formats the modification time in the default date style. A missing file has lastModified 0,
     * so it shows the epoch date.
     */
    private String getFileDate(String video_path) {
        return DateFormat.getDateInstance().format(new Date(new File(video_path).lastModified()));
    }

    private String getFileLocation(String video_path) {
        return new File(video_path).getAbsolutePath();
    }

    /**
     * A missing file has length 0 and shows as zero bytes.
     */
    private String getFileSize(String video_path) {
        return Formatter.formatFileSize(HDMXPlayerVideoList.this, new File(video_path).length());
    }

    /**
     * Hiding must run before closeActionMode, because closeActionMode empties mList_selected,
     * which the hide reads. Both buttons close action mode, so the selection is empty afterwards.
     */
    private void openConfirmHideDialog(final int itemCurrentPos) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(HDMXPlayerVideoList.this);
            builder.setTitle(R.string.lock_conform);
            builder.setMessage(R.string.lock_conform_desc);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    hideMultipleVideo(itemCurrentPos);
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
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerVideoList.this,getString(R.string.some_error));
        }
    }

    /**
     * Same grant handling as fromSdCard: with no grant the hide waits for the picker with a copy of
     * the list, and with a grant for a different tree nothing is hidden.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void hideFromSdCardCheckPermission(ArrayList<HDMXPlayerDbModel> list) {
        List<UriPermission> uriPermissions = getContentResolver().getPersistedUriPermissions();
        if (uriPermissions.size() <= 0) {
            mList_pending = new ArrayList<>(list);
            isForHideFile = true;
            isForDeleteFile = isForRenameFile = false;
            showSelectPathDialog();
        } else {
            if (itHasHasProperStoreUri(uriPermissions)) {
                // With the matching grant, the hide runs at once against the first persisted tree.
                hideMultipleVideoExternal(list, uriPermissions.get(0).getUri());
            }
        }
    }

    /**
     * For each video, walks down from the tree root along path segments from index 3 and hides the
     * document it finds. The walk starts again for each video because findFile moves documentFile
     * down the tree.
     */
    private void hideMultipleVideoExternal(ArrayList<HDMXPlayerDbModel> list, Uri treeUri) {
        for (int j = 0; j < list.size(); j++) {
            DocumentFile documentFile = DocumentFile.fromTreeUri(HDMXPlayerVideoList.this, treeUri);
            File fileBeHide = new File(list.get(j).getVideo_path());
            // The duration passes through String.valueOf and parseInt, so a value beyond the int
            // range throws NumberFormatException.
            int duration = Integer.parseInt(String.valueOf(list.get(j).getDuration()));
            String[] parts = fileBeHide.getPath().split("\\/");
            for (int i = 3; i < parts.length; i++) {
                if (documentFile != null) {
                    documentFile = documentFile.findFile(parts[i]);
                }
            }
            if (documentFile != null) {
                mList_hide.addAll(list);
                hideFileSdCardFinal(fileBeHide, documentFile, list.get(j).getVideo_path(), duration);
            }
        }
    }

    /**
     * Builds the dotted name as hideFile does and renames the document to it; lastName is the part
     * after the final slash, for example ".a.mp4". On success, the old path is rescanned, a
     * private entry is appended to the session list, and the list is rebuilt immediately instead
     * of after a delay.
     */
    private void hideFileSdCardFinal(File fileBeHide, DocumentFile documentFile, String path, int duration) {
        File mDirectory = fileBeHide.getParentFile();
        String mFileName = fileBeHide.getName();
        File mHiddenFile = new File(mDirectory, "." + mFileName);
        mHideFilePath = mHiddenFile.getPath();
        String lastName = mHideFilePath.substring(mHideFilePath.lastIndexOf("/") + 1);
        boolean result = documentFile.renameTo(lastName);
        if (result) {
            mUtilHelper.scanFile(path, HDMXPlayerVideoList.this);
            HDMXPlayerDbModel model = new HDMXPlayerDbModel();
            model.setDuration(duration);
            model.setVideo_path(mHideFilePath);
            model.setName(new File(mHideFilePath).getName());
            mList_private.clear();
            mList_private = mSessionManager.getPrivateDataList();
            mList_private.add(model);
            mSessionManager.setPrivateDataList(mList_private);
            getVideo();
            dbProcess();
            populateRecyclerView();
            mListAdapter.notifyDataSetChanged();
            // The snackbar is anchored on the action-mode title view.
            HDMXPlayerUtilHelper.showSnackBar(HDMXPlayerVideoList.this, mTv_tbSelected, "Video is locked");
        }
    }

    /**
     * Handles both popup menus by item id. Share and properties act on mList_selected, and select
     * enters action mode; any other id returns false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.action_list_action_share:
                shareMultipleVideo();
                result = true;
                break;

            case R.id.action_list_action_properties:
                getFileDetailFromAction();
                result = true;
                break;
            case R.id.action_list_select:
                showActionMode();
                result = true;
                break;

        }
        return result;
    }

    /**
     * getList always returns a list, so an empty selection still opens a share with no streams.
     */
    private void shareMultipleVideo() {
        try {
            ArrayList<String> list = getList();
            if (list != null) {
                openShareIntent(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerVideoList.this,getString(R.string.some_error));
        }

    }

    /**
     * Each path becomes a content URI from FileProvider, with the package name as the authority,
     * so a provider declared under that authority whose paths cover the file is required. Any
     * failure ends in the error toast. ACTION_SEND_MULTIPLE is used even for one video.
     */
    private void openShareIntent(ArrayList<String> list) {
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("video/*");
            ArrayList<Uri> shareList = new ArrayList<>();
            for (String uri : list) {
                shareList.add(FileProvider.getUriForFile(
                        HDMXPlayerVideoList.this, getPackageName(), new File(uri)));
            }
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareList);
            startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerVideoList.this,getString(R.string.some_error));
        }
    }

    /**
     * Refills the shared mShareList with the selected paths and returns that same list object on
     * every call.
     */
    private ArrayList<String> getList() {
        mShareList.clear();
        if (mList_selected != null && !mList_selected.isEmpty()) {
            for (int i = 0; i < mList_selected.size(); i++) {
                mShareList.add(mList_selected.get(i).getVideo_path());
            }
        }
        return mShareList;
    }

    /**
     * One selected video fills the single-file dialog. Two or more show the count and the summed
     * size; for example, three files of 100, 200 and 300 bytes report 3 and a formatted 600 bytes.
     * A missing file adds 0. Only NumberFormatException is caught here.
     */
    private void getFileDetailFromAction() {
        try {
            if (mList_selected != null && !mList_selected.isEmpty()) {
                if (mList_selected.size() < 2) {
                    String[] mPropValue = new String[4];
                    String name = new File(mList_selected.get(0).getName()).getName();
                    String fileSize = getFileSize(mList_selected.get(0).getVideo_path());
                    String fileLocation = getFileLocation(mList_selected.get(0).getVideo_path());
                    String fileDate = getFileDate(mList_selected.get(0).getVideo_path());
                    mPropValue[0] = name;
                    mPropValue[1] = fileLocation;
                    mPropValue[2] = fileDate;
                    mPropValue[3] = fileSize;
                    openPropertiesDialog(mPropValue);
                } else {
                    long size = 0;
                    String[] mPropValue = new String[2];
                    for (int i = 0; i < mList_selected.size(); i++) {
                        long length = new File(mList_selected.get(i).getVideo_path()).length();
                        size = size + length;
                    }
                    mPropValue[0] = String.valueOf(mList_selected.size());
                    mPropValue[1] = Formatter.formatFileSize(HDMXPlayerVideoList.this, size);
                    openPropertiesDialogForMultipleFile(mPropValue);
                }
            } else {
                HDMXPlayerUtilHelper.showSnackBar(HDMXPlayerVideoList.this, mRecyclerView, "No Video Selected");
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerVideoList.this,getString(R.string.some_error));
        }
    }

    /**
     * The shared view is detached from its old parent first, since a view can have only one parent
     * and a second dialog could not take it otherwise.
     */
    private void openPropertiesDialogForMultipleFile(String[] mPropValue) {
        bindDialogViewAndDataMultipleFile(mPropValue);
        AlertDialog.Builder builder = new AlertDialog.Builder(HDMXPlayerVideoList.this);
        if (mDialogView.getParent() != null)
            ((ViewGroup) mDialogView.getParent()).removeView(mDialogView);
        builder.setView(mDialogView);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPropertiesDialogMulti.dismiss();
            }
        });
        mPropertiesDialogMulti = builder.create();
        mPropertiesDialogMulti.show();

    }

    /**
     * Shows the multi-file section, hides the single-file one, and fills the title, count and
     * total size.
     */
    @SuppressLint("WrongConstant")
    private void bindDialogViewAndDataMultipleFile(String[] mPropValue) {
        mLlPropSingleFile.setVisibility(View.GONE);
        mLlPropMultFile.setVisibility(View.VISIBLE);
        mTvTitle_prop_dialogMulti.setText(R.string.prop_multi_dialog);
        mTvContain_prop_dialogMulti.setText(mPropValue[0]);
        mTvSize_prop_dialogMulti.setText(mPropValue[1]);
    }

    /**
     * Same detaching step as the multi-file dialog, because both dialogs reuse mDialogView.
     */
    private void openPropertiesDialog(String[] mPropValue) {
        try {
            bindDialogViewAndData(mPropValue);
            AlertDialog.Builder builder = new AlertDialog.Builder(HDMXPlayerVideoList.this);
            if (mDialogView.getParent() != null)
                ((ViewGroup) mDialogView.getParent()).removeView(mDialogView);
            builder.setView(mDialogView);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mPropertiesDial.dismiss();
                }
            });
            mPropertiesDial = builder.create();
            mPropertiesDial.show();
        } catch (Exception e) {
            e.printStackTrace();
            HDMXPlayerUtilHelper.showToast(HDMXPlayerVideoList.this,getString(R.string.some_error));
        }
    }

    /**
     * Slot 0 fills both the title and the name row. The slot order must match getFileDetail and
     * getFileDetailFromAction.
     */
    @SuppressLint("WrongConstant")
    private void bindDialogViewAndData(String[] mPropValue) {
        mLlPropSingleFile.setVisibility(View.VISIBLE);
        mLlPropMultFile.setVisibility(View.GONE);
        mTvFileType_prop_dialog.setText(R.string.file_type_prop);
        mFileName_prop_dialog.setText(mPropValue[0]);
        mTvName_prop.setText(mPropValue[0]);
        mTvLocation_prop_dialog.setText(mPropValue[1]);
        mTv_date_prop_dialog.setText(mPropValue[2]);
        mTvSize_prop_dialog.setText(mPropValue[3]);
    }

    /**
     * The view must be a CheckBox, or the cast throws. A checked box adds the row and raises the
     * counter; an unchecked box removes the row and lowers the counter.
     */
    public void prepareSelection(View view, int position) {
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

    /**
     * Zero shows the zero-items string. Any other count, for example 3, shows "3  items selected"
     * through MessageFormat.
     */
    public void updateCounter(int counter) {
        if (counter == 0) {
            mTv_tbSelected.setText(R.string.zero_item);
        } else {
            mTv_tbSelected.setText(MessageFormat.format("{0}  items selected", counter));
        }
    }

    /**
     * Finds the file under the granted tree from path part 3 and deletes it. On success it rescans
     * the path and takes the videos of the request out of the adapter; the message counts every
     * video of the request, not only this one.
     */
    public void deleteFileFromSd(Context context, Uri treeUri, String videoPath) {
        DocumentFile docFile = DocumentFile.fromTreeUri(context, treeUri);
        // Segments from index 3 on are looked up under the tree root; for example
        // "/storage/CARD/Movies/a.mp4" resolves "Movies" and then "a.mp4".
        String[] parts = new File(videoPath).getPath().split("\\/");
        for (int i = 3; i < parts.length; i++) {
            if (docFile != null)
                docFile = docFile.findFile(parts[i]);
        }

        // A missing segment or a failed delete does nothing and shows no message.
        if (docFile != null) {
            boolean delete = docFile.delete();
            if (delete) {
                mUtilHelper.scanFile(videoPath, HDMXPlayerVideoList.this);
                mListAdapter.updateAdapter(mList_pending);
                HDMXPlayerUtilHelper.showSnackBar(HDMXPlayerVideoList.this,
                        mRecyclerView, mList_pending.size() + " video is Deleted");
            }
        }
    }

    /**
     * Saves the tree as a string for itHasHasProperStoreUri and renameExternalFile, then keeps
     * read and write access across restarts through takePersistableUriPermission.
     */
    @SuppressLint("WrongConstant")
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void saveTreeUri(Intent resultData) {
        Uri treeUri = resultData.getData();
        mSessionManager.setTreeUri(treeUri.toString());
        getContentResolver().takePersistableUriPermission(treeUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /**
     * Compares only the first persisted grant with the saved tree string. The list must not be
     * empty, or get(0) throws; both callers check its size first.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public boolean itHasHasProperStoreUri(List<UriPermission> permList) {
        String stringUriFromPerUriList = permList.get(0).getUri().toString();
        String stringUriFromPref = mSessionManager.getTreeUri();
        if (stringUriFromPerUriList.equals(stringUriFromPref)) {
            return true;
        } else {
            return false;
        }
    }

    public void showErrorToast() {
        HDMXPlayerUtilHelper.showToast(HDMXPlayerVideoList.this, "Some error occurs");
    }


    /**
     * Created with the activity on the main thread; it runs the delayed show and is cleared in
     * onPause and on dismissal.
     */
    Handler handler = new Handler();
    /**
     * Starts true. Once an interstitial is dismissed it turns false, and nothing sets it back
     * while this activity lives, so later resumes never show another.
     */
    public boolean fbshow = true;
    /**
     * Each resume creates and loads a fresh interstitial and posts the show four seconds later.
     * The ad appears only if it has loaded by then and fbshow is still true.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadFBInterstitialAd();
        handler.postDelayed(runnable, 4 * 1000);
    }
    /**
     * The pending show is dropped so no ad opens over the player; onResume posts it again.
     */
    @Override
    protected void onPause() {
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (fbshow) {
                showFBInterstitial();
            }
        }
    };

    private InterstitialAd interstitialAdFB;

    /**
     * Builds the interstitial with the unit id from resources, replacing the instance from any
     * earlier resume.
     */
    private void loadFBInterstitialAd() {
        interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial2));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // After a dismissal another ad is loaded, but fbshow now blocks showing it, and
                // any pending show is cancelled.
                fbshow = false;
                interstitialAdFB.loadAd();
                handler.removeCallbacks(runnable);
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {


            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAdFB.loadAd();
    }

    /**
     * Shows only an ad that has finished loading; otherwise nothing is shown until the next resume
     * tries again.
     */
    private void showFBInterstitial() {
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    private void openPopUp() {
    }



}
