/*
 * Shows a list of VideoItem rows in a RecyclerView and lets the user filter it, share a video
 * link, or save a video as a favorite. The search filter reads the allVideos copy and rewrites the
 * caller's videos list, which binding reads. Each row's overflow button opens an options dialog
 * built by showOptionsDialog. Its first entry saves through FavoriteTask on a background thread,
 * and its second starts a share chooser. The context field, set in onCreateViewHolder, is used by
 * sharing, the dialog and the save, so these work only after at least one holder has been created;
 * row taps go to MainActivity.
 */
package red.green.tech.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import red.green.tech.brazilianmusic.MainActivity;
import red.green.tech.brazilianmusic.R;
import red.green.tech.database.FavoriteDbHelper;
import red.green.tech.library.VideoItem;
import red.green.tech.viewholder.VideoViewHolder;

public class VideoShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Filterable {

    /**
     * Rows are drawn from this list, and publishResults clears and refills it.
     */
    private List<VideoItem> videos;
    private ArrayList<VideoItem> allVideos;
    private MainActivity activity;
    private final TypedValue typedValue = new TypedValue();
    private LayoutInflater inflater;
    /**
     * Set only by onCreateViewHolder; it is null before the first holder is created.
     */
    private Context context;

    /**
     * The caller's list is kept by reference and is cleared and refilled whenever a filter result
     * is published; allVideos is the copy that every filter searches.
     */
    public VideoShareAdapter(List<VideoItem> videos, MainActivity activity) {
        this.videos = videos;
        this.activity = activity;
        allVideos = new ArrayList<>(videos);

    }

