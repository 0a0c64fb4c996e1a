/*
 * Holds invalidated request markers briefly so a request resolving to the same element can reuse
 * them. The cache method adds or refreshes an entry and keeps at most 20. The retrieve method
 * first purges stale entries, then removes and returns a match. Ownership of that entry's pointer
 * and marker passes back to the caller.
 */
package com.intellij.httpClient.http.request.run.v2

import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.util.Disposer
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import java.util.ArrayDeque

class TemporaryInvalidMarkersCache {
  private val cachedMarkers: ArrayDeque<CachedMarkerInfo> = ArrayDeque()

  fun cache(pointer: SmartPsiElementPointer<HttpRequest>, marker: HttpRequestRunLineMarkerV2) {
    val now = System.currentTimeMillis()
    // Keeps each marker once and resets its timestamp when it is cached again.
    cachedMarkers.removeIf { it.marker == marker }
    cachedMarkers.add(CachedMarkerInfo(pointer, marker, now))
    // At most 20 entries; the oldest is evicted, releasing its pointer and disposing its marker.
    if (cachedMarkers.size > 20) {
      val evicted = cachedMarkers.removeFirst()
      SmartPointerManager.getInstance(evicted.pointer.project).removePointer(evicted.pointer)
      Disposer.dispose(evicted.marker)
    }
  }

  private fun updateCache(pointerManager: SmartPointerManager) {
    // Example: an entry added at t=1000 survives a check at t=11000 but is dropped at t=11001.
    val now = System.currentTimeMillis()

    // Markers older than 10 seconds or whose pointer no longer resolves to a range are dropped
    val needToRemove = cachedMarkers.filter { cachedMarker ->
      !(cachedMarker.addingTime + 10_000 >= now && cachedMarker.pointer.range != null)
    }

    needToRemove.forEach { markerToRemove ->
      cachedMarkers.remove(markerToRemove)
      pointerManager.removePointer(markerToRemove.pointer)
      Disposer.dispose(markerToRemove.marker)
    }
  }

  fun retrieveFromCache(pointerManager: SmartPointerManager, pointer: SmartPsiElementPointer<HttpRequest>): Pair<SmartPsiElementPointer<HttpRequest>, HttpRequestRunLineMarkerV2>? {
    updateCache(pointerManager)
    // Entries are in insertion order, so the oldest matching entry wins.
    val cachedMarkerInfo = cachedMarkers.firstOrNull { pointerManager.pointToTheSameElement(it.pointer, pointer) }
    return if (cachedMarkerInfo != null) {
      // Removed so a later purge cannot dispose a marker that is now in use again.
      cachedMarkers.remove(cachedMarkerInfo)
      cachedMarkerInfo.pointer to cachedMarkerInfo.marker
    }
    else null
  }

}
