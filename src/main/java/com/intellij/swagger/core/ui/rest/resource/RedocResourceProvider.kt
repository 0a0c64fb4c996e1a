/*
 * Besides the page and library files, getSpec prepares the specification text with references
 * inlined and rejects it when any reference stays unresolved. getDynamicResource intercepts one
 * icon path before deferring to the default handling. getMainHtmlPage fills six placeholders,
 * including theme settings, and appends CSS. The theme is read on each call.
 */
package com.intellij.swagger.core.ui.rest.resource

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.swagger.core.SwaggerResource
import com.intellij.swagger.core.SwaggerResult
import com.intellij.swagger.core.ui.SpecificationReferencesInlineHelper
import com.intellij.swagger.core.ui.SwPreviewType
import com.intellij.swagger.core.ui.getValidationResult
import com.intellij.swagger.core.ui.rest.SwUrlParser
import com.intellij.swagger.core.ui.rest.applyCss
import com.intellij.swagger.core.ui.rest.buildCustomBundledResourceAccessUrl
import com.intellij.swagger.core.ui.rest.SpecificationId
import com.intellij.swagger.core.ui.rest.buildErrorScriptAccessUrl
import com.intellij.swagger.core.ui.rest.buildSpecificationAccessUrl
import com.intellij.swagger.core.ui.rest.buildStaticResourceAccessUrl
import com.intellij.swagger.core.ui.rest.inlineVariablesIntoTemplate
import com.intellij.swagger.core.ui.swaggerValidationFailure
import com.intellij.util.ui.StartupUiUtil
import java.util.UUID

private const val REDOC_INDEX_HTML = "htmlTemplates/redoc-index.html"

private const val STATIC_RESOURCE_BASE_URL_VARIABLE = "{STATIC_RESOURCE_BASE_URL}"
private const val CUSTOM_BUNDLED_RESOURCE_BASE_URL_VARIABLE = "{CUSTOM_BUNDLED_RESOURCE_BASE_URL}"
private const val LICENSE_KEY_VARIABLE = "{LICENSE_KEY}"
/**
 * Filled with the output of getRedocThemeSettings for the current theme flag.
 */
private const val REDOC_THEME_VARIABLE = "{THEME}"

/**
 * Only one of these icons is served per request, chosen by the theme in getDynamicResource.
 */
private const val REDOC_ICON_LIGHT = "icons/redoc/redocIcon_light.svg"
private const val REDOC_ICON_DARK = "icons/redoc/redocIcon_dark.svg"

/**
 * Supplies the Redoc preview page, serves the allowed Redoc files from the Redoc webjar and answers
 * the icon request itself.
 */
internal class RedocResourceProvider(
) : SwPreviewResourceProvider {

  /**
   * Same lookup as the AsyncAPI provider, but against REDOC_RESOURCES_ALLOW_LIST and the redoc
   * webjar path.
   */
  override fun getLibraryResource(resourcePath: String): SwaggerResult<VirtualFile> =
    getAllowedResourceFromLibraryWithUnknownVersion(
      allowList = REDOC_RESOURCES_ALLOW_LIST,
      bundledLibraryPath = "META-INF/resources/webjars/redoc",
      resourcePath = resourcePath
    )

  /**
   * Only the exact path redoc-icon.svg is answered here; any other path goes to the default
   * getDynamicResource.
   */
  override fun getDynamicResource(urlParser: SwUrlParser): SwaggerResult<SwaggerResource> {
    val resourcePath = urlParser.recognizeResourcePath()
    // Serves the icon matching the current theme.
    if (resourcePath == "redoc-icon.svg") {
      // The theme is read per request, so after a theme switch the next request gets the other
      // icon.
      val resourceResult = if (StartupUiUtil.isUnderDarcula()) {
        getVirtualFileResult(REDOC_ICON_DARK)
      } else {
        getVirtualFileResult(REDOC_ICON_LIGHT)
      }
      return wrapVirtualFileResult(resourceResult)
    }

    return super.getDynamicResource(urlParser)
  }

  override fun getSpec(file: PsiFile, project: Project): SwaggerResult<String> {
    // A new helper is created per call, so nothing carries over from one specification to the
    // next.
    val referenceProcessor = SpecificationReferencesInlineHelper()
    val processedSpecificationResult = referenceProcessor.prepareSpecificationTextWithValidation(file)
    if (processedSpecificationResult.isFailure) {
      // The failure is re-wrapped because the success type differs; the failure itself is passed
      // on unchanged.
      return SwaggerResult.failure(processedSpecificationResult.swaggerFailure!!)
    }
    val (processedSpecificationText, unresolvedReferences) = processedSpecificationResult.success!!
    // A single unresolved reference fails the whole spec. The failure carries a validation result
    // built from those references and the file.
    if (unresolvedReferences.isNotEmpty()) {
      val swaggerFailure = swaggerValidationFailure(file, getValidationResult(unresolvedReferences, file))
      return SwaggerResult.failure(swaggerFailure)
    }

    return SwaggerResult.success(processedSpecificationText)
  }

  /**
   * The theme is read twice, once for the theme settings and once for the CSS, each time the page
   * is built.
   */
  override fun getMainHtmlPage(specificationId: UUID): SwaggerResult<String> =
    getBundledResourceResult(REDOC_INDEX_HTML).map { html ->
      html
        .inlineVariablesIntoTemplate(
          mapOf(
            STATIC_RESOURCE_BASE_URL_VARIABLE to buildStaticResourceAccessUrl(previewType),
            CUSTOM_BUNDLED_RESOURCE_BASE_URL_VARIABLE to buildCustomBundledResourceAccessUrl(previewType),
            SPEC_URL_VARIABLE to buildSpecificationAccessUrl(SpecificationId(specificationId), previewType),
            ERROR_HANDLER_SCRIPT_URL_VARIABLE to buildErrorScriptAccessUrl(previewType),
            LICENSE_KEY_VARIABLE to "",
            REDOC_THEME_VARIABLE to getRedocThemeSettings(StartupUiUtil.isUnderDarcula())
          )
        )
        .applyCss(getCss(StartupUiUtil.isUnderDarcula()))
    }

  /**
   * getErrorHandlingScript inlines this into the error script as its container name.
   */
  override val htmlMainContainerId: String = "redocly_container"

  override val previewType = SwPreviewType.REDOC
}
