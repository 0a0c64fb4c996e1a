/*
 * Adds gutter markers to Swagger-like specification files that open an endpoint in the HTTP
 * client. Markers are produced only in the slow pass. Each element goes through a file check, an
 * anchor lookup, endpoint model resolution and URL path context lookup. The request context is
 * built from the path's content types and, for HTTP operations, a JSON body schema.
 */
package com.intellij.swagger.core.providers.httpClient

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.httpClient.http.request.microservices.OpenInHttpClientLineMarkerBuilder
import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.microservices.url.references.forbidExpensiveUrlContext
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.swagger.core.SwaggerCoreIcons
import com.intellij.swagger.core.detectIsSwaggerLikeSpecificationFile
import com.intellij.swagger.core.meta.SwElementProvider
import com.intellij.swagger.core.model.api.SwEndpoint
import com.intellij.swagger.core.providers.SwDelegatingSlowMergeableLineMarker
import com.intellij.swagger.core.providers.resolve.SwUrlPathSpecification
import org.jetbrains.yaml.psi.YAMLKeyValue

class SwOpenInHttpClientLineMarkerProvider : LineMarkerProvider {

  /**
   * Returns null so that markers come only from collectSlowLineMarkers.
   */
  override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? = null

  override fun collectSlowLineMarkers(
    elements: MutableList<out PsiElement>,
    result: MutableCollection<in LineMarkerInfo<*>>
  ) {
    // Elements that yield no marker are dropped, and the markers keep the input order.
    elements.mapNotNull { createMarkerForSingleElement(it) }.toCollection(result)
  }

  private fun createMarkerForSingleElement(element: PsiElement): LineMarkerInfo<*>? = forbidExpensiveUrlContext {
    if (!element.containingFile.detectIsSwaggerLikeSpecificationFile()) return@forbidExpensiveUrlContext null
    // This runs before the model lookup, so elements that are not YAML key-values or JSON
    // properties exit early.
    val identifier = getIdentifier(element) ?: return@forbidExpensiveUrlContext null
    val swEndpoint = SwElementProvider.getTypedModelElement<SwEndpoint>(element) ?: return@forbidExpensiveUrlContext null
    val sourcePsi = swEndpoint.sourcePsi ?: return@forbidExpensiveUrlContext null
    val urlPathContext = SwUrlPathSpecification.getUrlPathContext(sourcePsi)

    val markerBuilder = OpenInHttpClientLineMarkerBuilder.fromUrlPathContext(
      project = element.project,
      urlPathContext = urlPathContext,
      requestContext = swEndpoint.computeContextFor(urlPathContext)
    ) ?: return@forbidExpensiveUrlContext null

    // If the builder returns null, no marker is made; otherwise the marker is wrapped in
    // SwDelegatingSlowMergeableLineMarker.
    return@forbidExpensiveUrlContext markerBuilder.createLineMarkerInfo(
      anchor = identifier,
      icon = SwaggerCoreIcons.EndpointGutter
    )?.let(::SwDelegatingSlowMergeableLineMarker)
  }

  /**
   * A JSON property gets an anchor only when its name is a string literal, and then the anchor is
   * a leaf inside that literal.
   */
  internal fun getIdentifier(psiElement: PsiElement): PsiElement? {
    return when (psiElement) {
      is YAMLKeyValue -> psiElement.key
      is JsonProperty -> PsiTreeUtil.findChildOfType(psiElement.nameElement as? JsonStringLiteral, LeafPsiElement::class.java)
      else -> null
    }
  }
}
