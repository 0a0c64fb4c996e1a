package com.intellij.docker

import com.intellij.docker.runtimes.DockerPhysicalRuntime
import com.intellij.openapi.Disposable
import java.util.concurrent.ConcurrentHashMap

/**
 * Removes (and so disposes) every entry the predicate selects.
 */
internal fun <K, V : Disposable> DisposeOnRemoveMap<K, V>.removeEntriesBy(predicate: (Map.Entry<K, V>) -> Boolean) {
  entries.filter(predicate).forEach { remove(it.key) }
}

@JvmName("removeEntriesByIn")
internal fun <K, V : Disposable> removeEntriesBy(map: DisposeOnRemoveMap<K, V>, predicate: (Map.Entry<K, V>) -> Boolean) =
  map.removeEntriesBy(predicate)

/**
 * Runtimes keyed by their engine id.
 */
internal fun <T : DockerPhysicalRuntime<*>> List<T>.toConcurrentMap(): ConcurrentHashMap<String, T> =
  associateByTo(ConcurrentHashMap()) { it.id }
