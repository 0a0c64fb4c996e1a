/*
 * Scans console lines for a "> " prefix followed by a path and makes the path a hyperlink that
 * opens the file at offset 0. An absolute path is used as is, and a relative one is resolved
 * against the project's default request history directory. A line is left unlinked when the path
 * is empty or no such file exists.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.OpenFileHyperlinkInfo
import com.intellij.httpClient.http.request.run.HttpRequestHistoryManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path

/**
 * Links the response file a run printed (`> <file>`) to that file: an absolute path, or one in the
 * project's request history folder.
 */
class HttpResponseFileFilter(private val project: Project) : Filter {
  override fun applyFilter(line: String, entireLength: Int): Filter.Result? {
    if (!line.startsWith(PREFIX)) return null
    // trimEnd drops the line's trailing newline and spaces, so they are not part of the path or
    // the link.
    val path = line.substring(PREFIX.length).trimEnd()
    if (path.isEmpty()) return null
    val file = findFile(path) ?: return null
    // entireLength is where the line ends in the console text. For "> a.json\n" ending at 100, the
    // link spans 93 to 99.
    val start = entireLength - line.length + PREFIX.length
    return Filter.Result(start, start + path.length, OpenFileHyperlinkInfo(project, file, 0))
  }

  private fun findFile(path: String): VirtualFile? {
    val filePath = Path.of(path)
    val resolved = if (filePath.isAbsolute) filePath else HttpRequestHistoryManager.getDefaultDirectoryPath(project).resolve(filePath)
    // findFileByPath gives null for a missing file, which leaves the line without a link.
    return LocalFileSystem.getInstance().findFileByPath(resolved.toString())
  }

  private companion object {
    const val PREFIX = "> "
  }
}
