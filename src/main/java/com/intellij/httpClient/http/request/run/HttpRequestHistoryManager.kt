package com.intellij.httpClient.http.request.run

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.project.stateStore
import java.nio.file.Path

/**
 * The history of requests run in a project; its files are kept in `.idea/httpRequests`.
 */
@Service(Service.Level.PROJECT)
class HttpRequestHistoryManager(private val project: Project) {
  companion object {
    private const val HISTORY_FOLDER = "httpRequests"

    @JvmStatic
    fun getInstance(project: Project): HttpRequestHistoryManager = project.service()

    @JvmStatic
    fun getDefaultDirectoryPath(project: Project): Path = project.stateStore.projectFilePath.parent.resolve(HISTORY_FOLDER)
  }
}
