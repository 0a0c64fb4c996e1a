/*
 * Finds the TypeScript type for an HTML tag name by reading the tag's property from the tag-name
 * map interfaces. It tries the current map first, then the deprecated map, and finally falls back
 * to the plain HTMLElement type. An extension also widens a type with undefined when its property
 * is optional.
 */
package com.intellij.javascript.web.js

import com.intellij.lang.javascript.psi.JSRecordType
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.types.JSContext
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil
import com.intellij.openapi.util.text.StringUtil
import kotlin.jvm.JvmStatic
import org.jetbrains.annotations.NonNls

object WebJSTypesUtil {

  private const val HTML_ELEMENT_TAG_NAME_MAP_CLASS_NAME = "HTMLElementTagNameMap"
  private const val HTML_ELEMENT_TAG_NAME_MAP_CLASS_NAME_DEPRECATED = "HTMLElementDeprecatedTagNameMap"
  private const val HTML_ELEMENT_CLASS_NAME = "HTMLElement"

  /**
   * For the tag "DIV", "div" is looked up in HTMLElementTagNameMap, then in
   * HTMLElementDeprecatedTagNameMap. If neither has it, the named type HTMLElement is returned, so
   * the result is never null.
   */
  @NonNls
  @JvmStatic
  fun getHtmlElementClassType(typeSource: JSTypeSource, @NonNls tagName: String): JSType =
    getPropertyTypeFromNamespace(HTML_ELEMENT_TAG_NAME_MAP_CLASS_NAME, typeSource, tagName)
    ?: getPropertyTypeFromNamespace(HTML_ELEMENT_TAG_NAME_MAP_CLASS_NAME_DEPRECATED, typeSource, tagName)
    ?: JSNamedTypeFactory.createType(HTML_ELEMENT_CLASS_NAME, typeSource, JSContext.INSTANCE)

  /**
   * Returns null when the map has no property for the lowercased tag. A found type is re-sourced
   * with the caller's typeSource.
   */
  private fun getPropertyTypeFromNamespace(mapClass: String, typeSource: JSTypeSource, tagName: String): JSType? =
    JSNamedTypeFactory.createType(mapClass, typeSource, JSContext.INSTANCE)
      .asRecordType()
      .findPropertySignature(StringUtil.toLowerCase(tagName))
      ?.jsType
      ?.withNewSource(typeSource)

  /**
   * An optional property's type becomes a union with undefined, and a required one is returned
   * unchanged. The nullable result of wrapWithUndefined is asserted non-null.
   */
  fun JSType.wrapWithUndefinedIfOptional(property: JSRecordType.PropertySignature): JSType =
    if (property.isOptional) {
      JSTypeGuardUtil.wrapWithUndefined(this, null)!!
    } else {
      this
    }
}
