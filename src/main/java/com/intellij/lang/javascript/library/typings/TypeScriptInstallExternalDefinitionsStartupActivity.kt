/*
 * When a project opens, schedules one typings update so the cache is refreshed without waiting for
 * a package or library change.
 */
package com.intellij.lang.javascript.library.typings

import com.intellij.openapi.progress.blockingContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity

private class TypeScriptInstallExternalDefinitionsStartupActivity : ProjectActivity {
  override suspend fun execute(project: Project) = blockingContext {
    TypeScriptExternalDefinitionsService.getInstance(project).scheduleUpdate()
  }
}
