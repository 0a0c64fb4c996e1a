// Stand-in for the host's EnvironmentService: values for environment keys, read from system properties named after the key.
package com.intellij.ide.environment

import com.intellij.openapi.components.Service

@Service(Service.Level.APP)
class EnvironmentService {
  /** The value set for the key (system property of the key's id), or defaultValue when none is set. */
  suspend fun getEnvironmentValue(key: EnvironmentKey, defaultValue: String): String =
    System.getProperty(key.id) ?: defaultValue
}
