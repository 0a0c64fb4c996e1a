/*
 * Runs a find bar over the web console: while open, its search component replaces the view's
 * header, and text typed there updates a FindModel copied from the project's find-in-file model.
 * Each model change launches an EDT coroutine that asks the history navigator for matches, drops
 * stale results, and updates the bar's background and status and the shared find model. Next and
 * previous actions step through matches through the navigator. Closing restores the saved header,
 * tells the view the session ended and returns focus to the console editor.
 */
package com.intellij.javascript.debugger.console

import com.intellij.find.FindBundle
import com.intellij.find.FindManager
import com.intellij.find.FindModel
import com.intellij.find.FindUtil
import com.intellij.find.SearchReplaceComponent
import com.intellij.find.SearchSession
import com.intellij.find.editorHeaderActions.NextOccurrenceAction
import com.intellij.find.editorHeaderActions.PrevOccurrenceAction
import com.intellij.find.editorHeaderActions.StatusTextAction
import com.intellij.find.editorHeaderActions.ToggleMatchCase
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.util.concurrency.ThreadingAssertions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WebConsoleSearchSession(
  private val coroutineScope: CoroutineScope,
  private val webConsoleView: WebConsoleView,
  private val historyNavigator: HistoryViewNavigator,
  val project: Project
) : SearchSession, FindModel.FindModelObserver, SearchReplaceComponent.Listener, DataProvider {
  private val searchComponent = createSearchComponent()
  /**
   * Read before init swaps the header in, so this is the header that was in place before the
   * session; field order matters here.
   */
  private val previousHeaderComponent = webConsoleView.headerComponent
  private val findModel : FindModel = createFindModel()

  init {
    webConsoleView.headerComponent = searchComponent
    IdeFocusManager.getInstance(project).requestFocus(searchComponent.searchTextComponent, false)
  }

  private var hasMatches = false

  private fun createFindModel(): FindModel =
    FindModel().also { findModel ->
      findModel.copyFrom(FindManager.getInstance(project).findInFileModel)
      // Observing the copy makes every change to it, including those from
      // searchFieldDocumentChanged, call findModelChanged.
      findModel.addObserver(this)
    }

  override fun getFindModel(): FindModel = findModel

  override fun getComponent(): SearchReplaceComponent = searchComponent
  override fun hasMatches(): Boolean = hasMatches
  override fun findModelChanged(findModel: FindModel) {
    // Captured now so the coroutine can tell whether a newer search string arrived while it was
    // waiting.
    val stringToFind = findModel.stringToFind
    val incorrectRegex = findModel.isRegularExpressions && findModel.compileRegExp() == null
    coroutineScope.launch(Dispatchers.EDT) {
      val hasMatches = historyNavigator.findText(findModel.stringToFind, findModel.isCaseSensitive)
      // a newer search text has replaced this one in the meantime
      if (this@WebConsoleSearchSession.findModel.stringToFind != stringToFind) return@launch

      this@WebConsoleSearchSession.hasMatches = hasMatches
      // Empty search text never shows the not-found background even with no matches; an invalid
      // regex always does.
      if (incorrectRegex || (StringUtil.isNotEmpty(stringToFind) && !hasMatches)) {
        searchComponent.setNotFoundBackground()
      }
      else {
        searchComponent.setRegularBackground()
      }
      searchComponent.setStatusText(if (incorrectRegex) FindBundle.message("find.incorrect.regexp") else "")
      searchComponent.update(stringToFind, "", false, findModel.isMultiline)
      // Writes these settings back to the project's find-in-file model, which createFindModel
      // copies from when the next session starts.
      FindUtil.updateFindInFileModel(project, findModel, false)
    }
  }

  override fun searchForward() {
    ThreadingAssertions.assertEventDispatchThread()
    historyNavigator.selectNextFindItem()
  }

  override fun searchBackward() {
    ThreadingAssertions.assertEventDispatchThread()
    historyNavigator.selectPrevFindItem()
  }

  override fun searchFieldDocumentChanged() {
    val textToFind: String = searchComponent.searchTextComponent.text
    findModel.stringToFind = textToFind
    // Any newline switches the model to multiline; both assignments can trigger findModelChanged.
    findModel.isMultiline = textToFind.contains("\n")
  }

  override fun replaceFieldDocumentChanged() {}
  override fun multilineStateChanged() {}

  override fun close() {
    webConsoleView.headerComponent = previousHeaderComponent
    webConsoleView.searchSessionStopped()
    IdeFocusManager.getInstance(project).requestFocus(webConsoleView.consoleEditor.contentComponent, false)
  }

  /**
   * Lets actions in the search component find this session under SearchSession.KEY; any other key
   * yields null.
   */
  override fun getData(dataId: String): Any? =
    if (SearchSession.KEY.`is`(dataId)) this else null

  private fun createSearchComponent(): SearchReplaceComponent {
    return SearchReplaceComponent
      .buildFor(project, webConsoleView.component)
      .addPrimarySearchActions(PrevOccurrenceAction(), NextOccurrenceAction())
      .addExtraSearchActions(ToggleMatchCase(), StatusTextAction())
      .withCloseAction(::close)
      .withDataProvider(this)
      .build()
      .apply { addListener(this@WebConsoleSearchSession) }
  }
}
