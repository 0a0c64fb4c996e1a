package com.intellij.javascript.nodejs.env

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import java.io.IOException

/**
 * Finds the `.env` files that apply to a file: one per directory from the file's directory up to
 * its content root (or the project directory), nearest first.
 */
@Service(Service.Level.PROJECT)
class DotEnvFileManager(private val project: Project) {

  fun findEnvs(contextFileOrDir: VirtualFile): List<EnvFileData> {
    val stopDir = (ProjectFileIndex.getInstance(project).getContentRootForFile(contextFileOrDir, false) ?: project.guessProjectDir())
      ?.takeIf { VfsUtilCore.isAncestor(it, contextFileOrDir, false) }
    val result = ArrayList<EnvFileData>()
    var dir: VirtualFile? = if (contextFileOrDir.isDirectory) contextFileOrDir else contextFileOrDir.parent
    while (dir != null) {
      val envFile = dir.findChild(DOT_ENV_FILE_NAME)
      if (envFile != null && !envFile.isDirectory) {
        readEnvs(envFile)?.let { result.add(EnvFileData(envFile, it)) }
      }
      // A file outside the project gets only the .env of its own directory.
      if (stopDir == null || dir == stopDir) break
      dir = dir.parent
    }
    return result
  }

  private fun readEnvs(envFile: VirtualFile): Map<String, String>? {
    return try {
      parse(String(envFile.contentsToByteArray(), envFile.charset))
    }
    catch (e: IOException) {
      LOG.info("Cannot read ${envFile.path}", e)
      null
    }
  }

  class EnvFileData(val envFile: VirtualFile, val envs: Map<String, String>)

  companion object {
    private val LOG = Logger.getInstance(DotEnvFileManager::class.java)
    private const val DOT_ENV_FILE_NAME = ".env"

    @JvmStatic
    fun getInstance(project: Project): DotEnvFileManager = project.service()

    /**
     * Reads `NAME=value` lines; blank lines and `#` comments are skipped, an `export ` prefix is
     * dropped, and a value in matching single or double quotes loses them.
     */
    internal fun parse(text: String): Map<String, String> {
      val envs = LinkedHashMap<String, String>()
      for (rawLine in text.lineSequence()) {
        val line = rawLine.trim().removePrefix("export ").trim()
        if (line.isEmpty() || line.startsWith("#")) continue
        val separator = line.indexOf('=')
        if (separator <= 0) continue
        val name = line.substring(0, separator).trim()
        var value = line.substring(separator + 1).trim()
        if (value.length >= 2 && (value[0] == '"' || value[0] == '\'') && value.last() == value[0]) {
          value = value.substring(1, value.length - 1)
        }
        envs[name] = value
      }
      return envs
    }
  }
}
