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
        return cache.get(c)
    }

    @JvmStatic
    fun newStringJoiner(cs: CharSequence, cs1: CharSequence, cs2: CharSequence): StringJoiner {
        return StringJoiner(cs, cs1, cs2)
    }

    @JvmStatic
    fun newCollectionInfo(rowCount: Int, columnCount: Int, hierarchical: Boolean): AccessibilityNodeInfo.CollectionInfo {
        return AccessibilityNodeInfo.CollectionInfo(rowCount, columnCount, hierarchical)
    }
}
