package com.intellij.swagger.core

import com.intellij.ui.IconManager
import javax.swing.Icon

/**
 * The OpenAPI plugin's icons, loaded by path from its own resources; where an image is missing the
 * icon manager hands out a blank placeholder.
 */
object SwaggerCoreIcons {
  @JvmField val Swagger: Icon = load("icons/swagger.svg")
  @JvmField val Redoc: Icon = load("icons/redoc.svg")
  @JvmField val AsyncAPI: Icon = load("icons/asyncapi.svg")
  @JvmField val Endpoint: Icon = load("icons/endpoint.svg")
  @JvmField val EndpointGutter: Icon = load("icons/endpointGutter.svg")

  private fun load(path: String): Icon = IconManager.getInstance().getIcon(path, SwaggerCoreIcons::class.java.classLoader)
}
