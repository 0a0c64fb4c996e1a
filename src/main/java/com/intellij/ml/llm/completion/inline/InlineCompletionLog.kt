/*
 * Sends records from loggers under this package to a separate rolling diagnostic file in the IDE
 * log directory. The handler is attached once, when the object is first initialized, and only in
 * internal mode or when the registry flag is set.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.IdeaLogRecordFormatter
import com.intellij.openapi.diagnostic.RollingFileHandler
import com.intellij.openapi.util.registry.Registry

import java.nio.file.Path
import java.util.logging.Level
import java.util.logging.Logger

internal object InlineCompletionLog {
  val logPath: Path
    get() = PathManager.getLogDir().resolve("llm-completion-diagnostic.log")

  private fun addHandler() {
    // Rolls over at 20 MiB (20 * 1024 * 1024 bytes) and keeps up to 5 files.
    val handler = RollingFileHandler(logPath, 20 * 1024 * 1024, 5, true)
    handler.level = Level.ALL
    handler.formatter = IdeaLogRecordFormatter()
    val prefix = "#" + this::class.java.packageName
    Logger.getLogger(prefix).also {
      it.addHandler(handler)
      // These records are not also passed on to the parent loggers' handlers.
      it.useParentHandlers = false
    }
  }

  /**
   * Empty on purpose: calling it makes the object's init block run.
   */
  fun ensureInitialized() {}

  init {
    val app = ApplicationManager.getApplication()
    if ((app != null && app.isInternal) || Registry.`is`("llm.inline.completion.log")) {
      addHandler()
    }
  }
}
