/*
 * Opens a new, empty project at the given directory under the given name, then suspends until the
 * project leaves dumb mode before returning it.
 */
package com.intellij.indexing.shared.generator

import com.intellij.ide.impl.OpenProjectTask
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ex.ProjectManagerEx
import com.intellij.warmup.util.yieldAndWaitForDumbModeEnd
import java.nio.file.Path

suspend fun createEmptyProject(projectDir: Path, name: String, runConfigurators: Boolean = false): Project {
  val options = OpenProjectTask {
    isNewProject = true
    projectName = name
    this.runConfigurators = runConfigurators
  }
  // The non-null assertion throws NullPointerException if opening yields no project.
  val project = ProjectManagerEx.getInstanceEx().openProjectAsync(projectDir, options)!!
  yieldAndWaitForDumbModeEnd(project)
  return project
}
