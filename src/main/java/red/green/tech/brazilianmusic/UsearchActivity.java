/*
 * Runs a video search screen. Typing three or more characters in the action bar field fetches
 * suggestions in a SuggestionTask; picking one or pressing the keyboard search key starts a
 * RefreshTask that shows the first results in the recycler view. The fetch tasks run their library
 * tasks synchronously off the UI thread, and the results come back as a VideoLibrary through
 * Handlers into the shared library and videoList fields. Scrolling to the end appends the next
 * page through a LoadMoreTask. Every adInterval-th video tap tries an interstitial ad before the
 * player activity opens with the tapped video.
 */
package red.green.tech.brazilianmusic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.youtube.player.YouTubePlayer;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import red.green.tech.adapter.UserVideoAdapter;
import red.green.tech.ads.TestAdRequests;
import red.green.tech.library.SearchTask;
import red.green.tech.library.NextPageSearchTask;
import red.green.tech.library.VideoItem;
import red.green.tech.library.VideoLibrary;

/**
 * All screen state lives in instance fields that the AsyncTask inner classes read and write
 * directly, so what the list shows depends on which task finishes last.
 */
public class UsearchActivity extends AppCompatActivity{
    private Toolbar toolbar;
    private List<VideoItem> videoList;
    private UserVideoAdapter videoAdapter;
    private InputMethodManager inputManager;
    private ActionBar actionBar;
    private ActionBar.LayoutParams searchLayoutParams;
    private Button networkButton;
    private RelativeLayout loadItemsLayout;
    private ProgressBar moreProgress;
    private TextView loadText;
    private AVLoadingIndicatorView loadingIndicatorView;
    /**
     * Cleared by startSearch and set again when a RefreshTask finishes, so a second search cannot
     * start while one is still loading.
     */
    private boolean canSearch;
    private boolean loadComplete;
    private SuggestionTask suggestionTask;
    @Bind(R.id.videosListView) RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private boolean hasMore = true;
    private int visibleItemCount, totalItemCount, firstVisibleItem;
    private AutoCompleteTextView searchField;
    private ArrayAdapter<String> adapter;
    private MenuItem searchButton;
    private String searchQuery;
    private int pageOffset = 0;
    private android.support.design.widget.FloatingActionButton fab;
    private String currentVideoUrl;
    private boolean initFlag = false;
    private RefreshTask loadTask;
    private SwipeRefreshLayout swipeRefresh;
    private boolean resumeFlag = true;
    private boolean resumeSwitch;
    private String imageSizePref;
    private String videoSizePref;
    private static boolean firstRun = true;
    private NoOpHelperTwo noOpHelperTwoInstance;
    private NoOpHelper noOpHelperInstance;
    private YouTubePlayer youtubePlayer;
    private boolean isFullscreen, fullscreenOnRotate;

    //admob stuff
    private String adUnitId;
    private int adLoadState;  //banner ad load state
    private LinearLayout adContainer;
    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Details of the last tapped video, kept so the player can still be opened from the ad
     * listener after an interstitial closes, when the tap's own arguments are gone.
     */
    private String pendingVideoUrl;
    private String pendingVideoTitle;
    private String pendingVideoSubtitle;
    private String pendingVideoImageUrl;
    private String pendingVideoDuration;

    private int adInterval; //number of video taps between interstitial ads
    private int clickCount; //number of times video view has been tapped to initiate interstitial ad

    /**
     * Latest result set, replaced by both handlers; RefreshTask's list is copied from it and
     * LoadMoreTask appends its items after each page fetch.
     */
    private VideoLibrary library;

    String lastQuery = "";

    /**
     * Created during construction on the UI thread, so its messages are handled on the UI thread
     * even though SearchTask runs on a background thread; it receives the first page of results.
     */
    Handler libraryHandler = new Handler() {
        public void handleMessage(Message msg) {

            handleLibraryMessage(msg);

        }
    };


    /**
     * Receives later pages from NextPageSearchTask and only replaces library, leaving videoList
     * for LoadMoreTask to extend.
     */
    Handler libraryUpdateHandler = new Handler() {
        public void handleMessage(Message msg) {

            handleLibraryUpdate(msg);

        }
    };


