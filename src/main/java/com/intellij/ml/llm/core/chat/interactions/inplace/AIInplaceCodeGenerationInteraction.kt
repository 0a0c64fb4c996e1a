/*
 * Declares the contract for an in-place AI code generation session, which is disposable. Callers
 * start or generate on the EDT with a prompt and offset. They then stop, cancel, specify,
 * regenerate or finish through the action data context, and may suspend in awaitFinished until the
 * session ends. The latest result and the composite activity are exposed for callers to read.
 */
package com.intellij.ml.llm.core.chat.interactions.inplace

import com.intellij.ml.llm.core.codeGeneration.AICodeGenerationResult
import com.intellij.ml.llm.core.statistics.CompositeCodeGenerationActivity
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.annotations.RequiresEdt

import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Nls

@ApiStatus.Experimental
interface AIInplaceCodeGenerationInteraction : Disposable {

  val project: Project

  /**
   * Intention actions are not shown unless an implementation overrides this.
   */
  val showIntentionActions: Boolean
    get() = false

  val userPrompt: String

  val result: AICodeGenerationResult?

  val isCodeGenerationInProgress: Boolean

  var activity: CompositeCodeGenerationActivity?

  @RequiresEdt
  fun start(@Nls userPrompt: String, offset: Int)

  @RequiresEdt
  fun doGenerate(@Nls userPrompt: String, offset: Int, context: DataContext?)

  @RequiresEdt
  fun doStopCodeGeneration(dataContext: DataContext)

  @RequiresEdt
  fun doCancel(dataContext: DataContext)

  @RequiresEdt
  fun doSpecify(dataContext: DataContext)

  @RequiresEdt
  fun doRegenerate(dataContext: DataContext)

  @RequiresEdt
  fun finish(dataContext: DataContext)

  suspend fun awaitFinished()

}
