/*
 * Seeds the favourites database with three rows, opens FavoriteActivity from the main menu the way
 * a user reaches it, and checks the list order, the play intent, the row options, the search field
 * and the offline alert. Insertion order matters: the list is expected newest first, so bm02,
 * inserted last, is row 0. Thumbnail URLs point at the local service, so the service must run
 * before the inserts. Every test except the offline one goes through openFavourites.
 */
package red.green.tech.brazilianmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static red.green.tech.brazilianmusic.AppTestSupport.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import red.green.tech.database.FavoriteDbHelper;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

    /** Stores three favourites as the row options do, then opens Favourites from the main menu. */
    private FavoriteActivity openFavourites() throws Exception {
        // The database is prepared before a second helper writes to it, since the inserts below
        // expect it to be ready.
        new FavoriteDbHelper(RuntimeEnvironment.getApplication()).prepareDatabase();
        FavoriteDbHelper database = new FavoriteDbHelper(RuntimeEnvironment.getApplication());
        startService();
        String thumbnails = service.root() + "thumb/";
        // The detail lines differ on purpose: only bm02's contains "Archive", which the search
        // test uses for a detail match.
        database.insertVideo("bm01", "Bossa Nova live in Rio", thumbnails + "bm01.png", "F", "03:12",
                "Brazilian Music Video TV New 512 views");
        database.insertVideo("sd01", "Brazilian samba dance basics", thumbnails + "sd01.png", "F", "03:12",
                "Samba Dance School New 512 views");
        database.insertVideo("bm02", "Samba at sunset in Rio", thumbnails + "bm02.png", "F", "04:13",
                "Brazilian Music Video Archive New 999 views");
        // startMain waits for 25 rows; the main menu starts nothing while its list is still
        // loading.
        MainActivity main = startMain();
        tapMenu(main, R.id.ic_menu_fav);
        return follow(main, FavoriteActivity.class);
    }

    /**
     * Binds each position through row() instead of reading child views, so rows off screen are
     * counted as well.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            titles.add(text(row(list, position), R.id.userVideoTitleTextView));
        }
        return titles;
    }

    @Test
    public void listsFavouritesNewestFirstAndPlaysThem() throws Exception {
        FavoriteActivity favourites = openFavourites();
        RecyclerView list = waitForRows(favourites, R.id.videosListView, 3);
        // Inserted as bm01, sd01, bm02 and expected in reverse order.
        assertEquals(List.of("Samba at sunset in Rio", "Brazilian samba dance basics", "Bossa Nova live in Rio"), titles(list));
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("04:13", text(first, R.id.duration));
        assertEquals("Brazilian Music Video Archive New 999 views", text(first, R.id.videoDetail));

        first.performClick();
        Intent play = nextStarted(favourites);
        assertEquals(YouTubePlayActivity.class.getName(), play.getComponent().getClassName());
        // The play intent carries the video id in videoUrl and the stored detail line unchanged in
        // videoSubtitleSt.
        assertEquals("bm02", play.getStringExtra("videoUrl"));
        assertEquals(service.root() + "thumb/bm02.png", play.getStringExtra("videoImageUrl"));
        assertEquals("Brazilian Music Video Archive New 999 views", play.getStringExtra("videoSubtitleSt"));
    }

    @Test
    public void rowOptionsRemoveAndShare() throws Exception {
        FavoriteActivity favourites = openFavourites();
        RecyclerView list = waitForRows(favourites, R.id.videosListView, 3);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.main_over_flow).performClick();
        // The favourites menu offers removal first; the option text ends with a space, so it must
        // match exactly.
        assertEquals("Remove From Favorite ", latestDialog().getListView().getAdapter().getItem(0));
        pickOption(0);
        // Removal is asynchronous, so the test waits for two items, then checks that the remaining
        // order is kept.
        waitFor("the list without it", () -> list.getAdapter().getItemCount() == 2);
        assertEquals(List.of("Brazilian samba dance basics", "Bossa Nova live in Rio"), titles(list));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.main_over_flow).performClick();
        // Option 1 shares; after the removal, the new first row is sd01, whose id makes the watch
        // URL.
        pickOption(1);
        assertEquals("Sharing https://www.youtube.com/watch?v=sd01", sharedText(favourites));
    }

    @Test
    public void theSearchItemSuggestsTitlesAndFiltersAsYouType() throws Exception {
        FavoriteActivity favourites = openFavourites();
        RecyclerView list = waitForRows(favourites, R.id.videosListView, 3);
        tapMenu(favourites, R.id.ic_menu_search);
        // The search field lives as the action bar's custom view; its adapter holds all three
        // titles, newest first.
        AutoCompleteTextView field = (AutoCompleteTextView) favourites.getSupportActionBar().getCustomView();
        assertEquals(View.VISIBLE, field.getVisibility());
        assertEquals(3, field.getAdapter().getCount());
        assertEquals("Samba at sunset in Rio", field.getAdapter().getItem(0));

        // "bossa NOVA" still matches "Bossa Nova live in Rio", so case is ignored.
        field.setText("bossa NOVA");
        waitFor("spaces and case ignored", () -> titles(list).equals(List.of("Bossa Nova live in Rio")));
        field.setText("archive");
        waitFor("a detail match", () -> titles(list).equals(List.of("Samba at sunset in Rio")));
        // Empty text restores all three rows, and "forro" matches no title or detail.
        field.setText("");
        waitFor("all again", () -> list.getAdapter().getItemCount() == 3);
        field.setText("forro");
        waitFor("no match", () -> list.getAdapter().getItemCount() == 0);

        // A second tap on the same item hides the field again.
        tapMenu(favourites, R.id.ic_menu_search);
        assertEquals(View.GONE, field.getVisibility());
    }

    @Test
    public void withoutNetworkAnInternetAlertShows() throws Exception {
        // Taken offline before the activity is built, so its first load already sees no network.
        setOnline(false);
        FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        assertEquals("Internet Alert", dialogTitle());
        // settle sleeps 200 ms and then drains the main queue once, so a load that finished late
        // would already have set an adapter.
        settle();
        assertNull("nothing loads", list(favourites, R.id.videosListView).getAdapter());
    }
}
