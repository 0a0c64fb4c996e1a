package com.intellij.javascript.debugger.sourcemap

import com.intellij.util.Url
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.sourcemap.MappingEntry

/** The mappings of one source line into one generated script, known as a loaded script or only by its URL. */
class ScriptMappingEntriesInLine private constructor(val entries: List<MappingEntry>, val script: Script?, val urlOrFromScript: Url) {
  constructor(mappings: List<MappingEntry>, script: Script) : this(mappings, script, script.url)

  constructor(mappings: List<MappingEntry>, url: Url) : this(mappings, null, url)
}
