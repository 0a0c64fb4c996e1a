/*
 * Diff request that pairs the user's file content with an AI response and delegates title, user
 * data, assignment and refresh files to a wrapped SimpleDiffRequest. As a DataProvider, it exposes
 * interactions stored in that inner request's user data to actions in the diff view.
 */
package com.intellij.ml.llm.core.diff

import com.intellij.diff.contents.DiffContent
import com.intellij.diff.requests.ContentDiffRequest
import com.intellij.diff.requests.DiffRequest
import com.intellij.diff.requests.SimpleDiffRequest
import com.intellij.ml.llm.core.chat.interactions.inplace.AIInteractionDataKeys
import com.intellij.ml.llm.core.chat.interactions.inplace.AIInteractionUserDataKeys
import com.intellij.ml.llm.core.diff.interactions.AIDiffReviewInteraction
import com.intellij.ml.llm.core.statistics.StatisticsIdeActivities
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.vfs.VirtualFile

class AIDiffRequest(@NlsContexts.DialogTitle title: String?, fileContent: DiffContent, aiResponseContent: DiffContent, @NlsContexts.Label title1: String?,
  @NlsContexts.Label title2: String?, val activity: StatisticsIdeActivities? = null) : DiffRequest(), DataProvider {

  /**
   * The order of contents is fixed: index 0 is the user content and index 1 is the AI response.
   * userContent and getAiResponseContent rely on it.
   */
  val contentDiffRequest: ContentDiffRequest = SimpleDiffRequest(title, fileContent, aiResponseContent, title1, title2)

  val userContent: DiffContent get() = contentDiffRequest.contents[0]

  fun getAiResponseContent(): DiffContent = contentDiffRequest.contents[1]

  override fun getTitle(): String? = contentDiffRequest.title

  override fun onAssigned(isAssigned: Boolean) = contentDiffRequest.onAssigned(isAssigned)

  /**
   * User data lives only on the inner request, so values put through this wrapper are the ones
   * getData later reads.
   */
  override fun <T : Any?> getUserData(key: Key<T>): T? = contentDiffRequest.getUserData(key)

  override fun <T : Any?> putUserData(key: Key<T>, value: T?) = contentDiffRequest.putUserData(key, value)

  override fun getFilesToRefresh(): MutableList<VirtualFile> = contentDiffRequest.filesToRefresh

  /**
   * Maps the two interaction data ids to their user-data keys. Any other id yields null, and an
   * unset key also yields null.
   */
  override fun getData(dataId: String): Any? {
    return if (AIInteractionDataKeys.AI_CODE_GENERATION_INTERACTION_KEY.`is`(dataId)) {
      contentDiffRequest.getUserData(AIInteractionUserDataKeys.AI_CODE_GENERATION_INTERACTION_KEY)
    }
    else if (AIDiffReviewInteraction.DATA_KEY.`is`(dataId)) {
      contentDiffRequest.getUserData(AIDiffReviewInteraction.KEY)
    }
    else null
  }

}
