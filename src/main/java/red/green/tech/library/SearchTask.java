/*
 * Runs a fresh text search for up to 25 videos and starts the paging that NextPageSearchTask
 * continues. The returned page token is stored under "next_page_token" plus the query, replacing
 * any earlier one. run then requests snippet, content details and statistics for the found ids and
 * turns each video into a VideoItem. Each run ends by sending the handler a VideoLibrary under the
 * bundle key "Library", which is empty after any failure.
 */
package red.green.tech.library;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.YouTube;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.format.ISOPeriodFormat;

import red.green.tech.brazilianmusic.MainActivity;

public class SearchTask implements Runnable {
    /**
     * Static, so one client slot is shared by all instances and rebuilt at the start of each run.
     */
    private static YouTube youTube;
    private final Handler handler;
    /**
     * Serves as the search text, the preference key suffix and the library title.
     */
    private final String query;
    private final int count, index;

    public SearchTask(Handler handler, String query, int count, int index) {
        this.handler = handler;
        this.query = query;
        this.count = count;
        this.index = index;
    }

    /**
     * Truncates instead of rounding: 1999 gives "1K", 2,500,000 gives "2M", 3,000,000,000 gives
     * "3B".
     */
    public static String formatCount(long count) {
        return count < 1000 ? ""+count : count < 1000000 ? count/1000 + "K": count <1000000000 ?
                count/1000000 +"M": count/1000000000+"B";
    }
    /**
     * Converts an ISO 8601 duration to seconds, then to clock form: "PT4M13S" becomes "04:13".
     */
    public static String formatDuration(String duration) {
        return DateUtils.formatElapsedTime(ISOPeriodFormat.standard().parsePeriod(duration).
                toStandardSeconds().getSeconds());
    }

    /**
     * Only entries whose kind is "youtube#video" are kept, so ids a and b give "a,b". With no
     * match the result is empty.
     */
    private String joinVideoIds(Iterator<SearchResult> iteratorSearchResults) {
        if (!iteratorSearchResults.hasNext()) {
            System.out.println(" There aren't any results for your query.");
        }

        String videoIds = "";
        while (iteratorSearchResults.hasNext()) {

            com.google.api.services.youtube.model.ResourceId singleVideo = iteratorSearchResults.next().getId();
            videoIds = singleVideo.getKind().equals("youtube#video") ? videoIds.concat(singleVideo.getVideoId()
                    + ",") : videoIds;

        }
        // drop the trailing comma
        if (!videoIds.isEmpty())
            videoIds = videoIds.substring(0, videoIds.length() - 1);

        return videoIds;
    }
    /**
     * Unlike the other search tasks, anything under 4 whole days is "New", so "days ago" covers
     * only 4 to 6. For example, 5 gives "5 days ago", 20 gives 20/7 = "2 weeks ago", 45 gives "1
     * months ago" and 400 gives "1 years ago".
     */
    public static String formatAge(long dateLong) {

        long diff = Calendar.getInstance().getTimeInMillis() - dateLong;

        long dayCount = TimeUnit.MILLISECONDS.toDays(diff);

        if (dayCount < 4) {
            return "New";
        } else if (dayCount < 7) {
            return dayCount + " days ago";
        } else if (dayCount < 30) {
            dayCount = dayCount / 7;
            return dayCount + " weeks ago";
        } else if (dayCount < 365) {
            dayCount = dayCount / 30;
            return dayCount + " months ago";
        } else {
            dayCount = dayCount / 365;
            return dayCount + " years ago";
        }

    }

    /**
     * One VideoItem per returned video, with the channel title as the description argument. A null
     * part throws, run's catch absorbs it, and the page is sent empty.
     */
    private List<VideoItem> parseVideos(Iterator<Video> iteratorVideos) {

        List<VideoItem> items = new ArrayList<>();

        if (!iteratorVideos.hasNext()) {
            System.out.println(" There aren't any results for your query.");
        }

        while (iteratorVideos.hasNext()) {

            Video singleVideo = iteratorVideos.next();

            String id = singleVideo.getId();
            VideoSnippet snippet = singleVideo.getSnippet();
            String duration = singleVideo.getContentDetails().getDuration();
            duration = formatDuration(duration);
            String source = snippet.getThumbnails().getDefault().getUrl();
            String title = snippet.getTitle();
            String description = snippet.getChannelTitle();
            String date = formatAge(singleVideo.getSnippet().getPublishedAt().getValue());
            String views = formatCount(singleVideo.getStatistics().getViewCount().longValue());


            items.add(new VideoItem(title, id,source, duration,description, views, date));


        }

        return items;
    }

    /**
     * Overwrites the query's token NextPageSearchTask continues from, so paging restarts after
     * this search. A null token, when there is no next page, removes it.
     */
    private void savePageToken(String nextPageToken) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.getAppContext());
        sharedPreferences.edit().putString("next_page_token" + query, nextPageToken).commit();
    }

    @Override
    public void run() {
        List<VideoItem> searchResultList = new ArrayList<>();
        try
        {

            // The initializer does nothing because the key is set on each request. The root URL
            // can be overridden through the "youtube.api.root" system property.
            youTube = new YouTube.Builder(new com.google.api.client.http.javanet.NetHttpTransport(), new com.google.api.client.json.jackson2.JacksonFactory(), new HttpRequestInitializer()
            {
                @Override
                public void initialize(HttpRequest request) {}
            }
            ).setApplicationName("arabicMusic").setRootUrl(System.getProperty("youtube.api.root", YouTube.DEFAULT_ROOT_URL)).build();
            String queryTerm = query;
            YouTube.Search.List search = youTube.search().list("id,snippet");
            search.setKey("YOUR_YOUTUBE_API_KEY");
            // No page token is set, so this always requests the first page; later pages come from
            // NextPageSearchTask.
            search.setQ(queryTerm);
            search.setType("video");
            // only the video ids and the next page token are requested
            search.setFields("items(id/kind,id/videoId),nextPageToken");
            // limits the request to 25 items at a time
            search.setMaxResults(25L);
            SearchListResponse searchResponse = search.execute();
            List<SearchResult> searchResultLists = searchResponse.getItems();
            String nextPageToken = searchResponse.getNextPageToken();
            // Written before the details request, so the next-page position is already reset even
            // if that request fails.
            savePageToken(nextPageToken);
            String videoIds = "";
            if (searchResultLists != null) {
                videoIds = joinVideoIds(searchResultLists.iterator());
            }
            // A single batch request returns the details that parseVideos reads for every
            // comma-joined id.
            List<Video> listOfVideosFound = youTube.videos().list("snippet,contentDetails,statistics")
                    .setKey("YOUR_YOUTUBE_API_KEY").setId(videoIds).execute().getItems();
            // Parsing happens only when the search returned an item list.
            if (searchResultLists != null) {
                searchResultList = parseVideos(listOfVideosFound.iterator());
            }
        } catch (com.google.api.client.googleapis.json.GoogleJsonResponseException e) {
            // on an error the list stays empty, and the library below still tells the handler
        } catch (IOException e) {
        } catch (Throwable t) {
        }
        VideoLibrary mVideoLibrary = new VideoLibrary(query,searchResultList);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Library", mVideoLibrary);
        // A pooled message carries the bundle; the receiver looks up "Library", and the message is
        // handled on the handler's thread.
        Message msg = Message.obtain();
        msg.setData(bundle);
        handler.sendMessage(msg);


    }
}
