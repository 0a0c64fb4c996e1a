/*
 * Shows an authentication flow's log in a project tool window. It builds the log tab holder on the
 * EDT and fills it with the log entries. Then, on the EDT again, it finds or registers the tool
 * window and adds a tab titled with the given id. The tab's icon shows whether the flow succeeded,
 * and the tab is selected and shown.
 */
package com.intellij.httpClient.http.request.authentication

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.httpClient.executor.util.isSuccess
import com.intellij.httpClient.http.request.run.console.HttpSingleRequestConsoleAuthLogTabHolder
import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.RegisterToolWindowTaskBuilder
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

internal suspend fun showAuthToolWindow(
  project: Project,
  id: String,
  authResult: PartialResult.ConcreteResult<Unit, AuthFlowError>,
  authLog: List<AuthFlowLogEntry>,
): Unit = coroutineScope {
  val logTab = withContext(Dispatchers.EDT) {
    HttpSingleRequestConsoleAuthLogTabHolder(project)
  }
  // init receives this coroutine scope, so any coroutines it starts there keep this function from
  // returning until they complete.
  logTab.init(authLog, this)

  withContext(Dispatchers.EDT) {
    val toolWindowManager = ToolWindowManager.getInstance(project)
    val toolWindowId = RestClientBundle.message("http.client.auth.log.toolwindow.id")

    // An existing window under the localized id is reused; it is registered only on first use, so
    // repeated calls add tabs to the same bottom-anchored window.
    val toolWindow = toolWindowManager.getToolWindow(toolWindowId) ?: run {
      val builder = RegisterToolWindowTaskBuilder(toolWindowId).apply {
        anchor = ToolWindowAnchor.BOTTOM
        icon = AllIcons.Toolwindows.ToolWindowMessages
      }

      toolWindowManager.registerToolWindow(builder.build())
    }

    val toolwindowContent = ContentFactory.getInstance()
      .createContent(logTab.component, RestClientBundle.message("http.client.auth.log.toolwindow.tab.name", id), false)

    with(toolwindowContent) {
      putUserData(ToolWindow.SHOW_CONTENT_ICON, true)
      icon = if (authResult.isSuccess) AllIcons.General.BalloonInformation else AllIcons.General.BalloonError
      // Making logTab a child of the content ties its disposal to the tab, so closing the tab
      // disposes the log holder.
      Disposer.register(this, logTab)
    }

    toolWindow.contentManager.addContent(toolwindowContent)
    // Selecting the new tab brings it to the front over tabs from earlier runs.
    toolWindow.contentManager.setSelectedContent(toolwindowContent)

    toolWindow.show()
  }
}
