package com.intellij.ml.llm.core.diff.interactions

import com.intellij.ml.llm.core.diff.AIDiffRequest
import com.intellij.ml.llm.core.diff.AIDiffUtil
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.observable.util.whenDisposed
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.annotations.RequiresEdt
import kotlinx.coroutines.CompletableDeferred

/**
 * Represents standalone review interaction.
 * The [perform] method suspends until the interaction is finished or the opened diff is disposed.
 */
class AIStandaloneDiffReviewInteraction private constructor(
  private val result: CompletableDeferred<Unit>,
) : AIDiffReviewInteraction {
  override fun finish(dataContext: DataContext) {
    // Completing is idempotent; a second finish or a finish after cancellation has no effect.
    result.complete(Unit)
  }

  companion object {
    @RequiresEdt
    suspend fun perform(project: Project, request: AIDiffRequest, onFileClose: () -> Unit = {}) {
      // The interaction must be attached before the diff is shown so the opened view can find it.
      val result = CompletableDeferred<Unit>()

      // create the interaction
      val interaction = AIStandaloneDiffReviewInteraction(result)

      // attach to diff request
      request.putUserData(AIDiffReviewInteraction.KEY, interaction)

      // show the virtual file
      val diffVirtualFile = AIDiffUtil.showAIDiff(project, request, onFileClose)

      // cancel the pending deferred once the diff is disposed
      diffVirtualFile.whenDisposed {
        // Cancelling makes the await below throw CancellationException, so closing the diff aborts
        // the caller instead of hanging forever.
        result.cancel()
      }

      // wait for deferred to return result
      result.await()
    }
  }
}
