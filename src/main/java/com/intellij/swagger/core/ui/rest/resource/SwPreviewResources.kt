package com.intellij.swagger.core.ui.rest.resource

import com.intellij.swagger.core.ui.rest.applyCss
import com.intellij.util.ui.StartupUiUtil

private const val SWAGGER_UI_CSS_PATH = "css/swagger-ui/swagger-ui.css"
private const val SWAGGER_UI_DARCULA_CSS_PATH = "css/swagger-ui/swagger-ui-dark.css"
private const val REDOC_CSS_PATH = "css/redoc/redoc.css"
private const val REDOC_DARCULA_CSS_PATH = "css/redoc/redoc-dark.css"

/**
 * The Swagger UI files that the preview page loads from the library; nothing else of the library is served.
 */
internal val SWAGGER_UI_RESOURCES_ALLOW_LIST: Set<String> = setOf(
  "swagger-ui.css",
  "swagger-ui-bundle.js",
  "swagger-ui-standalone-preset.js",
  "favicon-16x16.png",
  "favicon-32x32.png",
)

/**
 * The AsyncAPI component files that the preview page loads from the library.
 */
internal val ASYNCAPI_RESOURCES_ALLOW_LIST: Set<String> = setOf(
  "browser/standalone/index.js",
  "styles/default.min.css",
)

/**
 * The Redoc files that the preview page loads from the Redoc webjar.
 */
internal val REDOC_RESOURCES_ALLOW_LIST: Set<String> = setOf(
  "redoc.standalone.js",
)

/**
 * The Swagger UI page gets the plugin's style sheet (and the dark one under a dark theme) and the scrollbar styles.
 */
internal fun addCssStyles(html: String): String {
  val css = if (StartupUiUtil.isUnderDarcula())
    getBundledResourceStringOrEmpty(SWAGGER_UI_CSS_PATH) + getBundledResourceStringOrEmpty(SWAGGER_UI_DARCULA_CSS_PATH)
  else
    getBundledResourceStringOrEmpty(SWAGGER_UI_CSS_PATH)
  return html.applyCss(css + getScrollbarCss())
}

/**
 * Redoc's theme option (a JSON object) for the light or the dark theme.
 */
internal fun getRedocThemeSettings(isDarcula: Boolean): String =
  if (isDarcula)
    """{"colors": {"text": {"primary": "#bbbbbb"}}, "sidebar": {"backgroundColor": "#2b2b2b", "textColor": "#bbbbbb"}, "rightPanel": {"backgroundColor": "#3c3f41"}}"""
  else
    """{"sidebar": {"backgroundColor": "#f7f8fa"}}"""

/**
 * The Redoc page's style sheets: the plugin's one (and the dark one under a dark theme) and the scrollbar styles.
 */
internal fun getCss(isDarcula: Boolean): String =
  getBundledResourceStringOrEmpty(REDOC_CSS_PATH) +
  (if (isDarcula) getBundledResourceStringOrEmpty(REDOC_DARCULA_CSS_PATH) else "") +
  getScrollbarCss()
