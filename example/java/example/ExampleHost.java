/*
 * Acts as the Qt app's native side to show the plug-ins at work. It starts a Qt activity through
 * NativeSide and makes NativeObjectBridge instances over this class, String and AdListenerWrapper.
 * It then drives an AdMobBannerItem over a fake native item. Each bridge call takes a fresh
 * callback id, and print looks up the value reported for that id under the pointer it is given. So
 * a print must directly follow its call and must name that bridge's pointer.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvivia.nativeqml.dynamic.NativeObjectBridge;
import com.calvivia.plugins.admob.AdListenerWrapper;
import com.calvivia.plugins.admob.AdMobBannerItem;
import com.google.android.gms.ads.AdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import qtnative.NativeSide;

/**
 * The example host: does the Qt app's part (builds the Qt activity, drives the plug-ins as its native
 * side does) and prints what the native side receives. It asserts nothing; the test command skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * Static, so it is only reached through the bridge made over ExampleHost.class; the run leaves
     * it set to "hi".
     */
    public static String greeting = "hello";
    public int count = 1;

    /**
     * The bridge truncates the 2.0 it is given to the int 2, so the result reads "call x2 on "
     * plus the name of the thread that ran it.
     */
    public String describe(String text, int times) {
        return text + " x" + times + " on " + Thread.currentThread().getName();
    }

    public void run(Runnable runnable) {
        runnable.run();
    }

    private long m_callbackId;

    private void print(String what, long nativePtr) throws Exception {
        System.out.println(what + " -> methodInvoked(" + nativePtr + ", " + m_callbackId + ", "
                + NativeSide.result(nativePtr, m_callbackId) + ")");
    }

    @Test
    public void run() throws Exception {
        NativeSide.startQtActivity();
        NativeObjectBridge object = new NativeObjectBridge(1, new ExampleHost());
        NativeObjectBridge type = new NativeObjectBridge(2, String.class);

        // Only modes 0 to 2 are used. As the bridge test shows, 0 runs on the calling thread, 1 on
        // the main looper's thread and 2 on another thread. Mode 3 is not reported at once, so
        // print would find no result.
        for (int thread = 0; thread < 3; thread++) {
            object.invokeMethod("describe", Arrays.asList("call", 2.0), thread, ++m_callbackId, false);
            // Runs anything the call queued on the main looper before its result is read.
            shadowOf(Looper.getMainLooper()).idle();
            print("describe(\"call\", 2.0) on thread mode " + thread, 1);
        }
        type.invokeMethod("valueOf", Collections.singletonList(true), 0, ++m_callbackId, true);
        print("static String.valueOf(true)", 2);
        type.newInstance(Collections.singletonList("made"), 0, ++m_callbackId);
        print("new String(\"made\")", 2);

        // 4.2 is truncated for the int field, so 4 is read back.
        object.setField("count", 4.2);
        System.out.println("count set to 4.2, read back: " + object.getField("count"));
        NativeObjectBridge host = new NativeObjectBridge(3, ExampleHost.class);
        host.setStaticField("greeting", "hi");
        System.out.println("greeting set to \"hi\", read back: " + host.getStaticField("greeting"));

        object.invokeMethod("run", Collections.singletonList(
                NativeSide.function(args -> System.out.println("JavaScript function called as Runnable"))), 0, ++m_callbackId, false);
        print("run(function)", 1);
        Map<String, Object> functions = Map.of("onAdLoaded",
                NativeSide.function(args -> System.out.println("JavaScript onAdLoaded called")));
        NativeObjectBridge wrapper = new NativeObjectBridge(4, AdListenerWrapper.class);
        wrapper.newInstance(Collections.singletonList(functions), 0, ++m_callbackId);
        print("new AdListenerWrapper({onAdLoaded: function})", 4);
        ((AdListener) NativeSide.result(4, m_callbackId)).onAdLoaded();

        // Item 5 holds the settings that AdMobBannerItem(5) reads; bannerSize 1 asks for the 320
        // by 50 BANNER size.
        NativeSide.Item item = NativeSide.item(5);
        item.bannerSize = 1;
        item.adUnitId = "example-unit";
        AdMobBannerItem banner = new AdMobBannerItem(5);
        banner.setVisible(true);
        // Answers the ad load that was posted on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // A move reports the size again and hiding reports nothing, so the printed events are
        // sizeUpdated 320x50, adReceived and sizeUpdated 320x50.
        banner.updateBannerPosition(40, 80);
        banner.setVisible(false);
        System.out.println("banner shown, moved and hidden; the native item received " + item.events);
    }
}
