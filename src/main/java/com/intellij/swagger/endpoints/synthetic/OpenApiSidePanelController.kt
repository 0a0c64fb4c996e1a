package com.intellij.swagger.endpoints.synthetic

import com.intellij.microservices.endpoints.EndpointsElementItem
import com.intellij.microservices.endpoints.EndpointsListItem
import com.intellij.microservices.oas.OasExportProvider

/**
 * Decides for which Endpoints view selections the OpenAPI side panel and its export apply.
 */
internal object OpenApiSidePanelController {
  /**
   * True when something is selected and every selected item is an endpoint whose provider shows the OpenAPI panel and can
   * describe its endpoints as OpenAPI paths.
   */
  fun isExportAvailable(items: List<EndpointsListItem>): Boolean =
    items.isNotEmpty() && items.all { item ->
      item is EndpointsElementItem<*, *> && item.provider.shouldShowOpenApiPanel() && item.provider is OasExportProvider<*, *>
    }
}
