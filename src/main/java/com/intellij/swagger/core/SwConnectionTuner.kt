package com.intellij.swagger.core

import com.intellij.openapi.project.Project
import com.intellij.swagger.core.hub.SwaggerHubManager
import java.net.URLConnection

/**
 * Sets what every request of the plugin sends: the accepted specification formats, and to the hub's
 * host (the project's local hub, when given and set) the stored SwaggerHub token as its API key.
 */
object SwConnectionTuner {
  fun tuneConnection(connection: URLConnection, project: Project? = null) {
    connection.setRequestProperty("Accept", "application/json, application/yaml, text/yaml, */*")
    val token = SwaggerHubManager.retrieveToken()
    if (!token.isNullOrEmpty() && SwaggerHubManager.isSwaggerHubUrl(connection.url.host, project)) connection.setRequestProperty("Authorization", token)
  }
}
