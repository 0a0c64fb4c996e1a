package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Files
import java.nio.file.Path
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Names and writes the files that keep responses: `<time>.<status>.<extension>` in the history
 * folder, with `-1`, `-2`, ... added when the name is taken.
 */
object HttpRequestSaveFileUtil {
  private const val DEFAULT_EXTENSION = "txt"

  class UniqueResponseFile(val file: VirtualFile, val fileName: String)

  @JvmStatic
  fun convertTimeToFileName(time: Long): String = SimpleDateFormat("yyyy-MM-dd'T'HHmmss").format(Date(time))

  /**
   * Creates the file and writes a text body into it; a binary body is written later, an empty or
   * streamed body gets no file. [fileName] of the result is the path with [pathPrefix] cut off.
   */
  @JvmStatic
  fun createUniqueFile(
    request: CommonClientRequest,
    directory: Path,
    status: String,
    prefix: String,
    body: CommonClientResponseBody,
    pathPrefix: String,
    fileFinder: (Path) -> VirtualFile?,
  ): UniqueResponseFile? {
    if (body !is CommonClientResponseBody.Text && body !is CommonClientResponseBody.Binary) return null
    val hint = body.fileHint
    val extension = hint?.fileExtensionHint ?: hint?.fileTypeHint?.defaultExtension?.takeIf { it.isNotEmpty() } ?: DEFAULT_EXTENSION
    Files.createDirectories(directory)
    var path = directory.resolve("$prefix.$status.$extension")
    var index = 1
    while (Files.exists(path)) {
      path = directory.resolve("$prefix.$status-${index++}.$extension")
    }
    if (body is CommonClientResponseBody.Text) Files.writeString(path, body.content) else Files.createFile(path)
    val file = fileFinder(path) ?: return null
    return UniqueResponseFile(file, path.toString().removePrefix(pathPrefix))
  }
}
