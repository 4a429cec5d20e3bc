/*
 * Serializable pair of a title and a list of VideoItem objects, so the search tasks can pass
 * results to a Handler in a message Bundle.
 */
package red.green.tech.library;

import java.io.Serializable;
import java.util.List;

public class VideoLibrary implements Serializable{

    private String title;
    private List<VideoItem> items;

    public VideoLibrary(String title, List<VideoItem> items) {
        this.title = title;
        this.items = items;
    }


    public List<VideoItem> getItems() {
        return items;
    }
}
