package com.google.firebase.remoteconfig;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Stand-in for Firebase Remote Config's value (not served here): one key's string. */
public class FirebaseRemoteConfigValue {
    private static final List<String> TRUE = Arrays.asList("1", "true", "t", "yes", "y", "on");
    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    public boolean asBoolean() {
        // Any other string gives false; Firebase throws IllegalArgumentException.
        return TRUE.contains(value.toLowerCase(Locale.ROOT));
    }
}
