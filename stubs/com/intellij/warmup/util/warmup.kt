// Stand-in for the host platform's warm-up helpers: open a project for a command-line run, run steps with console progress.
package com.intellij.warmup.util

import com.intellij.ide.impl.OpenProjectTask
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ex.ProjectManagerEx
import kotlinx.coroutines.delay
import kotlinx.coroutines.yield

/** Opens the project folder of the arguments (there is no import of build models here). */
suspend fun importOrOpenProjectAsync(args: OpenProjectArgs): Project {
  val project = ProjectManagerEx.getInstanceEx().openProjectAsync(args.projectDir, OpenProjectTask { runConfigurators = args.configureProject })
                ?: error("Cannot open the project at ${args.projectDir}")
  yieldAndWaitForDumbModeEnd(project)
  return project
}

suspend fun yieldAndWaitForDumbModeEnd(project: Project) {
  yield()
  while (DumbService.isDumb(project)) delay(100)
}

/** Runs a step named by this text; a failure or a null result ends the run with that name. */
inline fun <Y : Any> String.runAndCatchNotNull(action: () -> Y?): Y {
  val result = try {
    action()
  }
  catch (t: Throwable) {
    throw IllegalStateException("$this failed: ${t.message}", t)
  }
  return result ?: error("$this returned nothing")
}

/** Runs the action with a progress indicator whose texts go to the console. */
suspend fun <Y> withLoggingProgresses(action: suspend (ProgressIndicator) -> Y): Y {
  val indicator = object : EmptyProgressIndicator() {
    override fun setText(text: String?) {
      super.setText(text)
      if (text != null) ConsoleLog.info(text)
    }
  }
  return action(indicator)
}
