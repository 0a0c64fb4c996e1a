/*
 * Checks at project startup that GitHashesProjectService can be found for the project, and fails
 * startup with the service name and its classloader in the message if it cannot.
 */
package com.intellij.indexing.shared.ultimate.git

import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity

internal class SharedGitHashesProjectStartupActivity: ProjectActivity {
  override suspend fun execute(project: Project) {
    //fail startup if the service is not found
    if (project.getService(GitHashesProjectService::class.java) == null) {
      throw IllegalStateException("Cannot find service ${GitHashesProjectService::class.java.name} in $project (classloader=${GitHashesProjectService::class.java.classLoader}")
    }
  }
}
