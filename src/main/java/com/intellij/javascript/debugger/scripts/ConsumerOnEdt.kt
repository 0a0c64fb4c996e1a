package com.intellij.javascript.debugger.scripts

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import java.util.function.Consumer

/**
 * Hands a result to [consume] on the event thread, unless the project was closed meanwhile.
 */
abstract class ConsumerOnEdt<T>(private val project: Project) : Consumer<T> {
  abstract fun consume(project: Project, value: T)

  override fun accept(value: T) {
    ApplicationManager.getApplication().invokeLater {
      if (!project.isDisposed) {
        consume(project, value)
      }
    }
  }
}
