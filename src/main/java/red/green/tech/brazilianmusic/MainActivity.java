/*
 * Shows a scrolling list of videos found for one of two stored search queries, pages in more as
 * the user scrolls, and opens a player screen for a tapped video, sometimes behind a full-screen
 * ad. onCreate reads the queries and ad settings from default preferences, then refreshItems
 * starts an InitialLoadTask whose worker runs a search; the result comes back through
 * libraryHandler into library and videos, and onPostExecute builds the adapter. Scrolling to the
 * end runs a PageLoadTask that fills library through loaderHandler and appends its items. A back
 * press goes through a rating dialog or an exit ad before finishing.
 */
package red.green.tech.brazilianmusic;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import red.green.tech.adapter.VideoShareAdapter;
import red.green.tech.ads.TestAdRequests;
import red.green.tech.library.SearchTask;
import red.green.tech.library.NextPageSearchTask;
import red.green.tech.library.VideoItem;
import red.green.tech.library.VideoLibrary;

public class MainActivity extends AppCompatActivity {

    /**
     * Set in onCreate and returned by getAppContext; it is null until the first onCreate runs.
     */
    public static Context appContext;
    private VideoShareAdapter adapter;
    private RelativeLayout loadItemsLayout;
    /**
     * Rows for the adapter. Each first-page result replaces it with a fresh copy, and each
     * PageLoadTask grows it in place.
     */
    private List<VideoItem> videos;
    private static boolean firstLoad = true;
    private Marker marker;
    private Sentinel sentinel;
    private LinearLayoutManager layoutManager;
    private ProgressBar moreProgress;
    private Button networkButton;
    private TextView loadText;
    private String homeQuery, alternativeQuery;
    private boolean showingHome;
    /**
     * True only once a search has filled a non-empty list, and then refreshItems treats a
     * pull-to-refresh as having nothing to do. It is cleared when a new InitialLoadTask starts.
     */
    private boolean loadingMore = false;
    private SwipeRefreshLayout refreshLayout;
    private VideoLibrary library;
    private String currentVideoUrl;
    private boolean useDefaultQuery = true;
    private int pageOffset = 0;
    /**
     * Gate for scroll paging. PageLoadTask clears it in onPreExecute and sets it again after
     * appending, so only one page load runs at a time.
     */
    private boolean canLoadMore = true;
    private boolean defaultFlag = false;
    private int firstVisibleItem;
    private int visibleChildCount;
    private int totalItemCount;
    private int pageLimit;
    private Toolbar toolbar;
    private MenuItem searchItem, movieHomeItem;
    private AdView adView;
    private boolean searchEnabled, menuEnabled;
    private LinearLayout adContainer;
    /**
     * The last initial load that was started. Cancelling it keeps its onPostExecute from running,
     * so an older search does not rebuild the list.
     */
    private InitialLoadTask loadTask;
    private int pageIndex = 0;
    private AVLoadingIndicatorView loadingIndicator;
    private String adUnitId;
    private InterstitialAd interstitialAd;
    private FloatingActionButton fab;
    private SharedPreferences preferences;
    private boolean adsEnabled = true;
    /**
     * Counts video taps. onCreate starts it at 1, and a tap made while it is a multiple of
     * adInterval goes through the interstitial.
     */
    private int clickCount;
    /**
     * These fields hold the details of the last tapped video, so the interstitial's close callback
     * can open the player for it.
     */
    private String pendingVideoUrl;
    private String pendingVideoTitle;
    private String pendingSubtitle;
    private String pendingImageUrl;
    private String pendingDuration;
    /**
     * Set by onBackPressed so the interstitial paths finish the activity instead of opening the
     * player. Cancelling the rating dialog clears it.
     */
    private boolean exitRequested = false;
    /**
     * Read from preferences. When true, a back press after the rating has been given tries the
     * interstitial before finishing.
     */
    private boolean showAdOnExit = false;
    /**
     * Number of taps between interstitials, parsed from a preference string with 2 as the
     * fallback.
     */
    private int adInterval;
    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so its messages are handled on the main thread. It receives first-page search results.
     */
    Handler libraryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            MainActivity.this.handleLibraryMessage(msg);
        }
    };
    /**
     * Has the same threading as libraryHandler. It receives next-page results, which replace only
     * library and leave videos for PageLoadTask to extend.
     */
    Handler loaderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            MainActivity.this.handleLoaderMessage(msg);
        }
    };
    /**
     * Filled by ButterKnife.bind in onCreate and null before that.
     */
    @Bind(R.id.videosListView)
    RecyclerView recyclerView;

    /**
     * Serves the first load, pull-to-refresh (id 1) and the retry button (id 0). With no network
     * it shows the "no network" row with its retry button and empties the list. Online with a
     * filled list it only stops the refresh spinner. Otherwise it reloads the current query and
     * switches the row back to its load-more state.
     */
    private void refreshItems(int id) {

        if (!isNetworkAvailable()) {
            loadItemsLayout.setVisibility(View.VISIBLE);
            hideLoadingIndicator();
            refreshLayout.setRefreshing(false);
            loadText.setText("No network Connection");
            networkButton.setVisibility(View.VISIBLE);
            moreProgress.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
            recyclerView.setAdapter(null);
            loadingMore = false;
        }

        else {
            if (loadingMore) {
                refreshLayout.setRefreshing(false);
            }
            else {
                if (showingHome) {
                    loadVideos(homeQuery, pageIndex, pageLimit);
                }
                else {
                    loadVideos(alternativeQuery, pageIndex, pageLimit);
                }
                // execute has already run onPreExecute, which showed the centre indicator. A
                // pull-to-refresh hides it again and keeps the swipe spinner, which onPostExecute
                // stops.
                if (id == 1) {
                    hideLoadingIndicator();
                }
                networkButton.setVisibility(View.GONE);
                loadText.setText(getResources().getString(R.string.loadmore));
                moreProgress.setVisibility(View.VISIBLE);
                loadItemsLayout.setVisibility(View.GONE);
            }
        }
    }

    private void handleLibraryMessage(Message msg) {

        // Expects a VideoLibrary under "Library" in the message bundle. The items are copied into
        // a new list, so PageLoadTask appends to this copy.
        library = (VideoLibrary) msg.getData().get("Library");
        videos = new ArrayList<>(library.getItems());
    }

    public static Context getAppContext() {

        return MainActivity.appContext;
    }

    /**
     * Unlike handleLibraryMessage, this leaves videos untouched, and PageLoadTask.onPostExecute
     * appends library's items to it.
     */
    private void handleLoaderMessage(Message msg) {

        library = (VideoLibrary) msg.getData().get("Library");
    }

    /**
     * Passes the five details as string extras under fixed keys and starts YouTubePlayActivity.
     */
    private void startPlayer(String videoUrl, String videoTitle, String videoSubtitle, String imageUrl, String videoDuration) {

        Bundle bundle = new Bundle();
        bundle.putString("videoUrl", videoUrl);
        bundle.putString("videoTitle", videoTitle);
        bundle.putString("videoSubtitleSt", videoSubtitle);
        bundle.putString("videoImageUrl", imageUrl);
        bundle.putString("videoDuration", videoDuration);

        Intent videoIntent = new Intent(this, YouTubePlayActivity.class);
        videoIntent.putExtras(bundle);
        startActivity(videoIntent);
    }

    /**
     * Does nothing until the first InitialLoadTask completes, because that is where searchEnabled
     * becomes true.
     */
    private void openSearch() {

        if (searchEnabled) {
            Intent searchIntent = new Intent(this, UsearchActivity.class);
            startActivity(searchIntent);
        }
    }

    private void attachScrollPaging () {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (dy > 0) can request a page.
                if (dy > 0) {
                    visibleChildCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    if (canLoadMore) {
                        // With 20 items, 5 rows on screen and the first visible at position 15, 5
                        // + 15 >= 20, so the next page is requested.
                        if ((visibleChildCount + firstVisibleItem) >= totalItemCount ) {
                            loadNextPage();
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts a PageLoadTask for the current query with pageIndex and pageLimit as they stand.
     * Offline it does nothing and canLoadMore stays true, so a later scroll can try again.
     */
    private void loadNextPage() {

        if (isNetworkAvailable() && showingHome) {
            final PageLoadTask newPageLoadTask = new PageLoadTask(homeQuery, pageIndex, pageLimit);
            newPageLoadTask.execute();
        }
        else if (isNetworkAvailable() && !showingHome) {
            final PageLoadTask newPageLoadTask = new PageLoadTask(alternativeQuery, pageIndex, pageLimit);
            newPageLoadTask.execute();
        }
    }

    /**
     * Looks up the hand-bound views; recyclerView is bound separately by ButterKnife. It must run
     * after setContentView.
     */
    private void bindViews() {
        loadItemsLayout = (RelativeLayout) findViewById(R.id.loadItemsLayout_listView);
        networkButton = (Button) findViewById(R.id.network_btn);
        moreProgress = (ProgressBar) findViewById(R.id.more_progress);
        loadText = (TextView) findViewById(R.id.load_text);

        fab = (FloatingActionButton) findViewById(R.id.fab);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);

        PreferenceManager.getDefaultSharedPreferences(this);

        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.avi);
    }

    /**
     * Called in onCreate and again after each ad closes, so an ad can be ready for the next
     * qualifying tap.
     */
    private void loadInterstitialAd() {

        AdRequest adRequest = TestAdRequests.buildRequest();

        interstitialAd.loadAd(adRequest);
    }

    /**
     * Shows the interstitial if one is loaded and leaves the next step to onAdClosed. If none is
     * loaded it acts at once: it opens the pending video, or finishes when the user is leaving.
     */
    private void showInterstitialOrPlay() {

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        else {
            if (!exitRequested) {
                startPlayer(pendingVideoUrl, pendingVideoTitle, pendingSubtitle, pendingImageUrl, pendingDuration);
            }
            else
                this.finish();
        }
    }

    /**
     * Switches between the two queries and reloads the list. The icon shows the list the button
     * leads back to, so the home icon appears while the alternative list is shown. It is ignored
     * while menuEnabled is false.
     */
    private void toggleMovieHome() {

        if (showingHome && menuEnabled) {
            movieHomeItem.setIcon(ContextCompat.getDrawable(this, R.drawable.home));
            loadVideos(alternativeQuery, pageIndex, pageLimit);
            showingHome = false;
        }
        else if (!showingHome && menuEnabled) {
            movieHomeItem.setIcon(ContextCompat.getDrawable(this, R.drawable.movie));
            loadVideos(homeQuery, pageIndex, pageLimit);
            showingHome = true;
        }
    }

    /**
     * Calls run() itself instead of starting a thread, so the search runs on the caller's thread,
     * which is the InitialLoadTask worker. The results arrive through libraryHandler.
     */
    public void fetchVideos(String videoQuery, int pageOffset, int pageLimit) {

        final SearchTask fetcher = new SearchTask(libraryHandler, videoQuery, pageOffset, pageLimit);
        fetcher.run();
    }

    /**
     * A null url is ignored. With adInterval 2, clickCount starts at 1 from onCreate, so the first
     * tap (1 % 2) plays directly and the second (2 % 2 == 0) goes through showInterstitialOrPlay.
     * The count advances on both paths.
     */
    public void onVideoClicked(String videoUrl, String videoTitle, String videoSubtitle, String imageUrl, String videoDuration) {

        if (videoUrl != null) {
            currentVideoUrl = videoUrl;

            pendingVideoUrl = videoUrl;
            pendingVideoTitle = videoTitle;
            pendingSubtitle = videoSubtitle;
            pendingImageUrl = imageUrl;
            pendingDuration = videoDuration;

            // every adInterval-th click goes through the interstitial first
            if (clickCount % adInterval == 0) {
                showInterstitialOrPlay();
                clickCount += 1;
            }
            else {
                startPlayer(videoUrl, videoTitle, videoSubtitle, imageUrl, videoDuration);
                clickCount += 1;
            }
        }
    }

    /**
     * True only when there is an active network that is available and connected or connecting;
     * getActiveNetworkInfo returns null when there is no active network.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable()
                && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Follows the same pattern as fetchVideos for the next page and answers through loaderHandler.
     */
    public void fetchLibrary(String videoQuery, int pageOffset, int pageLimit) {

        final NextPageSearchTask fetcher = new NextPageSearchTask(loaderHandler, videoQuery, pageOffset, pageLimit);
        fetcher.run();
    }

    /**
     * Inflates the menu into the toolbar and spreads its items across the full screen width.
     */
    public void setupToolbar() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.main);

        // set custom menu Layout and padding
        toolbar.setContentInsetsAbsolute(10, 10);

        // Find the widgets
        int childCount = toolbar.getChildCount();
        int screenWidth = displayMetrics.widthPixels;

        Toolbar.LayoutParams toolbarParams = new Toolbar.LayoutParams(screenWidth, Toolbar.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < childCount; i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ViewGroup) {
                // set the width
                child.setLayoutParams(toolbarParams);

                int itemCount = ((ViewGroup) child).getChildCount();

                // Each ViewGroup child is widened to the screen, and each ActionMenuItemView
                // inside gets an equal share. For example, a 1080-pixel screen with 3 children
                // gives 360 pixels each. The divisor counts every child of the group, not only the
                // menu items.
                int itemWidth = screenWidth / itemCount;

                ActionMenuView.LayoutParams itemParams = new ActionMenuView.LayoutParams(itemWidth, ActionMenuView.LayoutParams.WRAP_CONTENT);
                // give each menu item an equal share of the width
                for (int j = 0; j < itemCount; j++) {
                    View item = ((ViewGroup) child).getChildAt(j);
                    if (item instanceof ActionMenuItemView) {
                        item.setLayoutParams(itemParams);
                    }
                }
            }
        }
    }

    /**
     * Keeps one initial load alive by cancelling a running one, with interruption, before starting
     * the new one. The new task's onPreExecute runs right away on this thread.
     */
    public void loadVideos(String videoQuery, int pageOffset, int pageLimit) {
        if (loadTask != null)
            loadTask.cancel(true);
        loadTask = new InitialLoadTask(videoQuery, pageOffset, pageLimit);
        loadTask.execute();
    }

    public void hideLoadingIndicator() {
        loadingIndicator.setVisibility(View.GONE);
    }

    /**
     * Reads "launch_count" from the private "test" preferences. While it is 0 the dialog is shown,
     * and only Rate Now stores 1, so choosing Later brings the dialog back on the next exit. Once
     * it is 1, a back press tries the exit interstitial or simply finishes.
     */
    public void showRatingDialog() {

        final String appName = getPackageName();
        final String urlString = "market://details?id=" + appName;

        preferences = getSharedPreferences("test", Context.MODE_PRIVATE);
        long launch_count = preferences.getLong("launch_count", 0);

        if (launch_count == 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
            builder.setTitle("Rate 5 Stars for Us");
            builder.setMessage("Dear user, your 5 stars ratings will encourage us to better improve the Program. Best wishes");
            builder.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // commit writes the flag synchronously before the activity is left. The store
                    // page for this package is then opened, and the activity finishes even when no
                    // app can handle the market URI.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong("launch_count", 1);
                    editor.commit();

                    final Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                    rateIntent.setData(Uri.parse(urlString));
                    try {
                        startActivity(rateIntent);
                    } catch (ActivityNotFoundException e) {
                        // no store app on the device: nothing to open
                    }
                    MainActivity.this.finish();
                }
            });
            builder.setNeutralButton("Later", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // cancel fires the cancel listener below, which clears exitRequested, but the
                    // activity finishes right after.
                    dialog.cancel();
                    MainActivity.this.finish();
                }
            });
            builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Dismissed by back or an outside tap: the user stays, so taps play again.
                    exitRequested = false;
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        } else {

            // exitRequested is already true here, so showInterstitialOrPlay shows the ad and
            // finishes in onAdClosed, or finishes at once; it never opens the player.
            if (showAdOnExit)
                showInterstitialOrPlay();
            else
                MainActivity.this.finish();
        }
    }

    @Override
    public void onBackPressed() {

        // Set before the dialog so the interstitial paths finish instead of playing.
        exitRequested = true;

        showRatingDialog();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The order of steps matters. The content view must be set before any lookup, and bindViews
     * and ButterKnife.bind must run before the list and buttons are used. The interstitial must
     * exist before refreshItems(0) starts the first load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The first load uses homeQuery.
        showingHome = true;
        loadingMore = false;

        // Makes the first tap count 1, so with the default interval of 2 the first video plays
        // without an ad.
        clickCount += 1;

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setupToolbar();

        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        // Both queries come from default preferences under SplashScreen's keys, with fixed
        // fallbacks, and go to the search tasks unchanged.
        homeQuery = prefs.getString(SplashScreen.musicHomeKey, "brazilian+music+video");
        alternativeQuery = prefs.getString(SplashScreen.musicAlternativeKey, "brazilian+samba+dance");

        showAdOnExit = prefs.getBoolean(SplashScreen.exitAdPlayedKey, false);

        // The gap is stored as a string, and a value that does not parse falls back to 2.
        try {
            adInterval = Integer.parseInt(prefs.getString(SplashScreen.adGapCountKey, "2"));
        }
        catch (NumberFormatException e) {
            adInterval = 2;
        }

        appContext = getApplicationContext();

        searchEnabled = false;

        bindViews();

        Toolbar toolbarLayout = (Toolbar) findViewById(R.id.toolbar);
        // The cast needs AppBarLayout params, so the toolbar must sit directly in an AppBarLayout.
        // The flags let it scroll off with the list and return on any upward scroll.
        final AppBarLayout.LayoutParams toolbarLayoutParams = (AppBarLayout.LayoutParams) toolbarLayout
                .getLayoutParams();
        toolbarLayoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);

        ButterKnife.bind(this);

        layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);

        adUnitId = getResources().getString(
                R.string.home_add);

        adView = new AdView(this);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(AdSize.SMART_BANNER);

        adContainer = (LinearLayout) findViewById(R.id.addmobtest1);
        adContainer.addView(adView);

        AdRequest adRequest = TestAdRequests.buildRequest();

        /** Start loading the ad in the background. */
        adView.loadAd(adRequest);

        fab.setVisibility(View.INVISIBLE);

        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId(getResources().getString(
                R.string.home_interstitial));

        loadInterstitialAd();

        // After the ad closes, a new ad is requested and the pending video opens; if the user is
        // leaving, the activity finishes instead.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                if (!exitRequested) {
                    loadInterstitialAd();

                    startPlayer(pendingVideoUrl, pendingVideoTitle, pendingSubtitle, pendingImageUrl, pendingDuration);
                }
                else
                    MainActivity.this.finish();
            }
        });

        // Starts the first load, or shows the retry row when there is no network.
        refreshItems(0);
        marker = new Marker();
        sentinel = new Sentinel();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                refreshItems(1);
            }
        });
        // The retry button runs the same path as the first load.
        networkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshItems(0);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each of the three actions needs menuEnabled, which is false during an initial load, and
        // a network. Without them the tap is still reported as handled. Other items go to the
        // superclass.
        boolean handled = true;
        final int itemId = item.getItemId();
        switch (itemId) {
            case R.id.ic_menu_movie_home:
                if (menuEnabled)
                    if (isNetworkAvailable())
                        toggleMovieHome();
                break;
            case R.id.ic_menu_fav:
                if (menuEnabled) {
                    if (isNetworkAvailable()) {
                        Intent myintent = new Intent(MainActivity.this,
                                FavoriteActivity.class);
                        startActivity(myintent);
                    }
                }
                break;
            case R.id.ic_menu_search:
                if (menuEnabled) {
                    if (isNetworkAvailable()) {
                        openSearch();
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
    public void onOptionsMenuClosed(Menu menu) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Kept so toggleMovieHome can change this item's icon.
        searchItem = menu.findItem(R.id.ic_menu_search);
        movieHomeItem = menu.findItem(R.id.ic_menu_movie_home);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {

        // make the menu show item icons through the hidden MenuBuilder method
        if (menu != null) {
            // The menu is matched by simple class name. Any reflection failure is ignored, and the
            // menu keeps its usual icon handling.
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                }
            }
        }
        return super.onPrepareOptionsPanel(view, menu);
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    private final class Marker {

    }

    private final class Sentinel {
    }

    /**
     * Loads the first page for one query. onPreExecute clears the list and disables the menu, and
     * the worker runs fetchVideos, whose handler message fills videos. onPostExecute hides the
     * indicator, enables search and the menu, rebuilds the adapter and attaches paging. The Bundle
     * result is always null and never read.
     */
    private class InitialLoadTask extends AsyncTask<Void, Void, Bundle> {

        String query;
        int page;
        int limit;

        public InitialLoadTask(String query, int page, int limit) {

            this.query = query;
            this.page = page;
            this.limit = limit;
        }

        @Override
        protected Bundle doInBackground(Void... params) {

            fetchVideos(query, page, limit);
            return null;
        }

        @Override
        protected void onCancelled() {

            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Bundle results) {

            loadingIndicator.setVisibility(View.GONE);

            searchEnabled = true;
            menuEnabled = true;

            // The adapter always shows the fetched list, empty when nothing was found or the fetch
            // failed. loadingMore marks a filled list for refreshItems.
            if (videos != null) {

                adapter = new VideoShareAdapter(videos, MainActivity.this);

                loadingMore = !videos.isEmpty();
            }

            recyclerView.setAdapter(adapter);
            attachScrollPaging();
            refreshLayout.setRefreshing(false);
        }

        @Override
        protected void onPreExecute() {

            loadingIndicator.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(null);

            menuEnabled = false;
            loadingMore = false;
        }
    }

    /**
     * Loads one more page for scroll paging. canLoadMore is false from onPreExecute until
     * onPostExecute, so scrolling in between starts no second load.
     */
    private class PageLoadTask extends AsyncTask<Void, Void, Bundle> {

        String query;
        int page;
        int limit;

        public PageLoadTask(String query, int page, int limit) {

            this.query = query;
            this.page = page;
            this.limit = limit;
        }

        @Override
        protected Bundle doInBackground(Void... params) {

            fetchLibrary(query, page, limit);
            return null;
        }

        @Override
        protected void onCancelled() {

            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Bundle results) {
            loadItemsLayout.setVisibility(View.GONE);
            // Relies on loaderHandler having set library and on an adapter built by an earlier
            // InitialLoadTask, which the existing adapter is told to redraw.
            videos.addAll(library.getItems());
            adapter.notifyDataSetChanged();
            canLoadMore = true;
        }

        @Override
        protected void onPreExecute() {

            loadItemsLayout.setVisibility(View.VISIBLE);
            canLoadMore = false;
        }
    }

}
