/*
 * Appends LLM chat transcripts as Markdown to a size-limited log. The companion create builds a
 * FileDataOutputStreamProvider for the project directory together with its DirCleanUp. log gets a
 * stream, triggers old-file cleanup when that stream was just created, writes a timestamp header
 * and each message, flushes, and closes the provider once bytesWritten passes the limit. All
 * public operations synchronize on one lock, so writes, closing and deletion never interleave.
 */
package com.intellij.ml.llm.core.promptlog

import ai.grazie.model.llm.chat.v5.LLMChat

import com.intellij.ml.llm.core.chat.context.RelatedCodeChatAttachmentMarkdownLogger
import com.intellij.ml.llm.core.models.openai.AiChatMessage
import com.intellij.ml.llm.core.models.openai.Markdown
import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

import java.io.File
import java.io.IOException
import java.nio.file.Path
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * formatWithInjection is re-evaluated for every message. The default false writes raw message
 * content.
 */
open class LLMPromptLogger(
  private val outputStreamProvider: OutputStreamProvider,
  private val cleanUp: CleanUp,
  private val maxFileSizeInBytes: Int,
  private val formatWithInjection: () -> Boolean = { false },
) : Disposable {

  init {
    // getDir may be null; the Markdown loggers are registered with a directory only when one
    // exists.
    outputStreamProvider.getDir()?.let {
      Markdown.registerLogger(CodeSnippetMarkdownLogger(it))
      Markdown.registerLogger(RelatedCodeChatAttachmentMarkdownLogger(it))
    }
  }

  private val lock = Any()

  fun log(llmChat: LLMChat) {
    synchronized(lock) {
      try {
        val outputStream = outputStreamProvider.getOutputStream()
        // Cleanup runs once per newly created stream, not on every log call.
        if (outputStream.isJustCreated()) {
          cleanUp.cleanUpOldFiles()
        }

        val currentDateAndTime = formatter.format(LocalDateTime.now())
        outputStream.write("**[$currentDateAndTime]**\n\n".toByteArray())

        llmChat.messages.forEach {
          val messageAsString =
            if (formatWithInjection()) {
              // Falls back to the plain content when no Markdown object is returned.
              AiChatMessage.getMarkdownAndRemoveFromMap(it)?.toStringMarkdown() ?: it.content
            }
            else {
              it.content
            }
          // Each message becomes a bold role-name line, a blank line, the text and another blank
          // line.
          outputStream.write(("${"**${it.role.name}:**\n\n$messageAsString\n\n"}").toByteArray())
        }

        outputStream.flush()

        // With the 204,800-byte limit, an entry that brings bytesWritten to 205,000 is written in
        // full before the provider closes. A file can therefore exceed the limit by up to one
        // entry.
        if (outputStream.bytesWritten > maxFileSizeInBytes) {
          outputStreamProvider.close()
        }
      }
      catch (e: IOException) {
        logger.error("Failed to write to prompt log", e)
      }
    }
  }

  companion object {
    private val logger = Logger.getInstance(LLMPromptLogger::class.java)
    /**
     * 30 days expressed in milliseconds: 2,592,000,000.
     */
    private const val MAX_FILE_AGE = 30L * 24 * 60 * 60 * 1000 // 30 days

    private const val MAX_FILE_SIZE_BYTES = 200 * 1024 // 200 KiB

    private val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss,SSS")

    fun create(project: Project, suffix: String, formatWithInjection: () -> Boolean): LLMPromptLogger {
      // Resolves to the system directory, then ai-assistant-log-data, then the project name.
      val dir = getPromptLogDir(project)
      val provider = FileDataOutputStreamProvider(dir, suffix)
      return LLMPromptLogger(provider, provider.DirCleanUp(MAX_FILE_AGE), MAX_FILE_SIZE_BYTES, formatWithInjection)
    }

    private fun getPromptLogDir(project: Project): Path {
      return LLMPromptLogHelper.getInstance().getPromptLogPath().resolve(project.name)
    }
  }

  override fun dispose() {
    synchronized(lock) {
      try {
        outputStreamProvider.close()
      }
      catch (e: IOException) {
        logger.error("Failed to close prompt log", e)
      }
    }
  }

  fun cleanup() {
    synchronized(lock) {
      try {
        // With the provider from create, this closes the stream and deletes every file in the
        // project log directory.
        cleanUp.cleanUp()
      }
      catch (e: IOException) {
        logger.error("Failed to close prompt log", e)
      }
    }
  }

  fun getActiveLogFile(): File? {
    synchronized(lock) {
      return outputStreamProvider.getActiveFile()
    }
  }
}
