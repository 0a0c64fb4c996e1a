// Stand-in for the host platform's ProjectManagerEx: opens a folder as a project (a plain host project) and closes projects.
package com.intellij.openapi.project.ex

import com.intellij.ide.impl.OpenProjectTask
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import host.HostProject
import java.nio.file.Files
import java.nio.file.Path

/**
 * Opens a folder as a HostProject and registers it with ProjectManager, giving null when the
 * folder is missing, unless the task marks the project new and the folder is created first.
 */
open class ProjectManagerEx {
  suspend fun openProjectAsync(projectStoreBaseDir: Path, options: OpenProjectTask): Project? {
    if (options.isNewProject) Files.createDirectories(projectStoreBaseDir)
    if (!Files.isDirectory(projectStoreBaseDir)) return null
    val project = HostProject(projectStoreBaseDir)
    ProjectManager.getInstance().projectOpened(project)
    return project
  }

  suspend fun forceCloseProjectAsync(project: Project): Boolean = ProjectManager.getInstance().closeAndDispose(project)

  companion object {
    private val instance = ProjectManagerEx()

    @JvmStatic
    fun getInstanceEx(): ProjectManagerEx = instance

    @JvmStatic
    fun getOpenProjects(): List<Project> = ProjectManager.getInstance().openProjects.toList()
  }
}
