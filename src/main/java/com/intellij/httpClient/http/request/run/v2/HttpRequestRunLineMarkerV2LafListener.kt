/*
 * Counts look-and-feel changes: on each change the listener increments the modification count of
 * an application-level tracker service, so code that stored an earlier count can tell that the
 * theme changed since then.
 */
package com.intellij.httpClient.http.request.run.v2

import com.intellij.ide.ui.LafManager
import com.intellij.ide.ui.LafManagerListener
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.util.SimpleModificationTracker

class HttpRequestRunLineMarkerV2LafListener : LafManagerListener {
  override fun lookAndFeelChanged(source: LafManager) {
    Tracker.instance.incModificationCount()
  }

  @Service
  internal class Tracker : SimpleModificationTracker() {
    companion object {
      val instance: Tracker
        get() = service()
    }
  }
}
