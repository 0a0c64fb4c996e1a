// Stand-in for the host platform's CodeVisionInitializer: the project's code vision host.
package com.intellij.codeInsight.codeVision

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class CodeVisionInitializer(private val project: Project) {
  val codeVisionHost: CodeVisionHost = CodeVisionHost()

  companion object {
    fun getInstance(project: Project): CodeVisionInitializer = project.service()
  }
}
