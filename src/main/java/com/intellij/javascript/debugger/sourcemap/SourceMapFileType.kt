package com.intellij.javascript.debugger.sourcemap

import com.intellij.openapi.fileTypes.FileType
import javax.swing.Icon

/**
 * Files with the "map" extension: source maps, opened by the source map viewer and its actions.
 */
class SourceMapFileType private constructor() : FileType {
  companion object {
    @JvmField
    val INSTANCE = SourceMapFileType()
  }

  override fun getName() = "SourceMap"

  override fun getDescription() = "Source map"

  override fun getDefaultExtension() = "map"

  override fun getIcon(): Icon? = null

  override fun isBinary() = false
}
