// Stand-in for the remote config service. Its values are the defaults given to setDefaultsAsync,
// overlaid on each fetchAndActivate() by the key=value lines of the file that the system property
// "remoteconfig.file" names (the setting that points the app at the local content stand-in); no
// file, no overlay.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParser;

public class FirebaseRemoteConfig {
    public static final String OVERLAY_FILE_PROPERTY = "remoteconfig.file";
    private static FirebaseRemoteConfig instance;

    private final Executor executor = Executors.newSingleThreadExecutor();
    public final Properties defaults = new Properties();
    public final Properties fetched = new Properties();
    public FirebaseRemoteConfigSettings settings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Applies the settings on the executor. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.call(executor, () -> {
            this.settings = settings;
            return null;
        });
    }

    /** Reads the defaults map (entry, key, value) of an xml resource. */
    public Task<Void> setDefaultsAsync(int xmlRes) {
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            XmlResourceParser parser = context.getResources().getXml(xmlRes);
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("key".equals(parser.getName())) {
                    key = parser.nextText();
                } else if ("value".equals(parser.getName()) && key != null) {
                    defaults.setProperty(key, parser.nextText());
                }
            }
            parser.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Tasks.forResult(null);
    }

    public String getString(String key) {
        return fetched.getProperty(key, defaults.getProperty(key, ""));
    }

    /** Fetches and activates on the executor: the overlay file's pairs replace the values they name. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.call(executor, () -> {
            String file = System.getProperty(OVERLAY_FILE_PROPERTY);
            if (file == null) {
                return false;
            }
            try (Reader reader = new FileReader(file)) {
                fetched.load(reader);
            }
            return true;
        });
    }
}
