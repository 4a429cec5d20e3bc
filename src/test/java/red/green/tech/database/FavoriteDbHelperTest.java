/*
 * Robolectric tests of the favourites database helper. @Before prepares the database through one
 * helper kept in preparing. Every other call makes a new FavoriteDbHelper, so each check reads
 * what the database holds rather than one instance's state.
 */
package red.green.tech.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import red.green.tech.library.VideoItem;

@RunWith(RobolectricTestRunner.class)
public class FavoriteDbHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The helper that prepared the database on this first launch. */
    private FavoriteDbHelper preparing;

    @Before
    public void prepare() throws Exception {
        preparing = new FavoriteDbHelper(context);
        preparing.prepareDatabase();
    }

    private List<VideoItem> favourites() {
        return new FavoriteDbHelper(context).getFavorites();
    }

    private void insert(String id, String type) {
        new FavoriteDbHelper(context).insertVideo(id, "title " + id, "image " + id, type, "03:12", "detail " + id);
    }

    @Test
    public void aVideoIsStoredOncePerPlayTypeAndListedNewestFirst() {
        insert("a", "F");
        insert("b", "F");
        insert("a", "F");
        insert("c", "P");
        List<VideoItem> favourites = favourites();
        assertEquals(2, favourites.size());
        VideoItem newest = favourites.get(0);
        assertEquals("b", newest.getVideoId());
        assertEquals("title b", newest.getTitle());
        assertEquals("image b", newest.getThumbnail());
        assertEquals("03:12", newest.getDuration());
        assertEquals("detail b", newest.getDetail());
        assertEquals("a", favourites.get(1).getVideoId());
    }

    @Test
    public void deleteMatchesThePlayType() {
        insert("a", "F");
        // A delete with the wrong play type leaves the row in place.
        new FavoriteDbHelper(context).deleteVideo("a", "P");
        assertEquals(1, favourites().size());
        new FavoriteDbHelper(context).deleteVideo("a", "F");
        assertEquals(0, favourites().size());
    }

    @Test
    public void theHelperThatCopiedTheAssetOpensTheCopy() {
        // The helper that prepared the database can write and read through it straight away.
        preparing.insertVideo("a", "title a", "image a", "F", "03:12", "detail a");
        assertEquals(1, preparing.getFavorites().size());
    }

    @Test
    public void prepareDatabaseCopiesTheAssetOnlyOnce() throws Exception {
        insert("a", "F");
        // A second prepare keeps the existing row instead of copying the asset over it.
        new FavoriteDbHelper(context).prepareDatabase();
        assertEquals(1, favourites().size());
    }
}
