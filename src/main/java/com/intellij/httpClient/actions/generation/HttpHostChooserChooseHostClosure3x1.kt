/*
 * Runnable that starts the host-choosing inline template, unless the waiting coroutine is already
 * cancelled. It builds the template from the prepared builder and moves the caret to the start of
 * the chooser's file. It then starts the template with a listener from templateFinishedAction,
 * highlights the template, and registers an editor state disposer with that same action.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.codeInsight.template.TemplateBuilderImpl
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.httpClient.http.request.psi.HttpRequestTarget
import com.intellij.openapi.editor.Editor
import com.intellij.psi.SmartPsiElementPointer
import kotlinx.coroutines.CancellableContinuation

internal class HttpHostChooserChooseHostClosure3x1(
  private val cont: CancellableContinuation<Boolean>,
  private val templateBuilder: TemplateBuilderImpl,
  private val editor: Editor,
  private val chooser: HttpHostChooser,
  private val templateFinishedAction: TemplateFinishAdapter,
  private val firstHostPointer: SmartPsiElementPointer<HttpRequestTarget>,
) : Runnable {

  @Suppress("UsagesOfObsoleteApi")
  override fun run() {
    // Nothing is touched in the editor once the caller has stopped waiting.
    if (cont.isCancelled) {
      return
    }

    val template = templateBuilder.buildInlineTemplate()
    editor.caretModel.moveToOffset(chooser.myFile.textRange.startOffset)
    TemplateManager.getInstance(chooser.myProject).startTemplate(editor, template, false, null,
        templateFinishedAction.templateListener(HttpHostChooserChooseHostClosure3x1x1(firstHostPointer, editor)))
    chooser.highlightTemplate(template, editor)
    templateFinishedAction.registerStateDisposer(editor, HttpHostChooserChooseHostClosure3x1x2(chooser, editor))
  }
}
