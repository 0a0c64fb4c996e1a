/*
 * Describes one bundler alias as an XML-serializable bean with a pattern, target mappings and a
 * regex flag.
 */
package com.intellij.lang.javascript.buildTools.bundler

import com.intellij.util.xmlb.annotations.Tag

@Tag("alias")
data class WebBundlerResolveAlias(var pattern: String? = null,
                                  var mappings: MutableList<String> = mutableListOf(),
                                  var isRegex : Boolean? = false) {

  companion object {
    @JvmStatic
    fun fromMap(aliases : Map<String, String>): Map<String, WebBundlerResolveAlias> {
      // Each key becomes the pattern with its value as the only mapping, and isRegex stays false;
      // for example "@" to "src" gives pattern "@" and mappings ["src"].
      return aliases.mapValues {
        WebBundlerResolveAlias(it.key, mutableListOf(it.value))
      }
    }
  }
}
