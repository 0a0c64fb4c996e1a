package com.intellij.httpClient.actions

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup

/**
 * Where the HTTP client's popups open when no mouse position is known.
 */
object HttpClientPopups {
  /** Opens the popup at the best place for the context: under the caret of its editor, else in the middle of the frame. */
  @JvmStatic
  fun showInBestPosition(popup: JBPopup, project: Project, dataContext: DataContext) {
    popup.showInBestPositionFor(dataContext)
  }
}
