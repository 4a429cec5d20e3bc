/*
 * Shows the user's saved favorite videos in a list, lets them search titles, remove or share an
 * entry, and opens YouTubePlayActivity for a chosen video. onCreate reads the ad gap setting and
 * starts LoadFavoritesTask, which reads favorites through FavoriteDbHelper and installs a new
 * VideoListAdapter; it then sets up a banner, a search field in the action bar and an
 * interstitial. playVideo stores the chosen video in the pending fields and either plays it at
 * once or shows the interstitial, whose close listener plays the pending video. Search opens only
 * after the load task sets dataLoaded, and toggleSearch needs searchMenuItem, which exists only
 * once the options menu is created.
 */
package red.green.tech.brazilianmusic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import red.green.tech.adapter.VideoListAdapter;
import red.green.tech.ads.AlertHelper;
import red.green.tech.ads.TestAdRequests;
import red.green.tech.database.FavoriteDbHelper;
import red.green.tech.library.VideoItem;

public class FavoriteActivity extends AppCompatActivity {
    public static String PLAY_LIST_KEY = "play_list";
    @Bind(R.id.videosListView)
    RecyclerView recyclerView;
    private Toolbar toolbar;
    /**
     * Rows read from the database by the load task; their titles feed the search suggestions.
     */
    private List<VideoItem> favorites;
    private LoadFavoritesTask loadTask;
    /**
     * Recreated on every load; the search field's text drives its filter.
     */
    private VideoListAdapter adapter;
    /**
     * Set by the load task when it finishes; toggleSearch opens search only while it is true.
     */
    private boolean dataLoaded;
    private boolean loadFinished;
    private String videoUrl;
    private ActionBar actionBar;
    private MenuItem searchMenuItem;
    private AutoCompleteTextView searchField;
    private LinearLayoutManager layoutManager;
    private boolean searchActive = false;
    private boolean firstRun = true;
    private ActionBar.LayoutParams searchLayoutParams;
    private InterstitialAd interstitialAd;
    /**
     * The pending fields hold the last video passed to playVideo, so the interstitial close
     * listener can start it after the ad.
     */
    private String pendingUrl;
    private String pendingTitle;
    private String pendingSubtitle;
    private String pendingImageUrl;
    private String pendingDuration;
    private String bannerAdUnitId;
    /**
     * Number of plays between interstitial attempts, read from preferences in onCreate.
     */
    private int adFrequency;
    /**
     * onCreate raises this to 1 before any play, which shifts where ads fall; see playVideo.
     */
    private int videoCounter;

    private static boolean debugMode = true;

    private int pendingCountA = 0, pendingCountB = 0;
    private AdView bannerAdView;
    private LinearLayout adContainer;

    /**
     * Switches the action bar between title mode and the search field. Closing restores the title
     * and up button, empties the text, which through the text watcher clears the list filter, and
     * hides the keyboard. Opening happens only once favorites have loaded and fills the
     * suggestions with the current favorite titles.
     */
    private void toggleSearch() {
        if (searchActive) {
            searchMenuItem.setIcon(ContextCompat.getDrawable(this, android.R.drawable.ic_menu_search));
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            searchField.setText("");
            searchField.setVisibility(View.GONE);

            // automatically hide keyboard
            View v = getCurrentFocus();
            // With nothing focused, a throwaway view stands in, so getWindowToken is never called
            // on null.
            if (v == null) {
                v = new View(this);
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            searchActive = false;
        } else {
            if (dataLoaded) {
                searchMenuItem.setIcon(ContextCompat.getDrawable(this, android.R.drawable.ic_menu_close_clear_cancel));
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(false);
                searchField.setVisibility(View.VISIBLE);

                // Suggestions are a snapshot taken when search opens; later changes to favorites
                // show up only when search is reopened.
                ArrayList<String> titlesList = new ArrayList<String>();
                if(!favorites.isEmpty())
                {
                    for(VideoItem videoItem:favorites)
                    {
                        titlesList.add(videoItem.getTitle());
                    }
                }
                ArrayAdapter<String> plainAdapter = new ArrayAdapter<String>(FavoriteActivity.this, R.layout.autotextviewlist, R.id.item, titlesList);
                searchField.setAdapter(plainAdapter);

                // Focus comes first so the implicit keyboard request targets the search field.
                searchField.requestFocus();
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
                searchActive = true;
            }
        }
    }

    /**
     * Passes the video details to YouTubePlayActivity as string extras; the subtitle goes under
     * the key videoSubtitleSt.
     */
    private void startVideoPlayer(String videoId, String videoTitle, String videoSubtitle, String videoImage, String videoDuration)
    {
        Bundle videoBundle = new Bundle();
        videoBundle.putString("videoUrl", videoId);
        videoBundle.putString("videoTitle", videoTitle);
        videoBundle.putString("videoSubtitleSt", videoSubtitle);
        videoBundle.putString("videoImageUrl", videoImage);
        videoBundle.putString("videoDuration", videoDuration);
        Intent intent = new Intent(FavoriteActivity.this, YouTubePlayActivity.class);
        intent.putExtras(videoBundle);
        startActivity(intent);
    }

    private void initViews() {

    }

    /**
     * Requests a fresh interstitial with the shared request builder; called at start and again
     * after each ad closes.
     */
    private void loadInterstitialAd() {
        AdRequest request = TestAdRequests.buildRequest();
        interstitialAd.loadAd(request);
    }

    /**
     * A ready interstitial is shown, and its close listener from onCreate then starts the pending
     * video; otherwise the pending video plays at once. Either way the pending fields must be set
     * before this call.
     */
    private void showAdOrPlay()
    {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            startVideoPlayer(pendingUrl, pendingTitle, pendingSubtitle, pendingImageUrl, pendingDuration);
        }
    }

