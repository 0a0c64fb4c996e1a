/*
 * Builds URLs that point to the IDE's built-in HTTP server on localhost, all rooted at the
 * plugin's own path prefix. Each endpoint builder starts from that base, appends one path segment
 * with withSubPath, and adds a previewType query parameter, plus a specificationKey parameter for
 * the specification endpoint. The Url helpers rebuild a new Url rather than changing the receiver,
 * and they fall back to the built-in server authority when the receiver has none.
 */
package com.intellij.swagger.core.ui.rest

import com.intellij.swagger.core.ui.SwPreviewType
import com.intellij.util.Url
import com.intellij.util.Urls
import org.jetbrains.ide.BuiltInServerManager

/**
 * `http:{host:port}/`
 *
 * @see [org.jetbrains.ide.BuiltInServerManager]
 */
fun buildBundledServerUrl(): Url = Urls.newHttpUrl(
  builtInServerAuthority(),
  null,
)

/**
 * `http:{host:port}/__ij-openapi-plugin`
 */
fun buildBaseUrlHandledBySwaggerPlugin(): Url =
  buildBundledServerUrl()
    .withSubPath("__ij-openapi-plugin")

/**
 * Slashes are trimmed from the segment and the path end, so exactly one separator joins them; e.g.
 * "/__ij-openapi-plugin/" plus "/html/" gives "/__ij-openapi-plugin/html".
 */
fun Url.withSubPath(segment: String): Url {
  val currentAuthority = authority ?: builtInServerAuthority()
  val currentPath = path

  val normalizedSegment = segment.trim('/')

  val newPath = if (currentPath.isEmpty()) {
    "/$normalizedSegment"
  } else {
    "${currentPath.trimEnd('/')}/$normalizedSegment"
  }

  return Urls.newHttpUrl(
    currentAuthority,
    newPath,
    parameters,
  )
}

/**
 * The prefix is not trimmed, unlike withSubPath; e.g. path "/html" with prefix "a" gives
 * "/a/html".
 */
fun Url.withPrefix(prefix: String): Url {
  val currentAuthority = authority ?: builtInServerAuthority()
  val currentPath = path

  val newPath = if (currentPath.isEmpty()) {
    "/$prefix"
  } else {
    "/$prefix/${currentPath.trimStart('/')}"
  }

  return Urls.newHttpUrl(
    currentAuthority,
    newPath,
    parameters,
  )
}

fun Url.withPreviewType(previewType: SwPreviewType) = this.withParameter(
  parameterName = "previewType",
  parameterValue = previewType.uniqueId,
)

fun Url.withSpecificationKey(specificationKey: SpecificationId) = this.withParameter(
  parameterName = "specificationKey",
  parameterValue = specificationKey.uuid.toString(),
)

private fun Url.withParameter(parameterName: String, parameterValue: String): Url {
  val params = mapOf(
    parameterName to parameterValue,
  )

  // The existing parameters stay, and the new pair is added to them.
  return this.addParameters(params)
}

/**
 * previewType is added before specificationKey, the reverse of the order used in
 * prepareUIWebPageUrl.
 */
fun buildSpecificationAccessUrl(
  specificationId: SpecificationId,
  selectedPreviewType: SwPreviewType,
): String = buildBaseUrlHandledBySwaggerPlugin()
  .withSubPath(
    "specification",
  )
  .withPreviewType(
    previewType = selectedPreviewType,
  )
  .withSpecificationKey(
    specificationKey = specificationId,
  )
  .toExternalForm()

fun buildStaticResourceAccessUrl(previewType: SwPreviewType): String =
  buildBaseUrlHandledBySwaggerPlugin()
    .withSubPath("libraryResource")
    .withPreviewType(previewType)
    .toExternalForm()

fun buildCustomBundledResourceAccessUrl(previewType: SwPreviewType): String =
  buildBaseUrlHandledBySwaggerPlugin()
    .withSubPath("customResource")
    .withPreviewType(previewType)
    .toExternalForm()

fun buildErrorScriptAccessUrl(previewType: SwPreviewType): String =
  buildBaseUrlHandledBySwaggerPlugin()
    .withSubPath("errorHandler")
    .withPreviewType(previewType)
    .toExternalForm()

fun buildErrorHtmlPageAccessUrl(previewType: SwPreviewType): String =
  buildBaseUrlHandledBySwaggerPlugin()
    .withSubPath("errorTemplate")
    .withPreviewType(previewType)
    .toExternalForm()

/**
 * The port is read from the server manager on every call rather than cached.
 */
fun builtInServerAuthority(): String = "localhost:${BuiltInServerManager.getInstance().port}"

/**
 * Same host and port as builtInServerAuthority, but as a plain string that includes the scheme.
 */
fun builtInSeverUrl(): String = "http://localhost:${BuiltInServerManager.getInstance().port}"
