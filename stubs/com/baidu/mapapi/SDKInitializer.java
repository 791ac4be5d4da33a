// Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi), which is not available.
// Written from the app's calls: it only remembers the application context, which
// BitmapDescriptorFactory uses to decode drawable resources.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    private SDKInitializer() {
    }

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /** Stand-in only: the context given to initialize, or null before it. */
    public static Context getContext() {
        return context;
    }
}
