/*
 * Launches SplashScreen with remote config read from a temporary file of key=value lines named by
 * a system property, and checks what it copies into preferences, the database copy, the version
 * prompt and what happens next. The update prompt is checked with a store app present, with none,
 * and when dismissed, and a missing config leaves stored values alone. Each launch is a fresh
 * activity, and the follow-up activity is read from the intent the splash starts.
 */
package red.green.tech.brazilianmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static red.green.tech.brazilianmusic.AppTestSupport.*;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.widget.Toolbar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import red.green.tech.database.FavoriteDbHelper;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Points the remote config setting at a file with these parameters (or at nothing). */
    private void remoteConfig(String... lines) throws Exception {
        // No lines clears the property, which makes the fetch fail instead of reading an empty
        // file.
        if (lines.length == 0) {
            System.clearProperty("remote.config.url");
            return;
        }
        File file = folder.newFile();
        // The lines are joined with newlines, one parameter per line, as UTF-8.
        Files.write(file.toPath(), String.join("\n", lines).getBytes("UTF-8"));
        System.setProperty("remote.config.url", file.getPath());
    }

    private SplashScreen launch() {
        return Robolectric.buildActivity(SplashScreen.class).setup().get();
    }

    @Test
    public void launchPreparesTheDatabaseCopiesTheSettingsAndOpensMain() throws Exception {
        // MainActivity searches the fetched home query, so the service must run.
        startService();
        // "1.0" equals the installed version, so no prompt appears; the true flags become booleans
        // and ad_gap is kept as the string "3".
        remoteConfig("music_home=bossa+nova", "music_alternative=samba", "is_run_exit_int=true",
                "is_run_play_int=true", "ad_gap=3", "force_update_current_version=1.0",
                "is_update_version_check=true");
        SplashScreen splash = launch();
        MainActivity main = follow(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // The menu is inflated after creation, so the test waits until it has three items.
        waitFor("the main menu", () -> toolbar.getMenu().size() == 3);
        SharedPreferences preferences = preferences();
        assertEquals("bossa+nova", preferences.getString(SplashScreen.musicHomeKey, null));
        assertEquals("samba", preferences.getString(SplashScreen.musicAlternativeKey, null));
        assertTrue(preferences.getBoolean(SplashScreen.exitAdPlayedKey, false));
        assertTrue(preferences.getBoolean(SplashScreen.playAdPlayedKey, false));
        assertEquals("3", preferences.getString(SplashScreen.adGapCountKey, null));
        // db_ver is written once the database copy finishes, which happens in the background.
        waitFor("the database copy", () -> preferences.contains("db_ver"));
        assertTrue(new FavoriteDbHelper(main).getFavorites().isEmpty());
        // MainActivity searches the fetched home query
        assertEquals(4, waitForRows(main, R.id.videosListView, 4).getAdapter().getItemCount());
    }

    @Test
    public void aDifferentRemoteVersionPromptsForTheUpdateAndAFailedFetchDoesNot() throws Exception {
        // Version 2.0 differs from the installed one, so the prompt appears.
        remoteConfig("force_update_current_version=2.0", "is_update_version_check=true", "music_home=samba");
        SplashScreen splash = launch();
        waitFor("the prompt", () -> latestDialog() != null);
        assertEquals("New version available", dialogTitle());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=red.green.tech.brazilianmusic", nextStarted(splash).getDataString());
        // The splash finishes after opening the store, so returning to the app launches it afresh.
        assertTrue("coming back starts over", splash.isFinishing());

        // a device with no store app
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Activity checking makes the store intent fail; the splash must still finish.
        splash = launch();
        waitFor("the prompt", () -> latestDialog() != null);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("finish", splash::isFinishing);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        splash = launch();
        waitFor("the prompt", () -> latestDialog() != null);
        // The neutral button skips the update and goes on to MainActivity.
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());

        preferences().edit().putString(SplashScreen.musicHomeKey, "stored").commit();
        // With no config to fetch, no prompt shows and the stored home query stays as it was.
        remoteConfig();
        SplashScreen offline = launch();
        assertEquals(MainActivity.class.getName(), nextStarted(offline).getComponent().getClassName());
        assertNull(latestDialog());
        assertEquals("stored", preferences().getString(SplashScreen.musicHomeKey, null));
    }

    @Test
    public void theVersionNameLosesLettersAndHyphensBeforeTheComparison() throws Exception {
        // "1.4-beta" loses the letters and the hyphen and becomes "1.4", which equals the remote
        // version, so no prompt shows and MainActivity starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("red.green.tech.brazilianmusic").versionName = "1.4-beta";
        remoteConfig("force_update_current_version=1.4", "is_update_version_check=true");
        SplashScreen splash = launch();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertNull(latestDialog());
    }
}
