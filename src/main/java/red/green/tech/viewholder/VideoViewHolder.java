/*
 * Holds the views of one video row in a RecyclerView list. The create method looks each child view
 * up by id once, and the setters write text into those cached views whenever a row is bound, so
 * findViewById is not repeated on every bind.
 */
package red.green.tech.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import red.green.tech.brazilianmusic.R;

public class VideoViewHolder extends RecyclerView.ViewHolder {

    /**
     * The image views have no setters, so callers load thumbnail and overflow through these public
     * fields directly.
     */
    public TextView title;
    public TextView url;
    public TextView duration;
    public TextView detail;
    public ImageView thumbnail;
    public ImageView overflow;
    /**
     * The row's root view, the same view handed to the base holder.
     */
    public final View rootView;



    public VideoViewHolder(View view, TextView title, TextView url, TextView duration, TextView detail,
                           ImageView thumbnail, ImageView overflow) {
        super(view);
        this.title = title;
        this.url = url;
        this.duration = duration;
        this.detail = detail;
        this.thumbnail = thumbnail;
        this.overflow = overflow;
        this.rootView = view;

    }

    /**
     * Expects a view inflated from a layout that contains all six ids. A missing id leaves that
     * field null, and the matching setter then throws NullPointerException.
     */
    public static VideoViewHolder create(View view) {
        ImageView thumbnail = (ImageView) view.findViewById(R.id.image);
        ImageView overflow = (ImageView) view.findViewById(R.id.main_over_flow);
        TextView url = (TextView) view.findViewById(R.id.userVideourl);
        TextView duration = (TextView) view.findViewById(R.id.duration);
        TextView title = (TextView) view.findViewById(R.id.userVideoTitleTextView);
        TextView detail =(TextView) view.findViewById(R.id.videoDetail);
        return new VideoViewHolder(view,title,url,duration,detail,thumbnail,overflow);
    }

    /**
     * Each setter simply replaces the cached view's text; a null argument is passed straight to
     * setText.
     */
    public void setTitle(CharSequence title) {
        this.title.setText(title);
    }

    public void setUrl(CharSequence url) {
        this.url.setText(url);
    }

    public void setDuration(CharSequence duration) {
        this.duration.setText(duration);
    }

    public void setDetail(CharSequence detail) {
        this.detail.setText(detail);
    }
}
