package com.intellij.httpClient.http.request.run.v2

import com.intellij.openapi.util.TextRange

/**
 * Marker changes collected by a highlighting pass, applied to the editor afterwards.
 */
internal class MarkerUpdater {
  val toAdd: MutableList<NewMarkerInfo> = mutableListOf()
  val toUpdate: MutableList<Pair<CurrentMarkerInfo, TextRange>> = mutableListOf()
  val toRemove: MutableList<Pair<CurrentMarkerInfo, Boolean>> = mutableListOf()

  fun add(markerInfo: NewMarkerInfo) {
    toAdd.add(markerInfo)
  }

  fun update(markerInfo: CurrentMarkerInfo, range: TextRange) {
    toUpdate.add(markerInfo to range)
  }

  /**
   * A marker removed with dispose false is kept alive for reuse.
   */
  fun remove(markerInfo: CurrentMarkerInfo, dispose: Boolean) {
    toRemove.add(markerInfo to dispose)
  }

  fun isEmpty(): Boolean = toAdd.isEmpty() && toUpdate.isEmpty() && toRemove.isEmpty()
}
