/*
 * Shows a list of VideoItem rows in a RecyclerView, one large video layout per row, and narrows
 * that list by a search text. The filter searches the allVideos copy taken at construction. It
 * then clears and refills the caller's videos list, which binding and the item count read from.
 * Binding fills the holder's text views and loads the thumbnail with a scale-in effect. It also
 * wires the overflow button and the row tap to the FavoriteActivity, passing the text shown in
 * that row.
 */
package red.green.tech.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.List;

import red.green.tech.brazilianmusic.FavoriteActivity;
import red.green.tech.brazilianmusic.R;
import red.green.tech.library.VideoItem;
import red.green.tech.viewholder.VideoViewHolder;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Filterable {

    /**
     * Caller's list, held by reference; rows are drawn from it and publishResults rewrites it in
     * place.
     */
    private List<VideoItem> videos;
    /**
     * Snapshot of the starting list; every filter searches this, so narrowing and then widening
     * the search can bring rows back.
     */
    private ArrayList<VideoItem> allVideos;
    private FavoriteActivity activity;
    private final TypedValue typedValue = new TypedValue();
    private LayoutInflater inflater;
    private Context context;

    /**
     * Leaves every field null, so getItemCount returns 0.
     */
    public VideoListAdapter() {

    }

    public VideoListAdapter(List<VideoItem> videos, FavoriteActivity activity) {
        this.videos = videos;
        this.activity = activity;
        allVideos = new ArrayList<>();
        allVideos.addAll(videos);
    }

    @Override
    public android.widget.Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {

                // Runs on the UI thread; the caller's list is emptied before the result is copied
                // in, and notifyDataSetChanged makes every visible row rebind.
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

                // An empty search text, including one made only of spaces, returns the whole
                // snapshot, so clearing the search box restores every row.
                if (!(constraint == null) && !(constraint.length() == 0)) {
                    for (VideoItem v : allVideos) {
                        // Matching is a case-insensitive substring test with spaces removed on
                        // both sides: the search "sam ba" becomes "SAMBA", and a title "Samba de
                        // Roda" becomes "SAMBADERODA", which contains it.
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
        // A null list counts as empty, as after the no-argument constructor.
        return videos == null ? 0 : videos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        VideoViewHolder vvh = (VideoViewHolder) holder;

        final VideoItem video = videos.get(position);
        vvh.setTitle(video.getTitle());
        vvh.setUrl(video.getUrl());
        vvh.setDuration(video.getDuration());
        // Detail defaults to channel, published and views joined by spaces, so "C", "P" and 12
        // give "C P 12 views"; when there is no channel, the item's own detail text replaces it.
        vvh.setDetail(video.getChannel() + " " + video.getPublished() + " " + video.getViews() + " views");

        if (video.getChannel() == null) {
            vvh.setDetail(video.getDetail());
        }

        //Bind listeners
        final String title = vvh.title.getText().toString();
        // These values are read back from the holder after it is filled, so the click handlers get
        // exactly what the row displays at the moment it is bound.
        final String url = vvh.url.getText().toString();
        final String thumbnail = video.getThumbnail();
        final String duration = vvh.duration.getText().toString();
        final String detail = vvh.detail.getText().toString();

        // The loading drawable shows until the image arrives; only images not served from cache
        // play a 100 ms scale from nothing to full size about their centre, with an overshoot.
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

        // The overflow button opens the activity's options for this video, while a tap on the rest
        // of the row asks the activity to play it.
        vvh.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showVideoOptions(url, title, thumbnail, duration, detail);
            }
        });

        vvh.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.playVideo(url, title, detail, thumbnail, duration);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // This holds the context of the most recent parent.
        context = parent.getContext();

        // A new inflater is made for each holder; the layout is inflated with attachToRoot false
        // because RecyclerView attaches the item view itself.
        inflater = LayoutInflater.from(context);

        View larger = inflater.inflate(R.layout.large_list_item_user_video,parent, false);
        return VideoViewHolder.create(larger);

    }
}
