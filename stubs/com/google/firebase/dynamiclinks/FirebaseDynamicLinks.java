package com.google.firebase.dynamiclinks;

/** Stand-in for Firebase Dynamic Links (not served here): builds long links locally. */
public class FirebaseDynamicLinks {

    public static FirebaseDynamicLinks getInstance() {
        // Gives a new object on each call, unlike Firebase.
        return new FirebaseDynamicLinks();
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