    /**
     * Mode 0 shows the centre loading indicator and is used for a new search and the retry button;
     * mode 1 hides it and is used by pull-to-refresh, which has its own spinner; any other mode
     * leaves the indicator as it is.
     */
    private void applyLoadMode(int mode) {

        //check if we have network access
        if (!isNetworkAvailable()) {
            //network not available, clear videos, display network not available message
            loadItemsLayout.setVisibility(View.VISIBLE);
            hideLoading();
            swipeRefresh.setRefreshing(false);
            loadText.setText(("No network Connection"));
            networkButton.setVisibility(View.VISIBLE);
            moreProgress.setVisibility(View.GONE);
            // Removing the adapter empties the list, so old results are not left beside the
            // offline message; the retry button calls applyLoadMode(0) again.
            recyclerView.setAdapter(null);
        } else {
            //we have network access, proceed with loading videos
            loadVideos();

            // loadVideos has already run RefreshTask.onPreExecute, which shows the indicator, so
            // this check must come after it for mode 1 to hide it again.
            if (mode == 1) {
                hideLoading();
            } else if (mode == 0) {
                showLoading();
            }

            // Resets the footer to its load-more state, so LoadMoreTask can reuse it after an
            // offline message.
            networkButton.setVisibility(View.GONE);
            loadText.setText(getResources().getString(R.string.loadmore));
            moreProgress.setVisibility(View.VISIBLE);
            loadItemsLayout.setVisibility(View.GONE);

        }
    }

    private void handleLibraryMessage(Message msg) {
        library = (VideoLibrary) msg.getData().get("Library");

        // Copies the items into a new list, so later appends from LoadMoreTask change videoList
        // without touching the library's own list.
        videoList = new ArrayList<VideoItem>(library.getItems());
    }

    private String fetchSuggestions(String query) {
        try {
            // The query is URL-encoded as UTF-8; when a suggest.url system property is set, it
            // replaces the default endpoint.
            String formatedQueryString = URLEncoder.encode(query, "UTF-8");
            StringBuilder sb = new StringBuilder();
            URL url = new URL(System.getProperty("suggest.url", "http://suggestqueries.google.com/complete/search") + "?client=youtube&ds=yt&client=firefox&q=" + formatedQueryString);
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                // Lines are joined without separators, so the whole response body becomes one
                // string; a read error leaves whatever was read so far.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
            // Strips square brackets and double quotes, turning the JSON array into plain
            // comma-separated text for SuggestionTask to split; for example ["ab",["ab c","ab d"]]
            // becomes ab,ab c,ab d, whose first item is the query itself.
            return sb.toString().replaceAll("[\\[\\]\"]", "");
        } catch (IOException e) {
            // malformed URL or unsupported encoding
        }
        // Reached only when encoding or URL building throws; splitting this empty string gives a
        // one-element array holding an empty string.
        return "";
    }

    private void handleLibraryUpdate(Message msg) {
        library = (VideoLibrary) msg.getData().get("Library");
    }

