/*
 * Plays a YouTube video passed in through intent extras and lists related videos under a header
 * with favorite and share buttons. The current video's url, title, subtitle, image and duration
 * sit in static fields that onCreate fills and row taps overwrite; playback, favorites, sharing
 * and interstitials read them. A list load goes from loadVideos to LoadVideosTask, whose
 * background step runs RelevantSearchTask with the handler. The handler's readLibrary sets
 * videoList, and onPostExecute builds a VideoAdapter from it. The idle flag is false while a list
 * load or favorite task runs, and header taps are ignored then. Fullscreen and configuration
 * changes both go through updateLayoutForOrientation.
 */
package red.green.tech.brazilianmusic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import red.green.tech.ads.TestAdRequests;
import red.green.tech.database.FavoriteDbHelper;
import red.green.tech.database.TextHolder;
import red.green.tech.library.RelevantSearchTask;
import red.green.tech.library.VideoItem;
import red.green.tech.library.VideoLibrary;
import red.green.tech.viewholder.VideoViewHolder;

public class YouTubePlayActivity extends BaseYouTubeActivity implements YouTubePlayer.OnFullscreenListener{

    /**
     * Shared by every instance of the activity: onCreate sets them from the extras and a row tap
     * replaces them, so header buttons, resume and ads act on the most recently chosen video.
     */
    private static String videoUrl;
    private static String videoTitle;
    private static String videoSubtitle;
    private static String videoImageUrl;
    private static String videoDuration;
    /**
     * Replaced only by readLibrary from a handler message; it stays null until the first library
     * arrives, which onVideosLoaded checks.
     */
    private List<VideoItem> videoList;
    private VideoAdapter videoAdapter;

    /**
     * False from the start of a list load until its result is bound.
     */
    private boolean listLoaded = true;

    /**
     * Sensor portrait lets the screen follow the device between both portrait directions; levels
     * below Gingerbread lack that constant and get fixed portrait.
     */
    private static final int portraitOrientation = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
            ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

    /**
     * Container next to the player that holds the list; hidden in fullscreen, otherwise sized
     * against the player.
     */
    private View otherViews;
    private YouTubePlayer player;
    private YouTubePlayerView playerView;
    private boolean fullscreen;
    private VideoLibrary library;
    private Context context;
    private LinearLayout mainLayout;

    private AVLoadingIndicatorView loadingIndicator;

    /**
     * Latest list load; loadVideos cancels it before starting another, so a superseded load
     * reaches onCancelled instead of onPostExecute and cannot overwrite the newer adapter.
     */
    private LoadVideosTask loadTask;

    @Bind(R.id.videosListView1)
    RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    /**
     * Row tap counter that paces interstitials; onCreate raises it from 0 to 1.
     */
    private int clickCount;

    /**
     * Taps per interstitial, read from preferences as a string in onCreate.
     */
    private int adsFrequency;

    private InterstitialAd interstitialAd;

    private boolean adsEnabled = false;

    private boolean favorited = false;
    /**
     * True when no list load or favorite task is running.
     */
    private boolean idle = true;

    /**
     * Created while the activity is built on the main thread, so messages from the search are
     * handled on the main looper.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            readLibrary(msg);
        }
    };

    /**
     * Copies the items into a new list, so an adapter built earlier keeps its own list object.
     */
    private void readLibrary(Message msg){
        library = (VideoLibrary) msg.getData().get("Library");
        videoList = new ArrayList<>(library.getItems());
    }

    /**
     * Starts playback of url and reloads the related list for it. Does nothing before the player
     * is initialized; if loadVideo throws IllegalStateException, the list reload is skipped too.
     */
    private void cueAndLoadVideo(String url, String title, String subtitle){
        if(player != null) {
            try {
                player.loadVideo(url);
                loadVideos(url, title, subtitle);
            }catch (IllegalStateException e){
                //do nothing
            }
        }
    }

    /**
     * Refreshes only the related list; the player is checked for null but not told to play.
     */
    private void loadVideo(String url, String title, String subtitle){
        if(player != null) {
            try {
                loadVideos(url, title, subtitle);
            }catch (IllegalStateException e){

            }
        }
    }

