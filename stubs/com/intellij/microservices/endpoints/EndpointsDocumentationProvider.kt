// Stand-in for the microservices plug-in's EndpointsDocumentationProvider: an endpoints provider that shows a documentation
// component for a selected endpoint, prepared in two steps.
package com.intellij.microservices.endpoints

import com.intellij.openapi.Disposable
import javax.swing.JComponent

interface EndpointsDocumentationProvider<Group : Any, Endpoint : Any, Request : Any> : EndpointsProvider<Group, Endpoint> {
  fun prepareDocumentationRequest(group: Group, endpoint: Endpoint): Request?

  fun getEndpointDocumentation(request: Request, parentDisposable: Disposable): JComponent
}
