package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config (not served here). Defaults come from a defaultsMap XML
 * resource; fetchAndActivate activates what BACKEND, the stand-in's back end, holds.
 */
public class FirebaseRemoteConfig {
    /** What the remote back end holds: empty unless a test's own call puts values here. */
    public static final Map<String, String> BACKEND = new HashMap<>();
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> activated = new HashMap<>();

    /**
     * Needs no FirebaseApp here; Firebase's getInstance throws IllegalStateException when no
     * default app has been initialized.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** The back end is in memory, so no fetch interval applies. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** Reads the entries (key, value) of a defaultsMap XML resource. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        defaults.clear();
        try {
            XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId);
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    defaults.put(key, parser.getText());
                }
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** Activates what the back end holds; true when that changed the activated values. */
    public Task<Boolean> fetchAndActivate() {
        boolean changed = !activated.equals(BACKEND);
        activated.clear();
        activated.putAll(BACKEND);
        return Tasks.forResult(changed);
    }

    /** The defaults, overlaid by the activated values. */
    public Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, String> merged = new HashMap<>(defaults);
        merged.putAll(activated);
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (Map.Entry<String, String> entry : merged.entrySet()) {
            all.put(entry.getKey(), new FirebaseRemoteConfigValue(entry.getValue()));
        }
        return all;
    }

    public boolean getBoolean(String key) {
        FirebaseRemoteConfigValue value = getAll().get(key);
        return value != null && value.asBoolean();
    }
}
