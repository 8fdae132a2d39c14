package com.garderio;

import android.content.Context;

/**
 * The application Context, set when printer discovery is created or a template is loaded, and read
 * by the parts of the SDK that are not handed one.
 */
public final class AppContext {
    private static Context context;

    public static void setContext(Context context) {
        AppContext.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
