// Stand-in for the host platform's runWithModalProgressBlocking: runs the action to its end on the calling thread; no progress dialog is shown here.
package com.intellij.platform.ide.progress

import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

fun <T> runWithModalProgressBlocking(project: Project, title: String, action: suspend CoroutineScope.() -> T): T =
  runBlocking(block = action)

fun <T> runWithModalProgressBlocking(owner: ModalTaskOwner, title: String, action: suspend CoroutineScope.() -> T): T =
  runBlocking(block = action)
