/*
 * Lets plugins attach extra keyed data to a parsed tsconfig. getCustomData runs every registered
 * customizer on the JSON object and merges their maps, with a later extension overwriting an
 * earlier one for the same key.
 */
package com.intellij.lang.typescript.tsconfig

import com.intellij.json.psi.JsonObject
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.Key
import org.jetbrains.annotations.ApiStatus

/**
 * Allows [TypeScriptConfig] customization.
 */
@ApiStatus.Experimental
interface TypeScriptConfigCustomizer {

  /**
   * Null adds nothing to the merge.
   */
  fun parseJsonObject(jsonObject: JsonObject): Map<Key<*>, Any>?

  companion object {

    @JvmField
    val EP_NAME: ExtensionPointName<TypeScriptConfigCustomizer> =
      ExtensionPointName("JavaScript.tsConfigCustomizer")

    @JvmStatic
    fun getCustomData(jsonObject: JsonObject): Map<Key<*>, Any> {
      val map = mutableMapOf<Key<*>, Any>()
      EP_NAME.extensionList.forEach {
        it.parseJsonObject(jsonObject)?.let { customData -> map.putAll(customData) }
      }
      return map
    }
  }

}
