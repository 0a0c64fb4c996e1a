package com.intellij.javascript.debugger.console

/** Scrolling and searching in the web console's history. */
interface HistoryViewNavigator {
  /** Whether new output keeps the history scrolled to its end. */
  var isStickToEnd: Boolean

  fun scrollToEnd()

  /** Whether the history holds the text; the matches are then marked for [selectNextFindItem] and [selectPrevFindItem]. */
  suspend fun findText(text: String, caseSensitive: Boolean): Boolean

  fun selectNextFindItem()

  fun selectPrevFindItem()
}
