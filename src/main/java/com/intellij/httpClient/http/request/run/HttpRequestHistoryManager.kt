package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.project.stateStore
import com.intellij.psi.PsiManager
import java.nio.file.Files
import java.nio.file.Path

/**
 * The history of requests run in a project; its files are kept in `.idea/httpRequests`: the
 * response files and `http-requests-log.http`, the requests newest first, each with a reference to
 * its response file.
 */
@Service(Service.Level.PROJECT)
class HttpRequestHistoryManager(private val project: Project) : Disposable {
  /**
   * The log file if it exists already.
   */
  fun findLogFile(): VirtualFile? = LocalFileSystem.getInstance().findFileByNioFile(getDefaultDirectoryPath(project).resolve(LOG_FILE))

  /**
   * The log as a request file, made if missing; a log that is not read as a request file cannot be
   * shown.
   */
  @Throws(HttpRequestInvalidLogFileException::class)
  fun getLogFile(): HttpRequestPsiFile {
    val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(ensureLogFileExists()) ?: throw HttpRequestInvalidLogFileException()
    return when (val psiFile = PsiManager.getInstance(project).findFile(virtualFile)) {
      is HttpRequestPsiFile -> psiFile
      null -> throw HttpRequestInvalidLogFileException()
      else -> throw HttpRequestInvalidLogFileException.createInvalidTypeException(project, psiFile.fileType)
    }
  }

  @Synchronized
  fun cleanupLogFile() {
    Files.writeString(ensureLogFileExists(), "")
  }

  fun ensureLogFileExists(): Path {
    val logFile = getDefaultDirectoryPath(project).resolve(LOG_FILE)
    if (!Files.exists(logFile)) {
      Files.createDirectories(logFile.parent)
      Files.createFile(logFile)
    }
    return logFile
  }

  /**
   * Puts the request at the top of the log; the oldest entries beyond [MAX_ENTRIES] are dropped.
   */
  @Synchronized
  fun addToHistory(request: CommonClientRequest, responseFileName: String?) {
    val entry = StringBuilder(requestText(request))
    if (responseFileName != null) entry.append("\n<> ").append(responseFileName).append("\n")
    val logFile = ensureLogFileExists()
    val entries = Files.readString(logFile).split(SEPARATOR).map { it.trim() }.filter { it.isNotEmpty() }
    val text = (listOf(entry.toString().trim()) + entries).take(MAX_ENTRIES).joinToString(SEPARATOR, postfix = "\n\n")
    Files.writeString(logFile, text)
    HttpClientHistoryUsage.REQUEST_ADDED_TO_HISTORY_EVENT_ID.log(project, entry.length)
  }

  override fun dispose() {
  }

  private fun requestText(request: CommonClientRequest): String {
    if (request !is RestClientRequest) return request.httpMethod + "\n"
    val query = if (request.parametersEnabled && request.parameters.isNotEmpty()) request.parameters.joinToString("&", "?") { "${it.key}=${it.value.orEmpty()}" } else ""
    val text = StringBuilder("${request.httpMethod} ${request.url}$query\n")
    request.headers.forEach { text.append(it.key).append(": ").append(it.value.orEmpty()).append("\n") }
    if (request.haveTextToSend && !request.textToSend.isNullOrEmpty()) text.append("\n").append(request.textToSend).append("\n")
    return text.toString()
  }

  companion object {
    private const val HISTORY_FOLDER = "httpRequests"
    private const val LOG_FILE = "http-requests-log.http"
    private const val SEPARATOR = "\n\n###\n"
    private const val MAX_ENTRIES = 50

    @JvmStatic
    fun getInstance(project: Project): HttpRequestHistoryManager = project.service()

    @JvmStatic
    fun getDefaultDirectoryPath(project: Project): Path = project.stateStore.projectFilePath.parent.resolve(HISTORY_FOLDER)
  }
}
