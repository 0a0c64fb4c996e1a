package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.openapi.vfs.VirtualFile
import java.io.File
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

  /**
   * Writes the body to the request's `>>` [outputPath] as well, making its folders; a file there is
   * overwritten only when [force], else the body goes to `<name>-1.<extension>`, `-2`, ... beside it.
   * A path ending in a separator is a folder, which gets the body as the history folder does.
   */
  @JvmStatic
  fun createOutputFile(
    request: CommonClientRequest,
    outputPath: String,
    force: Boolean,
    status: String,
    prefix: String,
    body: CommonClientResponseBody,
    fileFinder: (Path) -> VirtualFile?,
  ): VirtualFile? {
    if (outputPath.endsWith(File.separator)) return createUniqueFile(request, Path.of(outputPath), status, prefix, body, outputPath, fileFinder)?.file
    if (body !is CommonClientResponseBody.Text && body !is CommonClientResponseBody.Binary) return null
    val target = Path.of(outputPath)
    Files.createDirectories(target.parent)
    val name = FileUtilRt.getNameWithoutExtension(target.fileName.toString())
    val extension = FileUtilRt.getExtension(target.fileName.toString()).let { if (it.isEmpty()) "" else ".$it" }
    var path = target
    var index = 1
    while (!force && Files.exists(path)) {
      path = target.resolveSibling("$name-${index++}$extension")
    }
    Files.writeString(path, (body as? CommonClientResponseBody.Text)?.content ?: "")
    return fileFinder(path)
  }
}
