/*
 * How much a config changed after re-evaluation; the levels nest, since a roots change also sets
 * the resolve flag.
 */
package com.intellij.lang.javascript.buildTools.bundler

internal enum class WebBundlerConfigChange(val resolveChanged: Boolean = false,
                                           val rootsChanged: Boolean = false) {
  UNMODIFIED(),
  RESOLVE_CHANGED(resolveChanged = true),
  ROOTS_CHANGED(resolveChanged = true, rootsChanged = true)
}
