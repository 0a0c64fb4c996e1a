package com.intellij.indexing.shared.download

import com.intellij.openapi.progress.ProgressIndicator

/**
 * A shared index that may be downloaded for a project, with the texts that name it to the user.
 */
interface SharedIndexSuggestion {
  val sharedIndexId: SharedIndexId
  val url: String
  val testConnectionUrl: String

  fun resolveRequest(indicator: ProgressIndicator): SharedIndexLookupRequest

  val sharedIndexDownloadedPresentableText: String
  val sharedIndexConsentNotificationKindPresentableText: String
}
