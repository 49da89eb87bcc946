/*
 * Application class that starts Firebase when the process starts and keeps one video caching proxy
 * for the whole app.
 */
package com.obvevex.model.mini.base;

import android.app.Application;
import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.google.firebase.FirebaseApp;

public class MyApplication extends Application {

    private HttpProxyCacheServer proxy;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
    }

    /** The application's one caching proxy, made on first use. */
    public static HttpProxyCacheServer getProxy(Context context) {
        // The lookup goes through the application context, so any Context, activity or service,
        // reaches the same instance.
        MyApplication app = (MyApplication) context.getApplicationContext();
        if (app.proxy == null) {
            // The proxy is created only on the first call; every later call returns that same
            // object.
            app.proxy = new HttpProxyCacheServer(app);
        }
        return app.proxy;
    }
}
