/*
 * Output path and file name of a bundle, serialized under the "output" XML tag.
 */
package com.intellij.lang.javascript.buildTools.bundler

import com.intellij.util.xmlb.annotations.Tag

@Tag("output")
data class WebBundlerOutput(
  var path: String? = null,
  var filename: String? = null
)
