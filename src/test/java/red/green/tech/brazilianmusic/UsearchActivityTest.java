/*
 * Robolectric tests that drive the search screen as a user would: they open it from the main menu,
 * type into the action bar's autocomplete field, press the keyboard's search key and read rows off
 * the RecyclerView videosListView. Helpers from AppTestSupport start activities, wait for
 * conditions or row counts, and switch the network or the service's failure on and off.
 */
package red.green.tech.brazilianmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static red.green.tech.brazilianmusic.AppTestSupport.*;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import red.green.tech.database.FavoriteDbHelper;

@RunWith(RobolectricTestRunner.class)
public class UsearchActivityTest {

    /** Opens the search screen from the main menu, as the app does. */
    private UsearchActivity openSearch() throws Exception {
        MainActivity main = startMain();
        tapMenu(main, R.id.ic_menu_search);
        return follow(main, UsearchActivity.class);
    }

    /**
     * The search field is the action bar's custom view; the cast throws ClassCastException if the
     * activity puts any other view there, which fails every test that uses this helper.
     */
    private static AutoCompleteTextView field(UsearchActivity search) {
        return (AutoCompleteTextView) search.getSupportActionBar().getCustomView();
    }

    /**
     * The text is set before onEditorAction(IME_ACTION_SEARCH), which stands for the search key,
     * so the action sees the new query; asserting the focus request makes a field that cannot take
     * focus fail here.
     */
    private static void search(UsearchActivity search, String query) {
        assertTrue(field(search).requestFocus());
        field(search).setText(query);
        field(search).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void typingShowsSuggestionsAndTheSearchKeyListsResults() throws Exception {
        UsearchActivity search = openSearch();
        AutoCompleteTextView field = field(search);
        field.setText("bo");
        // The condition holds at once, so this wait adds no check; the assertion below expects
        // that two characters give no suggestion adapter, while "bossa" later gives one.
        waitFor("idle", () -> true);
        assertNull("two characters ask for no suggestions", field.getAdapter());
        field.setText("bossa");
        waitFor("suggestions", () -> field.getAdapter() != null);
        ListAdapter suggestions = field.getAdapter();
        // The first of the five suggestions is the typed text itself, and the second a video
        // title.
        assertEquals(5, suggestions.getCount());
        assertEquals("bossa", suggestions.getItem(0));
        assertEquals("Bossa Nova live in Rio", suggestions.getItem(1));

        search(search, "samba dance");
        RecyclerView list = waitForRows(search, R.id.videosListView, 1);
        assertEquals(6, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Brazilian samba dance basics", text(first, R.id.userVideoTitleTextView));
        assertEquals("Samba Dance School New 512 views", text(first, R.id.videoDetail));
        ((Filterable) list.getAdapter()).getFilter().filter("CARNIVAL");
        waitFor("a title match", () -> list.getAdapter().getItemCount() == 1);
        ((Filterable) list.getAdapter()).getFilter().filter("");
        waitFor("all again", () -> list.getAdapter().getItemCount() == 6);

        field.setText("Frevo classics in Rio");
        // The listener is called directly with a null parent and view, position 1 and id 1, so the
        // activity's handler has to work without them; the picked suggestion's result has one row.
        field.getOnItemClickListener().onItemClick(null, null, 1, 1);
        waitFor("the picked suggestion's results", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void resultsPageRefreshAndGoOffline() throws Exception {
        UsearchActivity search = openSearch();
        search(search, "brazilian music");
        RecyclerView list = waitForRows(search, R.id.videosListView, 25);
        // scrolling on at the end while the page loads asks for no other
        list.scrollBy(0, 1000000);
        list.scrollBy(0, -100);
        list.scrollBy(0, 1000000);
        waitForRows(search, R.id.videosListView, 40);
        // After settle() the count is still 40 (the first 25 plus a second page), so the extra
        // scrolls asked for no third page.
        settle();
        assertEquals(40, list.getAdapter().getItemCount());

        // Offline, a pull to refresh shows the no-network text and removes the adapter instead of
        // keeping the old rows.
        setOnline(false);
        pullToRefresh(search);
        assertEquals("No network Connection", text(search.getWindow().getDecorView(), R.id.load_text));
        assertNull(list.getAdapter());
        // The network comes back before the retry button is tapped, so the retry reloads the first
        // page of 25 rows.
        setOnline(true);
        search.findViewById(R.id.network_btn).performClick();
        waitForRows(search, R.id.videosListView, 25);
    }

    @Test
    public void aRefreshWhileTheSearchLoadsShowsItsResults() throws Exception {
        UsearchActivity search = openSearch();
        search(search, "samba dance");
        pullToRefresh(search);
        waitForRows(search, R.id.videosListView, 6);
        search(search, "carnival");
        waitFor("the next search", () -> list(search, R.id.videosListView).getAdapter() != null
                && list(search, R.id.videosListView).getAdapter().getItemCount() == 1);
    }

    @Test
    public void aSearchWithNoResultsOrAFailedOneShowsAnEmptyList() throws Exception {
        UsearchActivity search = openSearch();
        search(search, "samba dance");
        RecyclerView list = waitForRows(search, R.id.videosListView, 6);
        search(search, "nothing matches");
        // This wait only proves anything because a new search removes the old adapter first; if
        // the six-row adapter stayed, the wait would pass at once and the zero count would fail.
        waitFor("the new list", () -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getItemCount());

        search(search, "samba dance");
        waitForRows(search, R.id.videosListView, 6);
        serviceFails();
        search(search, "samba");
        waitFor("the new list", () -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getItemCount());
        service.pointSettings();
    }

    @Test
    public void eachListPagesItsOwnQueryAndStopsAfterItsLastPage() throws Exception {
        MainActivity main = startMain();
        RecyclerView mainList = list(main, R.id.videosListView);
        mainList.scrollBy(0, 1000000);
        waitForRows(main, R.id.videosListView, 40);
        tapMenu(main, R.id.ic_menu_search);
        UsearchActivity search = follow(main, UsearchActivity.class);
        search(search, "brazilian music");
        waitForRows(search, R.id.videosListView, 25);

        mainList.scrollBy(0, 1000000);
        // The next main page adds 4 rows, to 44, and row 40 is a main-list title, so the search
        // query did not carry over into the main list's paging.
        waitForRows(main, R.id.videosListView, 44);
        assertEquals("Frevo live in Sao Paulo", text(row(mainList, 40), R.id.userVideoTitleTextView));
        mainList.scrollBy(0, -100);
        mainList.scrollBy(0, 1000000);
        // Past the last page, the loading row shows and then hides without adding rows, so the
        // count stays at 44.
        View loading = main.findViewById(R.id.loadItemsLayout_listView);
        assertEquals(View.VISIBLE, loading.getVisibility());
        waitFor("the last page's end", () -> loading.getVisibility() == View.GONE);
        assertEquals(44, mainList.getAdapter().getItemCount());
    }

    @Test
    public void rowsPlayWithTheInterstitialAndOfferTheirOptions() throws Exception {
        UsearchActivity search = openSearch();
        search(search, "samba dance");
        RecyclerView list = waitForRows(search, R.id.videosListView, 6);
        row(list, 0).performClick();
        assertEquals("sd01", shadowOf(search).getNextStartedActivity().getStringExtra("videoUrl"));
        row(list, 1).performClick();
        // The second tap shows the interstitial first; the player for sd02 starts only after the
        // interstitial's close callback runs.
        assertNull("the interstitial shows first", shadowOf(search).getNextStartedActivity());
        assertEquals("sd02", nextStarted(search).getStringExtra("videoUrl"));

        new FavoriteDbHelper(search).prepareDatabase();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.main_over_flow).performClick();
        // Option 0 stores the row as a favourite, and option 1 shares a link ending in its video
        // id.
        pickOption(0);
        waitFor("the favourite", () -> !new FavoriteDbHelper(search).getFavorites().isEmpty());
        assertEquals("Brazilian samba dance basics", new FavoriteDbHelper(search).getFavorites().get(0).getTitle());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.main_over_flow).performClick();
        pickOption(1);
        assertTrue(sharedText(search).endsWith("watch?v=sd01"));
    }
}
