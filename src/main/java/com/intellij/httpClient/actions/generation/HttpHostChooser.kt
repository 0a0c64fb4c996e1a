/*
 * Runs an in-editor template that lets the user pick one host for several HTTP request targets in
 * the same file. chooseHost moves the caret to the first target on the EDT and makes its
 * scheme/host/port span the only editable variable, offering lookup items when there is more than
 * one authority. Every other target's span is bound to that variable, so it copies the chosen
 * value. The coroutine then suspends until the continuation handed to the write-command closure is
 * resumed. highlightTemplate stores its highlighters in myHighlighters, and removeHighlighters
 * later clears them from the same editor.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.codeInsight.highlighting.HighlightManager
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateBuilderImpl
import com.intellij.codeInsight.template.TextResult
import com.intellij.codeInsight.template.impl.ConstantNode
import com.intellij.codeInsight.template.impl.TemplateManagerImpl
import com.intellij.httpClient.http.request.HttpClientTasks
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.psi.HttpRequestCompositeElement
import com.intellij.httpClient.http.request.psi.HttpRequestTarget
import com.intellij.ide.util.PsiNavigationSupport
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.SmartPointerManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Project and file are taken from the first target, and every target is edited as a segment of one
 * template built over that file.
 */
internal class HttpHostChooser(requestTargets: Collection<HttpRequestTarget>) {
  private val myRequestTargets: MutableList<HttpRequestTarget>
  internal val myProject: Project
  internal val myFile: HttpRequestPsiFile
  /**
   * Null while no highlighters are shown; set by highlightTemplate and reset to null by
   * removeHighlighters.
   */
  private var myHighlighters: List<RangeHighlighter>? = null

  init {
    // An empty collection throws IllegalStateException here, because the first target is read just
    // below.
    check(requestTargets.isNotEmpty())
    myRequestTargets = ArrayList(requestTargets)
    myProject = myRequestTargets[0].project
    // Throws ClassCastException if the first target lies in a file of another PSI type.
    myFile = myRequestTargets[0].containingFile as HttpRequestPsiFile
  }

  suspend fun chooseHost(editor: Editor, context: RequestUrlContextInfo): Boolean {
    val firstHost = myRequestTargets[0]
    val notEmptyContext = with(RequestUrlContextInfo) { context.notEmpty() }
    withContext(Dispatchers.EDT) {
      //change position go to first host
      if (!isActive) return@withContext
      navigateToElement(myProject, editor, myFile.virtualFile, firstHost.textOffset)
    }
    val templateBuilder = TemplateBuilderImpl(myFile)
    // The popup and the host search are only needed when the context has more than one authority;
    // otherwise the first authority is simply filled in.
    val needShowPopup = !notEmptyContext.onlyOneAuthorityWithScheme
    val defaultValue = ConstantNode(TextResult(notEmptyContext.authoritiesWithScheme.first()))
      .withLookupItems(if (!needShowPopup) emptyList() else findHosts(notEmptyContext))

    templateBuilder
      .replaceElement(firstHost, getHostTextRange(firstHost), MAIN_HOST_CHOOSE_VAR, defaultValue, needShowPopup)

    for (otherHost in myRequestTargets.asSequence().drop(1)) {
      // Each further host depends on MAIN_HOST_CHOOSE_VAR, so it mirrors the typed value and is
      // never a stop of its own.
      templateBuilder.replaceElement(otherHost, getHostTextRange(otherHost), OTHER_HOST_VAR, MAIN_HOST_CHOOSE_VAR, false)
    }

    return suspendCancellableCoroutine { cont ->
      if (cont.isCancelled) return@suspendCancellableCoroutine
      val templateFinishedAction = TemplateFinishAdapter(HttpHostChooserChooseHostTemplateFinishedActionClosure3x1(cont))
      // A smart pointer still resolves after the template rewrites the text around the first host,
      // whereas the raw element reference can become invalid.
      val firstHostPointer = SmartPointerManager.createPointer(firstHost)
      WriteCommandAction.runWriteCommandAction(myProject, CHOOSE_HOST_COMMAND, "Generate.Http.Request",
        HttpHostChooserChooseHostClosure3x1(cont, templateBuilder, editor, this@HttpHostChooser, templateFinishedAction,
                                            firstHostPointer))
    }
  }

