/*
 * Builds error resources for the previews: a JavaScript error handler, an error page with or
 * without a message, and an HTML view of a SwaggerFailure. Each builder loads a bundled template
 * and fills its brace-delimited placeholders through inlineVariablesIntoTemplate. Pages then get
 * theme CSS from getCss appended. For validation failures, each error becomes a list item whose
 * links carry the file path, line and column in a query string.
 */
package com.intellij.swagger.core.ui.rest.resource

import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.text.LineColumn
import com.intellij.openapi.util.text.StringUtil
import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.SwaggerFailure
import com.intellij.swagger.core.SwaggerResource
import com.intellij.swagger.core.SwaggerResult
import com.intellij.swagger.core.SwaggerValidationError
import com.intellij.swagger.core.ui.rest.applyCss
import com.intellij.swagger.core.ui.rest.buildErrorHtmlPageAccessUrl
import com.intellij.swagger.core.ui.rest.inlineVariablesIntoTemplate
import com.intellij.util.ui.StartupUiUtil

/**
 * Base of every navigation href; generateNavigableLink appends path, line and column to it as
 * query parameters.
 */
private const val NAVIGATE_TO_LINK = "https://localhost/navigateToFile"
private const val ERROR_PAGE = "htmlTemplates/error.html"
private const val VALIDATION_ERROR_TEMPLATE = "htmlTemplates/validation-error.html"
private const val ERROR_SCRIPT = "js/error.js"
private const val ERROR_CSS = "css/error/error.css"
private const val ERROR_CSS_DARK = "css/error/error-dark.css"

private const val PRESENTABLE_ERROR_TEXT_VARIABLE = "{ERROR}"
private const val ROOT_CONTAINER_ID_VARIABLE = "{CONTAINER_NAME}"
private const val ERROR_HTML_PAGE_URL_VARIABLE = "{ERROR_HTML_PAGE_URL}"
private const val ERROR_LIST_VARIABLE = "{ERROR_LIST}"

/**
 * Inlines the provider's container id and error-page URL into one shared script, so a single
 * bundled file serves every preview type. toByteArray encodes the text as UTF-8.
 */
internal fun getErrorHandlingScript(resourceProvider: SwPreviewResourceProvider): SwaggerResult<SwaggerResource> =
  getBundledResourceResult(ERROR_SCRIPT).map { script ->
    SwaggerResource(
      resource = script
        .inlineVariablesIntoTemplate(
          mapOf(
            ROOT_CONTAINER_ID_VARIABLE to resourceProvider.htmlMainContainerId,
            ERROR_HTML_PAGE_URL_VARIABLE to buildErrorHtmlPageAccessUrl(resourceProvider.previewType)
          )
        )
        .toByteArray(),
      contentType = "application/javascript"
    )
  }

/**
 * CSS is appended after substitution, so any text in the stylesheet that looks like a placeholder
 * is never replaced.
 */
internal fun getErrorHtml(error: String): SwaggerResult<SwaggerResource> =
  getBundledResourceResult(ERROR_PAGE).map { html ->
    SwaggerResource(
      resource = html
        .inlineVariablesIntoTemplate(
          mapOf(
            PRESENTABLE_ERROR_TEXT_VARIABLE to error
          )
        )
        .applyCss(getCss())
        .toByteArray(),
      contentType = "text/html"
    )
  }

@NlsSafe
fun generateErrorView(error: SwaggerFailure): String {
  val validationErrors = error.swaggerValidationErrors
  // With no validation errors, the bare message is returned without any template around it.
  if (validationErrors.isEmpty()) return error.message

  // Each validation error becomes one list item, and the items are joined by newlines; two errors
  // give two items in the list placeholder.
  val errorList = validationErrors.joinToString(separator = "\n") { "<li>" + generateValidationErrorView(it) + "</li>" }
  return getBundledResourceStringOrEmpty(VALIDATION_ERROR_TEMPLATE).inlineVariablesIntoTemplate(
    mapOf(
      PRESENTABLE_ERROR_TEXT_VARIABLE to error.message,
      ERROR_LIST_VARIABLE to errorList
    )
  )
}

private fun generateValidationErrorView(validationError: SwaggerValidationError): String {
  // When invalidSource is null this part is empty. Otherwise the localized syntax-error message
  // gets a leading line break so it sits below the reference links.
  val sourceInvalidReference = validationError.invalidSource
    ?.let {
      SwaggerBundle.message(
        "preview.error.validation.syntax.error",
        generateNavigableLink(it.name, it.relativeFilePath, it.coordinates)
      )
    }
    ?.let { "<br>$it" } ?: ""

  // Builds one link per coordinate, all labelled with the same original name and path. With no
  // coordinates the result is an empty string.
  val referenceNames = validationError.referenceCoordinates.joinToString("<br>") {
    generateNavigableLink(validationError.originalReferenceName, validationError.originalRelativePath, it)
  }

  // Only errorText is escaped here, because the other two parts already hold link markup built
  // from escaped text.
  return """
    <div>
    ${StringUtil.escapeXmlEntities(validationError.errorText)}<br>
    $referenceNames
    $sourceInvalidReference
    </div>
  """.trimIndent()
}

private fun generateNavigableLink(name: String, relativePath: String, coordinates: LineColumn): String {
  val refOrigin = StringUtil.escapeXmlEntities("$name:${coordinates.line + 1}:${coordinates.column + 1}")
  // The whole href is escaped, so the '&' between query parameters is written as "&amp;" inside
  // the attribute.
  val href = StringUtil.escapeXmlEntities("$NAVIGATE_TO_LINK?path=$relativePath&line=${coordinates.line}&column=${coordinates.column}")
  return "<a href=\"$href\">$refOrigin</a>"
}

/**
 * The difference between this method and `getErrorHtml` one is the template of Error.html
 * is prepared without any error message.
 */
internal fun getErrorHtmlTemplate(): SwaggerResult<SwaggerResource> =
  getBundledResourceResult(ERROR_PAGE).map { html ->
    SwaggerResource(
      resource = html
        .applyCss(getCss())
        .toByteArray(),
      contentType = "text/html"
    )
  }

/**
 * Dark CSS is appended after the base and scrollbar CSS, so under Darcula its rules come last in
 * the combined text.
 */
private fun getCss(): String {
  val isDarcula = StartupUiUtil.isUnderDarcula()
  val css = getBundledResourceStringOrEmpty(ERROR_CSS) + getScrollbarCss()
  return if (isDarcula) {
    css + getBundledResourceStringOrEmpty(ERROR_CSS_DARK)
  } else {
    css
  }
}
