// Stand-in for the script debugger's SourceInfo: a resolved position in a local or VM file.
package org.jetbrains.debugger

import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import com.intellij.util.Url
import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.XSourcePosition

/**
 * A debugger source position whose offset, when none is given, is computed from line and column on
 * first request and then cached.
 */
class SourceInfo @JvmOverloads constructor(private val file: VirtualFile,
                                           private val line: Int,
                                           val column: Int = -1,
                                           private var offset: Int = -1,
                                           val functionName: String? = null,
                                           val url: Url? = null) : XSourcePosition {
  override fun getFile(): VirtualFile = file

  override fun getLine(): Int = line

  override fun getOffset(): Int {
    if (offset == -1) {
      offset = XDebuggerUtil.getInstance().createPosition(file, line, column.coerceAtLeast(0))?.offset ?: -1
    }
    return offset
  }

  override fun createNavigatable(project: Project): Navigatable = OpenFileDescriptor(project, file, getOffset().coerceAtLeast(0))

  override fun toString(): String = "${file.path}:$line${if (column == -1) "" else ":$column"}"
}
