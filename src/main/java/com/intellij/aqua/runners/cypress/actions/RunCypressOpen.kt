/*
 * Runs the shell command "cypress open" in the given directory through the ShRunner service,
 * silently doing nothing if the service is missing or not available for the project.
 */
package com.intellij.aqua.runners.cypress.actions

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.sh.run.ShRunner

fun runCypressOpen(project: Project, directoryPath: String) {
  val shRunner = ApplicationManager.getApplication().getService(ShRunner::class.java) ?: return
  if (!shRunner.isAvailable(project)) return
  shRunner.run(project, "cypress open", directoryPath, "CypressOpen", false)
}
