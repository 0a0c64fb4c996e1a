/*
 * Wraps one project shared-index setting as a download suggestion. The id and URLs are fixed when
 * the object is built. resolveRequest builds the candidate lookup URLs only when it is called,
 * passing the progress indicator through to the commit lookups.
 */
package com.intellij.indexing.shared.ultimate.project

import com.intellij.indexing.shared.download.SharedIndexId
import com.intellij.indexing.shared.download.SharedIndexSuggestion
import com.intellij.indexing.shared.message.SharedIndexesBundle
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project

open class ProjectSharedIndexSuggestion(
  private val setting: ProjectSharedIndexSetting,
  private val project: Project?,
) : SharedIndexSuggestion {
  val id: SharedIndexId = SharedIndexId(ProjectSharedIndexes.KIND, setting.url, setting.indexId)
  override val sharedIndexId: SharedIndexId = id
  override val url: String = setting.url
  /**
   * Trailing slashes are stripped first, so a setting URL ending in "/" still yields exactly one
   * slash before the file name.
   */
  override val testConnectionUrl: String = setting.url.trimEnd('/') + "/index.json.xz"

  override fun resolveRequest(indicator: ProgressIndicator): ProjectIndexLookupRequest {
    // If project is null, commit lookup is skipped and the request holds only the setting's URL.
    return ProjectIndexLookupRequest(setting, buildProjectLookupUrlList(project, indicator, setting))
  }

  override fun toString(): String = "ProjectSharedIndexSuggestion($id, ${setting.url})"

  override val sharedIndexDownloadedPresentableText: String
    get() = SharedIndexesBundle.message("eventLog.downloaded.project")

  override val sharedIndexConsentNotificationKindPresentableText: String
    get() = SharedIndexesBundle.message("notification.consent.content.kind.project")
}
