/*
 * Builds the AsyncAPI preview page and serves files of the bundled AsyncAPI React component.
 * getMainHtmlPage loads an HTML template and replaces its placeholders with URLs, all of them
 * derived from previewType. It then appends CSS chosen by whether the IDE runs under Darcula. The
 * theme is read each time the page is built, so a rebuilt page follows the current theme.
 */
package com.intellij.swagger.core.ui.rest.resource

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.swagger.core.SwaggerResult
import com.intellij.swagger.core.ui.SwPreviewType
import com.intellij.swagger.core.ui.rest.applyCss
import com.intellij.swagger.core.ui.rest.SpecificationId
import com.intellij.swagger.core.ui.rest.buildErrorScriptAccessUrl
import com.intellij.swagger.core.ui.rest.buildSpecificationAccessUrl
import com.intellij.swagger.core.ui.rest.buildStaticResourceAccessUrl
import com.intellij.swagger.core.ui.rest.inlineVariablesIntoTemplate
import com.intellij.util.ui.StartupUiUtil
import java.util.UUID

private const val ASYNCAPI_INDEX_HTML = "htmlTemplates/asyncapi-index.html"
private const val ASYNCAPI_CSS_PATH = "css/asyncapi/asyncapi.css"
private const val ASYNCAPI_DARKCULA_CSS_PATH = "css/asyncapi/asyncapi-dark.css"

private const val STATIC_RESOURCE_BASE_URL_VARIABLE = "{STATIC_RESOURCE_BASE_URL}"

internal class AsyncapiResourceProvider(
) : SwPreviewResourceProvider {

  /**
   * Looks up resourcePath under the bundled asyncapi webjar path and passes
   * ASYNCAPI_RESOURCES_ALLOW_LIST so the lookup can refuse paths that are not on it.
   */
  override fun getLibraryResource(resourcePath: String): SwaggerResult<VirtualFile> =
    getAllowedResourceFromLibraryWithUnknownVersion(
      allowList = ASYNCAPI_RESOURCES_ALLOW_LIST,
      bundledLibraryPath = "META-INF/resources/webjars/asyncapi__react-component",
      resourcePath = resourcePath
    )

  /**
   * Substitution and CSS run inside map, so they act only on a template that loaded. Under Darcula
   * the dark sheet's text comes before the base sheet, and scrollbar CSS is always appended last.
   */
  override fun getMainHtmlPage(specificationId: UUID): SwaggerResult<String> =
    getBundledResourceResult(ASYNCAPI_INDEX_HTML).map { html ->
      html
        .inlineVariablesIntoTemplate(
          mapOf(
            SPEC_URL_VARIABLE to buildSpecificationAccessUrl(SpecificationId(specificationId), previewType),
            ERROR_HANDLER_SCRIPT_URL_VARIABLE to buildErrorScriptAccessUrl(previewType),
            STATIC_RESOURCE_BASE_URL_VARIABLE to buildStaticResourceAccessUrl(previewType)
          )
        )
        .applyCss(
          (if (StartupUiUtil.isUnderDarcula())
            getBundledResourceStringOrEmpty(ASYNCAPI_DARKCULA_CSS_PATH) + getBundledResourceStringOrEmpty(ASYNCAPI_CSS_PATH)
          else
            getBundledResourceStringOrEmpty(ASYNCAPI_CSS_PATH))
            .plus(getScrollbarCss())
        )
    }

  /**
   * getErrorHandlingScript inlines this into the error script as its container name.
   */
  override val htmlMainContainerId: String = "asyncapi"

  override val previewType = SwPreviewType.ASYNCAPI
}
