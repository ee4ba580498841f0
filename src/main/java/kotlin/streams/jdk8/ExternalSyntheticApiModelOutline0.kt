/*
 * Stateless one-line helpers that build JDK and Android objects or read a ClassValue cache,
 * callable from Java as static methods; no helper depends on another, so calls may come in any
 * order.
 */
package kotlin.streams.jdk8

import android.view.accessibility.AccessibilityNodeInfo
import java.util.StringJoiner
import java.util.concurrent.CompletableFuture

object ExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun newCompletableFuture(): CompletableFuture<Any> {
        return CompletableFuture()
    }

    @JvmStatic
    fun noOp() {}

    @JvmStatic
    fun getFromCache(cache: ClassValue<*>, c: Class<*>): Any? {
        // ClassValue.get computes the value for c on the first request, then returns that same
        // cached value for later requests with the same class.
        return cache.get(c)
    }

    @JvmStatic
    fun newStringJoiner(delimiter: CharSequence, prefix: CharSequence, suffix: CharSequence): StringJoiner {
        return StringJoiner(delimiter, prefix, suffix)
    }

    @JvmStatic
    fun newCollectionInfo(rowCount: Int, columnCount: Int, hierarchical: Boolean): AccessibilityNodeInfo.CollectionInfo {
        return AccessibilityNodeInfo.CollectionInfo(rowCount, columnCount, hierarchical)
    }
}
