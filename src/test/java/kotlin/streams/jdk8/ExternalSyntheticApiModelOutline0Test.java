/*
 * Calls the static helpers from Java. The future from newCompletableFuture is not done and noOp
 * returns. The joiner uses the given delimiter, prefix and suffix, and the collection info keeps
 * its column count of 3. getFromCache computes the simple name through the given ClassValue.
 */
package kotlin.streams.jdk8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.Test;

/** Java callers reach the helpers as static methods. */
public class ExternalSyntheticApiModelOutline0Test {
    @Test
    public void helpersWorkFromJava() {
        assertFalse(ExternalSyntheticApiModelOutline0.newCompletableFuture().isDone());
        ExternalSyntheticApiModelOutline0.noOp();
        assertEquals("[a, b]", ExternalSyntheticApiModelOutline0.newStringJoiner(", ", "[", "]").add("a").add("b").toString());
        AccessibilityNodeInfo.CollectionInfo info = ExternalSyntheticApiModelOutline0.newCollectionInfo(2, 3, true);
        assertEquals(3, info.getColumnCount());

        ClassValue<String> names = new ClassValue<String>() {
            @Override
            protected String computeValue(Class<?> type) {
                return type.getSimpleName();
            }
        };
        assertEquals("String", ExternalSyntheticApiModelOutline0.getFromCache(names, String.class));
    }
}
