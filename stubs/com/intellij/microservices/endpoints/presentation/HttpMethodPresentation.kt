// Stand-in for the microservices plug-in's HttpMethodPresentation: an endpoint shown as its URL, HTTP methods, location and icon.
package com.intellij.microservices.endpoints.presentation

import com.intellij.navigation.ColoredItemPresentation
import com.intellij.openapi.editor.colors.TextAttributesKey
import javax.swing.Icon

class HttpMethodPresentation(
  val url: String?,
  val httpMethods: List<String>,
  private val location: String?,
  private val icon: Icon?,
  private val textAttributesKey: TextAttributesKey? = null
) : ColoredItemPresentation {
  constructor(url: String?, httpMethod: String?, location: String?, icon: Icon?, textAttributesKey: TextAttributesKey? = null)
    : this(url, listOfNotNull(httpMethod), location, icon, textAttributesKey)

  override fun getPresentableText(): String? = url

  override fun getLocationString(): String? = location

  override fun getIcon(unused: Boolean): Icon? = icon

  override fun getTextAttributesKey(): TextAttributesKey? = textAttributesKey
}