    /**
     * Fullscreen gives the player the whole parent and hides the list. Otherwise, in landscape
     * both children get width 0 in a horizontal layout, and in portrait the list gets height 0 in
     * a vertical layout. A LinearLayout child with size 0 along its axis is sized only by layout
     * weight, and the player's weight is 1 in landscape and 0 in portrait.
     */
    private void updateLayoutForOrientation(){
     LinearLayout.LayoutParams playerLayoutParams = (LinearLayout.LayoutParams) playerView.getLayoutParams();

        if(fullscreen){
            playerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            playerLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            otherViews.setVisibility(View.GONE);
        }else{
            otherViews.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams otherViewsLayoutParams = otherViews.getLayoutParams();
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                otherViewsLayoutParams.width = 0;
                playerLayoutParams.width = 0;
                playerLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                otherViewsLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                playerLayoutParams.weight = 1;
                mainLayout.setOrientation(LinearLayout.HORIZONTAL);
            }else{
                otherViewsLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                playerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                playerLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                playerLayoutParams.weight = 0;
                otherViewsLayoutParams.height = 0;
                mainLayout.setOrientation(LinearLayout.VERTICAL);
            }
        }
    }

    private void pausePlayback(){
        if(player != null){
            if(player.isPlaying()) {
                player.pause();
            }
        }
    }

    /**
     * Loading videoUrl plays the current video from its start. Before initialization succeeds the
     * player is null and nothing happens.
     */
    private void resumePlayback(){
        if(player != null){
            if(!player.isPlaying()) {
                player.loadVideo(videoUrl);
            }
        }
    }

    /**
     * Called from onCreate when ads are enabled and again each time an interstitial closes, so one
     * is ready for the next turn.
     */
    private void requestInterstitial(){
        AdRequest adRequest = TestAdRequests.buildRequest();

        interstitialAd.loadAd(adRequest);
    }

    /**
     * If no ad has loaded yet the tap plays the chosen video at once. If one shows, the list
     * refresh waits for onAdClosed.
     */
    private void showInterstitial(){
        if(interstitialAd.isLoaded()){
            interstitialAd.show();
        }else{
            cueAndLoadVideo(videoUrl, videoTitle, videoSubtitle);
        }
    }

    /**
     * Header title and subtitle pair handed to VideoAdapter.
     */
    public TextHolder createVideoInfo(String headerTitle, String headerSubtitle){
        TextHolder headerInfo = new TextHolder();
        headerInfo.setTitle(headerTitle);
        headerInfo.setSubtitle(headerSubtitle);
        return headerInfo;
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        this.player = youTubePlayer;

        // Always fullscreen in landscape is added to the flags read from the player, so flags
        // already set are kept.
        int controlFlags = youTubePlayer.getFullscreenControlFlags();

        setRequestedOrientation(portraitOrientation);

        youTubePlayer.setFullscreenControlFlags(controlFlags | YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE);

        // With the custom layout flag the player leaves the fullscreen layout to this activity,
        // and onFullscreen applies it.
        youTubePlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);

        youTubePlayer.setOnFullscreenListener(this);
        // A restored player keeps the video it had; only a fresh player loads videoUrl.
        if(!wasRestored){
            youTubePlayer.loadVideo(videoUrl);
        }

    }

    /**
     * The parameter is a video id, placed after watch?v= in the shared text; the local videoUrl
     * hides the static field of the same name.
     */
    public void shareVideo(String url) {
        String videoUrl = "https://www.youtube.com/watch?v=" + url;
        String videoLink = "Sharing " + videoUrl;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, videoLink);
        // Launch sharing dialog
        context.startActivity(Intent.createChooser(share,
                "Share on"));
    }

    /**
     * run() is called directly, so the search body runs on the caller's thread, which is
     * LoadVideosTask's background thread. Its result comes back only through the handler.
     */
    public void fetchVideos(String videoUrl, int action, int type) {
        RelevantSearchTask fetchTask = new RelevantSearchTask(handler, videoUrl, action, type);
        fetchTask.run();
    }

    /**
     * Must be called on the main thread, as AsyncTask.execute requires.
     */
    public void loadVideos(String url, String title, String subtitle) {
        if(loadTask != null){
            loadTask.cancel(true);
        }
        loadTask = new LoadVideosTask(url, title, subtitle);
        loadTask.execute();
    }

    /**
     * The which values 0 and 1 follow the order the two entries are added, so reordering the adds
     * means changing the checks. A favorite added here uses the same flag "F" as the header
     * button.
     */
    public void showVideoOptions(final String videoUrl, final String title, final String imageUrl, final String duration, final String subtitle){

        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item);
        arrayAdapter.add("Add to favorite");
        arrayAdapter.add("Share video");

        alert.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which == 0){
                    new AddFavoriteTask(videoUrl, title, imageUrl, "F", duration, subtitle).execute();
                } else if(which == 1){
                    shareVideo(videoUrl);
                }


            }
        });

        alert.setTitle(title);
        alert.setIcon(R.drawable.fav);
        AlertDialog alertDialog = alert.create();
        ListView listView = alertDialog.getListView();
        listView.setDivider(new ColorDrawable(Color.WHITE));
        listView.setDividerHeight(2);
        listView.setBackgroundColor(Color.GRAY);
        alertDialog.show();
    }

    /**
     * Called by the player because of the custom layout flag; stores the state that the layout
     * method reads.
     */
    @Override
    public void onFullscreen(boolean isFullscreen) {
        this.fullscreen = isFullscreen;
        updateLayoutForOrientation();
    }

    /**
     * The player view is the provider that BaseYouTubeActivity initializes again after a
     * recoverable error.
     */
    @Override
    protected YouTubePlayer.Provider getProvider(){
        return playerView;
    }

    public void showLoading(){
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    public void hideLoading(){
        loadingIndicator.setVisibility(View.GONE);
    }

    /**
     * Position 0 is the header for the current video and position p shows videos[p - 1]. For
     * example, 3 videos give 4 items, and position 2 shows videos[1].
     */
    public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        private final TypedValue typedValue = new TypedValue();
        private List<VideoItem> videos;
        private TextHolder headerInfo;
        private LayoutInflater inflater;

        public VideoAdapter(TextHolder headerInfo, List<VideoItem> videoList){
            this.headerInfo = headerInfo;
            this.videos = videoList;
        }

        private boolean isHeaderPosition(int pos){
            return pos == 0;
        }

        @Override
        public int getItemCount() {
            return videos.size() + 1;// add one for the header
        }

        @Override
        public int getItemViewType(int position){
            return isHeaderPosition(position) ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof HeaderViewHolder){
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.titleView.setText(headerInfo.getTitle());
            headerViewHolder.subtitleView.setText(headerInfo.getSubtitle());

            headerViewHolder.favoriteButton.setVisibility(View.VISIBLE);
            // The icon follows favorited, which a row tap resets for the new video.
            headerViewHolder.favoriteButton.setBackgroundResource(favorited ? R.drawable.headonfav : R.drawable.headofffav);
            headerViewHolder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are dropped while idle is false, so a favorite insert or delete cannot
                    // start during another task or a list load. Both branches use the static
                    // current-video fields, not the header text.
                    if(idle && !favorited){
                        v.setBackgroundResource(R.drawable.headonfav);
                        new AddFavoriteTask(videoUrl, videoTitle, videoImageUrl, "F", videoDuration, videoSubtitle).execute();
                        favorited = true;
                    }else if(idle && favorited){
                        v.setBackgroundResource(R.drawable.headofffav);
                        new RemoveFavoriteTask(videoUrl, "F").execute();
                        favorited = false;
                    }
                }
            });

            headerViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(idle){
                        shareVideo(videoUrl);
                    }
                }
            });

        }else if(holder instanceof VideoViewHolder){
            final VideoItem video = videos.get(position - 1);//minus one to compensate for header being first list item
            //bind videoItem
            VideoViewHolder viewHolder = (VideoViewHolder) holder;

            viewHolder.setTitle(video.getTitle());
            viewHolder.setUrl(video.getUrl());
            viewHolder.setDuration(video.getDuration());
            // The detail line joins uploader, age and view count with spaces, for example uploader
            // A, age 2 days and 10 views give "A 2 days 10 views".
            viewHolder.setDetail(video.getUploader()
                    + " "
                    + video.getAge()
                    + " "
                    + video.getViewCount()
                    + " views");
            // These values are read back from the holder's views after the setters, so a tap or
            // menu uses the text the row shows. The combined detail line becomes the subtitle.
            final String videoTitle = viewHolder.title.getText().toString();
            final String videoUrl = viewHolder.url.getText().toString();
            final String imageUrl = video.getImageUrl();
            final String videoDuration = viewHolder.duration.getText().toString();
            final String videoAgeViews = viewHolder.detail.getText().toString();


            // The loading drawable shows until the image arrives. Only images fetched over the
            // network pop in with a 100 ms overshoot scale from the center; cached ones appear
            // without animation.
            UrlImageViewHelper.setUrlDrawable(viewHolder.thumbnail, video.getImageUrl(), R.drawable.loading,
                    new UrlImageViewCallback(){
                        @Override
                        public void onLoaded(ImageView view, Bitmap loadedImage, String imageUri, boolean loadedFromCache){
                            if(!loadedFromCache) {
                                ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, .5f, ScaleAnimation.RELATIVE_TO_SELF, .5f);
                                scale.setDuration(100);
                                scale.setInterpolator(new OvershootInterpolator());
                                view.startAnimation(scale);
                                }

                            }
            }); //end imageloader

            viewHolder.overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showVideoOptions(videoUrl, videoTitle, imageUrl, videoDuration, videoAgeViews);
                }
            });

            // Makes this row the current video and resets favorited, since the header star shows
            // the state of the current video.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YouTubePlayActivity.videoUrl = videoUrl;
                    YouTubePlayActivity.videoTitle = videoTitle;
                    YouTubePlayActivity.videoSubtitle = videoAgeViews;
                    YouTubePlayActivity.videoImageUrl = imageUrl;
                    YouTubePlayActivity.videoDuration = videoDuration;
                    favorited = false;

                    // With adsFrequency 2, onCreate leaves clickCount at 1. The first tap (1 % 2 =
                    // 1) plays at once, and the second (2 % 2 = 0) goes to showInterstitial. The
                    // count grows on both paths.
                    if(adsEnabled && clickCount % adsFrequency == 0){
                        showInterstitial();
                        clickCount ++;
                    }else{
                        cueAndLoadVideo(YouTubePlayActivity.videoUrl, YouTubePlayActivity.videoTitle, YouTubePlayActivity.videoSubtitle);
                        clickCount ++;
                    }

                }
            });
        }
    }

        /**
         * Also stores the parent's context in the activity's context field, replacing the
         * application context set in onCreate; later dialogs and favorite inserts use it. View
         * types 0 and 1 match getItemViewType, and any other type returns null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            context = parent.getContext();
            inflater = LayoutInflater.from(context);
            if(viewType == 0){
                View headerView = inflater.inflate(R.layout.header_item, parent, false);
                holder = new HeaderViewHolder(headerView);
                }else if(viewType == 1){
                    holder = VideoViewHolder.create(inflater.inflate(R.layout.list_item_user_video, parent, false));
                }

            return holder;
            }

        /**
         * Finds header_item's views once per holder; an id missing from that layout leaves its
         * field null.
         */
        class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            TextView subtitleView;
            ImageView favoriteButton;
            ImageView shareButton;

            public HeaderViewHolder(View headerView){
                super(headerView);
                titleView = (TextView) headerView.findViewById(R.id.subyoutubetitletext);
                subtitleView = (TextView) headerView.findViewById(R.id.sub_header_views);
                favoriteButton = (ImageView)headerView.findViewById(R.id.fabHead);
                shareButton = (ImageView)headerView.findViewById(R.id.shareHead);
            }
        }

    }

    /**
     * Fetches related videos for one url and swaps in a new adapter whose header shows topTitle
     * and subTitle. onPreExecute clears the list and shows the spinner. The fetch returns no
     * value, and the videos arrive through the handler into videoList.
     */
    private class LoadVideosTask extends AsyncTask<Void, Void, Bundle> {
        String videoUrl;
        String topTitle;
        String subTitle;

        public LoadVideosTask(String url, String topTitle, String subTitle){
            this.videoUrl = url;
            this.topTitle = topTitle;
            this.subTitle = subTitle;

        }
        @Override
        protected Bundle doInBackground(Void... params) {
            fetchVideos(videoUrl, 1, 1);
            // The Bundle result is always null; onVideosLoaded reads videoList instead.
            return null;
        }

        protected void onVideosLoaded(Bundle params){
            hideLoading();

            idle = true;

            // An empty result, when nothing was found or the fetch failed, still gets a new adapter
            // with the header.
            if(videoList != null) {
                videoAdapter = new VideoAdapter(createVideoInfo(topTitle, subTitle), videoList);
            }

            // If videoList is still null, the previous videoAdapter is set again, or null on the
            // first load.
            recyclerView.setAdapter(videoAdapter);
            listLoaded = true;
        }

        @Override
        protected void onPreExecute() {
            recyclerView.setAdapter(null);
            idle = false;
            showLoading();
            listLoaded = false;
        }

        /**
         * Runs on the main thread in place of onPostExecute, so the spinner and idle stay as the
         * replacing load's onPreExecute left them until that load finishes.
         */
        @Override
        protected void onCancelled(){
            super.onCancelled();
            cancel(true);
        }

        @Override
        protected void onPostExecute(Bundle result){
            onVideosLoaded(result);
        }
    }

    /**
     * Inserts one favorite row off the main thread. Arguments to execute are ignored; the values
     * come from the constructor. idle is false from onPreExecute until onPostExecute.
     */
    private class AddFavoriteTask extends AsyncTask<String, Void, String> {
        String videoUrl;
        String videoTitle;
        String videoImage;
        String videoFlag;
        String videoDuration;
        String videoSubtitle;

         public AddFavoriteTask(String videoUrl, String videoTitle, String videoImage, String videoFlag, String videoDuration,
         String videoSubtitle){
             this.videoUrl = videoUrl;
             this.videoTitle = videoTitle;
             this.videoImage = videoImage;
             this.videoFlag = videoFlag;
             this.videoDuration = videoDuration;
             this.videoSubtitle = videoSubtitle;
         }

        protected String addFavorite(String ... params){
            // Uses the activity's context field, which onCreateViewHolder may have replaced with
            // the list's context.
            FavoriteDbHelper favoriteDbHelper = new FavoriteDbHelper(context);
            favoriteDbHelper.insertVideo(videoUrl, videoTitle, videoImage, videoFlag, videoDuration, videoSubtitle);
            return null;
        }

        @Override
        protected String doInBackground(String... params) {

            return addFavorite(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            idle = false;
        }

        protected void onTaskFinished(String params){
            idle = true;
        }

        @Override
        protected void onPostExecute(String result){
            onTaskFinished(result);
        }
    }

    /**
     * Deletes the favorite that matches url and flag, keeping idle false while it runs. Unlike
     * AddFavoriteTask, it opens the database helper with the activity itself.
     */
    private class RemoveFavoriteTask extends AsyncTask<String, Void, String>{

        String videoUrl;
        String videoFlag;

        public RemoveFavoriteTask(String videoUrl, String videoFlag){
            this.videoUrl = videoUrl;
            this.videoFlag = videoFlag;
        }

        protected String removeFavorite(String ... params){
            FavoriteDbHelper favoriteDbHelper = new FavoriteDbHelper(YouTubePlayActivity.this);
            favoriteDbHelper.deleteVideo(videoUrl, videoFlag);
            return null;
        }

        @Override
        protected String doInBackground(String... params) {
            return removeFavorite(params);
        }

        @Override
        protected void onPostExecute(String params){
            onTaskFinished(params);
        }
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            idle = false;
        }

        protected void onTaskFinished(String params){
            idle = true;
        }

        @Override
        protected void onCancelled(){
            super.onCancelled();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the layout for the new orientation without waiting for a fullscreen callback
        // from the player.
        updateLayoutForOrientation();
    }

    @Override
    public void onPause() {
        pausePlayback();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // super runs first so the player view is resumed before resumePlayback may load a video.
        resumePlayback();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts the interstitial cycle at 1 rather than 0.
        clickCount++;

        setContentView(R.layout.activity_youtubeplay);

        idle = true;

        context = this.getApplicationContext();

        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.avi_sub);

        final Bundle extras = getIntent().getExtras();

        // The starting intent must carry extras; a missing key leaves its field null.
        videoUrl = extras.getString("videoUrl");
        videoTitle = extras.getString("videoTitle");
        videoSubtitle = extras.getString("videoSubtitleSt");
        videoImageUrl = extras.getString("videoImageUrl");
        videoDuration = extras.getString("videoDuration");

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // A stored value that isn't an integer falls back to 2, the same as when nothing is
        // stored.
        try {
            adsFrequency = Integer.parseInt(sharedPreferences.getString(SplashScreen.adGapCountKey, "2"));
        }catch(NumberFormatException e){
            adsFrequency = 2;
        }

        adsEnabled = (sharedPreferences.getBoolean(SplashScreen.playAdPlayedKey, false));

        mainLayout = (LinearLayout) findViewById(R.id.layout);
        playerView = (YouTubePlayerView)findViewById(R.id.player);
        otherViews = findViewById(R.id.other_views);
        // Initialization is asynchronous; onInitializationSuccess or onInitializationFailure is
        // called later with this activity as listener.
        playerView.initialize("YOUR_YOUTUBE_API_KEY", this);

        //admob stuff
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.play_interstitial));

        if(adsEnabled){
            requestInterstitial();
        }

        // After an ad closes, the list is refreshed for the tapped video and the next ad is
        // requested.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                loadVideo(videoUrl, videoTitle, videoSubtitle);

                requestInterstitial();
            }
        });
        //end admob stuff

        ButterKnife.bind(this);

        layoutManager = new LinearLayoutManager(this);

        // recyclerView is set only by the ButterKnife bind call above, so these lines must follow
        // it.
        recyclerView.setLayoutManager(layoutManager);

        // The first list load starts before the player is ready.
        loadVideos(videoUrl, videoTitle, videoSubtitle);

        // Applies the layout for the current orientation at start, with fullscreen still false.
        updateLayoutForOrientation();
    }
}
