/*
 * Runs MainActivity against the local service and checks what a user sees: the first page of 25
 * results and paging to 40, recovery from being offline, the menu's switch between the home and
 * alternative queries, list filtering, how often the interstitial comes between plays, the row
 * options, the back-press dialogs and exit ad, and the footer padding under the app bar. Most
 * tests start through startMain, which waits for 25 rows. Preferences set before startMain take
 * effect in that activity, so tests write them first.
 */
package red.green.tech.brazilianmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static red.green.tech.brazilianmusic.AppTestSupport.*;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Filterable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import red.green.tech.database.FavoriteDbHelper;
import red.green.tech.library.VideoItem;
import red.green.tech.listener.FixScrollingFooterBehavior;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsTheHomeQueryWithDetailsAndThumbnails() throws Exception {
        MainActivity main = startMain();
        RecyclerView list = list(main, R.id.videosListView);
        // The home query's first page holds 25 results.
        assertEquals(25, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Bossa Nova live in Rio", text(first, R.id.userVideoTitleTextView));
        assertEquals("03:12", text(first, R.id.duration));
        assertEquals("Brazilian Music Video TV New 512 views", text(first, R.id.videoDetail));
        ImageView thumbnail = (ImageView) first.findViewById(R.id.image);
        // A width of 120 shows the bitmap was decoded from the service's thumbnail, not merely
        // that some bitmap was set.
        waitFor("the thumbnail", () -> thumbnail.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 120);
    }

    @Test
    public void scrollingToTheEndAppendsTheNextFifteen() throws Exception {
        MainActivity main = startMain();
        RecyclerView list = list(main, R.id.videosListView);
        // Scrolling far past the end triggers the next page: 25 plus 15 gives 40, and row 25 is
        // the first new result.
        list.scrollBy(0, 1000000);
        waitForRows(main, R.id.videosListView, 40);
        assertEquals(40, list.getAdapter().getItemCount());
        assertEquals("MPB at sunset in Recife", text(row(list, 25), R.id.userVideoTitleTextView));
    }

    @Test
    public void offlineShowsRetryAndRetryOrRefreshLoads() throws Exception {
        startService();
        setOnline(false);
        // Built directly rather than with startMain, which would wait for rows that never load
        // while offline.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("No network Connection", text(main.getWindow().getDecorView(), R.id.load_text));
        View retry = main.findViewById(R.id.network_btn);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertNull(list(main, R.id.videosListView).getAdapter());

        setOnline(true);
        // Retry hides its button at once and then loads the first page.
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        waitForRows(main, R.id.videosListView, 25);

        setOnline(false);
        // Runs the refresh listener directly; offline, the retry button shows again instead of a
        // load.
        pullToRefresh(main);
        assertEquals(View.VISIBLE, retry.getVisibility());
        setOnline(true);
        pullToRefresh(main);
        waitForRows(main, R.id.videosListView, 25);
    }

    @Test
    public void menuTogglesTheQueryAndOpensFavouritesAndSearchAfterTheFirstLoad() throws Exception {
        MainActivity main = startMain();
        tapMenu(main, R.id.ic_menu_movie_home);
        // Tapped while the alternative query is still loading, so no favourites activity may
        // start.
        tapMenu(main, R.id.ic_menu_fav);
        assertNull("not while the list loads", shadowOf(main).getNextStartedActivity());
        RecyclerView list = waitForRows(main, R.id.videosListView, 1);
        // The alternative query yields 5 results, and the toggle icon now shows home; toggling
        // back returns to 25 rows and the movie icon.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Brazilian samba dance basics", text(row(list, 0), R.id.userVideoTitleTextView));
        assertEquals(R.drawable.home, iconOf(main, R.id.ic_menu_movie_home));
        tapMenu(main, R.id.ic_menu_movie_home);
        waitForRows(main, R.id.videosListView, 25);
        assertEquals(R.drawable.movie, iconOf(main, R.id.ic_menu_movie_home));

        // Search starts nothing while offline; once online, both favourites and search start their
        // activities.
        setOnline(false);
        tapMenu(main, R.id.ic_menu_search);
        assertNull(shadowOf(main).getNextStartedActivity());
        setOnline(true);
        tapMenu(main, R.id.ic_menu_fav);
        assertEquals(FavoriteActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        tapMenu(main, R.id.ic_menu_search);
        assertEquals(UsearchActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void aQueryWithNoResultsShowsAnEmptyList() throws Exception {
        // Set before startMain, so the first load uses the home query and only the toggle runs the
        // empty one.
        preferences().edit().putString(SplashScreen.musicAlternativeKey, "nothing+matches").commit();
        MainActivity main = startMain();
        tapMenu(main, R.id.ic_menu_movie_home);
        RecyclerView list = list(main, R.id.videosListView);
        // An empty result still installs an adapter, which tells it apart from the offline case,
        // where the adapter stays null.
        waitFor("the new list", () -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void theListFiltersByTitleOrChannel() throws Exception {
        RecyclerView list = list(startMain(), R.id.videosListView);
        ((Filterable) list.getAdapter()).getFilter().filter("bossa NOVA");
        waitFor("the three titles", () -> list.getAdapter().getItemCount() == 3);
        ((Filterable) list.getAdapter()).getFilter().filter("hits");
        waitFor("a channel match", () -> list.getAdapter().getItemCount() == 8);
        ((Filterable) list.getAdapter()).getFilter().filter("");
        waitFor("all again", () -> list.getAdapter().getItemCount() == 25);
    }

    private static int iconOf(MainActivity main, int itemId) {
        Drawable icon = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(itemId).getIcon();
        // getCreatedFromResId names the drawable resource the icon was created from, so icons
        // compare by resource id.
        return shadowOf(icon).getCreatedFromResId();
    }

    @Test
    public void everySecondTapPlaysThroughTheInterstitial() throws Exception {
        MainActivity main = startMain();
        RecyclerView list = list(main, R.id.videosListView);
        // The first tap plays straight away with id, title, detail, thumbnail URL and duration as
        // extras.
        row(list, 0).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(YouTubePlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("bm01", play.getStringExtra("videoUrl"));
        assertEquals("Bossa Nova live in Rio", play.getStringExtra("videoTitle"));
        assertEquals("Brazilian Music Video TV New 512 views", play.getStringExtra("videoSubtitleSt"));
        assertEquals(service.root() + "thumb/bm01.png", play.getStringExtra("videoImageUrl"));
        assertEquals("03:12", play.getStringExtra("videoDuration"));

        row(list, 1).performClick();
        // The second tap shows the interstitial, so nothing starts at once; nextStarted then waits
        // until playback starts after the ad.
        assertNull("the interstitial shows first", shadowOf(main).getNextStartedActivity());
        assertEquals("bm02", nextStarted(main).getStringExtra("videoUrl"));
        row(list, 2).performClick();
        // The third tap plays straight away again, so every second tap goes through the ad.
        assertEquals("bm03", shadowOf(main).getNextStartedActivity().getStringExtra("videoUrl"));
    }

    @Test
    public void theAdGapComesFromSettingsAndFallsBackToTwo() throws Exception {
        // With a gap of 3, taps 1 and 2 play at once and tap 3 waits for the ad.
        preferences().edit().putString(SplashScreen.adGapCountKey, "3").commit();
        RecyclerView list = list(startMain(), R.id.videosListView);
        MainActivity main = (MainActivity) list.getContext();
        for (int tap = 1; tap <= 3; tap++) {
            row(list, tap).performClick();
            assertEquals("tap " + tap, tap == 3, shadowOf(main).getNextStartedActivity() == null);
            // A condition that is always true only runs the main queue for 10 ms, letting the ad
            // close; the intent it starts is drained so the next tap's check begins empty.
            waitFor("the ad to close", () -> true);
            shadowOf(main).getNextStartedActivity();
        }

        // "often" is not a number, so the gap falls back to two: the first tap plays, the second
        // waits.
        preferences().edit().putString(SplashScreen.adGapCountKey, "often").commit();
        main = startMain();
        list = list(main, R.id.videosListView);
        row(list, 0).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity() != null);
        row(list, 1).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void rowOptionsAddToFavouritesAndShare() throws Exception {
        // startMain skips the splash screen, so the database is prepared here by hand.
        new FavoriteDbHelper(RuntimeEnvironment.getApplication()).prepareDatabase();
        MainActivity main = startMain();
        View first = list(main, R.id.videosListView).findViewHolderForAdapterPosition(0).itemView;
        first.findViewById(R.id.main_over_flow).performClick();
        // The main list offers exactly two options: add and share.
        assertEquals(2, latestDialog().getListView().getAdapter().getCount());
        assertEquals("Add to favorite", latestDialog().getListView().getAdapter().getItem(0));
        pickOption(0);
        // The insert is asynchronous, so this polls the database until a favourite appears.
        waitFor("the favourite", () -> !new FavoriteDbHelper(main).getFavorites().isEmpty());
        VideoItem favourite = new FavoriteDbHelper(main).getFavorites().get(0);
        assertEquals("bm01", favourite.getVideoId());
        assertEquals("Bossa Nova live in Rio", favourite.getTitle());
        assertEquals("03:12", favourite.getDuration());
        assertEquals(service.root() + "thumb/bm01.png", favourite.getThumbnail());
        // The stored detail is the channel line the row showed.
        assertEquals("Brazilian Music Video TV New 512 views", favourite.getDetail());

        first.findViewById(R.id.main_over_flow).performClick();
        pickOption(1);
        assertEquals("Sharing https://www.youtube.com/watch?v=bm01", sharedText(main));
    }

    @Test
    public void backAsksForARatingOnceThenLeavesThroughTheExitAd() throws Exception {
        MainActivity main = startMain();
        main.onBackPressed();
        // back or an outside tap dismisses it: the user stays, and taps play
        latestDialog().cancel();
        RecyclerView list = list(main, R.id.videosListView);
        row(list, 0).performClick();
        assertEquals("bm01", nextStarted(main).getStringExtra("videoUrl"));
        row(list, 1).performClick();
        assertEquals("bm02", nextStarted(main).getStringExtra("videoUrl"));
        assertFalse(main.isFinishing());

        main.onBackPressed();
        // The second back press shows the rating dialog, and its neutral button finishes the
        // activity.
        assertEquals("Rate 5 Stars for Us", dialogTitle());
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor("finish", main::isFinishing);

        main = startMain();
        main.onBackPressed();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button opens the store entry for the package and finishes.
        assertEquals("market://details?id=red.green.tech.brazilianmusic", nextStarted(main).getDataString());
        assertTrue(main.isFinishing());

        // a device with no store app
        main.getSharedPreferences("test", Context.MODE_PRIVATE).edit().clear().commit();
        // With activity checking on, starting the store intent fails; the activity must still
        // finish.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main = startMain();
        main.onBackPressed();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("finish", main::isFinishing);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        main = startMain();
        main.onBackPressed();
        // Once rated, back finishes without a dialog; latestDialog may still return one from an
        // earlier activity, hence the owner check.
        assertTrue("rated: no dialog", latestDialog() == null || latestDialog().getOwnerActivity() != main);
        assertTrue(main.isFinishing());

        // With the exit ad flag set, back first shows the ad and the activity finishes only once
        // the ad closes.
        preferences().edit().putBoolean(SplashScreen.exitAdPlayedKey, true).commit();
        main = startMain();
        main.onBackPressed();
        assertFalse("the exit ad shows first", main.isFinishing());
        MainActivity leaving = main;
        waitFor("the exit ad to close", leaving::isFinishing);
    }

    @Test
    public void theFooterStaysAboveTheScreenEdgeWhileTheAppBarScrolls() throws Exception {
        MainActivity main = startMain();
        // The content view is the ad view's parent, and its CoordinatorLayout behaviour keeps the
        // footer on screen.
        View content = (View) main.findViewById(R.id.addmobtest1).getParent();
        assertTrue(((CoordinatorLayout.LayoutParams) content.getLayoutParams()).getBehavior()
                instanceof FixScrollingFooterBehavior);
        AppBarLayout appBar = (AppBarLayout) main.findViewById(R.id.toolbar).getParent();
        assertTrue(appBar.getTotalScrollRange() > 0);
        // Expanded, the bottom padding equals the app bar's scroll range; collapsed, it drops to
        // 0, so content bottom minus padding stays within the window.
        assertEquals(appBar.getTotalScrollRange(), content.getPaddingBottom());
        appBar.setExpanded(false, false);
        waitFor("the app bar to collapse", () -> content.getPaddingBottom() == 0);
        View root = main.getWindow().getDecorView();
        assertTrue(content.getBottom() - content.getPaddingBottom() <= root.getHeight());
    }
}
