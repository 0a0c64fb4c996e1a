/*
 * Forwards project dumb-indexing start and finish events to that project's recommendation service.
 * Both calls pass the same indexing session id, so they pair up on one pending job.
 */
package com.intellij.indexing.shared.ultimate.license

import com.intellij.openapi.components.service
import com.intellij.util.indexing.diagnostic.ProjectDumbIndexingHistory
import com.intellij.util.indexing.diagnostic.ProjectIndexingActivityHistoryListener

internal class ProjectSharedIndexRecommendationIndexingListener : ProjectIndexingActivityHistoryListener {
  override fun onStartedDumbIndexing(history: ProjectDumbIndexingHistory) {
    history.project.service<ProjectSharedIndexRecommendation>()
      .onStartedDumbIndexing(history.indexingActivitySessionId)
  }

  override fun onFinishedDumbIndexing(history: ProjectDumbIndexingHistory) {
    history.project.service<ProjectSharedIndexRecommendation>()
      .onFinishedDumbIndexing(history.indexingActivitySessionId)
  }
}
