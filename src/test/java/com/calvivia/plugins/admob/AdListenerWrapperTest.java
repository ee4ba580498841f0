/*
 * Makes AdListenerWrapper through a class bridge from a single map of function names to JavaScript
 * functions. It then checks that each ad callback reaches the function of the same name.
 */
package com.calvivia.plugins.admob;

import static org.junit.Assert.assertEquals;

import com.calvivia.nativeqml.dynamic.NativeObjectBridge;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import qtnative.NativeSide;

/** QML makes the wrapper through the bridge, with a map of JavaScript functions. */
@RunWith(RobolectricTestRunner.class)
public class AdListenerWrapperTest {
    @Test
    public void passesCallbacksToFunctionsFromQml() throws Exception {
        NativeSide.startQtActivity();
        List<String> calls = new ArrayList<>();
        Map<String, Object> functions = Map.of(
                "onAdLoaded", NativeSide.function(args -> calls.add("loaded")),
                "onAdFailedToLoad", NativeSide.function(args -> calls.add("failed " + args[0])));
        // The listener that is made is found in NativeSide under pointer 1 and callback id 1.
        NativeObjectBridge bridge = new NativeObjectBridge(1, AdListenerWrapper.class);
        bridge.newInstance(Collections.singletonList(functions), 0, 1);
        AdListener listener = (AdListener) NativeSide.result(1, 1);

        listener.onAdLoaded();
        // onAdClicked has no entry in the map, so nothing is recorded.
        listener.onAdClicked();
        // The error arrives as the first argument and is recorded through LoadAdError's toString.
        listener.onAdFailedToLoad(new LoadAdError(3, "none"));
        assertEquals(Arrays.asList("loaded", "failed LoadAdError 3: none"), calls);
    }
}
