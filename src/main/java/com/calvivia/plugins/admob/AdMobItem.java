package com.calvivia.plugins.admob;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.calvivia.plugins.Utils;

/**
 * Base of the AdMob items. Keeps the native item's reference and registers with the Qt activity,
 * so that its pause, resume, destroy and configuration changes reach the onPlugin hooks.
 */
public class AdMobItem {

    /**
     * Reference of the native item. 0 means the native item is gone and nothing more is reported.
     */
    protected volatile long m_nativeRef;
    private final Activity m_activity;
    private final ActivityListener m_activityListener = new ActivityListener();

    public AdMobItem(long nativeRef) {
        m_nativeRef = nativeRef;
        m_activity = Utils.getQtActivity();
        m_activity.getApplication().registerActivityLifecycleCallbacks(m_activityListener);
        m_activity.registerComponentCallbacks(m_activityListener);
    }

    protected void log(String message) {
        Log.d("AdMob", message);
    }

    public void onPluginResume() {
    }

    public void onPluginPause() {
    }

    public void onPluginDestroy() {
        m_activity.getApplication().unregisterActivityLifecycleCallbacks(m_activityListener);
        m_activity.unregisterComponentCallbacks(m_activityListener);
        m_nativeRef = 0;
    }

    public void onPluginConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Passes the Qt activity's own events to the hooks; other activities are ignored.
     */
    private class ActivityListener implements Application.ActivityLifecycleCallbacks, ComponentCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            if (activity == m_activity)
                onPluginResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity == m_activity)
                onPluginPause();
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == m_activity)
                onPluginDestroy();
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            onPluginConfigurationChanged(newConfig);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        @Override
        public void onActivityStarted(Activity activity) {}
        @Override
        public void onActivityStopped(Activity activity) {}
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        @Override
        public void onLowMemory() {}
    }

    public static native String getAdUnitId(long nativeRef);

    public static native String[] getTestDeviceIds(long nativeRef);

    public static native boolean isChildDirectedTreatment(long nativeRef);

    public static native boolean isDesignedForFamilies(long nativeRef);
}
