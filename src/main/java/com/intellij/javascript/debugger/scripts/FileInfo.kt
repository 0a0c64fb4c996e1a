package com.intellij.javascript.debugger.scripts

import com.intellij.util.Url
import org.jetbrains.debugger.Script
import javax.swing.Icon

/**
 * One entry of the Scripts tab: a file (or, as [ScriptDirectoryInfo], a directory) named by the last segment of its URL, with the
 * scripts loaded from that URL.
 */
open class FileInfo(val name: String, val url: Url, val scripts: MutableList<Script>) {
  /** Set from the local file's type when the entry is created for a known file. */
  @Suppress("PropertyName")
  var _icon: Icon? = null

  open val icon: Icon?
    get() = _icon

  open val isFile: Boolean
    get() = true

  @Synchronized
  fun addScript(script: Script) {
    if (!scripts.contains(script)) {
      scripts.add(script)
    }
  }

  override fun toString(): String = name
}
