/*
 * Generates HTTP requests into the file and editor that a strategy picks, for as long as that
 * editor stays open. Each generation request runs in its own write command. Its request targets
 * are held as smart pointers across the write, resolved again and passed to the strategy. All
 * targets are gathered so their enclosing requests reach the strategy together at the end.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestTarget
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.diagnostic.Attachment
import com.intellij.openapi.diagnostic.RuntimeExceptionWithAttachments
import com.intellij.openapi.diagnostic.logger
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.PsiTreeUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

internal class HttpRequestGenerationManagerGenerateRequestInHttpEditorClosure(
  private val strategy: HttpRequestGenerationStrategy,
  private val manager: HttpRequestGenerationManager,
  private val generationRequests: List<HttpRequestUrlsGenerationRequest>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Nothing is generated when the strategy finds no file and editor.
    val fileAndEditor = strategy.getFileAndEditor(manager.project) ?: return
    val (psiFile, editor) = fileAndEditor

    withAliveEditor(editor) {
      val requestTargetsToSelect = mutableListOf<SmartPsiElementPointer<HttpRequestTarget>>()

      for (generationRequest in generationRequests) {
        val methodSubstitutionStrategy = strategy.generationRequestMethodSubstitutionStrategy(generationRequest)
        val psiPointers = WriteCommandAction.writeCommandAction(manager.project)
                            .withName("Create.Request.From.EndpointsView")
                            .withGroupId("Generate.Http.Request")
                            .compute<_, RuntimeException> {
                              // Throws if the editor was disposed, so the write command makes no
                              // edits.
                              ensureActive()
                              // A null file makes compute return null, which ends the whole run,
                              // skipping later requests and processAllRequests.
                              val httpPsiFile = manager.getPsiFile(psiFile) ?: return@compute null
                              manager.generateRequests(generationRequest, httpPsiFile, methodSubstitutionStrategy)
                                .mapKeys { (requestTarget) ->
                                  SmartPointerManager.createPointer(requestTarget)
                                }
                            } ?: return@withAliveEditor

        // Any target whose pointer no longer resolves is logged with that request's URLs attached
        // and stops the run.
        val requestTargets = psiPointers.mapKeys { (pointer) ->
          pointer.element ?: run {
            val attachment = Attachment(
              "requests-to-generate.txt",
              generationRequest.urls.joinToString("\n", transform = HttpRequestGenerationManagerGenerateRequestInHttpEditorRequestTargetsAttachmentClosure1x1x1x1x1)
            )
            logger<HttpRequestUrlPathInfo>().error(
              RuntimeExceptionWithAttachments(
                "Cannot generate some urls",
                attachment
              )
            )
            return@withAliveEditor
          }
        }

        requestTargetsToSelect.addAll(psiPointers.keys)

        strategy.processAfterGenerationRequestCompleted(generationRequest, requestTargets, editor)
      }

      // Pointers that no longer resolve are dropped; getParentOfType is non-strict, so a target
      // that is itself an HttpRequest is kept.
      val allRequests = requestTargetsToSelect.mapNotNull { it.element }.mapNotNull {
        PsiTreeUtil.getParentOfType(it, HttpRequest::class.java, false)
      }
      strategy.processAllRequests(allRequests, editor)
    }

  }
}
