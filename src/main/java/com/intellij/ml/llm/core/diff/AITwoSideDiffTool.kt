/*
 * Registers a side-by-side diff tool for AI diff requests that wraps a logging simple diff viewer
 * in an AIDiffViewer. A single accepted change is reported to statistics when the request's
 * activity is scored. A separate non-logging path lets bulk accept skip those reports.
 */
package com.intellij.ml.llm.core.diff

import com.intellij.diff.DiffContext
import com.intellij.diff.FrameDiffTool
import com.intellij.diff.requests.ContentDiffRequest
import com.intellij.diff.requests.DiffRequest
import com.intellij.diff.tools.simple.SimpleDiffChange
import com.intellij.diff.tools.simple.SimpleDiffViewer
import com.intellij.diff.util.Side
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.statistics.CommonLoggerService
import com.intellij.ml.llm.core.statistics.ScoredIdeActivity
import com.intellij.ml.llm.core.statistics.StatisticsIdeActivities
import org.jetbrains.annotations.ApiStatus

/**
 * Diff tool showing AI-generated changes side by side.
 */
@ApiStatus.Internal
@ApiStatus.Experimental
class AITwoSideDiffTool : FrameDiffTool {
  override fun getName(): String = LLMBundle.message("llm.diff.tool.two.side.name")

  /**
   * Only AI diff requests are claimed; createComponent casts without a check and relies on the
   * same type.
   */
  override fun canShow(context: DiffContext, request: DiffRequest): Boolean {
    return request is AIDiffRequest
  }

  override fun createComponent(context: DiffContext, request: DiffRequest): FrameDiffTool.DiffViewer {
    request as AIDiffRequest

    return AIDiffViewer.create(
      context,
      request
    ) { ctx: DiffContext, req: ContentDiffRequest
      ->
        LoggingSimpleDiffViewer(ctx, req, request.activity)
      }.also {
      // Stores the created viewer on the request, so other code holding the request can reach it.
      request.putUserData(AIDiffKeys.AI_DIFF_VIEWER, it)
    }
  }

  /**
   * SimpleDiffViewer that logs accepted changes
   */
  class LoggingSimpleDiffViewer(context: DiffContext, request: DiffRequest, private val activity: StatisticsIdeActivities? = null) :
    SimpleDiffViewer(context, request) {
    // Overridden for the purpose of logging: we want to get a notification of each applied change
    override fun replaceChange(change: SimpleDiffChange, sourceSide: Side) {
      (activity as? ScoredIdeActivity)?.let {
        // Nothing is logged when the activity is null or is not a ScoredIdeActivity; the change is
        // applied either way.
        CommonLoggerService.getInstance().logRefactoringDiffWindowAcceptChange(it)
      }
      super.replaceChange(change, sourceSide)
    }

    /**
     * Calls the parent implementation directly and bypasses the logging override.
     * AIDiffViewer.acceptAllChanges uses it, so accepting all changes sends no per-change events.
     */
    fun replaceChangeWithoutLogging(change: com.intellij.diff.tools.simple.SimpleDiffChange, sourceSide: Side) = super.replaceChange(change, sourceSide)
  }
}
