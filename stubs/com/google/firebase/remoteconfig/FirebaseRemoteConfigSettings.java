package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's settings (not served here). The stand-in's back end is in
 * memory, so the fetch interval is taken and not kept.
 */
public class FirebaseRemoteConfigSettings {

    public static class Builder {

        /**
         * Accepts negative seconds; Firebase throws IllegalArgumentException.
         */
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
