/*
 * Reads and writes a devcontainer config file whose path comes from the DEVCONTAINER_CONFIG_PATH
 * environment variable, converting it to and from Devcontainer.Config. Instances are made only
 * through tryCreateInstance, which returns null when the variable is unset or the file does not
 * exist. Both reads and writes run on Dispatchers.IO.
 */
package com.intellij.docker.agent.devcontainers

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

class DevcontainerHostService private constructor(
  private val file: File
) {
  companion object {
    private val logger = LoggerFactory.getLogger(DevcontainerHostService::class.java)

    fun tryCreateInstance(): DevcontainerHostService? {
      val config = System.getenv("DEVCONTAINER_CONFIG_PATH")
      if (config == null) {
        logger.debug("Cannot find DEVCONTAINER_CONFIG_PATH environment variable")
        return null
      }

      val f = File(config)
      if (!f.exists()) {
        logger.error("DEVCONTAINER_CONFIG_PATH environment variable is persist, but file doesn't exists")
        return null
      }

      return DevcontainerHostService(f)
    }
  }

  suspend fun writeConfig(config: Devcontainer.Config) {
    withContext(Dispatchers.IO) {
      // Replaces the file's entire contents with the encoded config.
      file.writeText(with(Devcontainer.Config) { config.encodeToString() })
    }
  }

  suspend fun readConfig(): Devcontainer.Config {
    val data = withContext(Dispatchers.IO) {
      file.readText()
    }
    return Devcontainer.Config.decodeFromString(data)
  }
}
