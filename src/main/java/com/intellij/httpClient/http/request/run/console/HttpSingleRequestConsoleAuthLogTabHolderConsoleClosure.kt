package com.intellij.httpClient.http.request.run.console

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.openapi.project.Project

/**
 * The read-only console of the auth log tab.
 */
internal class HttpSingleRequestConsoleAuthLogTabHolderConsoleClosure(project: Project) : ConsoleViewImpl(project, true)
