package com.intellij.swagger.core.ui.rest

/**
 * What a request to the preview's web server asks for (see [SwUrlParser.recognizeRequestType]).
 */
enum class SwWebServerRequestType {
  /** The specification shown in the preview, made self-contained. */
  SPECIFICATION_FILE,

  /** A file of the plugin's own (styles, scripts, icons). */
  CUSTOM_BUNDLED_RESOURCE,

  /** The preview page. */
  HTML_FILE,

  /** A file of the preview library (Swagger UI, Redoc, AsyncAPI). */
  LIBRARY_RESOURCE,

  /** The page shown when the specification can't be shown. */
  ERROR_PAGE_TEMPLATE,

  /** The script that reports errors of the preview. */
  ERROR_SCRIPT,
}
