/*
 * Shows a start screen that opens the main player activity, fills a three-column grid of promoted
 * apps and shows ads. The app list JSON and the time it was fetched are kept in preferences:
 * setAppInList uses their age to choose between rendering the cached copy and fetching a new one
 * through CallAPI. A successful fetch stores both values and calls setAppInList again, which then
 * renders from the fresh cache. The parsed app data lives in static lists that are handed to the
 * grid adapter. An interstitial is created and loaded at startup, shown after the start tap and
 * reloaded when closed, while a native ad fills its container only when the device is online.
 */
package velnovan.hdvideoplayer.Splesh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import velnovan.hdvideoplayer.Adapter.AppList_Adapter_splash1;
import velnovan.hdvideoplayer.R;
import velnovan.hdvideoplayer.SubFile.Glob;
import velnovan.hdvideoplayer.TokanData.CallAPI;
import velnovan.hdvideoplayer.TokanData.PreferencesUtils;
import velnovan.hdvideoplayer.activity.HDMXPlayerMainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartBtnActivity extends AppCompatActivity {

    public ImageView start, mycreation;
    RecyclerView grid_More_Apps;
    public static ArrayList<String> mResults = new ArrayList<>();
    /**
     * listIcon, listName and listUrl are parallel lists, so index i in each belongs to the same
     * app; showMoreApps clears and refills all three together.
     */
    public static ArrayList<String> listIcon = new ArrayList<>();
    public static ArrayList<String> listName = new ArrayList<>();
    public static ArrayList<String> listUrl = new ArrayList<>();
    public RecyclerView app_list;
    LinearLayout banner_layout;

    LinearLayout nativeAdContainer;
    private LinearLayout adViewLayout;
    private NativeAd nativeAd;
    private PreferencesUtils pref;
    private InterstitialAd mInterstitialAdMob;
    /**
     * Age of the cached app list in milliseconds, computed in setAppInList.
     */
    private long diffMills = 0;
    private boolean dataAvailable = false;
    /**
     * Whole hours since the last fetch, truncated by integer division; set to 0 when either
     * timestamp cannot be parsed.
     */
    private int totalHours;
    /**
     * Set true after a successful fetch, so a stored list with an empty data array does not
     * trigger fetch, store, render, fetch again without end.
     */
    private boolean isAlreadyCall = false;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_btn);

        //Admob Full
        mInterstitialAdMob = createAdmobFullAd();
        // The interstitial must be created first, because loadAdmobAd dereferences
        // mInterstitialAdMob.
        loadAdmobAd();

        // Full screen

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mResults.clear();

        // pref must be assigned before setAppInList runs, since that method and showMoreApps read
        // from it.
        pref = PreferencesUtils.getInstance(StartBtnActivity.this);

        loadFbNativeAd();
        // bind has to run before setAppInList, because showMoreApps sets its adapter on app_list.
        bind();

        setAppInList();

        start = findViewById(R.id.start);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main activity starts first and the interstitial, if already loaded, is shown
                // over it; if it is not loaded, the tap only navigates.
                startActivity(new Intent(StartBtnActivity.this, HDMXPlayerMainActivity.class));

                showAdmobInterstitial();

            }
        });

        FrameLayout exit = findViewById(R.id.exit);

        // Checked once at creation, so the exit container does not react to later connectivity
        // changes.
        if (isOnline()) {
            exit.setVisibility(View.VISIBLE);
        } else {
            exit.setVisibility(View.GONE);
        }
    }

    private void bind() {
        app_list = findViewById(R.id.grid_More_Apps);
        // Three columns, scrolling vertically, not reversed.
        GridLayoutManager layoutManager = new GridLayoutManager(StartBtnActivity.this, 3, GridLayoutManager.VERTICAL, false);
        app_list.setLayoutManager(layoutManager);
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Decides between cache and network from the cache age: a list stored 7.5 hours earlier gives
     * diffMills 27,000,000, divided by 3,600,000 that is 7 hours, so it is refetched when online.
     */
    private void setAppInList() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String currentTime = dateFormat.format(calendar.getTime());
        String prefString = pref.getPrefString("time_of_get_app_splash");
        try {
            Date now = dateFormat.parse(currentTime);
            // With no stored timestamp the parse throws, totalHours becomes 0 and the cache path
            // runs; showMoreApps then fetches because no JSON is stored either.
            Date stored = dateFormat.parse(prefString);
            diffMills = now.getTime() - stored.getTime();
            this.totalHours = (int) (diffMills / (1000 * 60 * 60));
        } catch (Exception e) {
            totalHours = 0;
            e.printStackTrace();
        }

        // Cached app list is reused for up to 6 hours
        if (this.totalHours >= 0 && this.totalHours < 6) {
            showMoreApps();
        } else {
            // When the cache is stale but the device is offline, the old list is still shown.
            if (isOnline()) {
                callApiForApplist();
            } else
                showMoreApps();
        }
    }


    /**
     * Renders the stored JSON; a missing or non-array "data" key throws JSONException, which is
     * logged, and the lists and grid stay as they were.
     */
    private void showMoreApps() {
        String prefString = pref.getPrefString("splash1_json");

        if (!TextUtils.isEmpty(prefString)) {
            try {
                JSONObject mainData = new JSONObject(prefString);
                // optString returns an empty string for a missing key, so the isEmpty check is
                // what keeps the current Glob link in that case.
                if (mainData.optString("ac_link") != null) {
                    if (!TextUtils.isEmpty(mainData.optString("ac_link"))) {
                        Glob.acc_link = mainData.optString("ac_link");
                    }
                }
                if (mainData.optString("privacy_link") != null) {
                    if (!TextUtils.isEmpty(mainData.optString("privacy_link"))) {
                        Glob.privacy_link = mainData.optString("privacy_link");
                    }
                }
                JSONArray MainArray = mainData.getJSONArray("data");
                if (MainArray.length() != 0) {
                    dataAvailable = true;
                    listIcon.clear();
                    listName.clear();
                    listUrl.clear();
                    for (int i = 0; i < MainArray.length(); i++) {
                        JSONObject app = MainArray.getJSONObject(i);
                        String header_photo_name = app.getString("application_name");
                        String header_photo_link = app.getString("application_link");
                        String header_photo_icon = app.getString("icon");
                        System.out.println("photo_name -" + header_photo_name);
                        System.out.println("photo_link -" + header_photo_link);
                        System.out.println("photo_icon -" + header_photo_icon);
                        Log.e(" data ", "photo_name -" + header_photo_name);
                        Log.e(" data ", "photo_link -" + header_photo_link);
                        Log.e(" data ", "photo_icon -" + header_photo_icon);

                        // The JSON carries only an icon file name; the full URL is built from a
                        // fixed base.
                        listIcon.add("http://moreapps.example/images/" + header_photo_icon);
                        listName.add(header_photo_name);
                        listUrl.add(header_photo_link);
                    }
                    // The adapter receives the URL, icon and name lists in that order.
                    final AppList_Adapter_splash1 adapterApp = new AppList_Adapter_splash1(StartBtnActivity.this, listUrl, listIcon, listName);

                    // Posted to the UI thread because this method is also reached from the fetch
                    // callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            app_list.setAdapter(adapterApp);
                        }
                    });
                } else {
                    // An empty data array triggers one more fetch only if none has succeeded yet.
                    if (!isAlreadyCall) {
                        callApiForApplist();
                    }
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else {
            // No cached JSON at all always triggers a fetch, without checking isAlreadyCall.
            callApiForApplist();
        }
    }

    /**
     * Starts a new thread that requests "splash_21/" plus Glob.appID; cancellation and failure are
     * ignored, so the grid keeps whatever the cache held.
     */
    private void callApiForApplist() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CallAPI.callGet("", "splash_21/" + Glob.appID, false, new CallAPI.ResultCallBack() {
                    @Override
                    public void onSuccess(int succesStatusCode, String result) {
                        isAlreadyCall = true;
                        System.out.println("Response-" + result);
                        System.out.println("Code-" + succesStatusCode);
                        // The raw response body is stored unvalidated; showMoreApps parses it on
                        // the next pass.
                        pref.setPrefString("splash1_json", result);
                        // The timestamp is saved before setAppInList so the age computes to 0
                        // hours and the cached branch renders the new data instead of fetching
                        // again.
                        setTimeForApp();
                        setAppInList();
                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onFailure(int failureStatusCode, String message) {

                    }
                });
            }
        }).start();

    }

    /**
     * Online, the banner area is hidden and the native ad container shown while the ad loads;
     * offline, the banner is shown and the container removed.
     */
    @SuppressLint("WrongConstant")
    private void loadFbNativeAd() {
        nativeAdContainer = findViewById(R.id.native_ad_container);
        banner_layout = findViewById(R.id.banner_layout1);
        final LinearLayout ads_loading = findViewById(R.id.ads_load);

        if (isOnline()) {

            banner_layout.setVisibility(View.INVISIBLE);
            nativeAdContainer.setVisibility(View.VISIBLE);
            nativeAd = new NativeAd(this, getResources().getString(R.string.native_fb));
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    // Native ad finished downloading all assets
                    Log.e("TAG", "Native ad finished downloading all assets.");
                }

                @Override
                public void onError(Ad ad, AdError adError) {

                    // Hides the loading indicator on failure so it does not stay visible.
                    if (ads_loading.getVisibility() == View.VISIBLE) {
                        ads_loading.setVisibility(View.GONE);
                    }

                    // Native ad failed to load
                    Log.e("TAG", "Native ad failed to load: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    ads_loading.setVisibility(View.GONE);

                    // Native ad is loaded and ready to be displayed
                    Log.d("TAG", "Native ad is loaded and ready to be displayed!");

                    // Create native UI using the ad metadata.
                    nativeAdContainer = findViewById(R.id.native_ad_container);
                    LayoutInflater inflater = LayoutInflater.from(StartBtnActivity.this);
                    // Add the Ad view into the ad container.
                    LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);
                    nativeAdContainer.addView(adView);

                    // Add the AdOptionsView
                    LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                    AdChoicesView adChoicesView = new AdChoicesView(StartBtnActivity.this, nativeAd, true);
                    // Inserted at index 0 so the choices icon comes before other children of that
                    // container.
                    adChoicesContainer.addView(adChoicesView, 0);
                    // Create native UI using the ad metadata.
                    AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                    TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                    Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                    // Set the Text.
                    nativeAdTitle.setText(nativeAd.getAdvertiserName());
                    nativeAdBody.setText(nativeAd.getAdBodyText());
                    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    // When there is no call to action the button becomes invisible but keeps its
                    // space in the layout.
                    nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                    sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                    // Register the Title and CTA button to listen for clicks.
                    List< View > clickableViews = new ArrayList< >();
                    clickableViews.add( nativeAdTitle );
                    clickableViews.add( nativeAdCallToAction );
                    // Binds the whole ad view along with its media and icon views; only the title
                    // and the button are registered as clickable.
                    nativeAd.registerViewForInteraction(
                            adView, nativeAdMedia, nativeAdIcon, clickableViews);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Native ad clicked
                    Log.d("TAG", "Native ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                    // The impression callback also hides the loader, in case it is still showing
                    // at that point.
                    if (ads_loading.getVisibility() == View.VISIBLE) {
                        ads_loading.setVisibility(View.GONE);
                    }

                    // Native ad impression
                    Log.d("TAG", "Native ad impression logged!");
                }
            });

            // load the ad
            nativeAd.loadAd();
        } else {
            banner_layout.setVisibility(View.VISIBLE);
            nativeAdContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Uses the same pattern setAppInList parses, so the stored value can be read back; a different
     * pattern would make every later parse fail and reset the age to 0.
     */
    void setTimeForApp() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String currentTime = dateFormat.format(calendar.getTime());
        pref.setPrefString("time_of_get_app_splash", currentTime);
    }

    @Override
    protected void onDestroy() {
        // The native ad, requested only online, is released with the screen.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity first, then BackActivity is started.
        super.onBackPressed();
        startActivity(new Intent(this, BackActivity.class));
    }

    private InterstitialAd createAdmobFullAd() {
        //Google Admob
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads after each close so the next start tap can show a new ad.
                loadAdmobAd();
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }
        });
        return interstitialAd;
    }

    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);
    }

    private void showAdmobInterstitial() {
        // A tap before the ad has loaded shows nothing and does not queue a later show.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

}
