/*
 * Saves a response's body to files while a run goes on. createResponseFile first writes the
 * request's `>>` output file, when one is named, on the IO dispatcher. It then creates a uniquely
 * named file in the project's history folder and returns that file's name for the history log. A
 * text body whose file type allows formatting is reformatted later through filesHolder and saved
 * back under a write action. A binary body is written by a launched coroutine once its content has
 * arrived. An IOException from either file creation is logged, not thrown.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.httpClientTasks
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceIfCreated
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Keeps each response in a file of the project's request history folder, so that the console and
 * the request's `<> file` reference can point at it, and in the file the request's `>>` names.
 */
@Service(Service.Level.PROJECT)
class HttpClientResponseFileManager(val project: Project) {
  /**
   * One holder for the service's whole lifetime, used by createResponseFile to reformat text
   * bodies and hand back the formatted text.
   */
  internal val filesHolder: HttpRequestFormattingFilesHolder = HttpRequestFormattingFilesHolder(project)

  /**
   * Writes the body to `<prefix>.<status>.<extension>`; a text body is reformatted afterwards as
   * its file type asks, a binary body is written once it has arrived.
   */
  suspend fun createResponseFile(request: CommonClientRequest, response: CommonClientResponse, prefix: String): HttpRequestResponseFileResult {
    // Only a RestClientRequest can name a `>>` output path; for any other request, or when no path
    // is set, outputFile stays null, and the binary branch below then writes the history file
    // alone.
    val outputFile = (request as? RestClientRequest)?.userDefinedOutputFilePath?.let { outputPath ->
      try {
        // File creation blocks, so it runs on the IO dispatcher; the finder refreshes the virtual
        // file system so the newly written file can be found.
        withContext(Dispatchers.IO) {
          HttpRequestSaveFileUtil.createOutputFile(request, outputPath, request.isForceOutputFile, response.statusPresentation, prefix, response.body) {
            LocalFileSystem.getInstance().refreshAndFindFileByNioFile(it)
          }
        }
      }
      catch (e: IOException) {
        // A failed output file does not stop the history file: outputFile becomes null and the
        // method carries on.
        LOG.warn("Cannot save response to $outputPath", e)
        null
      }
    }
    val logDirectory = HttpRequestHistoryManager.getDefaultDirectoryPath(project)
    // A null result or an IOException ends the method with NotSaved, so no formatting or binary
    // writing happens below.
    val uniqueFile = try {
      withContext(Dispatchers.IO, HttpClientResponseFileManagerCreateResponseFileUniqueFileClosure(
        this, request, logDirectory, response.statusPresentation, prefix, response))
    }
    catch (e: IOException) {
      LOG.warn("Cannot save response file", e)
      null
    } ?: return HttpRequestResponseFileResult.NotSaved

    val responseFile = uniqueFile.file
    when (val body = response.body) {
      is CommonClientResponseBody.Text -> {
        val fileType = body.fileHint?.fileTypeHint
        // Formatting happens only when the body gives a file type and isAvailableForFormatting
        // accepts it; otherwise the history file is left as created.
        if (fileType != null && isAvailableForFormatting(project, body, fileType)) {
          filesHolder.formatFile(responseFile, fileType, body.content) { formatted ->
            writeAction {
              // The formatted text is saved only when the read-only check finds no read-only
              // files, so a read-only file is left untouched.
              if (!HttpClientResponseFileManagerCreateResponseFileIsReadonlyClosure(this, responseFile)().hasReadonlyFiles()) {
                VfsUtil.saveText(responseFile, formatted.text)
              }
            }
          }
        }
      }
      is CommonClientResponseBody.Binary -> if (outputFile == null) scheduleBinaryContentWriting(project, responseFile, body.contentDescriptor, LOG)
                                            else scheduleBinaryContentWriting(responseFile, outputFile, body.contentDescriptor)
      else -> {}
    }
    // On Windows the separator '\' becomes '/', so the `<>` reference in the log reads the same on
    // every system; e.g. `sub\a.200.json` becomes `sub/a.200.json`.
    return HttpRequestResponseFileResult.ExactFile(uniqueFile.fileName.replace(File.separatorChar, '/'))
  }

  /**
   * The binary content moves into the history file once it has arrived, so the `>>` file gets a copy
   * of that file afterwards.
   */
  private fun scheduleBinaryContentWriting(responseFile: VirtualFile, outputFile: VirtualFile,
                                           contentDescriptor: CommonClientResponseBody.Binary.ContentDescriptor) {
    // Launched in the client's task scope, so createResponseFile returns the file name before the
    // content has been written.
    HttpClientCoroutinesService.getInstance(project).scope(Dispatchers.httpClientTasks).launch {
      try {
        // await suspends until the whole body is there; the copy comes after it, so the output
        // file gets the same bytes as the history file.
        contentDescriptor.content.await().writeToFile(responseFile)
        Files.copy(responseFile.toNioPath(), outputFile.toNioPath(), StandardCopyOption.REPLACE_EXISTING)
      }
      catch (e: IOException) {
        // A failed write or copy is only logged; the caller has already gone on.
        LOG.warn("Cannot save response file", e)
      }
    }
  }

  companion object {
    private val LOG = Logger.getInstance(HttpClientResponseFileManager::class.java)

    /**
     * One instance per project, created on first use.
     */
    @JvmStatic
    fun getInstance(project: Project): HttpClientResponseFileManager = project.service()

    /**
     * Null when the service was never created, so a caller can skip it without creating one.
     */
    @JvmStatic
    fun getInstanceIfCreated(project: Project): HttpClientResponseFileManager? = project.serviceIfCreated()
  }
}
