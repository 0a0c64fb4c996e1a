package com.intellij.swagger.core.ui.rest.resource

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.swagger.core.ErrorType
import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.SwaggerResource
import com.intellij.swagger.core.SwaggerResult
import com.intellij.swagger.core.getBundledResource
import com.intellij.swagger.core.ui.SpecificationReferencesInlineHelper
import com.intellij.swagger.core.ui.SwPreviewType
import com.intellij.swagger.core.ui.rest.SwUrlParser
import java.util.UUID

internal interface SwPreviewResourceProvider {

  /**
   * Returns a resource from the preview library by a jcef request path. A resource might be a JS script, an image, etc.
   *
   * A resource path (without slash at the beginning): swagger-ui/5.4.1/swagger-ui-bundle.js
   */
  fun getLibraryResource(resourcePath: String): SwaggerResult<VirtualFile>

  /**
   * Returns an HTML page used to render preview in the Idea WebBrowser. Usually each preview has only one HTML page.
   *
   * Do:
   * - Bundle the actual main HTML template with an initialized preview. Custom template can be located in the [BUNDLED_RESOURCE_FOLDER].
   * - Generate and add to the HTML template some logic for communication with the Idea WebBrowser
   */
  fun getMainHtmlPage(specificationId: UUID): SwaggerResult<String>

  /**
   * Returns ID of an HTML container. All content will be inserted here.
   */
  val htmlMainContainerId: String

  /**
   * Returns the UI type.
   */
  val previewType: SwPreviewType

  /**
   * Returns a resource that the preview itself supplies (not a library file) by the request's resource path.
   */
  fun getDynamicResource(urlParser: SwUrlParser): SwaggerResult<SwaggerResource> =
    unknownResourceRequested(urlParser.presentableUrl)

  /**
   * Returns the specification text the preview renders: the file with its external references inlined; a reference
   * that cannot be inlined stays as written.
   */
  fun getSpec(file: PsiFile, project: Project): SwaggerResult<String> =
    SpecificationReferencesInlineHelper().prepareSpecificationTextWithValidation(file).map { it.first }
}

internal fun unknownResourceRequested(
  resourceIdentifier: String,
  internalMessage: String? = null,
): SwaggerResult<SwaggerResource> {
  val userVisibleErrorText = SwaggerBundle.message("preview.error.unknown.path", resourceIdentifier)
  // When no internal message is given, the user-visible text is reused for logging.
  return SwaggerResult.failure(ErrorType.DOES_NOT_EXIST, userVisibleErrorText, internalMessage ?: userVisibleErrorText)
}

internal fun wrapVirtualFileResult(resourceFile: SwaggerResult<VirtualFile>): SwaggerResult<SwaggerResource> {
  // Failures pass through unchanged, keeping the original error type and messages.
  return if (resourceFile.isFailure) {
    SwaggerResult.failure(resourceFile.failureOrThrow)
  }
  else {
    val virtualFile = resourceFile.successOrThrow
    val name = virtualFile.name
    val contentType = guessContentTypeByFileName(name)
    // Files with an unrecognised extension are rejected rather than served without a content type.
    if (contentType == null) {
      SwaggerResult.failure(ErrorType.UNKNOWN, SwaggerBundle.message("preview.error.unknown.content.type", name))
    }
    else {
      // The charset is set to UTF-8 before reading so text resources are treated as UTF-8.
      virtualFile.charset = Charsets.UTF_8
      SwaggerResult.success(SwaggerResource(virtualFile.contentsToByteArray(), contentType))
    }
  }
}

internal fun getAllowedResourceFromLibraryWithUnknownVersion(
  allowList: Collection<String>,
  bundledLibraryPath: String,
  resourcePath: String,
): SwaggerResult<VirtualFile> {
  val effectiveLibraryPath = findEffectiveLibraryPath(bundledLibraryPath)
  return if (effectiveLibraryPath.isFailure) {
    SwaggerResult.failure(effectiveLibraryPath.failureOrThrow)
  }
  else {
    getAllowedResourceFromLibrary(allowList, effectiveLibraryPath.successOrThrow, resourcePath)
  }
}

internal fun getAllowedResourceFromLibrary(
  allowList: Collection<String>,
  effectiveLibraryPath: String,
  resourcePath: String,
): SwaggerResult<VirtualFile> {
  // The allow list is matched against the exact request path, so only listed files can be served
  // even if others exist in the bundled folder.
  if (!allowList.contains(resourcePath)) {
    return SwaggerResult.failure(
      ErrorType.NOT_ALLOWED,
      SwaggerBundle.message("preview.error.resource.unknown.text", resourcePath),
      internalMessage = "Resource is not in allow list: $resourcePath",
    )
  }

  // Example: effective path "META-INF/resources/webjars/swagger-ui/5.4.1" and resource
  // "swagger-ui-bundle.js" resolve to ".../5.4.1/swagger-ui-bundle.js".
  return getVirtualFileResult("$effectiveLibraryPath/$resourcePath")
}

@Suppress("HardCodedStringLiteral")
private fun findEffectiveLibraryPath(bundledLibraryPath: String): SwaggerResult<String> {
  // The bundled library folder must hold exactly one child, whose name is taken as the version;
  // zero or several children give null and fail with DOES_NOT_EXIST.
  val libVersion = getBundledResource(bundledLibraryPath)?.children?.singleOrNull()?.name
  if (libVersion == null) {
    return SwaggerResult.failure(
      ErrorType.DOES_NOT_EXIST,
      SwaggerBundle.message("preview.error.resource.unknown.text", bundledLibraryPath),
      "Library version is not found for resource: $bundledLibraryPath",
    )
  }
  // The resolved path is the library folder plus its single version folder, so callers never
  // hardcode the version.
  return SwaggerResult.success("$bundledLibraryPath/$libVersion")
}

@Suppress("HardCodedStringLiteral")
private fun guessContentTypeByFileName(fileName: String): String? {
  // Matching is by suffix and case-sensitive, so ".JS" or ".yaml.bak" fall through to the warning
  // and null.
  return when {
    fileName.endsWith(".js") -> "application/javascript"
    fileName.endsWith(".css") -> "text/css"
    fileName.endsWith(".json") -> "application/json"
    fileName.endsWith(".png") -> "image/png"
    fileName.endsWith(".svg") -> "image/svg+xml"
    fileName.endsWith(".yaml") || fileName.endsWith(".yml") -> "application/yaml"
    else -> {
      logger.warn("Could not guess content type for: $fileName")
      null
    }
  }
}

private val logger by lazy { Logger.getInstance("SwPreviewResourceProvider") }
