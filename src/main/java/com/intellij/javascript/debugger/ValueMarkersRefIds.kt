/*
 * Keeps a two-way map between markers and ref ids, locking on it for each access, so a marker can
 * be found from its ref id.
 */
package com.intellij.javascript.debugger

import com.google.common.collect.HashBiMap

class ValueMarkersRefIds {
  private val refIds = HashBiMap.create<Int, String>()

  fun addMarker(marker: Int, refId: String) {
    synchronized(refIds) {
      refIds.put(marker, refId)
    }
  }

  fun getMarker(refId: String): Int? {
    synchronized(refIds) {
      return refIds.inverse()[refId]
    }
  }

  fun removeMarker(marker: Int) {
    synchronized(refIds) {
      refIds.remove(marker)
    }
  }
}
