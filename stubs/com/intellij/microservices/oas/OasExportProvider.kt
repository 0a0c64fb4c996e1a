// Stand-in for the microservices plug-in's OasExportProvider: an endpoints provider that can describe its endpoints as OpenAPI paths.
package com.intellij.microservices.oas

interface OasExportProvider<Group : Any, Endpoint : Any> {
  /** The endpoint as an OpenAPI path with its operations, or null when it has none. */
  fun getOasModel(group: Group, endpoint: Endpoint): OasEndpointPath?
}
