/*
 * Shows a splash screen while a background task prepares the favorites database and Firebase
 * Remote Config is fetched. onCreate starts both. The fetch callback then runs
 * checkVersionAndProceed. On a successful fetch, that method copies the music and ad settings into
 * the default SharedPreferences. It then either starts MainActivity and finishes, or shows an
 * update dialog when the update check is enabled and the remote forced version differs from the
 * installed one. Moving on waits only for the fetch to complete, not for the database task.
 */
package red.green.tech.brazilianmusic;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;

import red.green.tech.database.FavoriteDbHelper;

public class SplashScreen extends AppCompatActivity {

    /**
     * Public preference keys under which the fetched remote values are stored, so other classes
     * can read them back by the same names.
     */
    public static String musicHomeKey = "music_home";
    public static String musicAlternativeKey = "music_alternative";
    public static String playAdPlayedKey = "is_play_ad_play";
    public static String exitAdPlayedKey = "is_exit_ad_play";
    public static String adGapCountKey = "ad_gap_count";
    private AVLoadingIndicatorView loadingIndicator;
    FavoriteDbHelper database;
    private SharedPreferences preferences;
    private FirebaseRemoteConfig remoteConfig;
    private String forceUpdateVersion;
    private String currentVersion;
    private String musicHome;
    private String musicAlternative;
    Boolean isReady = false;
    int counter = 0;
    Boolean databaseCreated = false;
    /**
     * Remote Config parameter names read in checkVersionAndProceed. The two music names match the
     * preference keys used for the same values.
     */
    private String musicHomeConfigKey = "music_home";
    private String musicAlternativeConfigKey = "music_alternative";
    private String exitIntConfigKey = "is_run_exit_int";
    private String playIntConfigKey = "is_run_play_int";
    private String adGapConfigKey = "ad_gap";
    private boolean updateCheckEnabled = false;
    private boolean exitIntFlag = false;
    private boolean playIntFlag = false;
    /**
     * Starting value only. A successful fetch replaces it with the remote string, and a failed
     * fetch writes nothing to preferences.
     */
    private String adGapCount = "2";
    /**
     * Set in the fetch callback just before checkVersionAndProceed runs. It gates both the
     * preference write and the update dialog.
     */
    private boolean fetchSucceeded = false;
    private String dataVersionKey = "dataversioncount";


    /**
     * Returns the installed versionName with ASCII letters and hyphens removed, so "1.4-beta"
     * becomes "1.4", for a text comparison with the remote forced version. Returns "" if the
     * package lookup fails.
     */
    private String readVersionName(Context context) {
        String appVersion = ""; // Will remain empty if catch is fired
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            appVersion = pi.versionName;
            appVersion = appVersion.replaceAll("[a-zA-Z]|-", "");

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("SplashScreen", e.getMessage());
        }

        return appVersion;
    }

    private void fetchRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Developer mode is set off here, so the check below keeps the 36000-second (ten-hour)
        // cache window.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();

        remoteConfig.setConfigSettings(configSettings);

        long cacheExpiration = 36000;
        // If remoteConfig is set to debug mode, cacheExpiration is 0 so that each fetch
        // goes to the server. This should not be used in release builds.
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        // Within the cache window, fetch is served from the local cache instead of the server.
        // Both success and failure continue into checkVersionAndProceed, so a failed fetch still
        // leaves the splash screen.
        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            fetchSucceeded = true;
                            // Makes the fetched values visible to the getString and getBoolean
                            // calls in checkVersionAndProceed. Without it, those calls would
                            // return the previously active values.
                            remoteConfig.activateFetched();
                            checkVersionAndProceed();
                        } else {
                            fetchSucceeded = false;
                            checkVersionAndProceed();

                        }
                    }
                });
    }


    /**
     * Expects fetchSucceeded to be set already. On failure it skips the preference write, leaving
     * whatever was stored earlier, and goes straight to MainActivity.
     */
    private void checkVersionAndProceed() {
        if (fetchSucceeded) {
            forceUpdateVersion = remoteConfig.getString("force_update_current_version");
            updateCheckEnabled = remoteConfig.getBoolean("is_update_version_check");
            exitIntFlag = remoteConfig.getBoolean(exitIntConfigKey);
            playIntFlag = remoteConfig.getBoolean(playIntConfigKey);
            adGapCount = remoteConfig.getString(adGapConfigKey);
            musicHome = remoteConfig.getString(musicHomeConfigKey);
            musicAlternative = remoteConfig.getString(musicAlternativeConfigKey);
            // currentVersion is assigned only here, so it is set whenever the comparison below can
            // pass its fetchSucceeded test.
            currentVersion = readVersionName(this);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(musicHomeKey, musicHome);
            editor.putString(musicAlternativeKey, musicAlternative);
            editor.putBoolean(exitAdPlayedKey, exitIntFlag);
            editor.putBoolean(playAdPlayedKey, playIntFlag);
            editor.putString(adGapCountKey, adGapCount);
            // commit writes synchronously, so the values are stored before MainActivity is started
            // below.
            editor.commit();
        }

        // Any textual difference triggers the dialog, not only an older install. For example,
        // remote "2.1" against installed "2.2" still prompts. TextUtils.equals treats two nulls as
        // equal.
        if (fetchSucceeded && updateCheckEnabled && !TextUtils.equals(forceUpdateVersion, currentVersion)) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
            alertDialogBuilder.setTitle("New version available")
                    .setMessage("Please, update app to new version to continue use").setPositiveButton("Update", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Finished, so coming back to the app starts it over with the check.
                            openPlayStore();
                            SplashScreen.this.finish();
                        }
                    }).setNeutralButton("Later", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent mainIntent = new Intent(SplashScreen.this, MainActivity.class);
                            SplashScreen.this.startActivity(mainIntent);
                            SplashScreen.this.finish();
                        }
                    }).create();

            alertDialogBuilder.show();

        } else {
            Intent mainIntent = new Intent(SplashScreen.this, MainActivity.class);
            SplashScreen.this.startActivity(mainIntent);
            SplashScreen.this.finish();

        }
    }

    /**
     * Opens this package's store listing through the market: scheme. If no app handles the intent,
     * the exception is swallowed and nothing opens.
     */
    public void openPlayStore() {

        String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        String marketUrl = "market://details?id=" + appPackageName;
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);

        marketIntent.setData(Uri.parse(marketUrl));
        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            // no store app on the device: nothing to open
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.avi);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The database is prepared off the main thread while the fetch runs. Which of the two
        // finishes first is not fixed.
        new DatabaseLoadTask().execute();
        fetchRemoteConfig();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Builds FavoriteDbHelper in the background and stores the boolean from prepareDatabase in
     * databaseCreated. Failures are only printed, which leaves databaseCreated false.
     */
    private class DatabaseLoadTask extends AsyncTask<Void, Void, Void> {

        protected Void initDatabase(Void... arg0) {

            try {

                database = new FavoriteDbHelper(SplashScreen.this);
                try {
                    // An IOException is reported to standard output. Any other exception from
                    // construction or preparation falls through to the outer catch and is printed
                    // as a stack trace.
                    databaseCreated = database.prepareDatabase();

                } catch (IOException e) {
                    System.out.println("Unable to create database");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Only passes the result on to AsyncTask's onPostExecute. No follow-up work runs on the
         * main thread.
         */
        protected void handleResult(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return initDatabase();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            handleResult(aVoid);
        }
    }
}
