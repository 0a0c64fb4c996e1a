// Stand-in for the microservices plug-in's EndpointsProvider: the extension (com.intellij.microservices.endpointsProvider) that lists
// a framework's endpoint groups and endpoints for the endpoints view.
package com.intellij.microservices.endpoints

import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.PsiElement

interface EndpointsProvider<Group : Any, Endpoint : Any> {
  val endpointType: EndpointType

  val presentation: FrameworkPresentation

  fun getStatus(project: Project): Status

  fun getEndpointGroups(project: Project, filter: EndpointsFilter): Iterable<Group>

  fun getEndpoints(group: Group): Iterable<Endpoint>

  fun isValidEndpoint(group: Group, endpoint: Endpoint): Boolean

  fun getEndpointPresentation(group: Group, endpoint: Endpoint): ItemPresentation

  fun getModificationTracker(project: Project): ModificationTracker

  fun getDocumentationElement(group: Group, endpoint: Endpoint): PsiElement? = null

  fun shouldShowOpenApiPanel(): Boolean = true

  enum class Status {
    UNAVAILABLE,
    AVAILABLE,
    HAS_ENDPOINTS
  }

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<EndpointsProvider<*, *>> = ExtensionPointName("com.intellij.microservices.endpointsProvider")

    /** The URL targets of the endpoints selected in the view. */
    @JvmField
    val URL_TARGET_INFO: com.intellij.openapi.actionSystem.DataKey<Iterable<com.intellij.microservices.url.UrlTargetInfo>> =
      com.intellij.openapi.actionSystem.DataKey.create("endpoint.urlTargetInfo")

    @JvmStatic
    fun getAllProviders(): List<EndpointsProvider<*, *>> = EP_NAME.extensionList
  }
}
