/*
 * Shows an HTTP request as text in a read-only editor and hides the values of private environment
 * variables behind collapsed folds. The constructor builds the editor and its panel, and it takes
 * the environment only when the substitutor is an HttpRequestVariableSubstitutorImpl. init
 * launches a coroutine that converts the request and finds the value ranges inside a read action.
 * It then switches to the EDT to set the text and add the folds. The holder owns the editor and
 * releases it in dispose.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.RequestContext
import com.intellij.httpClient.execution.common.RequestExecutionSupport
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.HttpRequestFileType
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutorImpl
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.highlighter.EditorHighlighterFactory
import com.intellij.openapi.editor.impl.EditorFactoryImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import javax.swing.JComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class HttpSingleRequestConsoleRequestTabHolder(val project: Project,
                                                        substitutor: HttpRequestVariableSubstitutor) : Disposable {

  private val editor: EditorImpl
  val component: JComponent
  /**
   * Null when the substitutor is some other implementation, and then no values are folded.
   */
  private val environment: HttpRequestEnvironment?

  init {
    val document = (EditorFactory.getInstance() as EditorFactoryImpl).createDocument(true)
    val highlighter = EditorHighlighterFactory.getInstance().createEditorHighlighter(project, HttpRequestFileType.INSTANCE)

    editor = EditorFactory.getInstance().createEditor(document) as EditorImpl
    with(editor.settings) {
      isLineNumbersShown = false
      isGutterIconsShown = false
      isShowIntentionBulb = false
      isCaretInsideTabs = false
    }
    editor.isCaretEnabled = false
    // Viewer mode stops the user from editing, so the text changes only through replaceText in
    // init.
    editor.setViewer(true)
    editor.border = null
    editor.highlighter = highlighter

    component = BorderLayoutPanel().addToCenter(editor.component)
    environment = (substitutor as? HttpRequestVariableSubstitutorImpl)?.environment
  }


  fun init(request: CommonClientRequest) {
    HttpClientCoroutinesService.getInstance(project).scope().launch {
      // Yields null when no execution support matches the request's method and scheme, or when the
      // converted text is empty. In that case the coroutine returns and the editor stays empty.
      val requestTabContent = readAction {
        val support = RequestExecutionSupport.forContext(
          RequestContext(request.httpMethod.orEmpty(), false, request.scheme)
        ) ?: return@readAction null
        val presentableForm = support.getRequestConverter().toExternalForm(request, null)
        if (StringUtil.isEmpty(presentableForm)) return@readAction null
        if (environment == null) {
          return@readAction RequestTabContent(presentableForm, emptyList())
        }

        return@readAction RequestTabContent(presentableForm, collectVariablesRanges(environment, presentableForm))
      } ?: return@launch

      val text = requestTabContent.requestText
      val names = requestTabContent.variables
      withContext(Dispatchers.EDT) {
        // The fold ranges were computed against this exact text, so the text must be replaced
        // before any fold is added, or the offsets would not line up.
        editor.document.replaceText(text, editor.document.modificationStamp + 1)
        editor.foldingModel.runBatchFoldingOperation {
          names.forEach {
            // Each fold is collapsed and shows {{name}} in place of the private value.
            // addFoldRegion can return null, and ?. skips that case.
            editor.foldingModel.addFoldRegion(it.first.startOffset, it.first.endOffset, "{{${it.second}}}")?.isExpanded = false
          }
        }
      }
    }
  }

  private fun collectVariablesRanges(environment: HttpRequestEnvironment, presentableForm: String): List<Pair<TextRange, String>> {
    val variables: MutableList<Pair<TextRange, String>> = ArrayList()
    for (variable in environment.getAllVariables()) {
      // Blank values are skipped because indexOf of an empty string returns the start index, and
      // the loop would never advance.
      if (!variable.isPrivate || variable.value().isBlank()) {
        continue
      }
      
      var index = 0
      do {
        // The search resumes after each match. For example, value "ab" in "abxab" yields the
        // ranges 0..2 and 3..5.
        index = presentableForm.indexOf(variable.value(), index)
        
        if (index != -1) {
          variables.add(TextRange.create(index, index + variable.value().length) to variable.name())
          index += variable.value().length
        }
      }
      while (index != -1)
    }

    variables.sortBy { it.first.startOffset }
    // overlapping ranges are merged into one, keeping the names of all variables it covers
    val collapsedVariables = mutableListOf<Pair<TextRange, MutableSet<String>>>()
    variables.forEach { variable ->
      val lastVariable = collapsedVariables.lastOrNull()
      // Sorting by start means only the last collected range can intersect the next one. For
      // example, [2,6) for a and [4,9) for b become [2,9) with both names.
      if (lastVariable != null && lastVariable.first.intersects(variable.first)) {
        lastVariable.second.add(variable.second)
        val newTpa = lastVariable.first.union(variable.first) to lastVariable.second
        collapsedVariables.removeLast()
        collapsedVariables.add(newTpa)

        return@forEach
      }

      collapsedVariables.add(variable.first to mutableSetOf(variable.second))
    }

    // Names in a merged range are joined with the default ", " separator, so the fold reads, for
    // example, {{a, b}}.
    return collapsedVariables.map { (range, names) -> range to names.joinToString { it } }
  }

  override fun dispose() {
    // The editor is not released anywhere else, so dispose must be called when the tab goes away.
    EditorFactory.getInstance().releaseEditor(editor)
  }

  private data class RequestTabContent(val requestText: String, val variables: List<Pair<TextRange, String>>)
}
