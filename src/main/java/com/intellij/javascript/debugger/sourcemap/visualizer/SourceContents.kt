package com.intellij.javascript.debugger.sourcemap.visualizer

import com.intellij.javascript.debugger.scripts.createVmFile
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.util.text.StringUtilRt
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import org.jetbrains.debugger.sourcemap.SourceMap

/**
 * A file holding the text the map embeds for the source (its "sourcesContent"), null when the map has no text for it.
 */
fun createSourceFromProvidedContent(map: SourceMap, source: Url, script: UserDataHolder): VirtualFile? {
  val index = map.sources.indexOf(source)
  if (index < 0) return null
  val content = map.getSourceContent(index) ?: return null
  return createVmFile(source, script, StringUtilRt.convertLineSeparators(content), index)
}
