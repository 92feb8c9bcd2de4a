/*
 * Keeps one shared Activity, set by the host, for adapters and agents. Every getter but
 * getContextOrNull throws until setActivity has run, and getContextOrNull gives null instead. The
 * Activity serves as the Context, and the Application is read from it on each call.
 */
package com.cleversolutions.ads.mediation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/** Where the adapters and agents find the Activity that the app handed in. */
public final class ContextService {
    public static final ContextService INSTANCE = new ContextService();
    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        if (activity == null) throw new IllegalStateException("No Activity was handed in");
        return activity;
    }

    public Application getApplication() {
        return getActivity().getApplication();
    }

    public Context getContext() {
        return getActivity();
    }

    public Context getContextOrNull() {
        return activity;
    }
}
