package red.green.tech.brazilianmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.YouTubeStandIn;

/** Starts the stand-in service once, and drives the app's screens as the app starts them. */
class AppTestSupport {

    static YouTubeStandIn service;

    static synchronized void startService() throws IOException {
        if (service == null) {
            service = YouTubeStandIn.start(0);
        }
        service.pointSettings();
    }

    /** Points the app at a path the service does not serve, so its requests fail. */
    static void serviceFails() {
        System.setProperty("youtube.api.root", service.root() + "down/");
    }

    static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    /** Starts MainActivity as SplashScreen does and waits for its first list. */
    static MainActivity startMain() throws IOException {
        startService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForRows(main, R.id.videosListView, 25);
        return main;
    }

    /** Selects a toolbar menu item as a tap on it does. */
    static void tapMenu(Activity activity, int itemId) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        if (toolbar.getMenu().findItem(itemId) == null) {
            waitFor("the menu", () -> toolbar.getMenu().findItem(itemId) != null);
        }
        toolbar.getMenu().performIdentifierAction(itemId, 0);
    }

    /** Pulls the list down to refresh it, as the swipe gesture ends. */
    static void pullToRefresh(Activity activity) throws ReflectiveOperationException {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) activity.findViewById(R.id.activity_main_swipe_refresh_layout);
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    static String dialogTitle() {
        return ((TextView) latestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** Picks the option at the index in the options dialog that is showing. */
    static void pickOption(int index) {
        latestDialog().getListView().performItemClick(null, index, index);
    }

    /** The text that a share chooser started by the activity sends. */
    static String sharedText(Activity activity) {
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Runs the main thread's queue until the condition holds, while background tasks finish. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets background tasks that have finished their work hand back their results. */
    static void settle() throws InterruptedException {
        Thread.sleep(200);
        waitFor("idle", () -> true);
    }

    /** Waits for the activity to start another one and returns its intent. */
    static Intent nextStarted(Activity from) {
        waitFor("an activity to start", () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Starts the activity that the given one started, with its intent. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = nextStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static RecyclerView list(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    /** Waits for the list to show at least the given number of rows. */
    static RecyclerView waitForRows(Activity activity, int id, int rows) {
        RecyclerView list = list(activity, id);
        waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= rows
                && list.getChildCount() > 0);
        return list;
    }

    /** Binds the row at the position as the list does and returns its view. */
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
