/*
 * Holds the resolve section of a bundler configuration as an XML-serializable bean with mutable
 * alias, module, extension and root lists.
 */
package com.intellij.lang.javascript.buildTools.bundler

import com.intellij.util.xmlb.annotations.Tag

@Tag("resolve")
data class WebBundlerResolve(var alias: MutableMap<String, WebBundlerResolveAlias> = mutableMapOf(),
                             var modules: MutableList<String> = mutableListOf(),
                             var modulesDirectories: MutableList<String> = mutableListOf(),
                             var extensions: MutableList<String> = mutableListOf(),
                             var roots: MutableList<String> = mutableListOf()) {
  /**
   * Uses modules, or modulesDirectories only when modules is empty; the list itself is returned,
   * so edits change this object.
   */
  fun anyModules(): MutableList<String> {
    return if (modules.isEmpty()) modulesDirectories else modules
  }
}
