/*
 * Robolectric tests of the player screen. play() opens the main list, taps its first row and
 * builds YouTubePlayActivity from the intent that tap started. The tests then read the player
 * view's public player field for the video id and playing state, and the list videosListView1,
 * whose row 0 is a header for the playing video and whose later rows are related videos.
 */
package red.green.tech.brazilianmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static red.green.tech.brazilianmusic.AppTestSupport.*;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import red.green.tech.database.FavoriteDbHelper;

@RunWith(RobolectricTestRunner.class)
public class YouTubePlayActivityTest {

    /** Taps the first row of the main list and follows it into the player. */
    private ActivityController<YouTubePlayActivity> play() throws Exception {
        MainActivity main = startMain();
        row(list(main, R.id.videosListView), 0).performClick();
        // The favourites database is prepared before the player screen is built, since its header
        // writes favourites.
        new FavoriteDbHelper(main).prepareDatabase();
        // setup() takes the activity through create, start and resume; the controller is returned
        // so a test can pause and resume the activity later.
        return Robolectric.buildActivity(YouTubePlayActivity.class, nextStarted(main)).setup();
    }

    private static YouTubePlayerView.Player player(YouTubePlayActivity activity) {
        return ((YouTubePlayerView) activity.findViewById(R.id.player)).player;
    }

    @Test
    public void playsTheVideoAndListsShortRelatedOnes() throws Exception {
        YouTubePlayActivity activity = play().get();
        assertEquals("bm01", player(activity).videoId);
        assertTrue(player(activity).playing);
        RecyclerView list = waitForRows(activity, R.id.videosListView1, 2);
        // The header counts as a row, so at most ten related rows remain.
        assertTrue(list.getAdapter().getItemCount() <= 11);
        View header = row(list, 0);
        assertEquals("Bossa Nova live in Rio", text(header, R.id.subyoutubetitletext));
        assertEquals("Brazilian Music Video TV New 512 views", text(header, R.id.sub_header_views));
        for (int position = 1; position < list.getAdapter().getItemCount(); position++) {
            View row = row(list, position);
            assertFalse("bm01".equals(text(row, R.id.userVideourl)));
            // The "mm:ss" text becomes an ISO-8601 duration: "03:12" turns into "PT03M12S", which
            // is 192 seconds, under the 240-second limit. A text with hours, such as "1:02:03",
            // would hold two M's, so Duration.parse would throw and fail the test.
            assertTrue(Duration.parse("PT" + text(row, R.id.duration).replace(':', 'M') + "S").getSeconds() < 240);
        }
    }

    @Test
    public void withoutRelatedVideosANewScreenShowsItsOwnHeader() throws Exception {
        MainActivity main = startMain();
        RecyclerView mainList = list(main, R.id.videosListView);
        row(mainList, 0).performClick();
        YouTubePlayActivity first = Robolectric.buildActivity(YouTubePlayActivity.class, nextStarted(main)).setup().get();
        waitForRows(first, R.id.videosListView1, 2);
        // With the service failing, the second screen (opened from row 2) still shows one row: a
        // header built from that row's own video, not one kept from the first screen.
        serviceFails();
        row(mainList, 2).performClick();
        YouTubePlayActivity second = Robolectric.buildActivity(YouTubePlayActivity.class, nextStarted(main)).setup().get();
        RecyclerView list = list(second, R.id.videosListView1);
        waitFor("the header", () -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Brazilian Forro evening in Rio", text(row(list, 0), R.id.subyoutubetitletext));
        service.pointSettings();
    }

    @Test
    public void theHeaderTogglesTheFavouriteAndShares() throws Exception {
        YouTubePlayActivity activity = play().get();
        RecyclerView list = waitForRows(activity, R.id.videosListView1, 2);
        View favourite = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fabHead);
        // Each tap on the header's favourite icon toggles it: the first tap adds the video and the
        // second removes it again.
        favourite.performClick();
        waitFor("the favourite", () -> new FavoriteDbHelper(activity).getFavorites().size() == 1);
        assertEquals("Bossa Nova live in Rio", new FavoriteDbHelper(activity).getFavorites().get(0).getTitle());
        settle();
        favourite.performClick();
        waitFor("no favourite", () -> new FavoriteDbHelper(activity).getFavorites().isEmpty());
        settle();

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.shareHead).performClick();
        assertEquals("Sharing https://www.youtube.com/watch?v=bm01", sharedText(activity));
    }

    @Test
    public void aRowTapPlaysItAndEverySecondGoesThroughTheInterstitial() throws Exception {
        // The stored flag is set before the screen opens; with it, the first related tap plays at
        // once and the second goes through the interstitial.
        preferences().edit().putBoolean(SplashScreen.playAdPlayedKey, true).commit();
        ActivityController<YouTubePlayActivity> controller = play();
        YouTubePlayActivity activity = controller.get();
        RecyclerView list = waitForRows(activity, R.id.videosListView1, 2);
        View related = row(list, 1);
        String first = text(related, R.id.userVideourl);
        related.performClick();
        assertEquals(first, player(activity).videoId);
        // The list has been rebuilt for the tapped video once its header title matches that row's
        // title.
        waitFor("the list for it", () -> list.getAdapter() != null && list.getChildCount() > 0
                && text(list.getChildAt(0), R.id.subyoutubetitletext).equals(text(related, R.id.userVideoTitleTextView)));

        View next = row(list, 1);
        String second = text(next, R.id.userVideourl);
        next.performClick();
        // The player still holds the first video because the interstitial shows first, and the
        // video changes only after the interstitial closes.
        assertEquals("the interstitial shows first", first, player(activity).videoId);
        waitFor("the list for it", () -> list.getAdapter() != null && list.getChildCount() > 0
                && text(list.getChildAt(0), R.id.subyoutubetitletext).equals(text(next, R.id.userVideoTitleTextView)));
        // pause() and resume() on the controller reach the player, which stops and then plays
        // again.
        controller.pause();
        assertFalse(player(activity).playing);
        controller.resume();
        assertTrue(player(activity).playing);
        assertEquals("the closed ad hands back to the chosen video", second, player(activity).videoId);
    }

    @Test
    public void fullscreenGivesThePlayerTheWholeScreen() throws Exception {
        YouTubePlayActivity activity = play().get();
        View player = activity.findViewById(R.id.player);
        // A tap on the player view toggles fullscreen here; the activity then hides other_views
        // and stretches the player to MATCH_PARENT, and the second tap undoes both.
        player.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.other_views).getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().height);
        player.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.other_views).getVisibility());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, player.getLayoutParams().height);
    }
}
