/*
 * Bundler configuration with resolve and output sections, serialized under a configData tag, plus
 * checks for whether it holds any resolve data.
 */
package com.intellij.lang.javascript.buildTools.bundler

import com.intellij.util.xmlb.annotations.Property
import com.intellij.util.xmlb.annotations.Tag

@Tag("configData")
data class WebBundlerConfig(
  @field:Property(surroundWithTag = false)
  var resolve: WebBundlerResolve = WebBundlerResolve(),
  @field:Property(surroundWithTag = false)
  var output: WebBundlerOutput = WebBundlerOutput(),
) {

  /**
   * Empty means no modules, no roots, no aliases and no extensions; the output section is not
   * checked.
   */
  fun isEmpty(): Boolean {
    return isEmptyRoots() && resolve.alias.isEmpty() && resolve.extensions.isEmpty()
  }

  fun isEmptyRoots(): Boolean {
    return resolve.anyModules().isEmpty() && resolve.roots.isEmpty()
  }

  fun extensions(): List<String> {
    return resolve.extensions
  }

}
