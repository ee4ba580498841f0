/*
 * Stand-in for the Qt app's native (C++/QML) side, which constructs this project's classes through
 * JNI and implements their native methods. No Qt and no JNI library exist here: these Robolectric
 * shadows, named in robolectric.properties, implement those natives and keep what the native side
 * keeps, for the host to read.
 */
package qtnative;

import com.calvivia.nativeqml.dynamic.JsFunctionWrapper;
import com.calvivia.nativeqml.dynamic.NativeObjectBridge;
import com.calvivia.plugins.admob.AdMobBannerItem;
import com.calvivia.plugins.admob.AdMobItem;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;

import org.qtproject.qt.android.QtNative;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

public final class NativeSide {
    private static final Map<String, CompletableFuture<Object>> s_results = new ConcurrentHashMap<>();
    private static final Map<Long, Consumer<Object[]>> s_functions = new ConcurrentHashMap<>();
    private static final AtomicLong s_nextFunctionPtr = new AtomicLong(1);
    private static final Map<Long, Item> s_items = new ConcurrentHashMap<>();

    /** A native AdMob item: the settings that the QML item holds, and the events it receives, in order. */
    public static class Item {
        public int bannerSize;
        public String adUnitId = "";
        public String[] testDeviceIds = {};
        public boolean childDirectedTreatment;
        public boolean designedForFamilies;
        public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    }

    /**
     * Builds the Qt activity, which handles configuration changes itself as Qt's does, and hands it
     * to QtNative. The results and items of an earlier run are forgotten.
     */
    public static ActivityController<Activity> startQtActivity() {
        s_results.clear();
        s_items.clear();
        Application application = RuntimeEnvironment.getApplication();
        ActivityInfo info = new ActivityInfo();
        info.name = Activity.class.getName();
        info.packageName = application.getPackageName();
        info.configChanges = 0xffffffff;
        Shadows.shadowOf(application.getPackageManager()).addOrUpdateActivity(info);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        QtNative.setActivity(controller.get());
        return controller;
    }

    public static Item item(long nativeRef) {
        return s_items.computeIfAbsent(nativeRef, ref -> new Item());
    }

    /** The result reported for a bridge's call; a call on another thread is waited for, 5 s at most. */
    public static Object result(long nativePtr, long callbackId) throws Exception {
        return future(nativePtr, callbackId).get(5, TimeUnit.SECONDS);
    }

    public static boolean isReported(long nativePtr, long callbackId) {
        return future(nativePtr, callbackId).isDone();
    }

    /** Hands a function to Java as the native side does: a wrapper over a new native pointer. */
    public static JsFunctionWrapper function(Consumer<Object[]> function) throws ReflectiveOperationException {
        long nativePtr = s_nextFunctionPtr.getAndIncrement();
        s_functions.put(nativePtr, function);
        Constructor<JsFunctionWrapper> constructor = JsFunctionWrapper.class.getDeclaredConstructor(long.class);
        constructor.setAccessible(true);
        return constructor.newInstance(nativePtr);
    }

    public static boolean isReleased(long nativePtr) {
        return !s_functions.containsKey(nativePtr);
    }

    private static CompletableFuture<Object> future(long nativePtr, long callbackId) {
        return s_results.computeIfAbsent(nativePtr + "/" + callbackId, key -> new CompletableFuture<>());
    }

    @Implements(NativeObjectBridge.class)
    public static class ShadowNativeObjectBridge {
        @Implementation
        protected static void methodInvoked(long nativePtr, long callbackId, Object result) {
            future(nativePtr, callbackId).complete(result);
        }
    }

    @Implements(JsFunctionWrapper.class)
    public static class ShadowJsFunctionWrapper {
        @Implementation
        protected static void invokeFunction(long nativePtr, Object[] args) {
            s_functions.get(nativePtr).accept(args);
        }

        @Implementation
        protected static void deleteFunctionWrapper(long nativePtr) {
            s_functions.remove(nativePtr);
        }
    }

    @Implements(AdMobItem.class)
    public static class ShadowAdMobItem {
        @Implementation
        protected static String getAdUnitId(long nativeRef) {
            return item(nativeRef).adUnitId;
        }

        @Implementation
        protected static String[] getTestDeviceIds(long nativeRef) {
            return item(nativeRef).testDeviceIds;
        }

        @Implementation
        protected static boolean isChildDirectedTreatment(long nativeRef) {
            return item(nativeRef).childDirectedTreatment;
        }

        @Implementation
        protected static boolean isDesignedForFamilies(long nativeRef) {
            return item(nativeRef).designedForFamilies;
        }
    }

    @Implements(AdMobBannerItem.class)
    public static class ShadowAdMobBannerItem {
        @Implementation
        protected static int getBannerSize(long nativeRef) {
            return item(nativeRef).bannerSize;
        }

        @Implementation
        protected static void adReceived(long nativeRef) {
            item(nativeRef).events.add("adReceived");
        }

        @Implementation
        protected static void adFailedToReceive(long nativeRef) {
            item(nativeRef).events.add("adFailedToReceive");
        }

        @Implementation
        protected static void adOpened(long nativeRef) {
            item(nativeRef).events.add("adOpened");
        }

        @Implementation
        protected static void adClosed(long nativeRef) {
            item(nativeRef).events.add("adClosed");
        }

        @Implementation
        protected static void sizeUpdated(long nativeRef, int width, int height) {
            item(nativeRef).events.add("sizeUpdated " + width + "x" + height);
        }
    }
}
