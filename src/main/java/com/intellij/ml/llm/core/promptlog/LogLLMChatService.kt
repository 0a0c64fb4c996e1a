/*
 * Per-project service that appends each LLM chat request to one or two markdown prompt logs. A
 * registry value picks the format: its "injectItems" option decides whether the main log injects
 * items, and its "both" option adds a second log that always injects. Each logger is built lazily
 * and registered as a child of this service, so disposing the service disposes it.
 */
package com.intellij.ml.llm.core.promptlog

import ai.grazie.model.llm.chat.v5.LLMChat
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryValue
import java.io.File
import kotlin.jvm.JvmStatic

@Service(Service.Level.PROJECT)
class LogLLMChatService(private val project: Project) : Disposable {
  private val formatOption: RegistryValue = Registry.get("llm.log.prompts.format.injection")

  private val logger: LLMPromptLogger by lazy { createLogger() }
  private val loggerWithInjection: LLMPromptLogger by lazy { createLoggerWithInjection() }

  private fun createLogger(): LLMPromptLogger {
    return LLMPromptLogger
        .create(project, SUFFIX) { formatOption.isOptionEnabled("injectItems") }
        .also {
          Disposer.register(this, it)
        }
  }

  private fun createLoggerWithInjection(): LLMPromptLogger {
    return LLMPromptLogger
        .create(project, SUFFIX_WITH_INJECTION) { true }
        .also {
          Disposer.register(this, it)
        }
  }

  fun log(llmChat: LLMChat) {
    // This is checked on every call, so turning "both" on later starts the second log with the
    // next request.
    if (formatOption.isOptionEnabled("both")) {
      loggerWithInjection.log(llmChat)
    }
    logger.log(llmChat)
  }

  /**
   * Reading both lazy properties here creates any logger not yet used before cleaning it.
   */
  fun cleanup() {
    logger.cleanup()
    loggerWithInjection.cleanup()
  }

  /**
   * Only the main log's file is exposed; the injection log is never returned.
   */
  val logFile: File?
    get() = logger.getActiveLogFile()

  override fun dispose() = Unit

  companion object {
    private const val SUFFIX = "ai-assistant-requests.md"
    private const val SUFFIX_WITH_INJECTION = "ai-assistant-requests-with-injection.md"

    @JvmStatic
    fun getInstance(project: Project): LogLLMChatService {
      return project.service()
    }
  }
}
