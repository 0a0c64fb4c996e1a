/*
 * Wraps a platform diff viewer, built by a caller-supplied builder, and adds an AI action group on
 * top of it. At construction the wrapped viewer is tied to this viewer's lifetime. The group is
 * built from the request's interaction data and placed into the diff context. init() then
 * delegates to the wrapped viewer and trims its toolbar. acceptAllChanges() and rediff() call the
 * wrapped viewer directly, so what they do depends on which logging viewer subclass was built.
 */
package com.intellij.ml.llm.core.diff

import com.intellij.diff.DiffContext
import com.intellij.diff.FrameDiffTool
import com.intellij.diff.actions.impl.SetEditorSettingsAction
import com.intellij.diff.requests.ContentDiffRequest
import com.intellij.diff.tools.util.base.DiffViewerBase
import com.intellij.diff.util.DiffUserDataKeysEx
import com.intellij.diff.util.Side
import com.intellij.ml.llm.core.chat.interactions.inplace.AIInteractionUserDataKeys
import com.intellij.ml.llm.core.diff.actions.AIGenerationStatusAction
import com.intellij.ml.llm.core.diff.actions.AIPromptTextAction
import com.intellij.ml.llm.core.statistics.StatisticsIdeActivities
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.util.Disposer
import javax.swing.JComponent

class AIDiffViewer private constructor(
  val request: AIDiffRequest,
  private val wrappedViewer: DiffViewerBase,
  val activity: StatisticsIdeActivities?,
) : FrameDiffTool.DiffViewer {
  val context: DiffContext = wrappedViewer.context
  val actionGroup: ActionGroup
  val toolbar: ActionToolbar?

  init {
    // Disposing this viewer also disposes the wrapped one through the Disposer tree, which is why
    // dispose() below has nothing to do.
    Disposer.register(this, wrappedViewer)
    val actionManager = ActionManager.getInstance()
    this.toolbar = wrappedViewer.context.getUserData(DiffUserDataKeysEx.LEFT_TOOLBAR)
    val aiActions = mutableListOf<AnAction>()
    val interaction = request.getUserData(AIInteractionUserDataKeys.AI_CODE_GENERATION_INTERACTION_KEY)
    // Without a left toolbar in the context, the prompt text action is left out. Without an
    // interaction, only this action and accept-all are added, in that order. With an interaction,
    // the status action and the specify, regenerate, stop and drop actions are added as well.
    if (toolbar != null) aiActions.add(AIPromptTextAction(toolbar))
    if (interaction != null) {
      aiActions.add(AIGenerationStatusAction())
    }
    aiActions += actionManager.getAction("AIAssistant.CodeGeneration.Actions.AcceptAllChanges")
    if (interaction != null) {
      aiActions += actionManager.getAction("AIAssistant.CodeGeneration.Actions.Specify")
      aiActions += actionManager.getAction("AIAssistant.CodeGeneration.Actions.Regenerate")
      aiActions += actionManager.getAction("AIAssistant.CodeGeneration.Actions.Stop")
      aiActions += actionManager.getAction("AIAssistant.CodeGeneration.Actions.Drop")
    }
    this.actionGroup = DefaultActionGroup(aiActions)
    // Hands the group to the wrapped viewer through its context, as a one-element list.
    wrappedViewer.context.putUserData(DiffUserDataKeysEx.CONTEXT_ACTIONS, listOf(actionGroup))
  }

  override fun init(): FrameDiffTool.ToolbarComponents {
    val components = wrappedViewer.init()
    // Keeps only the editor-settings actions from the wrapped viewer's toolbar; a null list stays
    // null.
    components.toolbarActions = components.toolbarActions?.filterIsInstance<SetEditorSettingsAction>()
    return components
  }

  override fun getComponent(): JComponent = wrappedViewer.component

  override fun getPreferredFocusedComponent(): JComponent? {
    return null
  }

  internal fun acceptAllChanges() {
    // Skipped changes are left out, and every other change takes the right side's text. The
    // unified viewer's changes are applied from last to first, and the two-side viewer's in list
    // order. Any other viewer type is ignored.
    when (wrappedViewer) {
      is AIUnifiedDiffTool.LoggingUnifiedDiffViewer -> wrappedViewer.diffChanges?.filterNot { it.isSkipped }?.asReversed()
        ?.forEach {
          wrappedViewer.replaceChangeWithoutLogging(it, Side.RIGHT)
        }
      is AITwoSideDiffTool.LoggingSimpleDiffViewer -> wrappedViewer.diffChanges.filterNot { it.isSkipped }.forEach {
        wrappedViewer.replaceChangeWithoutLogging(it, Side.RIGHT)
      }
    }
  }

  override fun dispose() {}

  fun rediff(trySync: Boolean) {
    wrappedViewer.rediff(trySync)
  }

  companion object {
    /**
     * The inline function calls the private constructor from the caller's code, which this
     * suppression allows.
     */
    @Suppress("NON_PUBLIC_CALL_FROM_PUBLIC_INLINE")
    inline fun create(
      context: DiffContext,
      request: AIDiffRequest,
      viewerBuilder: (DiffContext, ContentDiffRequest) -> DiffViewerBase,
    ) = AIDiffViewer(request, viewerBuilder(context, request.contentDiffRequest), request.activity)
  }
}
