// Stand-in for the host platform's withModalProgress: runs the action in the caller's coroutine; no modal progress dialog is shown here.
package com.intellij.platform.ide.progress

import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

suspend fun <T> withModalProgress(project: Project, title: String, action: suspend CoroutineScope.() -> T): T =
  coroutineScope(action)
