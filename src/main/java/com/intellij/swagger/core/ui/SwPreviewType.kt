/*
 * Lists the available preview renderers, each with a display name, an icon and a uniqueId string
 * identifying it.
 */
package com.intellij.swagger.core.ui

import com.intellij.swagger.core.SwaggerCoreIcons
import javax.swing.Icon
import org.jetbrains.annotations.Nls

enum class SwPreviewType(@Nls val presentableName: String, val icon: Icon, val uniqueId: String) {
  SWAGGER_UI("Swagger UI", SwaggerCoreIcons.Swagger, "swagger-ui"),
  REDOC("Redoc", SwaggerCoreIcons.Redoc, "redoc"),
  ASYNCAPI("AsyncAPI", SwaggerCoreIcons.AsyncAPI, "asyncapi"),
}
