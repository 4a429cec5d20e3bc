package red.green.tech.database;

/**
 * Plain holder pairing a title with a link; both start null.
 */
public class TextHolder {
    private String title;
    private String link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }



    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
