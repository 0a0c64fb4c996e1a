// Stand-in for the host's EnvironmentKeyProvider extension: the environment keys a plug-in knows and those a project needs.
package com.intellij.ide.environment

import com.intellij.openapi.project.Project
import java.util.function.Supplier

interface EnvironmentKeyProvider {
  /** Each key with its description. */
  val knownKeys: Map<EnvironmentKey, Supplier<String?>>

  suspend fun getRequiredKeys(project: Project): List<EnvironmentKey>
}
