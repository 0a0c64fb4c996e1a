/*
 * Loads files bundled with the plugin by path through getBundledResource and returns them in three
 * forms: UTF-8 text in a SwaggerResult, the VirtualFile in a SwaggerResult, or plain text that
 * falls back to empty. It also holds the placeholder tokens that HTML templates carry and builds
 * the preview's scrollbar stylesheet.
 */
package com.intellij.swagger.core.ui.rest.resource

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.swagger.core.ErrorType
import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.SwaggerResult
import com.intellij.swagger.core.getBundledResource
import com.intellij.ui.jcef.JBCefScrollbarsHelper

private val logger by lazy { Logger.getInstance("SwaggerResourceProvider") }

private const val SCROLLBAR_CSS = "css/swagger-scrollbar.css"

/**
 * Tokens are matched literally in the template text, braces included, and replaced with URLs by
 * inlineVariablesIntoTemplate.
 */
const val STATIC_RESOURCE_URL_VARIABLE = "{STATIC_RESOURCE_BASE_URL}"

const val CUSTOM_BUNDLED_RESOURCE_URL_VARIABLE = "{CUSTOM_BUNDLED_RESOURCE_BASE_URL}"

const val SPEC_URL_VARIABLE = "{SPEC_URL}"

const val ERROR_HANDLER_SCRIPT_URL_VARIABLE = "{ERROR_HANDLER_SCRIPT_URL}"

internal fun getBundledResourceResult(resourcePath: String): SwaggerResult<String> {
  // The file's charset is set to UTF-8 before its bytes are read, and the bytes are then decoded
  // as UTF-8 text.
  val resource = getBundledResource(resourcePath)?.apply {
    charset = Charsets.UTF_8
  }?.contentsToByteArray()?.decodeToString()

  return if (resource == null) {
    return SwaggerResult.failure(
      ErrorType.DOES_NOT_EXIST,
      SwaggerBundle.message("preview.error.resource.unknown.text", resourcePath),
      internalMessage = "Bundled resource does not exist $resourcePath",
    )
  }
  else {
    SwaggerResult.success(resource)
  }
}

internal fun getVirtualFileResult(resourcePath: String): SwaggerResult<VirtualFile> {
  val resource = getBundledResource(resourcePath)
  return if (resource == null) {
    SwaggerResult.failure(
      ErrorType.DOES_NOT_EXIST,
      SwaggerBundle.message("preview.error.resource.unknown.text", resourcePath),
      internalMessage = "Bundled virtual file does not exist: $resourcePath",
    )
  }
  else {
    SwaggerResult.success(resource)
  }
}

/**
 * A missing file only logs a warning, so callers get an empty string rather than a failure.
 */
internal fun getBundledResourceStringOrEmpty(resourcePath: String): String {
  val resource = getBundledResource(resourcePath)?.apply {
    charset = Charsets.UTF_8
  }?.contentsToByteArray()?.decodeToString()

  if (resource == null) {
    logger.warn("Required resource does not exist: $resourcePath")
  }
  return resource.orEmpty()
}

/**
 * The bundled stylesheet comes first, then the JBCef-generated scrollbar rules; if the bundled
 * file is missing, only the generated rules remain.
 */
internal fun getScrollbarCss() = getBundledResourceStringOrEmpty(SCROLLBAR_CSS) + JBCefScrollbarsHelper.buildScrollbarsStyle()
