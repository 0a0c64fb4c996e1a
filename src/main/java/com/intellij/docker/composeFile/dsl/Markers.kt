package com.intellij.docker.composeFile.dsl

import org.jetbrains.yaml.psi.YAMLKeyValue

/**
 * Marks meta types of a compose file that other code looks for: the top-level services group, a
 * single service, and a command run in a service.
 */
interface Markers {
  interface TopLevelServicesGroup : Markers

  interface SingleComposeService : Markers

  interface RemoteCommand : Markers {
    fun buildCommandLine(psiKeyValue: YAMLKeyValue): String?

    fun getServiceName(psiKeyValue: YAMLKeyValue): String?
  }
}
