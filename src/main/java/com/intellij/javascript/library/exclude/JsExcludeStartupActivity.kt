/*
 * Runs one JsExcludeModelSynchronizer sync as a project activity when a project opens.
 */
package com.intellij.javascript.library.exclude

import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity

internal class JsExcludeStartupActivity : ProjectActivity {
  override suspend fun execute(project: Project) {
    JsExcludeModelSynchronizer(project).sync()
  }
}
