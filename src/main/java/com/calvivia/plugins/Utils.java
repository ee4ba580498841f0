package com.calvivia.plugins;

import android.app.Activity;

import org.qtproject.qt.android.QtNative;

public class Utils {
    /**
     * The Qt app's Activity, as Qt for Android hands it out.
     */
    public static Activity getQtActivity() {
        return QtNative.activity();
    }
}
