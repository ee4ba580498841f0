/*
 * Tests NativeObjectBridge the way the Qt native side uses it. Each call passes a method or field
 * name, its arguments, a thread mode and a callback id, and the result is read back from
 * NativeSide by pointer and id. Both bridges share PTR, one over a Target instance and one over
 * Target.class, so within a test only the callback ids keep their results apart. Target's members
 * cover number narrowing, arrays built from lists, JavaScript functions passed as interfaces,
 * threads and failures. setUp restores the static label, because setStaticField changes it for
 * later tests.
 */
package com.calvivia.nativeqml.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;

import qtnative.NativeSide;

/** Drives the bridge as the Qt native side does; results come back through methodInvoked. */
@RunWith(RobolectricTestRunner.class)
public class NativeObjectBridgeTest {

    public interface Listener {
        void onValue(Object value);
        void onDone();
    }

    public static class Target {
        public static String label = "start";
        public int number = 1;
        public final String name;

        public Target() {
            this("none");
        }

        public Target(String name) {
            this.name = name;
        }

        public String join(String text, int count) {
            return text + count;
        }

        public String types(long l, short s, byte b, float f, double d, Boolean flag) {
            return l + " " + s + " " + b + " " + f + " " + d + " " + flag;
        }

        public int count(String[] values) {
            return values.length;
        }

        public long supply(LongSupplier supplier) {
            return supplier.getAsLong();
        }

        public void run(Runnable runnable) {
            runnable.run();
        }

        public void report(Listener listener) {
            listener.onValue("value");
            listener.onDone();
        }

        public Thread thread() {
            return Thread.currentThread();
        }

        public void fail() {
            throw new IllegalStateException("fails");
        }

        public static int twice(int value) {
            return 2 * value;
        }
    }

    private static final long PTR = 100;
    private long m_callbackId;
    private final Target m_target = new Target();
    private final NativeObjectBridge m_bridge = new NativeObjectBridge(PTR, m_target);
    private final NativeObjectBridge m_classBridge = new NativeObjectBridge(PTR, Target.class);

    @Before
    public void setUp() {
        NativeSide.startQtActivity();
        Target.label = "start";
    }

    /**
     * Calls an instance method in mode 0 with a new callback id, so the result is there as soon as
     * invokeMethod returns.
     */
    private Object call(String method, Object... args) throws Exception {
        m_bridge.invokeMethod(method, Arrays.asList(args), 0, ++m_callbackId, false);
        return NativeSide.result(PTR, m_callbackId);
    }

    @Test
    public void invokesInstanceMethod() throws Exception {
        // 3.7 is truncated for the int parameter, which gives "a" + 3.
        assertEquals("a3", call("join", "a", 3.7));
    }

    @Test
    public void invokesStaticMethodOfClass() throws Exception {
        // A value that is not a list is the one argument.
        m_classBridge.invokeMethod("twice", 21.0, 0, 1, true);
        // 21.0 becomes the int 21, and twice returns the boxed Integer 42.
        assertEquals(42, NativeSide.result(PTR, 1));
    }

