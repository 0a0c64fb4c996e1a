// Stand-in for the script debugger's Location: a line and column (0-based) in a script or at a URL.
package org.jetbrains.debugger

import com.intellij.util.Url

class Location(val url: Url, val line: Int, val column: Int = -1) {
  var script: Script? = null
    private set

  constructor(script: Script, line: Int, column: Int) : this(script.url, line, column) {
    this.script = script
  }

  override fun equals(other: Any?): Boolean =
    other is Location && url == other.url && line == other.line && column == other.column && script == other.script

  override fun hashCode(): Int = (url.hashCode() * 31 + line) * 31 + column

  override fun toString(): String = "$url:$line:$column"
}
