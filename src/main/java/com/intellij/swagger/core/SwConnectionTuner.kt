package com.intellij.swagger.core

import com.intellij.openapi.project.Project
import java.net.URLConnection

/**
 * Sets what every request of the plugin sends: the accepted specification formats. The project,
 * when given, is not used for now.
 */
object SwConnectionTuner {
  fun tuneConnection(connection: URLConnection, project: Project? = null) {
    connection.setRequestProperty("Accept", "application/json, application/yaml, text/yaml, */*")
  }
}
