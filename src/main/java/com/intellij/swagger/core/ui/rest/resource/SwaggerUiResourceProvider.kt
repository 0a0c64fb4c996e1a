/*
 * Serves the Swagger UI variant of the preview. Library files come from the bundled swagger-ui
 * webjar folder, under whichever single version folder it holds, and only when their path is in
 * SWAGGER_UI_RESOURCES_ALLOW_LIST. The main page is the bundled template with its static-resource,
 * error-script and specification URL placeholders filled in for SWAGGER_UI and the given id, then
 * passed through addCssStyles.
 */
package com.intellij.swagger.core.ui.rest.resource

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.swagger.core.SwaggerResult
import com.intellij.swagger.core.ui.SwPreviewType
import com.intellij.swagger.core.ui.rest.SpecificationId
import com.intellij.swagger.core.ui.rest.buildErrorScriptAccessUrl
import com.intellij.swagger.core.ui.rest.buildSpecificationAccessUrl
import com.intellij.swagger.core.ui.rest.buildStaticResourceAccessUrl
import com.intellij.swagger.core.ui.rest.inlineVariablesIntoTemplate
import java.util.UUID

internal class SwaggerUiResourceProvider : SwPreviewResourceProvider {

  override fun getLibraryResource(resourcePath: String): SwaggerResult<VirtualFile> {
    // Fails with DOES_NOT_EXIST when the webjar folder holds no version folder or more than one,
    // and with NOT_ALLOWED when the path is not in the list.
    return getAllowedResourceFromLibraryWithUnknownVersion(
      SWAGGER_UI_RESOURCES_ALLOW_LIST, "META-INF/resources/webjars/swagger-ui", resourcePath
    )
  }

  override fun getMainHtmlPage(specificationId: UUID): SwaggerResult<String> {
    val htmlTemplateWithUndefinedUrls = getBundledResourceResult("htmlTemplates/swagger-ui-index.html")
    // If the template is missing, its failure is returned unchanged and no URLs are built.
    return if (htmlTemplateWithUndefinedUrls.isFailure) {
      SwaggerResult.failure(htmlTemplateWithUndefinedUrls.failureOrThrow)
    }
    else {
      val htmlTemplateWithSpecificationUrl = inlineVariablesIntoTemplate(
        template = htmlTemplateWithUndefinedUrls.successOrThrow,
        mapOf(
          STATIC_RESOURCE_URL_VARIABLE to buildStaticResourceAccessUrl(SwPreviewType.SWAGGER_UI),
          ERROR_HANDLER_SCRIPT_URL_VARIABLE to buildErrorScriptAccessUrl(SwPreviewType.SWAGGER_UI),
          SPEC_URL_VARIABLE to buildSpecificationAccessUrl(SpecificationId(specificationId), SwPreviewType.SWAGGER_UI),
        )
      )
      SwaggerResult.success(addCssStyles(htmlTemplateWithSpecificationUrl))
    }
  }

  override val htmlMainContainerId = "swagger_ui"

  override val previewType = SwPreviewType.SWAGGER_UI
}
