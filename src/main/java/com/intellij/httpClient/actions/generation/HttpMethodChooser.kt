/*
 * Lets the user pick a request's HTTP method through an inline template placed over the method
 * text, with the given methods as lookup items. The suspend chooseMethod wraps the callback
 * overload in a cancellable coroutine. That overload navigates to the request, then builds and
 * starts the template inside a write command. Only the first target is used to find the request,
 * project and file.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateBuilderImpl
import com.intellij.codeInsight.template.TemplateEditingAdapter
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.ConstantNode
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestTarget
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.suggested.startOffset
import com.intellij.util.Consumer
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

class HttpMethodChooser(requestTargets: Collection<HttpRequestTarget>, methods: Collection<String>) {
  private val request: HttpRequest
  private val project: Project
  private val file: HttpRequestPsiFile
  private val methods: Collection<String>

  init {
    assert(requestTargets.isNotEmpty()) { requestTargets }
    assert(methods.isNotEmpty()) { methods }

    val target = requestTargets.first()
    request = PsiTreeUtil.getParentOfType(target, HttpRequest::class.java) ?: throw IllegalStateException("wrong HttpRequestTarget")
    project = request.project
    file = request.containingFile as HttpRequestPsiFile
    this.methods = methods.toList()
  }

  private fun chooseMethod(editor: Editor, cont: CancellableContinuation<*>, afterTemplateRunnable: Consumer<Boolean>) {
    if (cont.isCancelled) return

    val virtualFile = file.virtualFile
    HttpHostChooser.navigateToElement(project, editor, virtualFile, request.textOffset)

    // With a single method there is nothing to choose, so the variable is not a stop point; with
    // two or more the template stops on it.
    val shouldStop = methods.size > 1
    val templateBuilder = TemplateBuilderImpl(request)
    val lookupElements = lookupElements()
    // The default is the first method plus a trailing space, matching the lookup strings, because
    // the replaced range covers one extra character after the method.
    templateBuilder.replaceElement(request, getMethodTextRange(request), VARIABLE_NAME, ConstantNode("${methods.first()} ").withLookupItems(lookupElements), shouldStop)
    WriteCommandAction.runWriteCommandAction(project, COMMAND_NAME, "Generate.Http.Request", {
      // Rechecked because cancellation can happen between the first check and the write command
      // running.
      if (cont.isCancelled) {
        return@runWriteCommandAction
      }

      val template = templateBuilder.buildInlineTemplate()
      editor.caretModel.moveToOffset(request.startOffset)
      TemplateManager.getInstance(project).startTemplate(editor, template, false, null, object : TemplateEditingAdapter() {
        override fun templateFinished(template: Template, brokenOff: Boolean) = afterTemplateRunnable.consume(brokenOff)

        // Cancellation is reported as broken off, so the suspend caller gets null.
        override fun templateCancelled(template: Template?) = afterTemplateRunnable.consume(true)
      })
    })
  }

  internal fun lookupElements(): List<LookupElementBuilder> {
    return methods.map { m ->
      LookupElementBuilder.create("$m ")
    }
  }

  /**
   * Returns Unit when the template finished normally and null when it was broken off or cancelled.
   */
  suspend fun chooseMethod(editor: Editor): Unit? {
    return suspendCancellableCoroutine { cont ->
      chooseMethod(editor, cont) { brokenOff ->
        cont.resume(if (!brokenOff) Unit else null)
      }
    }
  }
}
