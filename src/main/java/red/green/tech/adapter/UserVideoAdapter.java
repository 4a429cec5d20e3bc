/*
 * Shows a list of VideoItem rows in a RecyclerView, filters them by text and offers actions on
 * each row. onCreateViewHolder inflates each row and stores the context that sharing, the options
 * dialog and FavoriteTask use later. onBindViewHolder fills a VideoViewHolder and loads its
 * thumbnail. It wires the overflow button to the options dialog and a row tap to the activity's
 * playVideo. The filter reads the snapshot kept in videos and rewrites the shared items list in
 * place, so the caller's list changes too. Choosing "Add to favorite" writes the row through
 * FavoriteDbHelper on a background thread.
 */
package red.green.tech.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.List;

import red.green.tech.brazilianmusic.R;
import red.green.tech.brazilianmusic.UsearchActivity;
import red.green.tech.database.FavoriteDbHelper;
import red.green.tech.library.VideoItem;
import red.green.tech.viewholder.VideoViewHolder;

public class UserVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Receives row taps through playVideo.
     */
    private UsearchActivity activity;
    /**
     * The very list passed to the constructor and the one the RecyclerView shows, so clearing and
     * refilling it during filtering also changes the caller's list.
     */
    private List<VideoItem> items;
    private ArrayList<VideoItem> videos;
    /**
     * Only set in onCreateViewHolder, so dialogs, sharing and FavoriteTask need at least one row
     * created first.
     */
    private Context context;
    private LayoutInflater inflater;
    private final TypedValue typedValue = new TypedValue();

    /**
     * Leaves items, videos and activity null, so getItemCount returns 0 and no row is ever bound.
     */
    public UserVideoAdapter(){

    }

    public UserVideoAdapter(List<VideoItem> items, UsearchActivity activity){
        this.items = items;
        this.activity = activity;
        // The filter searches this copy, since it clears and refills items.
        this.videos = new ArrayList<>(items);
    }

     public void shareVideo(String videoId) {
        String videoUrl = "https://www.youtube.com/watch?v=" + videoId;
        String note = "Sharing " + videoUrl;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, note);
        context.startActivity(Intent.createChooser(shareIntent, "Share on"));
    }

    /**
     * The bind step passes the row's url text as videoId and the thumbnail link as vidLink.
     */
    public void showOptions(String videoId, String title, String vidLink, String duration, String dateTime) {
        showOptionsDialog(videoId, title, vidLink, duration, dateTime);
    }

    public void showOptionsDialog(final String videoId, final String title, final String vidLink, final String duration, final String dateTime) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item);
        adapter.add("Add to favorite");
        adapter.add("Share video");

        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The index follows the two items added to the adapter: 0 is favorite, 1 is share.
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // "F" is the play type that FavoriteDbHelper.getFavorites selects, so saved rows
                // show up in the favorites list.
                if (which == 0) {
                    new FavoriteTask(videoId, title, vidLink, "F", duration, dateTime).execute();
                }else if (which == 1) {
                    shareVideo(videoId);
                }
            }
        });

        builder.setTitle(title);
        builder.setIcon(R.drawable.fav);
        final AlertDialog alert = builder.create();
        // The list view exists only after create(), so its divider and background are styled
        // between create() and show().
        final ListView listView = alert.getListView();

        Drawable divider = new ColorDrawable(Color.WHITE); // specific color with opaqueness set
        listView.setDivider(divider);
        listView.setDividerHeight(2);
        listView.setBackgroundColor(Color.GRAY);
        alert.show();
    }


    @Override
    public Filter getFilter() {
        return new Filter() {

            //Invoked in a worker thread to filter the data according to the constraint.
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                List<VideoItem> filteredVideos = new ArrayList<>();

                // Spaces are stripped from the query here and from title and summary below, and
                // every side is upper-cased. Matching therefore ignores spaces and case, so "sam
                // ba" matches a title "Samba Mix".
                charSequence = charSequence.toString().replaceAll(" ", "");
                // A query made only of spaces, such as "   ", becomes empty and returns every item
                // in videos.
                if (charSequence == null || charSequence.length() == 0) {
                    filteredVideos.clear();
                    filteredVideos.addAll(videos);
                    results.values = filteredVideos;
                    results.count = filteredVideos.size();

                } else {

                    // Each item is kept if its stripped title or its summary contains the query;
                    // order follows videos.
                    for (VideoItem item: videos) {

                        final String title = item.getTitle().replaceAll(" ", "").toUpperCase();
                        final String channelTitle = item.getSummary().replaceAll(" ", "").toUpperCase();
                        final String name = charSequence.toString();

                        if (title.contains(name.toUpperCase()) || channelTitle.contains(name.toUpperCase())) {
                            filteredVideos.add(item);
                        }
                    }
                    results.values = filteredVideos;
                    results.count = filteredVideos.size();
                }

                return results;
            }

            //Invoked in the UI thread to publish the filtering results in the user interface.
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread, so items is cleared and refilled before the RecyclerView
                // is told to redraw.
                items.clear();

                if (results != null && results.count > 0) {
                    items.addAll((List<VideoItem>) results.values);

                } else {
                    items.addAll(items);
                }
                // Rebinds every row, because the filtered list can differ anywhere, not only at
                // one position.
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (null == items) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        VideoViewHolder videoViewHolder = (VideoViewHolder) viewHolder;
        VideoItem feedItem = items.get(i);

        videoViewHolder.setTitle(feedItem.getTitle());
        videoViewHolder.setUrl(feedItem.getVideoId());
        videoViewHolder.setDuration(feedItem.getDuration());
        // The detail joins the first detail, second detail and view count, for example "a b 1200
        // views". When the first detail is null, the summary replaces the whole line.
        videoViewHolder.setDetail(feedItem.getFirstDetail() + " " + feedItem.getSecondDetail() + " " + feedItem.getViewCount()+" views");
        if(feedItem.getFirstDetail() == null) {
            videoViewHolder.setDetail(feedItem.getSummary());
        }

        // These values are read back from the holder's views after the setters ran and kept final,
        // so the click listeners below use the text this row shows.
        final String title = videoViewHolder.title.getText().toString();
        final String url = videoViewHolder.url.getText().toString();
        final String vidImage = feedItem.getImageLink();
        final String dateTime = videoViewHolder.detail.getText().toString();
        final String duration = videoViewHolder.duration.getText().toString();

        // The loading drawable shows until the thumbnail arrives.
        UrlImageViewHelper.setUrlDrawable(videoViewHolder.thumbnail, feedItem.getImageLink(),
                R.drawable.loading, new UrlImageViewCallback() {
                    @Override
                    public void onLoaded(ImageView imageView, Bitmap bitmap, String url, boolean loadedFromCache) {
                        // Only images fetched now are animated, growing from zero to full size
                        // about their centre in 100 ms with an overshoot; cached images appear at
                        // once.
                        if (!loadedFromCache) {
                            ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1f,
                                    0, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                                    0.5f);
                            scaleAnimation.setDuration(100);
                            OvershootInterpolator interpolator = new OvershootInterpolator();
                            scaleAnimation.setInterpolator(interpolator);
                            imageView.startAnimation(scaleAnimation);
                        }
                    }
                });

        videoViewHolder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's url text is passed on as the video id.
                showOptions(url, title, vidImage, duration, dateTime);
            }
        });

        videoViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.playVideo(url, title, dateTime, vidImage, duration);

            }});

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Refreshed from the parent on every new row, so later actions use the RecyclerView's
        // context.
        context = viewGroup.getContext();
        inflater = LayoutInflater.from(context);
        // Passing the parent with false gives the row the parent's layout parameters without
        // attaching it; RecyclerView attaches it itself.
        View view = inflater.inflate(R.layout.list_item_user_video, viewGroup, false);
        return VideoViewHolder.create(view);
    }

    //implement asynctask
    private class FavoriteTask extends AsyncTask<String, Object, String> {
        /**
         * Holds the values captured when the task was made, because doInBackground takes no
         * arguments from execute().
         */
        String videoId, title, vidImage, playType, dateTime, duration;
        public FavoriteTask(String videoID, String title_play, String vidLink, String type, String duration, String dateTime) {
            videoId = videoID;
            title = title_play;
            vidImage = vidLink;
            playType = type;
            this.duration = duration;
            this.dateTime = dateTime;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread. insertVideo skips a video already stored with the same
            // id and play type and closes the database afterwards.
            FavoriteDbHelper myDb = new FavoriteDbHelper(context);
            myDb.insertVideo(videoId, title, vidImage, playType, duration, dateTime);
            // The task returns null and has no onPostExecute, so nothing on screen changes when
            // the insert finishes.
            return null;
        }
    }



}
