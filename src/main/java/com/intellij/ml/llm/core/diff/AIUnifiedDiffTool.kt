/*
 * Supplies a unified-diff frame tool that accepts only AIDiffRequest and builds its viewer through
 * AIDiffViewer.create. The viewer it creates is a UnifiedDiffViewer subclass that logs each
 * accepted change to CommonLoggerService when the request's activity is a ScoredIdeActivity.
 * createComponent also marks the left side as master in the diff context. It stores the viewer on
 * the request under AIDiffKeys.AI_DIFF_VIEWER, so code that holds the request can reach the
 * viewer.
 */
package com.intellij.ml.llm.core.diff

import com.intellij.diff.DiffContext
import com.intellij.diff.FrameDiffTool
import com.intellij.diff.requests.DiffRequest
import com.intellij.diff.tools.fragmented.UnifiedDiffChange
import com.intellij.diff.tools.fragmented.UnifiedDiffViewer
import com.intellij.diff.util.DiffUserDataKeys
import com.intellij.diff.util.Side
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.statistics.CommonLoggerService
import com.intellij.ml.llm.core.statistics.ScoredIdeActivity
import com.intellij.ml.llm.core.statistics.StatisticsIdeActivities
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
@ApiStatus.Experimental
public class AIUnifiedDiffTool : FrameDiffTool {
  override fun getName(): String = LLMBundle.message("llm.diff.tool.unified.name")

  override fun canShow(context: DiffContext, request: DiffRequest): Boolean = request is AIDiffRequest

  override fun createComponent(context: DiffContext, request: DiffRequest): FrameDiffTool.DiffViewer {
    // The cast depends on canShow having accepted only AIDiffRequest. The activity given to the
    // logging viewer comes from this outer request, not from the lambda's req.
    val viewer = AIDiffViewer.create(context, request as AIDiffRequest) { ctx, req ->
      LoggingUnifiedDiffViewer(ctx, req, request.activity)
    }

    context.putUserData<Side>(DiffUserDataKeys.MASTER_SIDE, Side.LEFT)
    request.putUserData(AIDiffKeys.AI_DIFF_VIEWER, viewer)

    return viewer
  }

  public class LoggingUnifiedDiffViewer(
    context: DiffContext, request: DiffRequest, private val activity: StatisticsIdeActivities? = null
  )
    : UnifiedDiffViewer(context, request) {
    override fun replaceChange(change: UnifiedDiffChange, sourceSide: Side) {
      (activity as? ScoredIdeActivity)?.let {
        CommonLoggerService.getInstance().logRefactoringDiffWindowAcceptChange(it)
      }

      super.replaceChange(change, sourceSide)
    }

    /**
     * Calls the base replacement directly, so no accept-change event is logged.
     */
    public fun replaceChangeWithoutLogging(change: UnifiedDiffChange, sourceSide: Side) {
      super.replaceChange(change, sourceSide)
    }
  }
}