    /**
     * Any load still running is cancelled first, so loadTask always refers to the newest task.
     */
    public void loadFavorites() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadFavoritesTask();
        loadTask.execute();
    }

    /**
     * Builds a YouTube watch link from the id and offers it to apps that accept plain text, with
     * the app name as the subject.
     */
    public void shareVideo(String videoId) {
        String videoLink = "https://www.youtube.com/watch?v=" + videoId;

        String textToShare = "Sharing "
                + videoLink;
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
        startActivity(Intent.createChooser(shareIntent, "Share on"));
    }

    /**
     * Shows a dialog titled with the video title that lists the remove and share actions; which is
     * an item's position in the order the items were added.
     */
    public void showVideoOptions(final String videoUrl, String videoTitle, final String videoImageUrl, final String videoDuration, final String videoDetail) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item);

        arrayAdapter.add("Remove From Favorite ");
        arrayAdapter.add("Share video");

        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0)
                        {
                            // Deletion runs as a background task, and the reload is started right
                            // after; the tag F is passed through to deleteVideo.
                            new RemoveFavoriteTask(videoUrl, "F").execute();
                            loadFavorites();
                        } else if (which == 1) {
                            shareVideo(videoUrl);
                        }
                    }
                }
        );
        builder.setTitle(videoTitle);
        builder.setIcon(R.drawable.fav);
        AlertDialog dialog = builder.create();
        ListView list = dialog.getListView();
        list.setDivider(new ColorDrawable(Color.WHITE)); // set color (divider will be seperators color)
        list.setDividerHeight(2); // set height
        list.setBackgroundColor(Color.GRAY);
        dialog.show();
    }

    /**
     * Null urls are ignored. With adFrequency 2 and videoCounter at 1 after onCreate, the first
     * play goes straight to the player (1 % 2 = 1), the second reaches showAdOrPlay (2 % 2 = 0),
     * and so on every second play; the counter rises on both paths.
     */
    public void playVideo(String videoUrl, String videoTitle, String videoSubtitle, String videoImageUrl, String videoDuration) {
        if (videoUrl != null) {
            this.videoUrl = videoUrl;
            pendingUrl = videoUrl;
            pendingTitle = videoTitle;
            pendingSubtitle = videoSubtitle;
            pendingImageUrl = videoImageUrl;
            pendingDuration = videoDuration;

            if(videoCounter % this.adFrequency == 0)
            {
                showAdOrPlay();
                videoCounter++;
            }else
            {
                startVideoPlayer(videoUrl, videoTitle, videoSubtitle, videoImageUrl, videoDuration);
                videoCounter++;
            }
        }

    }

    /**
     * Used to decide whether to load at startup and whether search may open.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The counter is 1 before any play, so with adFrequency above 1 the first video skips the
        // ad.
        videoCounter++;
        setContentView(R.layout.activity_favorite);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.favorite_video_title));
        initViews();

        AppBarLayout.LayoutParams p = (AppBarLayout.LayoutParams)
                ((Toolbar) findViewById(R.id.toolbar)).getLayoutParams();
        // The toolbar scrolls away with the content and comes back as soon as scrolling reverses.
        p.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        try
        {
            // The gap is stored as a string; a missing value yields 2, and a non-numeric value
            // falls back to 2.
            this.adFrequency  = Integer.parseInt(settings.getString(SplashScreen.adGapCountKey,"2"));
        }catch(NumberFormatException nfe)
        {
            this.adFrequency  = 2;
        }
        // With no network no load starts, so dataLoaded stays false and search cannot open.
        if (!isNetworkAvailable()) {
            AlertHelper.showAlert(this, "Internet Alert", "Please Check internet Conectivity and try again.");
        } else {
            loadFavorites();
        }

        // onPostExecute runs on the main thread, which is busy in onCreate, so this reset cannot
        // overwrite the flag the load task sets.
        dataLoaded = false;
        // Fills recyclerView through the generated view binder before the layout manager is
        // attached.
        ButterKnife.bind(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        bannerAdUnitId = getResources().getString(R.string.favorite_add);
        bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId(bannerAdUnitId);
        // Smart banner sizing adapts the banner to the screen width.
        bannerAdView.setAdSize(AdSize.SMART_BANNER);

        adContainer = (LinearLayout) findViewById(R.id.addmobtest1);
        adContainer.addView(bannerAdView);

        AdRequest adRequest = TestAdRequests.buildRequest();
        bannerAdView.loadAd(adRequest);

        actionBar = getSupportActionBar();
        searchLayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        // The custom layout is inflated only to pull out the search field, which then becomes the
        // custom view itself at full width.
        actionBar.setCustomView(R.layout.actionbar_view);
        searchField = (AutoCompleteTextView) actionBar.getCustomView().findViewById(R.id.searchfield);
        actionBar.setCustomView(searchField, searchLayoutParams);
        // Up, title and custom view are all enabled; toggleSearch switches between them by hiding
        // the title and up button and showing the field.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        searchField.setVisibility(View.GONE);
        searchField.setHintTextColor(Color.BLACK);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change filters the list adapter; search opens only after dataLoaded
                // is set, and by then the load task has created adapter.
                adapter.getFilter().filter(s);

            }

        });

        searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position,
                                    long id) {
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                // Picking a suggestion only hides the keyboard; the filter was already applied
                // when the chosen text was placed in the field.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        });

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.favorite_interstitial));
        loadInterstitialAd();

        // Closing an ad requests the next one and then plays the video saved by playVideo.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                loadInterstitialAd();
                startVideoPlayer(pendingUrl, pendingTitle, pendingSubtitle, pendingImageUrl, pendingDuration);

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.usearch_menu, menu);
        // Kept so that toggleSearch can swap this item's icon.
        searchMenuItem = menu.findItem(R.id.ic_menu_search);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen, search toggles only while a network is available, and other
        // items go to the superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
            }
            break;
            case R.id.ic_menu_search: {
                if (isNetworkAvailable()) {
                    toggleSearch();
                }
            }
            break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Loads favorites and swaps in a new adapter. doInBackground posts the database read and
     * adapter setup to the main thread and returns null; onPostExecute then marks the data as
     * loaded.
     */
    private class LoadFavoritesTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected void onPreExecute() {
            loadFinished = false;
        }

        @Override
        protected Bundle doInBackground(Void... urls) {
            return fetchFavorites();
        }

        @Override
        protected void onPostExecute(Bundle response) {
            onFavoritesLoaded(response);
        }

        protected Bundle fetchFavorites() {
            // The favorites list, the adapter and recyclerView are set only inside this runnable,
            // on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FavoriteDbHelper favoriteDbHelper = new FavoriteDbHelper(FavoriteActivity.this);
                    favorites = favoriteDbHelper.getFavorites();
                    adapter = new VideoListAdapter(favorites, FavoriteActivity.this);
                    recyclerView.setAdapter(adapter);
                }
            });
            return null;
        }

        protected void onFavoritesLoaded(Bundle bundle) {
            // Both flags are set whatever the bundle holds; toggleSearch reads dataLoaded.
            dataLoaded = true;
            loadFinished = true;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancel(true);
        }
    }

    /**
     * Deletes one favorite on a background thread, using the url and tag given to the constructor;
     * any execute params are ignored.
     */
    private class RemoveFavoriteTask extends AsyncTask<String, Void, String> {

        String videoUrl;
        String tag;

        public RemoveFavoriteTask(String videoUrl, String tag) {
            this.videoUrl = videoUrl;
            this.tag = tag;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return removeFromFavorites(params);
        }

        @Override
        protected void onPostExecute(String response) {
            onFavoriteRemoved(response);
        }

        protected String removeFromFavorites(String... params) {
            FavoriteDbHelper videoItemDbHelper = new FavoriteDbHelper(FavoriteActivity.this);
            // Deletion goes through deleteVideo with the stored tag, and the task's result is
            // null.
            videoItemDbHelper.deleteVideo(videoUrl, tag);
            return null;
        }

        protected void onFavoriteRemoved(String response) {

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }
}