    public void shareVideo(String videoId) {
        String url = "https://www.youtube.com/watch?v=" + videoId;
        String title = "Sharing " + url;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, title);
        // Wrapping the intent in a chooser makes the system list the apps that accept plain text,
        // instead of sending it to a default one.
        context.startActivity(Intent.createChooser(share, "Share on"));

    }

    /**
     * Called by the row's overflow button, where videoId receives the row's url text.
     */
    public void showOptions(final String videoId, final String title, final String thumbnail, final String duration, final String detail) {
        showOptionsDialog(videoId, title, thumbnail, duration, detail);
    }

    /**
     * Needs the same context as shareVideo.
     */
    public void showOptionsDialog(final String videoId, final String title, final String thumbnail, final String duration, final String detail) {


        // Both the builder and the list adapter use the stored context, so this must run after
        // onCreateViewHolder.
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context,
                R.style.AlertDialogCustom);
        // Entry order matters: the selection listener below treats position 0 as favorite and
        // position 1 as share.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_item);
        arrayAdapter.add("Add to favorite");
        arrayAdapter.add("Share video");

        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Picking an item runs its action, while the cancel button only dismisses the dialog.
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The row's values go to the save unchanged, with "F" as the play type.
                if (which == 0) {
                    // The save runs on a background thread.
                    new FavoriteTask(videoId, title, thumbnail, "F", duration, detail).execute();
                } else if (which == 1) {
                    shareVideo(videoId);
                }
            }
        });

        builderSingle.setTitle(title);
        builderSingle.setIcon(R.drawable.fav);

        // The dialog's list view is styled between create and show: a 2 px white divider on a gray
        // background.
        final AlertDialog dialog = builderSingle.create();
        final ListView listView = dialog.getListView();

        final ColorDrawable divider = new ColorDrawable(
                Color.WHITE);

        listView.setDivider(divider);
        listView.setDividerHeight(2);
        listView.setBackgroundColor(Color.GRAY);


        dialog.show();
    }

    @Override
    public android.widget.Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {

                // The caller's list is emptied first and then filled from the result;
                // notifyDataSetChanged then rebinds every visible row.
                videos.clear();

                if (results != null && results.count > 0) {
                    videos.addAll((java.util.List<VideoItem>) results.values);
                } else {
                    videos.addAll(videos);
                }

                notifyDataSetChanged();

            }

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {

                Filter.FilterResults results = new Filter.FilterResults();
                List<VideoItem> FilteredArrayNames = new ArrayList<>();

                // Spaces are ignored when matching title or detail
                constraint = constraint.toString().replaceAll(" ", "");

                // A blank search, including one made only of spaces, yields the full snapshot.
                if (!(constraint == null) && !(constraint.length() == 0)) {
                    for (VideoItem v : allVideos) {
                        // Title and detail are both compared upper-cased with spaces stripped, so
                        // "bossa nova" becomes "BOSSANOVA" and matches a title "Bossa Nova Hits".
                        if (v.getTitle().replaceAll(" ", "").toUpperCase().contains(constraint.toString().toUpperCase()) ||
                                v.getDetail().replaceAll(" ", "").toUpperCase().contains(constraint.toString().toUpperCase())) {
                            FilteredArrayNames.add(v);
                        }
                    }

                    results.values = FilteredArrayNames;
                    results.count = FilteredArrayNames.size();
                } else {
                    FilteredArrayNames.clear();
                    FilteredArrayNames.addAll(allVideos);
                    results.values = FilteredArrayNames;
                    results.count = FilteredArrayNames.size();
                }
                return results;
            }
        };
    }

    @Override
    public int getItemCount() {
        // Zero when no list is held.
        return videos == null ? 0 : videos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        VideoViewHolder vvh = (VideoViewHolder) holder;

        final VideoItem video = videos.get(position);
        vvh.setTitle(video.getTitle());
        vvh.setUrl(video.getUrl());
        vvh.setDuration(video.getDuration());
        // With channel "C", published "P" and 12 views this reads "C P 12 views"; an item with no
        // channel shows its stored detail instead.
        vvh.setDetail(video.getChannel() + " " + video.getPublished() + " " + video.getViews() + " views");

        if (video.getChannel() == null) {
            vvh.setDetail(video.getDetail());
        }

        //Bind listeners
        final String title = vvh.title.getText().toString();
        // Captured from the filled text views, so the handlers use the values displayed when this
        // row was bound.
        final String url = vvh.url.getText().toString();
        final String thumbnail = video.getThumbnail();
        final String duration = vvh.duration.getText().toString();
        final String detail = vvh.detail.getText().toString();

        // The loading drawable is shown until the download ends; fresh downloads, but not cached
        // ones, scale in from the centre over 100 ms with an overshoot.
        UrlImageViewHelper.setUrlDrawable(vvh.thumbnail, video.getThumbnail(), R.drawable.loading,
                new UrlImageViewCallback() {
                    @Override
                    public void onLoaded(ImageView view, Bitmap bitmap, String imageUrl,
                                              boolean loadedFromCache) {
                        if (!loadedFromCache) {
                            ScaleAnimation anim = new ScaleAnimation(0f, 1f, 0f, 1f,
                                    Animation.RELATIVE_TO_SELF, .5f,
                                    Animation.RELATIVE_TO_SELF, .5f);
                            anim.setDuration(100);
                            anim.setInterpolator(new OvershootInterpolator());
                            view.startAnimation(anim);
                        }
                    }
                });

        vvh.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The url text is the video id.
                showOptions(url, title, thumbnail, duration, detail);
            }
        });

        // Tapping the row outside the overflow button hands the video to MainActivity, with detail
        // placed ahead of thumbnail and duration.
        vvh.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onVideoClicked(url, title, detail, thumbnail, duration);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // This field is what shareVideo, showOptionsDialog and FavoriteTask use. It holds the
        // context of the most recent parent.
        context = parent.getContext();

        // Inflated with attachToRoot false, since RecyclerView adds the item view itself.
        inflater = LayoutInflater.from(context);

        View larger = inflater.inflate(R.layout.large_list_item_user_video, parent, false);
        return VideoViewHolder.create(larger);

    }

    /**
     * Saves one favorite off the UI thread; every value comes in through the constructor, so
     * execute is called with no parameters.
     */
    private class FavoriteTask extends AsyncTask<String, Object, String> {
        String videoId;
        String title;
        String thumbnail;
        String playType;
        String duration;
        String detail;

        public FavoriteTask(String videoId, String title, String thumbnail,
                            String playType, String duration, String detail) {

            this.videoId = videoId;
            this.title = title;
            this.thumbnail = thumbnail;
            this.playType = playType;
            this.duration = duration;
            this.detail = detail;
        }

        /**
         * Opens a FavoriteDbHelper on the adapter's context and inserts the captured values; the
         * params are not read, and the result is always null.
         */
        protected String saveFavorite(String... params) {

            new FavoriteDbHelper(context).insertVideo(videoId, title, thumbnail,
                    playType, duration, detail);

            return null;
        }

        /**
         * Runs on the background thread and delegates to saveFavorite.
         */
        @Override
        protected String doInBackground(String... params) {
            return saveFavorite(params);
        }

        /**
         * Adds nothing beyond the base behaviour.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }
}
