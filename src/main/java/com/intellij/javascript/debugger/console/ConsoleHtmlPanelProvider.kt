package com.intellij.javascript.debugger.console

import com.intellij.javascript.debugger.console.jcef.JCEFConsoleHtmlPanel
import com.intellij.openapi.project.Project
import com.intellij.ui.jcef.JBCefApp

/** Chooses the debugger console: the web one in an embedded browser where one is available, else the editor-based one. */
object ConsoleHtmlPanelProvider {
  val webConsoleAvailable: Boolean
    get() = JBCefApp.isSupported()

  /** The page of a web console, null when no embedded browser is available. */
  fun createHtmlPanel(project: Project): ConsoleHtmlPanel? = if (webConsoleAvailable) JCEFConsoleHtmlPanel() else null
}