    /**
     * Sends the five video details as string extras to YouTubePlayActivity; only url is checked
     * for null, and that check is in playVideo.
     */
    private void openPlayer(String url, String title, String subtitle, String imageUrl, String duration) {

        // pass some parameters to the player activity
        Bundle bundle = new Bundle();
        bundle.putString("videoUrl", url);
        bundle.putString("videoTitle", title);
        bundle.putString("videoSubtitleSt", subtitle);
        bundle.putString("videoImageUrl", imageUrl);
        bundle.putString("videoDuration", duration);
        Intent intent = new Intent(this, YouTubePlayActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void startSearch() {
        if (canSearch) {
            canSearch = false;
            // A new banner AdView is built on every search, but only the first is added and
            // loaded: adLoadState moves from 0 to 1 and is never reset in this class.
            adUnitId = getResources().getString(R.string.search_add);
            adView = new AdView(this);
            adView.setAdUnitId(adUnitId);
            adView.setAdSize(AdSize.SMART_BANNER);
            searchButton.setIcon(ContextCompat.getDrawable(this, android.R.drawable.ic_menu_close_clear_cancel));
            adContainer = (LinearLayout) findViewById(R.id.addmobtest1);
            if (adLoadState == 0) {
                adContainer.addView(adView);
                AdRequest adRequest = TestAdRequests.buildRequest();
                adView.loadAd(adRequest);
                adLoadState = 1;
            }
            // Spaces become plus signs before the query goes to SearchTask, so rock samba is sent
            // as rock+samba.
            searchQuery = searchField.getText().toString().replace(" ", "+");
            applyLoadMode(0);
            //hide keyboard
            View view = this.getCurrentFocus();
            // With no focused view, a new unattached View is used instead, and its window token is
            // null.
            if (view == null) {
                view = new View(this);
            }
            inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void showSearchField() {
        // Clears the field and hides the menu button; SuggestionTask.onPreExecute shows the button
        // again once suggestions are requested.
        searchField.setText(null);
        searchButton.setIcon(ContextCompat.getDrawable(this, android.R.drawable.ic_menu_close_clear_cancel));
        searchButton.setVisible(false);
        searchField.setVisibility(View.VISIBLE);
        searchField.requestFocus();
        inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    private void attachScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are checked, and each one also closes the keyboard.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getCurrentFocus() != null)
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    // hasMore stays false while a LoadMoreTask runs, so repeated scroll events, and
                    // the listener each search adds, start one page load at a time.
                    if (hasMore) {
                        // True once the last item is on screen: with 5 visible rows starting at
                        // position 15 of 20 items, 5 + 15 >= 20 starts the next page.
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            loadNextPage();
                        }
                    }
                }
            }
        });
    }

    private void loadNextPage() {
        // Scrolling while offline does nothing, and hasMore stays true, so a later scroll can try
        // again.
        if (isNetworkAvailable()) {
            new LoadMoreTask().execute();
        }
    }

    private void bindViews() {

        loadItemsLayout = (RelativeLayout) findViewById(R.id.loadItemsLayout_listView);
        networkButton = (Button) findViewById(R.id.network_btn);
        moreProgress = (ProgressBar) findViewById(R.id.more_progress);
        loadText = (TextView) findViewById(R.id.load_text);
        fab = (android.support.design.widget.FloatingActionButton) findViewById(R.id.fab);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        actionBar = getSupportActionBar();
        // The inflated action bar layout is used only to find the search field, which then
        // replaces it as the custom view at full width.
        searchLayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        actionBar.setCustomView(R.layout.actionbar_view);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
        View customView = actionBar.getCustomView();
        searchField = (AutoCompleteTextView) customView.findViewById(R.id.searchfield);
        actionBar.setCustomView(searchField, searchLayoutParams);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // These preferences default to false and "0" when they have not been set.
        resumeSwitch = sharedPrefs.getBoolean(
                "resume_switch", false);
        imageSizePref = sharedPrefs.getString("image_size_list_key", "0");
        videoSizePref = sharedPrefs.getString("video_size_list_key", "0");
        loadingIndicatorView = (AVLoadingIndicatorView) findViewById(R.id.avi);

    }

    private boolean isLandscape() {
        return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void updatePlayerFullscreen() {
        // This screen sets no player, so there is nothing to switch without one.
        if (youtubePlayer == null) return;
        // Fullscreen is on only when the screen is landscape and fullscreenOnRotate is set; every
        // other case turns it off.
        if (isLandscape() && fullscreenOnRotate) {
            youtubePlayer.setFullscreen(true);
        } else {
            youtubePlayer.setFullscreen(false);
        }
    }

    //load ads
    private void loadInterstitialAd() {
        // Each call requests a fresh interstitial; it runs once at start and again after every
        // close, so an ad can be ready for the next counted tap.
        AdRequest interstitialAdRequest = TestAdRequests.buildRequest();
        interstitialAd.loadAd(interstitialAdRequest);
    }

    private void showInterstitialOrPlay() {
        // When an ad is shown, the player opens later from onAdClosed using the pending fields;
        // without a loaded ad, the video opens at once.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            openPlayer(pendingVideoUrl, pendingVideoTitle,
                    pendingVideoSubtitle, pendingVideoImageUrl, pendingVideoDuration);
        }
    }

    //fetch network resources
    public void loadVideos() {
        // Only the newest RefreshTask is kept: the previous one is cancelled, with interruption
        // allowed, before the new one starts.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new RefreshTask();
        loadTask.execute();
    }

    public void fetchLibrary(String query) {
        // Runs SearchTask on the calling thread, which is the RefreshTask background thread;
        // results arrive through libraryHandler, not as a return value.
        SearchTask videoFetcher = new SearchTask(
                libraryHandler,
                query,
                0, 3);
        videoFetcher.run();
    }

    public void fetchPage(String searchQuery, int pageOffset, int incrementAmount) {
        // Same pattern for later pages, with results delivered to libraryUpdateHandler.
        NextPageSearchTask videoFetcher = new NextPageSearchTask(libraryUpdateHandler, searchQuery, pageOffset, incrementAmount);
        videoFetcher.run();
    }

    public void playVideo(String url, String title, String subtitle, String imageUrl, String duration) {
        // A null url ignores the tap entirely without counting it.
        if (url != null) {
            currentVideoUrl = url;
            pendingVideoUrl = url;
            pendingVideoTitle = title;
            pendingVideoSubtitle = subtitle;
            pendingVideoImageUrl = imageUrl;
            pendingVideoDuration = duration;
            // clickCount starts at 1 from onCreate, so with adInterval 2 the first tap plays
            // directly (1 % 2 = 1), the second tries an ad (2 % 2 = 0), and every second tap after
            // that does too; both branches count the tap.
            if ((clickCount % adInterval) == 0) {
                showInterstitialOrPlay();
                clickCount++;
            } else {
                openPlayer(url, title, subtitle, imageUrl, duration);
                clickCount++;
            }
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, and that case counts
        // as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnectedOrConnecting();
    }

    public void showLoading() {
        loadingIndicatorView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingIndicatorView.setVisibility(View.GONE);
    }



    @Override
    public void onBackPressed() {
        // Leaves fullscreen and forces portrait before the default back handling runs.
        if (isFullscreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            youtubePlayer.setFullscreen(false);
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Reapplies the fullscreen rule whenever the configuration changes.
        updatePlayerFullscreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This local fab is hidden here; the fab field is filled later by bindViews from the same
        // id.
        android.support.design.widget.FloatingActionButton fab = (android.support.design.widget.FloatingActionButton) findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        canSearch = true;
        loadComplete = false;
        adLoadState = 0; //banner ad load state
        // Moves clickCount from 0 to 1, which decides which tap gets the first interstitial
        // attempt; see playVideo.
        clickCount++;  //interstitial ad counter
        actionBar = getSupportActionBar();
        // recyclerView must be bound by ButterKnife before the layout manager is set on it below.
        ButterKnife.bind(this);
        bindViews();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The ad interval is stored as a string preference; a missing value gives "2", and a
        // non-numeric value also falls back to 2.
        try {
            adInterval = Integer.parseInt(prefs.getString(SplashScreen.adGapCountKey, "2"));
        } catch (NumberFormatException nfe) {
            adInterval = 2;
        }
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        searchField.setVisibility(View.VISIBLE);
        searchField.setHint(getResources().getString(R.string.search_hint_text));
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    // Suggestions start at three characters, and each change cancels the previous
                    // SuggestionTask before starting one for the current text.
                    if (s.length() > 2) {
                        if (suggestionTask != null) {
                            suggestionTask.cancel(true);
                        }
                        suggestionTask = new SuggestionTask(UsearchActivity.this, s.toString());
                        suggestionTask.execute();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a suggestion starts a search with the field's current text.
                startSearch();
            }
        });
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard search action is consumed; other actions fall through to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();
                    handled = true;
                }
                return handled;

            }
        });
        hideLoading();
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reruns the current query with mode 1.
                applyLoadMode(1);
            }
        });

        networkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button reruns the current query with the centre indicator shown.
                applyLoadMode(0);
            }
        });
        noOpHelperTwoInstance = new NoOpHelperTwo();
        noOpHelperInstance = new NoOpHelper();

        //interstitial ad
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.search_interstitial));
        loadInterstitialAd();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Closing an ad preloads the next one and then opens the video that was tapped
                // before the ad.
                loadInterstitialAd();
                openPlayer(pendingVideoUrl, pendingVideoTitle,
                        pendingVideoSubtitle, pendingVideoImageUrl, pendingVideoDuration);
            }
        });
        final InputMethodManager inputManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus and the keyboard are requested 100 ms later, after onCreate has returned.
        searchField.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchField.requestFocus();
                inputManager.showSoftInput(searchField, 0);
            }
        }, 100);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.usearch_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the Action Bar.
                finish();
                return true;
            case R.id.ic_menu_search:
                // This is called when the Search button is pressed
                // in the Action Bar.
                showSearchField();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Keeps the menu item for startSearch, showSearchField and SuggestionTask, and hides it
        // each time the menu is prepared.
        searchButton = menu.findItem(R.id.ic_menu_search);
        searchButton.setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    private class RefreshTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... arg) {
            // Returns null; the results travel through libraryHandler into videoList instead.
            fetchLibrary(searchQuery);
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancel(true);
        }

        @Override
        protected void onPreExecute() {
            showLoading();
            // Detaches the adapter and marks loading as unfinished before the fetch starts.
            recyclerView.setAdapter(null);
            loadComplete = false;
        }

        @Override
        protected void onPostExecute(final Bundle result) {
            hideLoading();
            // The adapter always shows the fetched list, empty when nothing was found or the
            // search failed.
            if (videoList != null) {
                videoAdapter = new UserVideoAdapter(videoList, UsearchActivity.this);
            }
            recyclerView.setAdapter(videoAdapter);
            attachScrollListener();
            // Reopens startSearch and stops the pull-to-refresh spinner once the results are
            // shown.
            canSearch = true;
            loadComplete = true;
            swipeRefresh.setRefreshing(false);
        }
    }

    private class LoadMoreTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... arg) {
            // Fetches one page at pageOffset; the result lands in library through
            // libraryUpdateHandler.
            fetchPage(searchQuery, pageOffset, 1);
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            // Shows the footer with its progress bar while the page loads.
            loadItemsLayout.setVisibility(View.VISIBLE);
            hasMore = false;
        }

        @Override
        protected void onPostExecute(final Bundle result) {
            loadItemsLayout.setVisibility(View.GONE);
            // Appends the newly fetched page's items to the shown list, then tells the adapter to
            // redraw.
            videoList.addAll(library.getItems());
            videoAdapter.notifyDataSetChanged();
            hasMore = true;
        }
    }

    private class SuggestionTask extends AsyncTask<Void, Void, Bundle> {
        /**
         * The activity is kept only to build the suggestion adapter.
         */
        Activity activity = null;
        String query;

        public SuggestionTask(Activity context, String query) {
            this.activity = context;
            this.query = query;
        }

        @Override
        protected Bundle doInBackground(Void... arg) {

            // The network request runs off the UI thread; commas in the stripped response separate
            // the suggestions.
            String result = fetchSuggestions(query);
            String[] items = result.split(",");
            // The adapter is built here and stored in the shared adapter field, then attached in
            // onPostExecute.
            adapter = new ArrayAdapter<String>(this.activity, R.layout.autotextviewlist, R.id.item, items);
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            // Shows the menu search button as soon as suggestions are requested.
            searchButton.setVisible(true);
        }

        @Override
        protected void onPostExecute(final Bundle result) {
            // AsyncTask calls this only for tasks that were not cancelled; it attaches whatever
            // the shared adapter field holds.
            searchField.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    private final class NoOpHelperTwo {
    }

    private final class NoOpHelper {
    }

}
