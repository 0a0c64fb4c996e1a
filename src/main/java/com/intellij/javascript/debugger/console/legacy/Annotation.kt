package com.intellij.javascript.debugger.console.legacy

import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Url
import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.XSourcePosition

/** Where a console message came from: a line (0-based) of a project file, or of a URL no file was found for. */
class Annotation private constructor(val file: VirtualFile?, val url: Url?, val line: Int, val column: Int, val rangeMarker: RangeMarker?) {
  constructor(url: Url, line: Int, column: Int) : this(null, url, line, column, null)

  constructor(file: VirtualFile, line: Int, column: Int, rangeMarker: RangeMarker?) : this(file, null, line, column, rangeMarker)

  /** The current position in the file, following edits through the range marker; null without a file or line. */
  val position: XSourcePosition?
    get() {
      if (file == null || line < 0) return null
      val marker = rangeMarker
      return if (marker != null && marker.isValid) XDebuggerUtil.getInstance().createPositionByOffset(file, marker.startOffset)
      else XDebuggerUtil.getInstance().createPosition(file, line, column.coerceAtLeast(0))
    }

  /** The text shown in the gutter, e.g. "app.js:12". */
  val text: String
    get() = (file?.name ?: url?.toDecodedForm() ?: "") + if (line < 0) "" else ":${line + 1}"
}
