package red.green.tech.library;

import java.io.Serializable;

/**
 * One video as the lists, the favourites database and the search tasks pass it around. A search
 * result carries its channel, age and view count; a stored favourite has no channel and carries
 * the detail line it was saved with instead. A search result's detail, which the list filters
 * match, is its channel.
 */
public class VideoItem implements Serializable {

    private String title;
    private String videoId;
    private String thumbnail;
    private String duration;
    private String channel;
    private String views;
    private String age;
    private String detail;

    public VideoItem(String title, String videoId, String thumbnail, String duration, String channel,
                     String views, String age) {
        this.title = title;
        this.videoId = videoId;
        this.thumbnail = thumbnail;
        this.duration = duration;
        this.channel = channel;
        this.views = views;
        this.age = age;
    }

    public VideoItem(String title, String videoId, String thumbnail, String duration, String detail) {
        this(title, videoId, thumbnail, duration, null, null, null);
        this.detail = detail;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return videoId;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getImageUrl() {
        return thumbnail;
    }

    public String getImageLink() {
        return thumbnail;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getDuration() {
        return duration;
    }

    public String getUploader() {
        return channel;
    }

    public String getFirstDetail() {
        return channel;
    }

    public String getChannel() {
        return channel;
    }

    public String getAge() {
        return age;
    }

    public String getSecondDetail() {
        return age;
    }

    public String getPublished() {
        return age;
    }

    public String getViewCount() {
        return views;
    }

    public String getViews() {
        return views;
    }

    public String getDetail() {
        return detail != null ? detail : channel;
    }

    public String getSummary() {
        return getDetail();
    }
}
