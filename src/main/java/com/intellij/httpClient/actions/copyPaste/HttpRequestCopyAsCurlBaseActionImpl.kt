/*
 * Decides whether an element lies in an HTTP request block that has no parse errors, and turns
 * that block into a curl command that is copied to the clipboard. If the request uses variables,
 * environments found for the containing file are each matched against the variable names and then
 * sorted. More than one match opens a popup list, and one match is used directly. With no
 * variables, an empty substitutor is used. copyRequestToClipboard is the shared last step, and the
 * popup path calls it with the chosen environment so the hint can name it.
 */
package com.intellij.httpClient.actions.copyPaste

import com.intellij.codeInsight.hint.HintManager
import com.intellij.httpClient.converters.curl.CurlRequestBuilder
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestLanguage
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpRequestBlock
import com.intellij.httpClient.http.request.psi.HttpRequestCompositeElement
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes
import com.intellij.httpClient.http.request.psi.HttpVariable
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import com.intellij.httpClient.http.request.run.HttpRequestValidationException
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiElement
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.util.PsiTreeUtil
import java.awt.datatransfer.StringSelection

class HttpRequestCopyAsCurlBaseActionImpl : HttpRequestCopyAsCurlBaseAction {
  /**
   * Both checks must hold, and the cheap language test runs first, so the tree search for errors
   * only runs for elements of this language.
   */
  override fun isAvailable(project: Project, editor: Editor, element: PsiElement): Boolean =
    element.language == HttpRequestLanguage && blockHasNotErrors(element)

  private fun blockHasNotErrors(element: PsiElement): Boolean {
    // Passing false lets the element itself count when it already is a block.
    val block = PsiTreeUtil.getParentOfType(element, HttpRequestBlock::class.java, false)
    return block != null && !PsiTreeUtil.hasErrorElements(block)
  }

  override fun invokeAction(
    project: Project,
    editor: Editor,
    element: PsiElement,
  ) {
    // With no enclosing block the action quietly does nothing.
    val requestBlock = PsiTreeUtil.getParentOfType(element, HttpRequestBlock::class.java, false) ?: return
    // Converting to a set removes duplicates, so a variable used in both the URL and the body is
    // counted once.
    val currentVariableSet = findAllVariables(requestBlock).toSet()
    if (currentVariableSet.isNotEmpty()) {
      // variables in current request
      val containingFile = requestBlock.containingFile
      val globalContext = HttpRequestGlobalContext.getInstance(project)
      val matchedEnvironments = sequence(HttpRequestCopyAsCurlBaseActionImplInvokeActionEnvsClosure(containingFile))
        .map(HttpRequestCopyAsCurlBaseActionImplInvokeActionEnvsClosure2(globalContext, currentVariableSet)).sorted().toList()

      // The popup appears only when there is a real choice, and the chosen entry is handled by the
      // popup's closure rather than here.
      if (matchedEnvironments.size > 1) {
        JBPopupFactory.getInstance()
          .createListPopup(HttpRequestCopyAsCurlBaseActionImplInvokeActionClosure(matchedEnvironments,
                                                                                  currentVariableSet,
                                                                                  project,
                                                                                  this,
                                                                                  requestBlock,
                                                                                  editor,
                                                                                  containingFile,
                                                                                  RestClientBundle.message("http.request.convert.to.curl.env.list.title")))
          .showInBestPositionFor(editor)
      }
      else {
        // With one match, that environment's substitutor resolves the variables, and no
        // environment is passed, so the hint uses the message without a name.
        copyRequestToClipboard(requestBlock, editor, matchedEnvironments[0].environment.getSubstitutor(project, containingFile!!))
      }
    }
    else {
      // Nothing needs resolving, so no environment is looked up.
      copyRequestToClipboard(requestBlock, editor, HttpRequestVariableSubstitutor.empty())
    }
  }

  // converts the request to a curl command, copies it to the clipboard and shows a hint
  fun copyRequestToClipboard(
    requestBlock: HttpRequestBlock,
    editor: Editor,
    variableSubstitutor: HttpRequestVariableSubstitutor,
    environment: Environment? = null,
  ) {
    val result: String
    try {
      // The conversion can throw a validation exception, which is caught below.
      result = HttpRequestPsiConverter.convertFromHttpRequest(requestBlock.request, variableSubstitutor, CurlRequestBuilder())
    }
    catch (e: HttpRequestValidationException) {
      // On failure the hint shows the exception message, and the method returns before anything
      // reaches the clipboard.
      HintManager.getInstance().showErrorHint(editor, RestClientBundle.message("http.request.convert.to.curl.error", e.message))
      return
    }
    val sel = StringSelection(result)
    CopyPasteManager.getInstance().setContents(sel)
    HintManager.getInstance()
      .showInformationHint(editor, buildMessage(result, environment))
  }

  @NlsSafe
  private fun buildMessage(result: String, environment: Environment?): String =
    if (environment is Environment.FileEnvironment) {
      // Only a file environment puts its name into the hint, while any other kind or null gets the
      // shorter message.
      RestClientBundle.message("http.request.convert.to.curl.message.2", environment.name, result)
    }
    else {
      RestClientBundle.message("http.request.convert.to.curl.message.1", result)
    }

  // collects names of variables used in the request, skipping dynamic ones in message bodies
  private fun findAllVariables(requestBlock: HttpRequestBlock): Sequence<String> {
    val httpRequestTraverser = SyntaxTraverser.psiTraverser(requestBlock)
    return httpRequestTraverser.filter(HttpRequestCompositeElement::class.java)
      .asSequence()
      .flatMap { element ->
        when (element) {
          is HttpVariable ->
            element.name?.let { listOf(it).asSequence() } ?: emptySequence()
          is HttpMessageBody -> {
            // The ranges are offsets into this same body text, so each name is cut from
            // messageBodyText and not from the file.
            val messageBodyText = element.text
            HttpRequestPsiUtils.collectVariablesRangesInMessageBody(messageBodyText).asSequence()
              .map { range -> HttpRequestPsiUtils.getVariableNameRange(messageBodyText, range).substring(messageBodyText) }
              .filter { !it.startsWith(HttpRequestElementTypes.DYNAMIC_SIGN.toString()) }
          }
          else ->
            emptySequence()
        }
      }
  }
}
