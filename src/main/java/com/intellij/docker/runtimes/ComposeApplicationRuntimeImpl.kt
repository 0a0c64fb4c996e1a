/*
 * Defines a Compose application runtime that carries the given compose project name and reports no
 * working directory.
 */
package com.intellij.docker.runtimes

import com.intellij.openapi.project.Project

class ComposeApplicationRuntimeImpl(context: DockerRuntimeContext,
                                    override val composeProjectName: String,
                                    project: Project) : ComposeApplicationRuntime(context, project) {
  override val workDirectory: String? = null
}
