// Stand-in for the microservices plug-in's EndpointsSidePanelProvider: makes a side panel of the Endpoints view (extension point).
package com.intellij.microservices.endpoints

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface EndpointsSidePanelProvider {
  fun create(project: Project): EndpointsSidePanel

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<EndpointsSidePanelProvider> = ExtensionPointName("com.intellij.microservices.endpointsSidePanelProvider")
  }
}
