/*
 * Stand-in for Qt for Android's QtNative, part of the Qt app that hosts these plug-ins (no registry
 * serves it). Only what this project calls: the Qt app's Activity, which the host side sets.
 */
package org.qtproject.qt.android;

import android.app.Activity;

public class QtNative {
    private static volatile Activity s_activity;

    public static Activity activity() {
        return s_activity;
    }

    public static void setActivity(Activity activity) {
        s_activity = activity;
    }
}