    @Test
    public void runsOnRequestedThread() throws Exception {
        m_bridge.invokeMethod("thread", Collections.emptyList(), 0, 1, false);
        assertSame(Thread.currentThread(), NativeSide.result(PTR, 1));

        m_bridge.invokeMethod("thread", Collections.emptyList(), 2, 2, false);
        Thread background = (Thread) NativeSide.result(PTR, 2);
        assertNotSame(Looper.getMainLooper().getThread(), background);

        // From the Qt thread, the UI mode waits for the main looper.
        Thread qtThread = new Thread(() -> m_bridge.invokeMethod("thread", Collections.emptyList(), 1, 3, false));
        qtThread.start();
        qtThread.join();
        // The call waits on the main looper until idle runs it, so nothing is reported yet.
        assertFalse(NativeSide.isReported(PTR, 3));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), NativeSide.result(PTR, 3));

        m_bridge.invokeMethod("thread", Collections.emptyList(), 3, 4, false);
        // Mode 3 also reports nothing right after the call.
        assertFalse(NativeSide.isReported(PTR, 4));
    }

    @Test
    public void createsInstanceFromConstructorArguments() throws Exception {
        m_classBridge.newInstance(Collections.singletonList("made"), 0, 1);
        assertEquals("made", ((Target) NativeSide.result(PTR, 1)).name);

        // An ordinary object has no constructors to call: null is reported.
        m_bridge.newInstance(Collections.emptyList(), 0, 2);
        assertNull(NativeSide.result(PTR, 2));
    }

    @Test
    public void readsFieldsAndStaticFields() {
        m_target.number = 5;
        assertEquals(5, m_bridge.getField("number"));
        assertEquals("start", m_classBridge.getStaticField("label"));
        // Static fields are read only through the class bridge; the instance bridge gives null.
        assertNull(m_bridge.getStaticField("label"));
    }

    @Test
    public void writesConvertedFieldsAndKeepsUnconvertibleValues() {
        // 7.9 is truncated to 7.
        m_bridge.setField("number", 7.9);
        m_classBridge.setStaticField("label", "set");
        assertEquals(7, m_target.number);
        assertEquals("set", Target.label);

        // A string does not convert for the int field and a number does not convert for the String
        // field, so both fields keep their values.
        m_bridge.setField("number", "text");
        m_classBridge.setStaticField("label", 3);
        assertEquals(7, m_target.number);
        assertEquals("set", Target.label);
    }

    @Test
    public void passesJavaScriptFunctionsAsInterfaces() throws Exception {
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        JsFunctionWrapper function = NativeSide.function(args -> calls.add("run " + args));
        // Runnable.run has no arguments, so the function gets null and records "run null".
        call("run", function);
        assertEquals(Arrays.asList("run null"), calls);
        // A primitive return type gets a zero of that type.
        assertEquals(0L, call("supply", function));

        calls.clear();
        // Map keys are matched to Listener's method names. onDone has no entry and "other" is not
        // a function, so only onValue is called, with the argument array [value].
        Map<String, Object> functions = Map.of(
                "onValue", NativeSide.function(args -> calls.add("onValue " + Arrays.asList(args))),
                "other", 1);
        call("report", functions);
        assertEquals(Arrays.asList("onValue [value]"), calls);
    }

    @Test
    public void releasesDroppedFunctionWrapper() throws Exception {
        long nativePtr = NativeSide.function(args -> {}).getNativePtr();
        // System.gc does not force a collection, so up to 50 rounds are tried until the native
        // side sees the wrapper's pointer released.
        for (int i = 0; i < 50 && !NativeSide.isReleased(nativePtr); i++) {
            System.gc();
            System.runFinalization();
        }
        assertTrue(NativeSide.isReleased(nativePtr));
    }

    @Test
    public void convertsArguments() throws Exception {
        // 300.0 becomes the long 300 and the short 300. The int 300 keeps only its low byte: 300 -
        // 256 = 44. 2.5 and 2.5f fit the float and the double exactly.
        assertEquals("300 300 44 2.5 2.5 true", call("types", 300.0, 300.0, 300, 2.5, 2.5f, true));
        // The list becomes a String[] of two.
        assertEquals(2, call("count", Arrays.asList("a", "b")));
        // null is passed as the String, and concatenation prints it as "null".
        assertEquals("null2", call("join", null, 2));
        // A map without functions converts to nothing, so no overload matches.
        assertNull(call("report", Map.of("onValue", "not a function")));
    }

    @Test
    public void reportsNullWithWarningWhenCallFails() throws Exception {
        // A missing method, an argument that cannot be converted and a thrown exception each
        // report null and log one warning under NativeObject, three in all.
        assertNull(call("missing"));
        assertNull(call("join", "a", "b"));
        assertNull(call("fail"));
        assertEquals(3, ShadowLog.getLogsForTag("NativeObject").size());
    }
}