  /**
   * Calling this twice is harmless: the second call finds null and does nothing.
   */
  internal fun removeHighlighters(editor: Editor) {
    if (myHighlighters != null) {
      val highlightManager = HighlightManager.getInstance(myProject)
      for (highlighter in myHighlighters!!) {
        highlightManager.removeSegmentHighlighter(editor, highlighter)
      }
      myHighlighters = null
    }
  }

  companion object {
    private const val MAIN_HOST_CHOOSE_VAR = "FIRST_HOST"
    private const val OTHER_HOST_VAR = "OTHER_HOST"
    private const val CHOOSE_HOST_COMMAND = "Choose.Host.Action"

    // Range from the first present part (scheme, host or port) to the end of the last present one
    private fun getHostTextRange(target: HttpRequestTarget): TextRange {
      // For a target that has only a host, e.g. "localhost" at offset 0 in its parent, start and
      // end are both that host, giving TextRange(0, 9); if no part exists, EMPTY_RANGE is
      // returned.
      val start: HttpRequestCompositeElement? = target.scheme ?: target.host ?: target.port
      return start?.startOffsetInParent?.let { begin ->
        val end: HttpRequestCompositeElement? = target.port ?: target.host ?: target.scheme
        end?.textRangeInParent?.endOffset?.let { TextRange(begin, it) }
      } ?: TextRange.EMPTY_RANGE
    }

    internal fun navigateToElement(project: Project, editor: Editor, virtualFile: VirtualFile, offset: Int) {
      (PsiNavigationSupport.getInstance().createNavigatable(project, virtualFile, offset) as? OpenFileDescriptor)?.navigateIn(editor)
    }
  }

  suspend fun findHosts(context: RequestUrlContextInfo): Collection<LookupElement> {
    return withContext(Dispatchers.HttpClientTasks) {
      // The smart read action waits until indexing is finished and runs off the EDT on the
      // HttpClientTasks dispatcher.
      findHosts@ smartReadAction(myProject, HttpHostChooserFindHostsClosure2x1(context, this@HttpHostChooser))
    }
  }

  internal fun highlightTemplate(template: Template, editor: Editor) {
    val state = TemplateManagerImpl.getTemplateState(editor) ?: return
    val textAttributes = mutableMapOf<TextRange, TextAttributesKey>()
    // Segment i of the template state is paired with segment i's variable name in the template, so
    // colours follow the variable each range belongs to.
    for (i in 0 until state.segmentsCount) {
      val range = state.getSegmentRange(i)
      val name = template.getSegmentName(i)
      if (MAIN_HOST_CHOOSE_VAR == name) {
        textAttributes[range] = EditorColors.WRITE_SEARCH_RESULT_ATTRIBUTES
      }
      else if (OTHER_HOST_VAR == name) {
        textAttributes[range] = EditorColors.SEARCH_RESULT_ATTRIBUTES
      }
    }
    // The list is stored before it is filled, so removeHighlighters later finds every highlighter
    // added below.
    val highlighters = ArrayList<RangeHighlighter>().also { myHighlighters = it }
    val highlightManager = HighlightManager.getInstance(myProject)
    for ((range, value) in textAttributes) {
      highlightManager.addOccurrenceHighlight(editor, range.startOffset, range.endOffset, value, 0, highlighters)
    }
    for (highlighter in highlighters) {
      // Greedy on both sides, so each highlight grows as the user types at either edge of the
      // segment.
      highlighter.isGreedyToLeft = true
      highlighter.isGreedyToRight = true
    }
  }
}
