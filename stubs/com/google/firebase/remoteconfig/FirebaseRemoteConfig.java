/*
 * Stand-in for Firebase Remote Config (client side), which no registry here serves. fetch() reads
 * the parameters from the properties file or URL named by the system property remote.config.url,
 * and fails when that is unset or unreadable; activateFetched() makes them the values returned.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private Properties fetched;
    private Properties active = new Properties();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }

    /** Every fetch reads the source again; the cache expiration is not kept. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        String source = System.getProperty("remote.config.url");
        if (source == null) {
            return Tasks.forException(new IOException("remote.config.url is not set"));
        }
        try (InputStream in = source.contains(":") ? new URL(source).openStream() : new FileInputStream(source)) {
            Properties values = new Properties();
            values.load(in);
            fetched = values;
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public String getString(String key) {
        return active.getProperty(key, "");
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(active.getProperty(key));
    }
}
