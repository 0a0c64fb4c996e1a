/*
 * Application-level service that places prompt-log storage under the IDE system directory and
 * lists or deletes its files.
 */
package com.intellij.ml.llm.core.promptlog

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger

import java.io.File
import java.nio.file.Path

@Service(Service.Level.APP)
class LLMPromptLogHelper {
  fun getPromptLogPath(): Path {
    return PathManager.getSystemDir().resolve("ai-assistant-log-data")
  }

  fun cleanPromptLogPath() {
    val path = getPromptLogPath()
    // Only files directly inside each per-project subdirectory are deleted. The subdirectories
    // themselves and top-level files stay. A failed listing gives an empty array via orEmpty.
    val subDirs = path.toFile().listFiles { file -> file.isDirectory }.orEmpty()
    subDirs.forEach {
      val files = getFilesInDirectory(it.toPath())
      for (file in files) {
        if (!file.delete()) {
          logger.error("Failed deleting old prompt log file $file")
        }
      }
    }
  }

  fun getFilesInDirectory(path: Path): List<File> {
    // File.listFiles returns null when the path is not a readable directory, which becomes an
    // empty list here.
    return path.toFile().listFiles()?.toList() ?: emptyList()
  }

  companion object {
    private val logger = Logger.getInstance(LLMPromptLogHelper::class.java)

    @JvmStatic
    fun getInstance() = service<LLMPromptLogHelper>()
  }
}
